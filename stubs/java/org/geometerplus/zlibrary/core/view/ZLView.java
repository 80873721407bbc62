// Stands in for the e-book engine's view (engine not rebuilt here).
package org.geometerplus.zlibrary.core.view;

import org.geometerplus.zlibrary.core.application.ZLApplication;

public abstract class ZLView {
	public final ZLApplication Application;

	public enum CustomAnimation {
		slide, shift, curl, updown
	}

	protected ZLView(ZLApplication application) {
		Application = application;
	}

	public abstract CustomAnimation getCustomAnimationType();
}
