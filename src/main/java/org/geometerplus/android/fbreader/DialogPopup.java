/*
 * Shows a centred, full-screen dialog panel whose single text view displays a string passed as the
 * first parameter. The window is built on creation and rebuilt when the activity changes, and each
 * show with parameters replaces the text.
 */
package org.geometerplus.android.fbreader;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alretec.reader.R;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class DialogPopup extends ButtonsPopupPanel {
	public final static String ID = "show_dialog_popup";

	private TextView mTextView;

	DialogPopup(FBReaderApp fbreader) {
		super(fbreader);
	}

	@Override
	public void createControlPanel(FBReader activity, RelativeLayout root) {
		createControlPanel(activity, root, new Object[0]);
	}

	@Override
	public void createControlPanel(FBReader activity, RelativeLayout root,
			Object... params) {
		// Rebuilds only when there is no window yet or the window belongs to another activity, so
		// repeated calls keep the existing views.
		if ((myWindow == null) || (activity != myWindow.getActivity())) {
			this.mActivity = activity;
			myWindow = new CustomPopupWindow(activity, root,
					CustomPopupWindow.Location.DialogPopup);

			View dialog = activity.getLayoutInflater().inflate(
					R.layout.popup_dialog, myWindow, false);
			myWindow.addView(dialog);
			initView(dialog);

			if (params != null && params.length > 0) {
				String text = (String) params[0];
				mTextView.setText(text);
			}
			// Touches on the dialog are consumed here, so they never reach anything behind it.
			dialog.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;// dialog区域事件拦截
				}
			});
		}
	}

	private void initView(View dialog) {
		mTextView = (TextView) dialog
				.findViewById(R.id.control_dialog_popup_tv);
	}

	private void initData() {
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	protected void show_() {
		super.show_();
	}

	@Override
	protected void show_(Object... params) {
		super.show_(params);
		startupDialogPopup(params);
	}

	@Override
	public void hideActiveMenu() {
		super.hideActiveMenu();
		hide_();
	}

	/**
	 * Does nothing while the views are not built yet. params[0] must be a String, or the cast
	 * throws.
	 */
	private void startupDialogPopup(Object... params) {
		if (mTextView != null) {
			if (params != null && params.length > 0) {
				String text = (String) params[0];
				mTextView.setText(text);
			}
		}
	}
}
