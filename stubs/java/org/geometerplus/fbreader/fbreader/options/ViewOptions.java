// Stands in for the e-book engine's view options (engine not rebuilt here).
package org.geometerplus.fbreader.fbreader.options;

import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

/**
 * The stored look of the page. Every instance reads the same stored options, so one made anywhere
 * sees what the reader set.
 */
public final class ViewOptions {
	public final ZLStringOption ColorProfileName = new ZLStringOption("Colors", "ColorProfile", "defaultLight");

	private final ZLTextStyleCollection myTextStyleCollection = new ZLTextStyleCollection();

	public ZLTextStyleCollection getTextStyleCollection() {
		return myTextStyleCollection;
	}

	public ColorProfile getColorProfile() {
		// A new profile each call; the engine reuses one per name.
		return new ColorProfile(ColorProfileName.getValue());
	}
}
