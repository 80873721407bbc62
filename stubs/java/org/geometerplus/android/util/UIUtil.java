// Stands in for the e-book engine's UI helper (engine not rebuilt here).
package org.geometerplus.android.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alretec.reader.views.LoadingState;

import java.lang.ref.WeakReference;

/**
 * One busy overlay at a time over an activity's content: a spinner and a message that take every
 * touch until removed.
 */
public final class UIUtil {
	private static WeakReference<View> ourLoadingView;

	private UIUtil() {
	}

	public static void addLoadingView(final Activity activity, final String message) {
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				removeNow();
				final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
				if (content == null || activity.isFinishing()) {
					return;
				}
				final LinearLayout box = new LinearLayout(activity);
				box.setOrientation(LinearLayout.VERTICAL);
				box.setGravity(Gravity.CENTER);
				box.setBackgroundColor(Color.argb(0x66, 0, 0, 0));
				box.setClickable(true);
				box.addView(new ProgressBar(activity));
				if (!TextUtils.isEmpty(message)) {
					final TextView text = new TextView(activity);
					text.setText(message);
					text.setTextColor(Color.WHITE);
					box.addView(text);
				}
				content.addView(box, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				ourLoadingView = new WeakReference<View>(box);
				LoadingState.setShowing(true);
			}
		});
	}

	public static void removeLoadingView() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			removeNow();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					removeNow();
				}
			});
		}
	}

	private static void removeNow() {
		final View view = ourLoadingView != null ? ourLoadingView.get() : null;
		ourLoadingView = null;
		LoadingState.setShowing(false);
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
