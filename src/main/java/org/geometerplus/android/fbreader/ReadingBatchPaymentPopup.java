/*
 * Drives a batch chapter purchase sheet: a full-screen mask behind a bottom panel that lists
 * chapter counts, price, balance and the number of chapters to pay for. createControlPanel
 * inflates the views, wires the buttons and the purchase callback, then fills the fields from a
 * BatchChapterInfo passed as the first parameter. Showing plays a mask fade-in and a panel
 * slide-in and refills the fields; hiding plays the reverse and removes the window half a second
 * later. The buy button either calls buyChapters with the stored info or, when the balance is
 * short, asks for the charge popup.
 */
package org.geometerplus.android.fbreader;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.entities.BatchChapterInfo;
import com.alretec.reader.callback2.LoadCallback;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.Logger;
import com.alretec.reader.models.BookTagManager;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

class ReadingBatchPaymentPopup extends ButtonsPopupPanel {
	final static String ID = "control_show_read_batch_payment_popup";
	private static final String TAG = "ReadingBatchPaymentPopup";

	/**
	 * mBtns[0] is the buy button. mTvs holds, in order: total chapters, current chapter, latest
	 * chapter, price, balance, free-chapter note and the count of chapters to pay for.
	 */
	private Button[] mBtns = new Button[1];
	private TextView[] mTvs = new TextView[7];
	private TextView mTvZZ; // 遮罩层
	private LinearLayout mPopLayout;
	private ImageButton mIBtns;
	private LoadCallback mIBatchBuyChapter;
	private BatchChapterInfo mBatchChapterInfo;
	private TextView mReadBatchDownloadDiscountPrice;
	private TextView mReadBatchDownloadVipremind;

	ReadingBatchPaymentPopup(FBReaderApp fbreader) {
		super(fbreader);
		mFbReaderApp = fbreader;
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	protected void show_() {
		super.show_();
		show();
		startupBatchPaymentPopup();
	}

	@Override
	protected void show_(Object... params) {
		super.show_(params);
		show();
		startupBatchPaymentPopup(params);
	}

	/**
	 * The window is hidden 500 ms later through a Handler, which gives the fade-out and slide-out
	 * time to play before the panel becomes GONE.
	 */
	@Override
	protected void hide_() {
		Animation animation = AnimationUtils.loadAnimation(mActivity,
				R.anim.fade_out);
		mTvZZ.startAnimation(animation);
		Animation trans = AnimationUtils.loadAnimation(mActivity,
				R.anim.push_bottom_out);
		mPopLayout.startAnimation(trans);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (myWindow != null) {
					myWindow.hide();
				}
			}
		}, 500);
	}

	/**
	 * Hides at once with no exit animation; the BottomTopMenu window switches straight to GONE.
	 */
	private void hide() {
		if (myWindow != null) {
			myWindow.hide();
		}
	}

	/**
	 * Views may still be null if this is called before createControlPanel has built them, hence
	 * the checks.
	 */
	private void show() {
		if (mActivity != null) {
			Animation animation = AnimationUtils.loadAnimation(mActivity,
					R.anim.fade_in);
			if (mTvZZ != null) {
				mTvZZ.startAnimation(animation);
			}

			Animation trans = AnimationUtils.loadAnimation(mActivity,
					R.anim.push_bottom_in);
			if (mPopLayout != null) {
				mPopLayout.startAnimation(trans);
			}
		}
	}

	@Override
	public void createControlPanel(FBReader activity, RelativeLayout root) {
		createControlPanel(activity, root, new Object[0]);
	}

	@Override
	public void createControlPanel(FBReader activity, RelativeLayout root,
			Object... params) {
		if ((myWindow == null) || (activity != myWindow.getActivity())) {
			this.mActivity = activity;
			myWindow = new CustomPopupWindow(activity, root,
					CustomPopupWindow.Location.BottomTopMenu);

			View batchPayment = activity.getLayoutInflater().inflate(
					R.layout.popup_read_batch_payment, myWindow, false);
			myWindow.addView(batchPayment);
			// initData must follow initView, because it attaches listeners to the views looked up
			// there.
			initView(batchPayment);
			initData();

			startupBatchPaymentPopup(params);
		}
	}

	private void initView(View batchPathment) {
		mTvZZ = (TextView) batchPathment.findViewById(R.id.tv_zz);
		mPopLayout = (LinearLayout) batchPathment
				.findViewById(R.id.read_pop_layout);
		mIBtns = (ImageButton) batchPathment
				.findViewById(R.id.ibtn_read_batch_download_close);
		mReadBatchDownloadDiscountPrice = (TextView) batchPathment
				.findViewById(R.id.btn_read_vip_charge_preferential_amount);
		mReadBatchDownloadVipremind = (TextView) batchPathment
				.findViewById(R.id.read_vip_charge_remind);

		mBtns[0] = (Button) batchPathment
				.findViewById(R.id.btn_read_batch_download_charge);
		mTvs[0] = (TextView) batchPathment
				.findViewById(R.id.tv_read_batch_download_chapter_all);
		mTvs[1] = (TextView) batchPathment
				.findViewById(R.id.tv_read_batch_download_chapter_current);
		mTvs[2] = (TextView) batchPathment
				.findViewById(R.id.tv_read_batch_download_chapter_last);
		mTvs[3] = (TextView) batchPathment
				.findViewById(R.id.tv_read_batch_download_charge);
		mTvs[4] = (TextView) batchPathment
				.findViewById(R.id.tv_read_batch_download_charge_balance);
		mTvs[5] = (TextView) batchPathment
				.findViewById(R.id.tv_read_batch_download_free_tips);
		mTvs[6] = (TextView) batchPathment
				.findViewById(R.id.tv_read_batch_download_charge_cost);

		((TextView) batchPathment.findViewById(R.id.tv)).setText("批量购买");
	}

	private void initData() {
		mIBatchBuyChapter = new LoadCallback() {
			@Override
			public void onLoading() {
				Application.runAction("show_dialog_popup",
						"show_dialog_popup", "正在下载...");// 显示dialog
			}

			@Override
			public void onSuccess() {
				Logger.debug("onsuccess----" + mBatchChapterInfo.getChapter());
				ToastUtil.show("下载成功");

				mActivity.reader2345Book.saveProgress(true);

				// A flag of 0 marks the previous side as loading; any other value marks the next
				// side.
				if (mActivity.chapterToOpenFlage == 0) {
					mActivity.preStatus = FBReader.READER_STATUS.Loading;
				} else {
					mActivity.nextStatus = FBReader.READER_STATUS.Loading;
				}

				Application.hideActivePopup();
				// Chapters actually paid for. For example, total 20 with 3 free and 5 already
				// bought gives 12. The tag count is updated only when this is positive.
				int buyNumber = mBatchChapterInfo.getTotal()
						- mBatchChapterInfo.getIsFree()
						- mBatchChapterInfo.getHasBuy();
				if (buyNumber > 0) {
					BookTagManager
							.getInstance()
							.updataTagCountById(
									mActivity.reader2345Book.getBookReader2FB()
											.getBookId(),
									"0",
									BookTagManager.TagUpdateType.BUY_CHAPTER,
									buyNumber);
				}
				CommonMethod.setCurrencyTotal(mBatchChapterInfo.getOver());
			}

			@Override
			public void onError(int code, String error) {
				ToastUtil.show(error);
				Application.hideActivePopup();
			}
		};

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.btn_read_batch_download_charge :// 批量购买
						// The balance is compared with the discounted price when one is set,
						// otherwise with the full price. For example, with discount 80, price 100
						// and balance 90, the purchase goes ahead. With a balance of 70 and the
						// same prices, the first test fails, then 70 >= 100 fails too, and the
						// charge popup opens with the same info.
						if ((mBatchChapterInfo.getDiscountCurrency() != 0)
								&& (mBatchChapterInfo.getMoney() >= mBatchChapterInfo
										.getDiscountCurrency())) {
							mActivity.reader2345Book
									.buyChapters(
											mBatchChapterInfo.getDownload(),
											mIBatchBuyChapter);
						} else {
							if (mBatchChapterInfo.getMoney() >= mBatchChapterInfo
									.getCurrency()) {
								mActivity.reader2345Book
										.buyChapters(
												mBatchChapterInfo.getDownload(),
												mIBatchBuyChapter);

							} else {
								Application
										.runAction(
												"control_show_read_charge_popup",
												"control_show_read_charge_popup",
												mBatchChapterInfo);
							}
						}
						// The window is hidden at once whichever branch ran, leaving the purchase
						// callback or the charge popup to take over.
						hide();
						break;
					case R.id.ibtn_read_batch_download_close :
						Application.hideActivePopup();
						break;
				}
			}
		};

		// Any touch on the mask, even the first press, closes the popup and is consumed.
		mTvZZ.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Application.hideActivePopup();
				return true;// 拦截点击事件
			}
		});
		// setOnClickListener makes the panel clickable even with a null listener, so taps on it
		// are consumed and do not pass to views behind it.
		mPopLayout.setOnClickListener(null);
		for (int i = 0; i < mBtns.length; i++) {
			mBtns[i].setOnClickListener(listener);
		}

		mIBtns.setOnClickListener(listener);
	}

	private void startupBatchPaymentPopup(Object... params) {
		// New info replaces the stored one. With no params, the last info is shown again, and
		// nothing is written while none has been set.
		if (params != null && params.length > 0) {
			mBatchChapterInfo = (BatchChapterInfo) params[0];
		}

		if (mBatchChapterInfo != null) {
			mTvs[0].setText(mBatchChapterInfo.getTotal() + "");
			mTvs[1].setText(mBatchChapterInfo.getChapter());// 写入当前章
			mTvs[2].setText(mBatchChapterInfo.getLatest_chapter());

			ColorStateList moneyState;
			Resources resourcesCurrent = MainApplication.getContext()
					.getResources();
			mTvs[3].setText(mBatchChapterInfo.getCurrency()
					+ mActivity.getString(R.string.money));// 价格
			// A non-empty discount description switches to the discounted display: the full price
			// struck through, the discount price and description shown, and a different colour
			// list.
			if (!TextUtils.isEmpty(mBatchChapterInfo.getDiscountDesc())) {
				mReadBatchDownloadDiscountPrice.setVisibility(View.VISIBLE);
				mReadBatchDownloadDiscountPrice.setText(mBatchChapterInfo
						.getDiscountCurrency()
						+ mActivity.getString(R.string.money));
				mReadBatchDownloadVipremind.setVisibility(View.VISIBLE);
				mTvs[3].getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				moneyState = resourcesCurrent
						.getColorStateList(R.color.read_payment_charge_item_click);
				mReadBatchDownloadVipremind.setText("("
						+ mBatchChapterInfo.getDiscountDesc() + ")");
			} else {
				// setFlags replaces every paint flag, so setting only anti-aliasing here removes a
				// strike-through left from an earlier discounted display.
				mTvs[3].getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
				// INVISIBLE rather than GONE keeps the space these views occupy.
				mReadBatchDownloadDiscountPrice.setVisibility(View.INVISIBLE);
				mReadBatchDownloadVipremind.setVisibility(View.INVISIBLE);

				moneyState = resourcesCurrent
						.getColorStateList(R.color.read_payment_charge_item);
			}

			if (moneyState != null) {
				mTvs[3].setTextColor(moneyState);
			}

			mTvs[4].setText(mBatchChapterInfo.getMoney() + ""); // 余额
			// Built as HTML so that Html.fromHtml renders the free and bought counts in the colour
			// string from R.string.red.
			String str = "其中免费章节<font color='"
					+ mActivity.getString(R.string.red)
					+ "'>"
					+ mBatchChapterInfo.getIsFree()
					+ "</font>章，已购买章节<font color='"
					+ mActivity.getString(R.string.red)
					+ "'>"
					+ mBatchChapterInfo.getHasBuy()
					+ "</font>章，免费章节及已购买章节不会扣费";
			mTvs[5].setText(Html.fromHtml(str));
			// Uses the same figure, total minus free minus bought, that the success callback uses
			// for the tag count.
			int buyChapter = mBatchChapterInfo.getTotal()
					- mBatchChapterInfo.getIsFree()
					- mBatchChapterInfo.getHasBuy();
			mTvs[6].setText(buyChapter + "");// 预计花销
		}
	}
}
