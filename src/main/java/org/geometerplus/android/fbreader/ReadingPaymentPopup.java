/*
 * Shows a bottom popup that sells the chapter being read, either singly or in batches of 10, 50,
 * 100 or 200 chapters. createControlPanel builds the window once per activity, binds the views and
 * wires the listeners. show_ with params then fills the title, price, discount and balance from
 * the chapter id in params[0] and from the static SingleSectionInfo stored earlier through
 * setSingleSectionInfo. A single purchase goes straight to the activity's reader2345Book, while a
 * batch button asks it for batch chapter info, and the callback opens a charge popup or a batch
 * payment popup by comparing the user's money with the amount due. Every click and every touch on
 * the mask clears the stored section info and sets the previous or next chapter status to Error.
 */
package org.geometerplus.android.fbreader;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.callback2.BatchChapterCallback;
import com.alretec.reader.entities.BatchChapterInfo;
import com.alretec.reader.entities.ChapterInfo;
import com.alretec.reader.entities.SingleSectionInfo;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.ErrorCodes;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.NetworkUtils;
import com.alretec.reader.util.ToastUtil;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class ReadingPaymentPopup extends ButtonsPopupPanel{

    /**
     * Discount labels for the batch buttons, filled by setDiscountInfo: index 0 shows discount_50,
     * index 1 shows discount_100 and index 2 shows discount_200.
     */
    private TextView[] mDiscountTv = new TextView[3];
    /**
     * Index 0 is the single-chapter buy button and indexes 1 to 4 are the 10, 50, 100 and 200
     * chapter batch buttons; all five share one click listener.
     */
    private Button[] mBtns = new Button[5];
    private TextView mMaskTv;
    private TextView mRreadChapterDownSinglechapternameTv;
    private TextView mReadChapterDownCommonpriceTv;
    private TextView mReadChapterDownDiscountPriceTv;
    private TextView mReadChapterDownVipremindTv;
    private TextView mReadBalanceTv;
    private LinearLayout mPopLayout;
    private CheckBox mCBox;
    private ImageButton mImageButton;
    /**
     * Receives the result of the batch lookup started by setupBatchPayment and picks the next
     * popup to run.
     */
    private BatchChapterCallback mIBatchChapterInfo;

    /**
     * Chapter resolved from params[0] by startupPaymentPopup; while it is null, neither the single
     * nor the batch purchase sends a request.
     */
    private ChapterInfo mchapterInfo;
    static final String ID = "control_show_read_payment_popup";
    private static final String TAG = "ReadingPaymentPopup";

    /**
     * Static, so it is shared by all instances and can be set before this popup is shown. When
     * present, it replaces the chapter price and supplies the balance, the discount text and the
     * buy link. It is cleared after every click and every mask touch.
     */
    private static SingleSectionInfo mSingleSectionInfo;

    ReadingPaymentPopup(FBReaderApp fbreader) {
        super(fbreader);
        this.mFbReaderApp = fbreader;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    protected void show_() {
        // With no params, startupPaymentPopup returns at once, so the texts keep what the last
        // showing with params put there.
        super.show_();
        startupPaymentPopup();
        show();
    }

    private void show(){
        // Plays the entrance animations on the dim mask and on the popup body each time the panel
        // is shown.
        Animation animation = AnimationUtils.loadAnimation(mActivity, 2130968618);
        mMaskTv.startAnimation(animation);
        Animation animation1 = AnimationUtils.loadAnimation(mActivity, 2130968587);
        mPopLayout.startAnimation(animation1);
    }
    @Override
    protected void show_(Object... params) {
        // params[0] must be the chapter id as a String, because startupPaymentPopup casts it.
        super.show_(params);
        show();
        startupPaymentPopup(params);
    }

    /**
     * Hides only the window itself, without going through Application.hideActivePopup; does
     * nothing before createControlPanel has run.
     */
    private void hide(){
        if(myWindow != null){
            myWindow.hide();
        }
    }

    @Override
    public void createControlPanel(FBReader activity , RelativeLayout root) {
        createControlPanel(activity,root , new Object[0]);
    }

    @Override
    public void createControlPanel(FBReader activity, RelativeLayout root, Object... params) {
        // Keeps the existing window when it already belongs to this activity, so views and
        // listeners are built once per activity; a new activity gets a fresh window and layout.
        if (myWindow != null && activity == myWindow.getActivity()) {
            return;
        }
        mActivity = activity;
        myWindow = new CustomPopupWindow(
                activity, root, CustomPopupWindow.Location.BottomTopMenu
        );

        // Inflates with myWindow as the parent for layout params but does not attach, so the view
        // is added explicitly on the next line.
        final View layout = activity.getLayoutInflater().inflate(2130903349, myWindow, false);
        myWindow.addView(layout);

        // initView must run first, because initData attaches listeners to the views it looks up.
        initView(layout);
        initData();
    }

    private void initView(View layout){
        mMaskTv = (TextView) layout.findViewById(R.id.reading_top_popup_mask_top2_id);
        mPopLayout = (LinearLayout) layout.findViewById(R.id.reading_top_popup_ll_top2_id);
        // Even a null listener makes the body clickable, so taps on it are consumed by the body
        // and do not close the popup.
        mPopLayout.setOnClickListener(null);
        mImageButton = (ImageButton) layout.findViewById(R.id.read_pop_quit_btn_id);
        mBtns[0] = (Button) layout.findViewById(R.id.read_chapter_pop_buy_btn_id);
        mBtns[1] = (Button) layout.findViewById(R.id.read_pop_buy_10_btn_id);
        mBtns[2] = (Button) layout.findViewById(R.id.read_pop_buy_50_btn_id);
        mBtns[3] = (Button) layout.findViewById(R.id.read_pop_buy_100_btn_id);
        mBtns[4] = (Button) layout.findViewById(R.id.read_pop_buy_200_btn_id);
        mCBox = (CheckBox) layout.findViewById(R.id.read_checkBox_id);
        mRreadChapterDownSinglechapternameTv = (TextView) layout.findViewById(R.id.read_chapter_down_singlechaptername_tv_id);
        mReadChapterDownCommonpriceTv = (TextView) layout.findViewById(R.id.read_chapter_down_commonprice_tv_id);
        mReadChapterDownDiscountPriceTv = (TextView) layout.findViewById(R.id.read_chapter_down_discountprice_tv_id);
        mReadChapterDownVipremindTv = (TextView) layout.findViewById(R.id.read_chapter_down_vipremind_tv_id);
        mReadBalanceTv = (TextView) layout.findViewById(R.id.read_chapter_balance_id);

        TextView tv = (TextView)layout.findViewById(R.id.read_pop_txt_id);
        tv.setText("单章购买");

        mDiscountTv[0] = (TextView)layout.findViewById(R.id.read_chapter_pop_b10_discount_disnum_txt_id);
        mDiscountTv[1] = (TextView)layout.findViewById(R.id.read_chapter_pop_b50_discount_disnum_txt_id);
        mDiscountTv[2] = (TextView)layout.findViewById(R.id.read_chapter_pop_b100_discount_disnum_txt_id);

        setDiscountInfo();
    }

    private void setDiscountInfo(){
        // A stored "0.0", which is also the default when the key is missing, hides the label but
        // keeps its space (INVISIBLE). Any other string is shown with the discount suffix, e.g.
        // "8.5" becomes "8.5折".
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
    /**
     * 执行弹框的基本数据
     */
    private void initData(){

        // Errors close the popup without a message. On success, a non-zero discountCurrency is
        // compared with money; otherwise currency is compared with money. Too little money opens
        // the charge popup and enough opens the batch payment popup, and both get info. E.g.
        // discountCurrency 80 and money 50 open the charge popup, while discountCurrency 0,
        // currency 100 and money 120 open the batch payment popup.
        mIBatchChapterInfo = new BatchChapterCallback() {
            @Override
            public void onError(int errCode, String msg) {
                Application.hideActivePopup();
            }

            @Override
            public void onSuccess(BatchChapterInfo info) {
                if(info.getDiscountCurrency() != 0 && info.getMoney() < info.getDiscountCurrency()){
                    Application.runAction("control_show_read_charge_popup", "control_show_read_charge_popup",info);
                }else if(info != null  && info.getDiscountCurrency() != 0 &&info.getMoney() >= info.getDiscountCurrency()){
                    Application.runAction("control_show_read_batch_payment_popup", "control_show_read_batch_payment_popup",info);
                }else if(info != null  && info.getMoney() <  info.getCurrency()){
                    Application.runAction("control_show_read_charge_popup", "control_show_read_charge_popup",info);
                }else{
                    Application.runAction("control_show_read_batch_payment_popup", "control_show_read_batch_payment_popup",info);

                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onIsFree() {
                // A free book closes the popup and shows a toast saying downloading is not
                // supported.
                Application.hideActivePopup();
                ToastUtil.showToast("限免书籍，不支持下载");

            }
        };
        View.OnClickListener listener = new View.OnClickListener(){
            @Override
            public void onClick(View v){
                switch (v.getId()){
                    case R.id.read_pop_quit_btn_id:
                        CommonMethod.reportEvent(MainApplication.getContext(),"read_paypopbox_close");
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
                    case R.id.read_chapter_pop_buy_btn_id:
                        if(mchapterInfo != null){

                            Logger.debug("dbg",mchapterInfo.toString());
                            // Sets the activity's open-reader callback on the book object before
                            // buying. The second argument to buyChapter is "1" when the auto-buy
                            // box is checked and "0" otherwise.
                            mActivity.reader2345Book.setIReader2345(mActivity.iOpenReader);
                            // 有购买链接时带上链接购买
                            if(mSingleSectionInfo != null && !TextUtils.isEmpty(mSingleSectionInfo.getBuy_link())){
                                mActivity.reader2345Book.buyChapter(mchapterInfo.getId(),mCBox.isChecked()? "1":"0", mSingleSectionInfo.getBuy_link());
                            }else {
                                mActivity.reader2345Book.buyChapter(mchapterInfo.getId(),mCBox.isChecked()? "1":"0");
                            }
                            // The analytics event records the auto-buy choice that was sent with
                            // this purchase.
                            if(mCBox.isChecked()){
                                CommonMethod.reportEvent(MainApplication.getContext(),"read_paypopbox_autobuychecked");
                            }else {
                                CommonMethod.reportEvent(MainApplication.getContext(),"read_paypopbox_autobuyunchecked");
                            }
                            CommonMethod.reportEvent(MainApplication.getContext(),"read_paypopbox_confirm");
                        }
                        // Hides the window even when no chapter was resolved and nothing was
                        // bought.
                        hide();
                        break;
                }
                // Runs after every branch, including the quit button, so any click clears the
                // section info and marks the pending chapter load as Error.
                mSingleSectionInfo = null;
                setPreNextChapterStatus();
            }
        };
        // Called here without params, it returns immediately; the texts are filled later by
        // show_(params).
        startupPaymentPopup();
        // Any touch event on the mask, not only a click, closes the popup. Returning true consumes
        // the event.
        mMaskTv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Application.hideActivePopup();
                mSingleSectionInfo = null;
                setPreNextChapterStatus();
                return true;
            }
        });
        for(int i = 0; i < mBtns.length; i ++){
            mBtns[i].setOnClickListener(listener);
        }
        mImageButton.setOnClickListener(listener);
        mCBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mCBox.setChecked(isChecked);
            }
        });

    }

    /**
     * 单章购买信息回调，信息设置展示
     */
    private void startupPaymentPopup(Object... params) {
        Logger.debug("startupPaymentPopup---payment popup");
        // Null or empty params leave every field and text unchanged.
        if (params == null || params.length <= 0) {
            return;
        }
        // A value that is not a String throws ClassCastException here.
        String chapterId = (String) params[0];
        mchapterInfo = mActivity.reader2345Book.getChapterInfo(chapterId);
        if(mchapterInfo != null){
            Logger.debug(mchapterInfo.toString());
            // Price starts as the chapter's own price, and currency starts at -1, which means no
            // balance came from the section info.
            int price = mchapterInfo.getPrice();
            int currency = -1;
            String discountDesc = "";
            if(mSingleSectionInfo != null){
                mSingleSectionInfo.getIs_vip();
                price = mSingleSectionInfo.getPrice();
                mSingleSectionInfo.getVip_price();
                currency = mSingleSectionInfo.getCurrency();
                discountDesc = mSingleSectionInfo.getDiscountDesc();
            }
            mRreadChapterDownSinglechapternameTv.setText(mchapterInfo.getTitle());
            Resources rs = MainApplication.getContext().getResources() ;
            // The price is followed by a unit string from resources, e.g. a price of 20 renders as
            // "20" and the unit.
            mReadChapterDownCommonpriceTv.setText(""+price +mActivity.getString(2131165455));
            ColorStateList csl = null;

            // A non-empty discount description strikes through the common price, recolours it, and
            // shows the discounted amount and the description in brackets. An empty description
            // clears only the strike-through bit and hides the description.
            if (!TextUtils.isEmpty(discountDesc)) {//书籍单独折扣
                csl = rs.getColorStateList(2131492933);
                // setFlags replaces all paint flags. The else branch clears the strike-through so
                // it does not persist on this view for later showings.
                mReadChapterDownCommonpriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //中划线
                mReadChapterDownDiscountPriceTv.setText(mSingleSectionInfo.getDiscountCurrency() + mActivity.getString(2131165455));
                mReadChapterDownVipremindTv.setVisibility(View.VISIBLE);
                mReadChapterDownVipremindTv.setText("(" + mSingleSectionInfo.getDiscountDesc() + ")");
            }else {
                csl = rs.getColorStateList(2131492922);
                mReadChapterDownCommonpriceTv.getPaint().setFlags(mReadChapterDownCommonpriceTv.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                mReadChapterDownVipremindTv.setVisibility(View.INVISIBLE);
            }
            if(csl != null){
                mReadChapterDownCommonpriceTv.setTextColor(csl);
            }
            // A balance of -1 falls back to the cached currency_total preference, which is 0 when
            // unset; e.g. a section currency of 350 shows "350".
            if(currency != -1){
                mReadBalanceTv.setText(""+currency);
            }else {
                mReadBalanceTv.setText("" + MainApplication.getSharePrefer().getInt("currency_total", 0));
            }

        }
    }

    private void setupBatchPayment(int count) {
        // When offline, shows the message stored under 100000 in ErrorCodes.MESSAGES and closes
        // the popup without making a request.
        if(!NetworkUtils.isConnected()){
            ToastUtil.showToast(ErrorCodes.MESSAGES.get(100000));
            Application.hideActivePopup();
            return;
        }
        if(mchapterInfo != null){
            // Requests info for count chapters keyed by the current chapter id; the result arrives
            // in mIBatchChapterInfo.
            mActivity.reader2345Book.getChapterInfos(mchapterInfo.getId(),count,mIBatchChapterInfo);
        }
    }

    /**
     * 设置阅读详细信息
     * @param singleSectionInfo
     */
    public static void setSingleSectionInfo(SingleSectionInfo singleSectionInfo){
        mSingleSectionInfo = singleSectionInfo;
    }

    /**
     * 上一章、下一章结果重置
     */
    private void setPreNextChapterStatus(){
        // When chapterToOpenFlage is 0, the previous chapter's status becomes Error; any other
        // value marks the next chapter's status instead.
        if(mActivity.chapterToOpenFlage == 0){
            mActivity.preStatus =  FBReader.READER_STATUS.Error;
        }else {
            mActivity.nextStatus =  FBReader.READER_STATUS.Error;
        }
    }

}
