/*
 * Shows a loading overlay as a view added to the base class's content parent. At construction the
 * layout is inflated, added hidden and bound. show fades it in from fully transparent and hide
 * makes it gone again. Unlike the purchase dialog it needs no data, and while visible its root
 * layout consumes every touch.
 */
package com.alretec.reader.comic.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTouch;

import com.alretec.reader.R;
import com.alretec.reader.util.AppConstants;

public class ComicLoadingDialog<T> extends BaseDialog {
	@BindView(R.id.rl_loading_layout)
	public RelativeLayout mRLLoadingLayout;


	public ComicLoadingDialog(Activity activity) {
		this(activity, "ComicLoadingDialog");
	}

	private ComicLoadingDialog(Activity activity, String dialogName) {
		super(activity, dialogName);
		attachToParent();
	}

	@Override
	protected View createView(Activity activity) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.dialog_comic_loading, null);
		return view;
	}

	private void attachToParent() {
		if (contentParent != null && view != null) {
			// An already attached view is not added again, but binding still runs.
			if (contentParent.indexOfChild(view) == -1) {
				contentParent.addView(view);
				view.setVisibility(View.GONE);
			}
			ButterKnife.bind(this, view);
		}
	}

	@Override
	public void show() {
		// Only a missing view stops show; data is not checked because nothing here reads it.
		if (view != null) {
			findContentParent();
			view.setVisibility(View.VISIBLE);
			AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1f);
			alphaAnimation.setDuration(AppConstants.ANIM_DURATION);
			view.startAnimation(alphaAnimation);
			shown = true;
		}
	}

	@Override
	public void hide() {
		if (view != null) {
			view.setVisibility(View.GONE);
			shown = false;
		}
	}

	@Override
	public void setData(Object data) {
		super.setData((T) data);
	}

	@OnTouch(R.id.rl_loading_layout)
	public boolean onTouch(View view, MotionEvent motionEvent) {
		return true;
	}

	/**
	 * Empty, so show has no labels to fill before appearing.
	 */
	public void findContentParent() {

	}

	@Override
	public View getView() {
		return view;
	}
}
