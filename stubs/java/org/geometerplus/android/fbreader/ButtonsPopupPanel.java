// Stands in for the e-book engine's popup panel base (engine not rebuilt here).
package org.geometerplus.android.fbreader;

import android.widget.RelativeLayout;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;

/**
 * A reader panel: its window is made in the reader's root layout by createControlPanel, shown by
 * show_ and hidden by hide_ when the application activates or drops the panel.
 */
abstract class ButtonsPopupPanel extends ZLApplication.PopupPanel {
	protected FBReaderApp mFbReaderApp;
	protected FBReader mActivity;
	protected CustomPopupWindow myWindow;

	ButtonsPopupPanel(FBReaderApp fbReader) {
		super(fbReader);
		mFbReaderApp = fbReader;
	}

	public FBReaderApp getReader() {
		return (FBReaderApp) Application;
	}

	@Override
	protected void show_() {
		if (myWindow != null) {
			myWindow.show();
		}
	}

	@Override
	protected void show_(Object... params) {
		if (myWindow != null) {
			myWindow.show();
		}
	}

	@Override
	protected void hide_() {
		if (myWindow != null) {
			myWindow.hide();
		}
	}

	@Override
	protected void update() {
	}

	public abstract void createControlPanel(FBReader activity, RelativeLayout root);

	public abstract void createControlPanel(FBReader activity, RelativeLayout root, Object... params);

	public boolean isMenuShowing() {
		return false;
	}

	public void hideActiveMenu() {
	}
}
