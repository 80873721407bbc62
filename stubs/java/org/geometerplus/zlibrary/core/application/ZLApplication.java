// Stands in for the e-book engine's application core (engine not rebuilt here).
package org.geometerplus.zlibrary.core.application;

import android.app.Activity;

import org.geometerplus.zlibrary.core.view.ZLView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The live reader application: its window (the reader activity), its view and its popup panels.
 * Running an action whose id is a popup's id shows that popup; params[0] repeats the id and the
 * rest goes to the popup.
 */
public abstract class ZLApplication {
	private static ZLApplication ourInstance;

	public static ZLApplication Instance() {
		return ourInstance;
	}

	private final Map<String, PopupPanel> myPopups = new LinkedHashMap<String, PopupPanel>();
	private volatile PopupPanel myActivePopup;
	private volatile Activity myWindow;
	private ZLView myView;

	protected ZLApplication() {
		ourInstance = this;
	}

	public final void setWindow(Activity window) {
		myWindow = window;
	}

	public final Activity getWindow() {
		return myWindow;
	}

	protected final void setView(ZLView view) {
		myView = view;
	}

	public final ZLView getCurrentView() {
		return myView;
	}

	public void runAction(String actionId, Object... params) {
		// Only popup ids act here; the engine runs whatever action was registered under the id,
		// and this stub has no way to register one.
		if (myPopups.containsKey(actionId)) {
			final Object[] rest = new Object[params != null && params.length > 1 ? params.length - 1 : 0];
			if (rest.length > 0) {
				System.arraycopy(params, 1, rest, 0, rest.length);
			}
			showPopup(actionId, rest);
		}
	}

	public final Collection<PopupPanel> popupPanels() {
		return new ArrayList<PopupPanel>(myPopups.values());
	}

	public final PopupPanel getPopupById(String id) {
		return myPopups.get(id);
	}

	public final PopupPanel getActivePopup() {
		return myActivePopup;
	}

	public boolean isPopupShowing() {
		return myActivePopup != null;
	}

	public final void showPopup(String id, Object... params) {
		final PopupPanel popup = myPopups.get(id);
		if (popup == null) {
			return;
		}
		hideActivePopup();
		myActivePopup = popup;
		if (params != null && params.length > 0) {
			popup.show_(params);
		} else {
			popup.show_();
		}
	}

	public final void hideActivePopup() {
		final PopupPanel popup = myActivePopup;
		if (popup != null) {
			myActivePopup = null;
			popup.hide_();
		}
	}

	/** Lets every popup refresh after the page or chapter changed. */
	public final void updatePopups() {
		for (PopupPanel popup : popupPanels()) {
			popup.update();
		}
	}

	/**
	 * A panel of the reader, registered with the application under its id when made.
	 */
	public static abstract class PopupPanel {
		protected final ZLApplication Application;

		protected PopupPanel(ZLApplication application) {
			Application = application;
			application.myPopups.put(getId(), this);
		}

		public abstract String getId();

		protected abstract void update();

		protected abstract void show_();

		protected abstract void show_(Object... params);

		protected abstract void hide_();
	}
}
