/*
 * Builds a panel that inserts itself into a given RelativeLayout, inflates one of several layouts
 * chosen by Location, places it with layout rules, and starts hidden. Callers toggle it through
 * show() and hide(), which post to the UI thread. Only the BottomFlat (and default) placement
 * fades its alpha in and out, and only on API 11+; the others switch visibility at once. One field
 * holds the running fade, so a new show or hide first ends it, and the end listeners clear that
 * field. Children added through the one-argument addView go into the inflated content container.
 */
package org.geometerplus.android.fbreader;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alretec.reader.R;

public class CustomPopupWindow extends LinearLayout {
	public enum Location {
		BottomFlat, Bottom, Floating, BottomMenu, BottomTopMenu, DialogPopup
	};

	private final Activity myActivity;
	private final boolean myAnimated;

	public CustomPopupWindow(Activity activity, RelativeLayout rootLayout,
			Location location) {
		super(activity);

		myActivity = activity;
		setFocusable(false);

		final LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final RelativeLayout.LayoutParams layoutParams;

		// BottomFlat shares the default branch, so any location not matched below gets the
		// horizontal, dark-backed, full-width bar; it is the only branch that sets myAnimated to
		// true.
		switch (location) {
			case Bottom :
				inflater.inflate(R.layout.popup_control_panel, this, true);
				layoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				myAnimated = false;
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				rootLayout.addView(this, layoutParams);
				break;
			case Floating :
				inflater.inflate(R.layout.popup_float_control_panel, this, true);
				layoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				myAnimated = false;
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				rootLayout.addView(this, layoutParams);
				break;
			case BottomFlat :
			default :
				setOrientation(HORIZONTAL);
				inflater.inflate(R.layout.footer_view_selection_popup, this,
						true);
				setBackgroundColor(0xff444444);
				layoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				myAnimated = true;

				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				rootLayout.addView(this, layoutParams);
				break;

			case BottomMenu :// 下部菜单被点击时候出现的popup
				inflater.inflate(R.layout.popup_bottom_menu_control_panel, this,
						true);
				layoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				myAnimated = false;

				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				rootLayout.addView(this, layoutParams);
				break;
			// Fills the whole root and adds no positioning rules, since a view sized MATCH_PARENT
			// in both directions needs no alignment.
			case BottomTopMenu :
				inflater.inflate(R.layout.popup_bottom_top_menu_control_panel,
						this, true);
				layoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				myAnimated = false;

				rootLayout.addView(this, layoutParams);
				break;
			case DialogPopup :
				inflater.inflate(R.layout.popup_dialog_control_panel, this, true);
				layoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				myAnimated = false;

				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				rootLayout.addView(this, layoutParams);
				break;
		}

		// Every location starts hidden until show() is called. The listeners are built only on API
		// 11+, which matches the guards on the animated paths that use them.
		setVisibility(GONE);
		if (Build.VERSION.SDK_INT >= 11) {
			initAnimator();
		}
	}

	/**
	 * Consumes every touch that reaches the panel, so touches do not fall through to the views
	 * beneath it in the root layout.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	Activity getActivity() {
		return myActivity;
	}

	/**
	 * Holds the fade in progress, or null. The end listeners reset it, so a later call can tell
	 * that nothing is running.
	 */
	private Animator myShowHideAnimator;// 显示，隐藏动画
	private Animator.AnimatorListener myEndShowListener;
	private Animator.AnimatorListener myEndHideListener;

	@TargetApi(11)
	private void initAnimator() {
		myEndShowListener = new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) {
				myShowHideAnimator = null;
				requestLayout();
			}
		};
		myEndHideListener = new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) {
				myShowHideAnimator = null;
				setVisibility(View.GONE);
			}
		};
	}

	/**
	 * Posts to the UI thread, so it may be called from any thread; runOnUiThread runs the task at
	 * once when already on that thread.
	 */
	public void show() {
		myActivity.runOnUiThread(new Runnable() {
			public void run() {
				showInternal();
			}
		});
	}

	private void showInternal() {
		if (myAnimated && (Build.VERSION.SDK_INT >= 11)) {
			showAnimatedInternal();
		} else {
			setVisibility(View.VISIBLE);
		}
	}

	@TargetApi(11)
	private void showAnimatedInternal() {
		// Ending a running fade fires its end listener first. If a hide was running, the panel
		// becomes GONE, so the check below passes and a fresh fade-in starts from alpha 0.
		if (myShowHideAnimator != null) {
			myShowHideAnimator.end();
		}

		if (getVisibility() != VISIBLE) {
			setVisibility(View.VISIBLE);
			setAlpha(0.0f);

			final AnimatorSet showAnimator = new AnimatorSet();
			showAnimator.play(ObjectAnimator.ofFloat(this, "alpha", 1.0f));
			showAnimator.addListener(myEndShowListener);
			myShowHideAnimator = showAnimator;
			showAnimator.start();
		}
	}

	public void hide() {
		myActivity.runOnUiThread(new Runnable() {
			public void run() {
				hideInternal();
			}
		});
	}

	private void hideInternal() {
		if (myAnimated && (Build.VERSION.SDK_INT >= 11)) {
			hideAnimatedInternal();
		} else {
			setVisibility(View.GONE);
		}
	}

	@TargetApi(11)
	private void hideAnimatedInternal() {
		// Ending a running fade-in leaves alpha at 1 and the view VISIBLE, so the fade-out below
		// still runs.
		if (myShowHideAnimator != null) {
			myShowHideAnimator.end();
		}

		// A panel that is already GONE is left alone, so repeated hide calls start no animation.
		if (getVisibility() != GONE) {
			setAlpha(1.0f);

			final AnimatorSet hideAnimator = new AnimatorSet();
			hideAnimator.play(ObjectAnimator.ofFloat(this, "alpha", 0.0f));
			hideAnimator.addListener(myEndHideListener);
			myShowHideAnimator = hideAnimator;
			hideAnimator.start();
		}
	}

	/**
	 * Only this one-argument overload is redirected into panel_content_container; the other
	 * addView overloads still add to the panel itself. It relies on the inflated layout holding a
	 * LinearLayout with that id.
	 */
	@Override
	public void addView(View child) {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.panel_content_container);
		linearLayout.addView(child);
	}
}
