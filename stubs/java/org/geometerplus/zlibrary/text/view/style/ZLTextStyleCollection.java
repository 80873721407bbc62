// Stands in for the e-book engine's text style collection (engine not rebuilt here).
package org.geometerplus.zlibrary.text.view.style;

public final class ZLTextStyleCollection {
	private final ZLTextBaseStyle myBaseStyle = new ZLTextBaseStyle();

	public ZLTextBaseStyle getBaseStyle() {
		return myBaseStyle;
	}
}
