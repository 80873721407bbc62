/*
 * Shows a purchase prompt for one comic chapter as a view added to a parent container that the
 * base class supplies. At construction the layout is inflated, added hidden and bound. setData
 * must supply a ComicChapterBuyInfoEntity before show, which fills the labels from it and animates
 * the view in. The buy button passes the chapter ids and the auto-buy checkbox state to the
 * presenter set through setBuyListener. The close button and the shade hide the view and discard
 * the data.
 */
package com.alretec.reader.comic.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.alretec.reader.R;
import com.alretec.reader.comic.entity.ComicChapterBuyInfoEntity;
import com.alretec.reader.comic.purchase.BuyContract;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.CommonMethod;

import java.text.DecimalFormat;

public class BuySingleChapterDialog<T> extends BaseDialog {
	@BindView(R.id.rl_layout)
	public RelativeLayout mRLLayout;
	@BindView(R.id.ll_content_layout)
	public LinearLayout mLLContentLayout;
	@BindView(R.id.bt_go_buy)
	public Button mBtGoBuy;
	@BindView(R.id.view_shade)
	public View mViewShade;
	@BindView(R.id.cb_auto_buy)
	public CheckBox mCBAutoBuy;
	@BindView(R.id.tv_chapter_name)
	public TextView mTVChapterName;
	@BindView(R.id.tv_common_price)
	public TextView mTVCommonPrice;
	@BindView(R.id.tv_discount_price)
	public TextView mTVDiscountPrice;
	@BindView(R.id.tv_vip_remind)
	public TextView mTVVipRemind;
	@BindView(R.id.tv_balance)
	public TextView mTVBalance;
	@BindView(R.id.tv_size)
	public TextView mTVSize;
	@BindView(R.id.tv_title)
	public TextView mTVTitle;
	@BindView(R.id.tv_close)
	public ImageButton mTVClose;
	private BuyContract.Presenter buyListener;

	public BuySingleChapterDialog(Activity activity) {
		this(activity, "BuySingleChapterDialog");
	}

	/**
	 * attachToParent needs view and contentParent to be set once the base constructor returns; if
	 * either is null the layout is neither added nor bound.
	 */
	private BuySingleChapterDialog(Activity activity, String dialogName) {
		super(activity, dialogName);
		attachToParent();
	}

	@Override
	protected View createView(Activity activity) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.dialog_comic_single_buy, null);
		return view;
	}

	private void attachToParent() {
		if (contentParent != null && view != null) {
			// The index check keeps the view from being added twice, since adding a view that
			// already has a parent throws.
			if (contentParent.indexOfChild(view) == -1) {
				contentParent.addView(view);
				view.setVisibility(View.GONE);
			}
			// Binding runs through the generated binder and fills the public fields and listeners;
			// the unbinder it returns is not kept.
			ButterKnife.bind(this, view);
		}
	}

	@Override
	public void show() {
		// Without data nothing happens, because findContentParent casts the data and reads from
		// it.
		if (data != null && view != null) {
			findContentParent();
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
			alphaAnimation.setDuration(AppConstants.ANIM_DURATION);
			mViewShade.startAnimation(alphaAnimation);
			Animation mShowAction = AnimationUtils.loadAnimation(activity, R.anim.popup_show);
			view.startAnimation(mShowAction);
			view.setVisibility(View.VISIBLE);
			shown = true;
		}
	}

	@Override
	public void hide() {
		if (view != null) {
			view.setVisibility(View.GONE);
			shown = false;
			// Clearing data means show does nothing until setData is called again.
			data = null;
		}
	}

	@Override
	public void setData(Object data) {
		// The cast to T is unchecked and erased at runtime, so any object passes; the type is only
		// checked when goBuy or findContentParent casts to ComicChapterBuyInfoEntity.
		super.setData((T) data);
	}

	@OnClick(R.id.bt_go_buy)
	public void goBuy(View view) {
		// The event is reported on every tap, even when no data or listener is set.
		CommonMethod.reportEvent(activity, "cartoonread_buynow");
		if (data != null && buyListener != null) {
			ComicChapterBuyInfoEntity buyInfoEntity = (ComicChapterBuyInfoEntity) data;
			BuyContract.Presenter buyListener = this.buyListener;
			// The request passes a fixed "1" as its last argument, and the dialog stays open after
			// the request.
			buyListener.requestBuyInfo(buyInfoEntity.getComic_id(), buyInfoEntity.getChapter_id(), "1");
			// The checkbox state is sent as "1" when checked and "0" otherwise.
			buyListener.onAutoBuyChanged(buyInfoEntity.getComic_id(), mCBAutoBuy.isChecked() ? "1" : "0");

		}
	}

	@OnTouch({R.id.rl_layout, R.id.ll_content_layout})
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Returning true consumes touches on the outer and content layouts, so they are not passed
		// on to views behind the dialog.
		return true;
	}

	@OnClick({R.id.tv_close, R.id.view_shade})
	public void closeDialog(View view) {
		hide();
	}

	public void findContentParent() {
		// Assumes data is a non-null ComicChapterBuyInfoEntity; show checks the null case before
		// calling.
		ComicChapterBuyInfoEntity buyInfoEntity = (ComicChapterBuyInfoEntity) data;
		mTVChapterName.setText(buyInfoEntity.getChapter_name());
		mTVCommonPrice.setText(buyInfoEntity.getCurrency() + "桐币");
		mTVBalance.setText(buyInfoEntity.getCurrency_user() + "");
		// Divides the size by 1024 twice; for example 1572864 gives 1.5, which the "0.00" pattern
		// below renders as "1.50".
		float m = Float.valueOf(buyInfoEntity.getSize()) / 1024 / 1024;
		DecimalFormat df = new DecimalFormat("0.00");
		String size = df.format(m);
		mTVSize.setText(size);
		String discount_desc = buyInfoEntity.getDiscount_desc();
		// The remind label is only ever made visible here and is never hidden, so otherwise its
		// visibility stays as the layout or an earlier call left it.
		if (!TextUtils.isEmpty(discount_desc)) {
			mTVVipRemind.setVisibility(View.VISIBLE);
			mTVVipRemind.setText("(" + discount_desc + ")");
		}
	}

	public void setBuyListener(BuyContract.Presenter buyListener) {
		this.buyListener = buyListener;
	}
}
