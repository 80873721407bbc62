/*
 * Shows a payment page in a WebView laid over the reader, inside the activity's content view.
 * Construction inflates dialog_recharge through the superclass, adds it hidden to the content
 * parent and binds its widgets. show then needs a String set through setData, which goes into the
 * page URL as chapter_currency. WebView callbacks drive the progress bar and the error layout, and
 * messages posted to messageHandler close the dialog with a toast. hide clears the data, so each
 * opening needs setData again.
 */
package com.alretec.reader.comic.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.alretec.reader.R;
import com.alretec.reader.callback2.WebViewCallback;
import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.webview.BookWebView;

import java.lang.ref.WeakReference;

/**
 * 充值弹窗
 */

public class RechargeDialog<T> extends BaseDialog implements WebViewCallback {
    @BindView(R.id.ll_content_layout)
    public LinearLayout mLLContentLayout;
    @BindView(R.id.ll_online_error_layout)
    public LinearLayout mLLOnlineErrorLayout;
    @BindView(R.id.view_shade)
    public View mViewShade;
    @BindView(R.id.bt_error_retry)
    public Button mBtErrorRetry;
    @BindView(R.id.tv_webView_title)
    public TextView mTVWebViewTitle;
    @BindView(R.id.ib_webView_close)
    public ImageButton mIBWebViewClose;
    @BindView(R.id.rl_webView_content_layout)
    public RelativeLayout mRLWebViewContentLayout;
    @BindView(R.id.wv_pay)
    public WebView mWVPayWebView;
    @BindView(R.id.pb_pay)
    public ProgressBar mPBPayProgress;
    private MessageHandler messageHandler;
    /**
     * Set by loadPayPage when data is empty and cleared by hide.
     */
    private boolean chapterCurrencyMissing = false;//是否未传入章节金额

    public RechargeDialog(Activity activity) {
        this(activity, DialogManager.DIALOG_RECHARGE);
    }

    private RechargeDialog(Activity activity, String name) {
        // The superclass constructor creates view and finds contentParent before bindViews needs
        // them, and messageHandler exists before any page load hands it on.
        super(activity, name);
        messageHandler = new MessageHandler(this);
        bindViews();
    }

    @Override
    protected View createView(final Activity activity) {
        //填充对话框的布局
        view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_recharge, null);
        // The layout is inflated with a null parent and is attached to the content parent later,
        // in bindViews.
        return view;
    }

    /**
     * 将布局加入内容区并绑定控件
     */
    private void bindViews() {
        if (contentParent == null || view == null) {
            return;
        }
        // Checking the child index keeps the view from being added twice; it starts GONE so
        // nothing appears until show.
        if (contentParent.indexOfChild(view) == -1) {
            contentParent.addView(view);
            view.setVisibility(View.GONE);
        }
        ButterKnife.bind((Object) this, view);
    }

    @Override
    public void show() {
        // Without data nothing happens, so setData must come first; the data must be a String,
        // since loadPayPage casts it.
        if (data == null || view == null) {
            return;
        }
        // The page is reloaded on every show.
        loadPayPage();
        AlphaAnimation shadeAnim = new AlphaAnimation(0.0f, 1.0f);
        shadeAnim.setDuration(AppConstants.DIALOG_ANIM_DURATION);
        mViewShade.startAnimation(shadeAnim);

        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.direction_center_bottom_up);
        view.startAnimation(anim);
        view.setVisibility(View.VISIBLE);

        shown = true;
    }

    @Override
    public void hide() {
        if (view == null) {
            return;
        }
        view.setVisibility(View.GONE);
        shown = false;
        // Clearing data here means the next show needs setData again; hide runs for the close
        // button, the shade and both handled messages.
        data = null;
        chapterCurrencyMissing = false;
    }

    @Override
    public void setData(Object data) {
        // Unchecked cast to the class's own T, which appears nowhere else; since the superclass is
        // extended raw, data is held as Object, and a non-String value fails only at the cast in
        // loadPayPage.
        super.setData((T) data);
    }

    @Override
    public void onLoad(WebView webView, int progress) {
        mPBPayProgress.setVisibility(View.VISIBLE);
        mPBPayProgress.setProgress(progress);
        // Clears the fade left by onFinish, so the bar is seen again when a new load reports
        // progress.
        mPBPayProgress.clearAnimation();
    }

    @Override
    public void onFinish() {
        Animation alphaAnimation = AnimationUtils.loadAnimation(activity,
                android.R.anim.fade_out);
        alphaAnimation.setFillBefore(true);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setFillEnabled(true);
        mPBPayProgress.startAnimation(alphaAnimation);
        mPBPayProgress.setVisibility(View.GONE);
    }

    @Override
    public void onSetTitle(WebView webView, String title) {
    }

    @Override
    public void onError(WebView view, int errorCode, String description, String failingUrl) {
        // Swaps the WebView for the error layout; loadPayPage (retry or the next show) swaps back.
        mWVPayWebView.setVisibility(View.GONE);
        mLLOnlineErrorLayout.setVisibility(View.VISIBLE);
    }

    @OnTouch(R.id.ll_content_layout)
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @OnClick({R.id.ib_webView_close, R.id.view_shade})
    public void closeDialog(View view) {
        hide();
    }

    @OnClick(R.id.bt_error_retry)
    public void retry(View view) {
        loadPayPage();
    }

    public void loadPayPage() {
        String chapterCurrency = (String) data;
        if (TextUtils.isEmpty(chapterCurrency)){
            chapterCurrencyMissing = true;//未传入章节金额
        }
        // With data "30", the URL ends in &chapter_currency=30&chapter_start=&chapter_end=,
        // leaving the chapter range empty.
        String url = ApiParamUtils.buildActionUrl("payment", "pop") +ApiParamUtils.buildParamSuffix()+"&channel="+ CommonMethod.getChannel((Context) activity)+"&chapter_currency=" + chapterCurrency + "&chapter_start=&chapter_end=";
        // BookWebView receives this dialog as its callback along with messageHandler; its returned
        // WebView replaces the bound field, so later calls use that instance.
        mWVPayWebView = BookWebView.getInstance(activity, this, messageHandler).createWebView(mWVPayWebView);
        mWVPayWebView.setVisibility(View.VISIBLE);
        // Undoes any error state left by onError before loading.
        mLLOnlineErrorLayout.setVisibility(View.GONE);

        mWVPayWebView.loadUrl(url);
    }

    private static class MessageHandler extends Handler {
        /**
         * Static class holding a weak reference, so queued messages do not keep the dialog and its
         * activity alive; messages that arrive after the dialog is collected are ignored.
         */
        private WeakReference<RechargeDialog> dialogRef;

        public MessageHandler(RechargeDialog dialog) {
            dialogRef = new WeakReference(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RechargeDialog dialog = dialogRef.get();
            if (null != dialog) {
                switch (msg.what) {
                    // Hides the dialog and shows msg.obj, which must be a String, as a toast.
                    case 2000:
                        dialog.hide();
                        ToastUtil.show((String) msg.obj);
                        break;
                    case 2001:
                        dialog.hide();
                        ToastUtil.show("充值中，请稍等......");
                        if (!dialog.chapterCurrencyMissing){
                            ToastUtil.show("订单提交成功");
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
