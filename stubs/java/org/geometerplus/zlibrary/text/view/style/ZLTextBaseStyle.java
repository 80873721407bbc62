// Stands in for the e-book engine's base text style (engine not rebuilt here).
package org.geometerplus.zlibrary.text.view.style;

import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;

/**
 * Font size in sp, line spacing in tenths of the font height (12 = 1.2 lines) and the font file
 * used for the text ("" for the system font).
 */
public final class ZLTextBaseStyle {
	public static int[] LineSpaceArray = {12, 15, 20};

	public final ZLIntegerRangeOption FontSizeOption = new ZLIntegerRangeOption("Style", "Base:fontSize", 12, 36, 18);
	public final ZLIntegerRangeOption LineSpaceOption = new ZLIntegerRangeOption("Style", "Base:lineSpacing", 10, 30, LineSpaceArray[1]);
	public final ZLStringOption FontFileOption = new ZLStringOption("Style", "Base:fontFile", "");
}
