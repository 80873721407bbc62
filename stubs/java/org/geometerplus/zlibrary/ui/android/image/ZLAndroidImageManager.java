// Stands in for the e-book engine's image manager (engine not rebuilt here); the reader shows text only.
package org.geometerplus.zlibrary.ui.android.image;

public final class ZLAndroidImageManager {
	private static ZLAndroidImageManager ourInstance;

	public ZLAndroidImageManager() {
		ourInstance = this;
	}

	public static ZLAndroidImageManager Instance() {
		return ourInstance;
	}
}
