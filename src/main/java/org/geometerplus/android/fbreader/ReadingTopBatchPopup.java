/*
 * Shows a bottom popup for batch downloading the chapters after the current one, in batches of 10,
 * 50, 100 or 200. createControlPanel builds the window once per activity, and later calls for the
 * same activity only refresh the notice naming the current chapter. Each showing resolves the
 * current chapter again from the reading model. A batch button requests batch chapter info for
 * that chapter, and the callback opens either the charge popup or the batch payment popup
 * depending on the user's money. Hiding plays exit animations and removes the window 500 ms later.
 */
package org.geometerplus.android.fbreader;

import android.os.Handler;
import android.text.Html;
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
import com.alretec.reader.callback2.BatchChapterCallback;
import com.alretec.reader.entities.BatchChapterInfo;
import com.alretec.reader.entities.ChapterInfo;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.ErrorCodes;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.NetworkUtils;
import com.alretec.reader.util.ToastUtil;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

class ReadingTopBatchPopup extends ButtonsPopupPanel {
    private LinearLayout mPopLayout;
    private ImageButton mImageButton;
    /**
     * Index 0 is the 200 button, followed by the 10, 50 and 100 buttons; all four share one click
     * listener.
     */
    private Button[] mBtns = new Button[4];
    /**
     * Notice naming the chapter after which downloading starts, filled by updateBuyView.
     */
    TextView tBuyView;
    private BatchChapterCallback mIBatchChapterInfo;
    private TextView mMaskTv;
    /**
     * Current chapter, read again on each show_ and used as the start id for batch requests.
     */
    private ChapterInfo mChapterInfo;

    static final String ID = "control_show_read_payment_batch_popup";

    private static final String TAG = "ReadingTopBatchPopup";


    ReadingTopBatchPopup(FBReaderApp Application) {
        super(Application);
        this.mFbReaderApp = Application;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    protected void show_() {
        super.show_();
        // Refreshes the chapter before animating, so a button pressed now uses the chapter that is
        // currently open.
        startupPaymentPopup();
        Animation animation = AnimationUtils.loadAnimation(mActivity, 2130968618);
        mMaskTv.startAnimation(animation);
        Animation animation1 = AnimationUtils.loadAnimation(mActivity, 2130968587);
        mPopLayout.startAnimation(animation1);

    }

    @Override
    protected void hide_() {
        Animation animation = AnimationUtils.loadAnimation(mActivity, 2130968617);
        mMaskTv.startAnimation(animation);
        Animation animation1 = AnimationUtils.loadAnimation(mActivity, 2130968586);
        mPopLayout.startAnimation(animation1);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(myWindow != null){
                    myWindow.hide();
                }

            }
        }, 500);
    }

    /**
     * Hides at once, without the exit animations or the delay; used right after a batch button.
     */
    private void hide(){
        if(myWindow != null){
            myWindow.hide();
        }
    }
    /**
     * Index 0 shows discount_50, index 1 shows discount_100 and index 2 shows discount_200.
     */
    private TextView[] mDiscountTv = new TextView[3];

    @Override
    public void createControlPanel(FBReader activity, RelativeLayout root) {
        createControlPanel(activity, root, new Object[0]);
    }

    @Override
    public void createControlPanel(FBReader activity, RelativeLayout root, Object... params) {
        Logger.debug("---------");
        // Returns without building anything when the activity, the root or the app is missing.
        if (activity == null || root == null || Application == null) return;


        // For the same activity, only the notice text is refreshed and the existing views and
        // listeners stay.
        if (myWindow != null && activity == myWindow.getActivity()) {
            updateBuyView();
            return;
        }
        mActivity = activity;

        myWindow = new CustomPopupWindow(
                activity, root, CustomPopupWindow.Location.BottomTopMenu
        );

        // Inflates with myWindow as the layout parent but does not attach; the view is added
        // explicitly below.
        final View layout =
                activity.getLayoutInflater().inflate(2130903129, myWindow, false);
        myWindow.addView(layout);

        initView(layout);
        initData();
    }

    private void initView(View layout) {
        mMaskTv = (TextView) layout.findViewById(R.id.reading_top_popup_mask_btm_id);
        mPopLayout = (LinearLayout) layout.findViewById(R.id.reading_top_popup_ll_btm_id);
        mImageButton = (ImageButton) layout.findViewById(R.id.read_pop_quit_btn_id);
        tBuyView = (TextView) layout.findViewById(R.id.read_chapter_down_singlechaptername_tv_id);
        mBtns[0] = (Button) layout.findViewById(R.id.read_pop_buy_200_btn_id);
        mBtns[1] = (Button) layout.findViewById(R.id.read_pop_buy_10_btn_id);
        mBtns[2] = (Button) layout.findViewById(R.id.read_pop_buy_50_btn_id);
        mBtns[3] = (Button) layout.findViewById(R.id.read_pop_buy_100_btn_id);
        TextView tv = (TextView) layout.findViewById(R.id.read_pop_txt_id);
        tv.setText("批量下载");
        mDiscountTv[0] = (TextView)layout.findViewById(R.id.read_chapter_pop_b10_discount_disnum_txt_id);
        mDiscountTv[1] = (TextView)layout.findViewById(R.id.read_chapter_pop_b50_discount_disnum_txt_id);
        mDiscountTv[2] = (TextView)layout.findViewById(R.id.read_chapter_pop_b100_discount_disnum_txt_id);
        mVIPTip = (TextView) layout.findViewById(2131624415);
        setDiscountInfo();
    }

    private TextView mVIPTip;

    private void setDiscountInfo(){
        // A value of "0.0", or a missing key, hides the label but keeps its space; any other value
        // is shown with the suffix, e.g. "8.5折".
        String discount50 = MainApplication.getSharePrefer().getString("discount_50","0.0");
        if("0.0".equals(discount50)){
            mDiscountTv[0].setVisibility(View.INVISIBLE);
        }else {
            mDiscountTv[0].setText(discount50 +"折");
        }
        String discount100 = MainApplication.getSharePrefer().getString("discount_100","0.0");
        if("0.0".equals(discount100)){
            mDiscountTv[1].setVisibility(View.INVISIBLE);
        }else {
            mDiscountTv[1].setText(discount100 +"折");
        }
        String discount200 = MainApplication.getSharePrefer().getString("discount_200","0.0");
        if("0.0".equals(discount200)){
            mDiscountTv[2].setVisibility(View.INVISIBLE);
        }else {
            mDiscountTv[2].setText(discount200 +"折");
        }

    }
    private void initData() {
        // A non-zero discountCurrency is compared with money; otherwise currency is compared with
        // money. Short money opens the charge popup and enough opens the batch payment popup. A
        // null info fails every check and reaches the final branch. E.g. discountCurrency 0,
        // currency 100 and money 60 open the charge popup.
        mIBatchChapterInfo = new BatchChapterCallback() {
            @Override
            public void onSuccess(BatchChapterInfo info) {
                if (info != null && info.getDiscountCurrency() != 0 && info.getMoney() < info.getDiscountCurrency()) {
                    Application.runAction("control_show_read_charge_popup", "control_show_read_charge_popup", info);
                } else if (info != null && info.getDiscountCurrency() != 0 && info.getMoney() >= info.getDiscountCurrency()) {
                    Application.runAction("control_show_read_batch_payment_popup", "control_show_read_batch_payment_popup", info);
                } else if (info != null && info.getMoney() < info.getCurrency()) {
                    Application.runAction("control_show_read_charge_popup", "control_show_read_charge_popup", info);
                } else {
                    Application.runAction("control_show_read_batch_payment_popup", "control_show_read_batch_payment_popup", info);

                }

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError(int errCode, String msg) {
                // Closes the popup and shows the message that came with the error.
                Application.hideActivePopup();
                ToastUtil.showToast(msg);
            }

            @Override
            public void onIsFree() {
                Application.hideActivePopup();
                ToastUtil.showToast("限免书籍，不支持下载");

            }
        };
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quit button only closes the popup. Each batch button logs an event, starts
                // the request and then hides the window immediately.
                switch (v.getId()) {
                    case R.id.read_pop_quit_btn_id:
                        Application.hideActivePopup();
                        break;
                    case R.id.read_pop_buy_10_btn_id:
                        CommonMethod.reportEvent(mActivity, "batchdownload_10zhang");
                        setupBatchPayment(10);
                        hide();
                        break;
                    case R.id.read_pop_buy_50_btn_id:
                        CommonMethod.reportEvent(mActivity, "batchdownload_50zhang");
                        setupBatchPayment(50);
                        hide();
                        break;
                    case R.id.read_pop_buy_100_btn_id:
                        CommonMethod.reportEvent(mActivity, "batchdownload_100zhang");
                        setupBatchPayment(100);
                        hide();
                        break;
                    case R.id.read_pop_buy_200_btn_id:
                        CommonMethod.reportEvent(mActivity, "batchdownload_200zhang");
                        setupBatchPayment(200);
                        hide();
                        break;
                }
            }
        };
        // On creation, the notice and the chapter are filled here once; show_ refreshes the
        // chapter again on every showing.
        updateBuyView();
        startupPaymentPopup();
        mMaskTv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Application.hideActivePopup();
                return true;
            }
        });
        // Even a null listener makes the body clickable, so taps on it are consumed there and do
        // not close the popup.
        mPopLayout.setOnClickListener(null);
        mBtns[0].setOnClickListener(listener);
        mBtns[1].setOnClickListener(listener);
        mBtns[2].setOnClickListener(listener);
        mBtns[3].setOnClickListener(listener);
        mImageButton.setOnClickListener(listener);
    }

    private void updateBuyView(){
        // Every link in the chain is null-checked; if any link is missing, the notice keeps its
        // previous text.
        if (tBuyView != null && mActivity != null && mActivity.getFBReaderApp() != null 
        && mActivity.getFBReaderApp().Model != null 
        && mActivity.getFBReaderApp().Model.getBookReader2FB() != null) {
            // Wraps the chapter name in a font tag whose colour comes from a string resource and
            // renders it with Html.fromHtml. The text says that downloading starts with the
            // undownloaded chapters after this one and that chapters already bought are not
            // charged again.
            String strV = "您将从<font color='" + mActivity.getString(2131165247) + "'>" + mActivity.getFBReaderApp().Model.getBookReader2FB().getChapterName() + "</font>之后的未下载章节开始下载，已购买章节不会重复扣费。";
            tBuyView.setText(Html.fromHtml(strV));
        }
    }

    /**
     * 获取当前章节信息
     */
    private void startupPaymentPopup() {
        Logger.debug("startupPaymentPopup---payment popup");

        // Leaves mChapterInfo unchanged when any part of the model, or the chapter id, is null.
        if (mActivity != null
                && mActivity.reader2345Book != null 
                && mActivity.getFBReaderApp() != null 
                && mActivity.getFBReaderApp().Model != null 
                && mActivity.getFBReaderApp().Model.getBookReader2FB() != null 
                && mActivity.getFBReaderApp().Model.getBookReader2FB().getChapterId() != null) {
            mChapterInfo = mActivity.reader2345Book.getChapterInfo(mActivity.getFBReaderApp().Model.getBookReader2FB().getChapterId());
        }
    }

    private void setupBatchPayment(int count) {
        if (!NetworkUtils.isConnected()) {
            // When offline, shows the message stored under 100000 in ErrorCodes.MESSAGES and
            // closes the popup without making a request.
            ToastUtil.showToast(ErrorCodes.MESSAGES.get(100000));
            Application.hideActivePopup();

            return;
        }
        // Does nothing when no chapter was resolved; otherwise the result reaches
        // mIBatchChapterInfo.
        if (mChapterInfo != null) {
            mActivity.reader2345Book.getChapterInfos(mChapterInfo.getId(), count, mIBatchChapterInfo);

        }
    }
}
