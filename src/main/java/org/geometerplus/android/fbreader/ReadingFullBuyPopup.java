/*
 * Offers to buy and download the whole book being read, shown as a bottom popup.
 * createControlPanel inflates the layout once per activity and wires the confirm and cancel
 * buttons. show_ with a chapter ID fills in the title, normal price and, for VIP users, a VIP
 * price read from the local database. Confirming calls buyChapters with a callback that shows a
 * download dialog. On success the callback saves progress and either opens the book or jumps to
 * the stored chapter. hide_ plays the closing animations and removes the window after 500 ms
 * unless the popup is shown again.
 */
package org.geometerplus.android.fbreader;

import android.database.sqlite.SQLiteCursor;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.alretec.reader.callback2.LoadCallback;
import com.alretec.reader.db.DbSchema;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.ToastUtil;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * FBReader整本付费弹层
 */
class ReadingFullBuyPopup extends ButtonsPopupPanel {

    final static String ID = "control_show_read_fullbuy_popup";
    private ImageButton mImageButton;//返回按钮
    private LinearLayout mPopLayout;
    private TextView mTvZZ;
    /**
     * Only the confirm button; the cancel action uses mImageButton.
     */
    private Button[] mBtns = new Button[1];
    private TextView mTitleTv;
    private TextView mReadFullBuyCommonpriceTv;
    private TextView mReadFullDownloadVippriceTv;
    private TextView mReadFullDownloadVipremindTv;
    /**
     * True between show() and hide_(), so the delayed hide skips a popup reopened within 500 ms.
     */
    private boolean show = false;
    /**
     * Chapter ID from the latest show_ call. After a successful purchase it is the chapter the
     * reader jumps to, when the book is not opened from the start.
     */
    private String mChapterId;

    ReadingFullBuyPopup(FBReaderApp fbreader) {
        super(fbreader);
        this.mFbReaderApp = fbreader;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    protected void show_() {
        super.show_();
        startupPaymentPopup();
        show();
    }

    private void show() {
        show = true;
        Logger.debug("zzy", mActivity + "");
        Animation anm = AnimationUtils.loadAnimation(mActivity, R.anim.popup_fade_in);
        mTvZZ.startAnimation(anm);
        Animation anm1 = AnimationUtils.loadAnimation(mActivity, R.anim.popup_navigation_view_show);
        mPopLayout.startAnimation(anm1);
    }

    @Override
    protected void show_(Object... params) {
        super.show_(params);
        show();
        startupPaymentPopup(params);
    }

    @Override
    protected void hide_() {
        show = false;
        if (mActivity != null) {
            Animation anm = AnimationUtils.loadAnimation(mActivity, R.anim.popup_fade_out);
            if (mTvZZ != null) {
                mTvZZ.startAnimation(anm);
            }
            Animation anm1 = AnimationUtils.loadAnimation(mActivity, R.anim.popup_navigation_view_hide);
            if (mPopLayout != null) {
                mPopLayout.startAnimation(anm1);
            }
        }

        // Removes the window after the 500 ms closing animation unless show() has run again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (myWindow != null && !show) {
                    myWindow.hide();//因为有动画所以要延迟隐藏
                }
            }
        }, 500);
    }

    @Override
    public void createControlPanel(FBReader activity, RelativeLayout root) {
        createControlPanel(activity, root, new Object[0]);
    }

    /**
     * Built once per activity; a second call with the same activity keeps the existing window and
     * its labels.
     */
    @Override
    public void createControlPanel(FBReader activity, RelativeLayout root, Object... objs) {
        Logger.debug("zzy", "1212121212121");
        if (myWindow != null && activity == myWindow.getActivity()) {
            return;
        }

        mActivity = activity;
        final CustomPopupWindow.Location location = CustomPopupWindow.Location.BottomTopMenu;
        myWindow = new CustomPopupWindow(
                activity, root, location
        );

        final LayoutInflater inflater = activity.getLayoutInflater();
        final View chargePopupView = inflater.inflate(R.layout.payment_popup, myWindow, false);
        myWindow.addView(chargePopupView);

        initView(chargePopupView);
        // initData needs the views found by initView, so the order matters.
        initData();
    }

    private void initView(View view) {
        mTvZZ = (TextView) view.findViewById(R.id.wholebook_payment_zz_view);
        mPopLayout = (LinearLayout) view.findViewById(R.id.wholebook_payment_popup);
        mImageButton = (ImageButton) view.findViewById(R.id.wholebook_payment_cancle_button);
        mBtns[0] = (Button) view.findViewById(R.id.wholebook_payment_confirm_buti);
        mTitleTv = (TextView) view.findViewById(R.id.wholebook_pop_title);
        mReadFullBuyCommonpriceTv = (TextView) view.findViewById(R.id.wholebook_pop_buy_commonprice_tv);
        mReadFullDownloadVippriceTv = (TextView) view.findViewById(R.id.wholebook_pop_download_vipprice_tv);
        mReadFullDownloadVipremindTv = (TextView) view.findViewById(R.id.wholebook_pop_download_vipremind_tv);
    }

    private void initData() {

        mTvZZ.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Application.hideActivePopup();
                return true;
            }
        });

        mPopLayout.setOnClickListener(null);

        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.wholebook_payment_confirm_buti:
                        // The reader callback is set before buying so the purchase can act on the
                        // open reader.
                        mActivity.reader2345Book.setIReader2345(mActivity.iOpenReader);
                        // Passing null as the first argument to buyChapters is how this popup asks
                        // for the whole book.
                        mActivity.reader2345Book.buyChapters(null, new LoadCallback() {

                            @Override
                            public void onLoading() {
                                // The download dialog replaces this popup as the active one, and
                                // onError or onSuccess closes it.
                                Application.runAction("show_dialog_popup", "show_dialog_popup", "正在下载...");
                            }

                            @Override
                            public void onError(int i, String error) {
                                ToastUtil.show(error);
                                Application.hideActivePopup();
                            }

                            @Override
                            public void onSuccess() {
                                ToastUtil.show("下载成功");
                                Logger.debug("zzy", "图书全本下载完成");
                                if (mActivity.reader2345Book != null && mActivity.reader2345Book.getBasebook() != null) {
                                    mActivity.reader2345Book.setIReader2345(mActivity.iOpenReader);
                                    mActivity.reader2345Book.saveProgress(true);
                                    // When the book's has_chapter value is 0 it is opened again.
                                    // Otherwise the reader jumps to mChapterId, and stays put if
                                    // that is empty.
                                    if (mActivity.reader2345Book.getBasebook().getTushu() != null && mActivity.reader2345Book.getBasebook().getTushu().getHas_chapter() == 0) {
                                        mActivity.reader2345Book.open();
                                    } else {
                                        if (!TextUtils.isEmpty(mChapterId))
                                            mActivity.reader2345Book.setProgress(mChapterId);
                                    }
                                }
                                Application.hideActivePopup();
                            }
                        });
                        break;
                    case R.id.wholebook_payment_cancle_button:
                        Application.hideActivePopup();
                        break;
                }
            }
        };
        // Called with no arguments, so it has no effect here; the labels are filled by show_ with
        // params.
        startupPaymentPopup();
        mBtns[0].setOnClickListener(l);
        mImageButton.setOnClickListener(l);
    }

    private void startupPaymentPopup(Object... objs) {
        Logger.debug("startupPaymentPopup---payment popup");
        if (objs != null && objs.length > 0) {
            int mPrice;// 实际价格
            // The first parameter must be a String chapter ID, or this cast throws.
            mChapterId = (String) objs[0];
            BaseBook basebook = mActivity.reader2345Book != null ? mActivity.reader2345Book.getBasebook() : null;
            if (mActivity.reader2345Book != null && basebook != null) {
                mTitleTv.setText(basebook.getTitle());
                // The price is the book's currency when it is not yet bought and 0 otherwise; for
                // example has_buy 0 and currency 500 show 500, and has_buy 1 shows 0.
                mPrice = basebook.getTushu().getHas_buy() == 0 ? basebook.getTushu().getCurrency() : 0;
                mReadFullBuyCommonpriceTv.setText(mPrice + mActivity.getString(R.string.currency_name));
                if (CommonMethod.isVip()) {
                    int chapter_id = basebook.getId();
                    // The VIP price is looked up by the book's ID in the local table.
                    SQLiteCursor query = MainApplication.DataProvider.query(DbSchema.TABLE_NAME, new String[]{DbSchema.COLUMN_ID, DbSchema.COLUMN_VIP_PRICE}, DbSchema.COLUMN_ID + "=?", new String[]{String.valueOf(chapter_id)}, null, null, null);
                    int vip_price = 0;
                    // The stored price is used only when exactly one row matches; otherwise
                    // vip_price stays 0.
                    if (query != null && query.getCount() == 1 && query.moveToNext()) {
                        int columnIndex = query.getColumnIndexOrThrow(DbSchema.COLUMN_VIP_PRICE);
                        // A column index of 0 is treated as no price and gives 0.
                        vip_price = columnIndex != 0 ? query.getInt(columnIndex) : 0;
                    }
                    mReadFullDownloadVippriceTv.setText(vip_price + mActivity.getString(R.string.currency_name));
                    // With no stored VIP price, 80% of the normal price is shown, truncated; for
                    // example 500 gives 400 and 333 gives 266.
                    if (vip_price == 0) {
                        mReadFullDownloadVippriceTv.setText((int) (mPrice * 0.8) + mActivity.getString(R.string.currency_name));
                    }
                    mReadFullDownloadVipremindTv.setVisibility(View.VISIBLE);
                    // setFlags replaces the paint's flags, so the normal price is drawn struck
                    // through and anti-aliased to show that the VIP price applies.
                    mReadFullBuyCommonpriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                }

            }
        }
    }


}
