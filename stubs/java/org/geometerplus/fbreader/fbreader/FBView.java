// Stands in for the e-book engine's book text view (engine not rebuilt here).
package org.geometerplus.fbreader.fbreader;

import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public final class FBView extends ZLTextView {
	private final FBReaderApp myReader;
	private boolean myIsCover;
	private boolean myIsFirst;

	FBView(FBReaderApp reader) {
		super(reader);
		myReader = reader;
	}

	/** True while the book's cover page is shown instead of a chapter. */
	public void setIsCover(boolean isCover) {
		myIsCover = isCover;
	}

	public boolean getIsCover() {
		return myIsCover;
	}

	/** True while the first page of the book is shown. */
	public void setFirst(boolean first) {
		myIsFirst = first;
	}

	public boolean getFirst() {
		return myIsFirst;
	}

	public ZLFile getWallpaperFile() {
		final String path = myReader.ViewOptions.getColorProfile().WallpaperOption.getValue();
		return path == null || "".equals(path) ? null : new ZLFile(path);
	}

	@Override
	public CustomAnimation getCustomAnimationType() {
		return myReader.PageTurningOptions.CustomAnimation_2.getValue();
	}
}
