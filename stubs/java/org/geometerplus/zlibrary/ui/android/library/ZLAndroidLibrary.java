// Stands in for the e-book engine's Android library (engine not rebuilt here).
package org.geometerplus.zlibrary.ui.android.library;

import android.app.Application;

import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.options.ZLBooleanOption;

/**
 * Holds the application and the full-screen setting: true means the reader hides the system bars.
 */
public final class ZLAndroidLibrary extends ZLibrary {
	public final ZLBooleanOption FullScreenOption = new ZLBooleanOption("LookNFeel", "FullScreen", true);

	private final Application myApplication;

	public ZLAndroidLibrary(Application application) {
		myApplication = application;
	}

	public Application getApplication() {
		return myApplication;
	}

	@Override
	public int getDisplayDPI() {
		return myApplication.getResources().getDisplayMetrics().densityDpi;
	}
}
