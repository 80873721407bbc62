/*
 * Shows a recharge panel for paid chapters as a bottom popup over the reader, with a web page
 * loaded in a WebView. createControlPanel builds the view once per activity and loads the page.
 * Each show_ call plays the open animations and, when given a BatchChapterInfo, reloads the page
 * with the chapter range and price. Results come back through mHandler as message codes: success
 * either reloads the paid chapter after a delay or just closes the popup, and failure closes it
 * and shows the error text. hide_ plays the closing animations, marks the reader's pending chapter
 * status as an error, and removes the window after 500 ms.
 */
package org.geometerplus.android.fbreader;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.callback2.WebViewCallback;
import com.alretec.reader.entities.BatchChapterInfo;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.webview.BookWebView;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

class ReadingChargePopup extends ButtonsPopupPanel implements WebViewCallback {

    /**
     * Key the popup framework uses to find this panel; getId returns it.
     */
    final static String ID = "control_show_read_charge_popup";
    WebView mWebView;
    ImageButton mImageButton;//返回按钮
    private LinearLayout mPopLayout;
    /**
     * Chapter batch from the latest show_ call; stays null when none was passed.
     */
    BatchChapterInfo mBatchChapterInfo = null;
    /**
     * Set only when the batch has no latest chapter. It decides whether a successful payment
     * reloads the chapter or only shows a confirmation.
     */
    private boolean autoLoad = false;

    private TextView mTvZZ;
    /**
     * True between show() and hide_(). The delayed hide checks it so a popup shown again within
     * 500 ms is not removed.
     */
    private boolean show = false;

    /**
     * Passed to BookWebView so the page can report payment results; its what codes are 2001 for
     * success and 2000 for failure.
     */
    private Handler mHandler;

    ReadingChargePopup(FBReaderApp fbreader) {
        super(fbreader);
        this.mFbReaderApp = fbreader;
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // A successful payment is recorded on the activity before any UI change,
                    // whichever branch runs.
                    case 2001://充值成功

                        mActivity.setPaymenSuccess(true);
                        if (autoLoad) {
                            // A loading dialog stays up while the chapter is prepared. It is
                            // replaced when the delayed task calls hideActivePopup.
                            mFbReaderApp.runAction("show_dialog_popup", "show_dialog_popup", "正在加载章节...");

                            // 自动加载付费章
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Application.hideActivePopup();
                                    if (null != mActivity && null != mActivity.reader2345Book) {
                                        mActivity.nextChapterLoadState = 2;
                                        mActivity.reader2345Book.setIReader2345(mActivity.iOpenReader);
                                        if (null != mActivity.getChapterInfo()) {
                                            mActivity.reader2345Book.setProgress(mActivity.getChapterInfo().getId());
                                        }
                                    }
                                }
                            }, 5000);
                        } else {
                            // Without autoLoad the payment only confirms an order, so the popup
                            // closes and a toast is shown.
                            Application.hideActivePopup();
                            ToastUtil.show("订单提交成功");
                        }

                        break;
                    case 2000:
                        // 充值失败
                        Application.hideActivePopup(); // 隐藏扣费对话框
                        // The failure message must carry a String in obj, or this cast throws.
                        ToastUtil.show((String) msg.obj);

                        break;
                }
            }
        };
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    protected void show_() {
        super.show_();
        show();
        startUpChargePopup();
    }

    @Override
    protected void show_(Object... params) {
        super.show_(params);
        show();
        startUpChargePopup(params);
    }

    /**
     * While shown, the WebView touch listener returns false, so touches reach the page. hide_
     * swaps in a listener that returns true and consumes them.
     */
    private void show() {
        show = true;
        if (mActivity != null) {
            if (mWebView != null)
                mWebView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        Logger.info("webview onTouch false");
                        return false;
                    }
                });
            // Dim layer fades in and the panel slides in; each view is null-checked because show
            // may run before initView.
            Animation anm = AnimationUtils.loadAnimation(mActivity, R.anim.popup_fade_in);
            if (mTvZZ != null) {
                mTvZZ.startAnimation(anm);
            }
            Animation anm1 = AnimationUtils.loadAnimation(mActivity, R.anim.popup_navigation_view_show);
            if (mPopLayout != null) {
                mPopLayout.startAnimation(anm1);
            }
        }
    }

    @Override
    protected void hide_() {
        show = false;
        if (mActivity != null) {
            if (mWebView != null)
                mWebView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        Logger.info("webview onTouch true");
                        return true;
                    }
                });
            Animation anm = AnimationUtils.loadAnimation(mActivity, R.anim.popup_fade_out);
            if (mTvZZ != null) {
                mTvZZ.startAnimation(anm);
            }
            Animation anm1 = AnimationUtils.loadAnimation(mActivity, R.anim.popup_navigation_view_hide);
            if (mPopLayout != null) {
                mPopLayout.startAnimation(anm1);
            }

            // The popup closing means the chapter was not paid. The flag picks which side gets the
            // Error status: preStatus when it is 0, nextStatus otherwise.
            if (this.mActivity.chapterToOpenFlage == 0) {
                this.mActivity.preStatus = FBReader.READER_STATUS.Error;
            } else {
                this.mActivity.nextStatus = FBReader.READER_STATUS.Error;
            }
        }

        // The window is removed only after the closing animation, and only if show_ has not run
        // again in the meantime.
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

    @Override
    public void createControlPanel(FBReader activity, RelativeLayout root, Object... objs) {
        // The view is built once per activity; a second call with the same activity keeps the
        // existing window and page.
        if (myWindow != null && activity == myWindow.getActivity()) {
            return;
        }

        mActivity = activity;

        final CustomPopupWindow.Location location = CustomPopupWindow.Location.BottomTopMenu;
        myWindow = new CustomPopupWindow(
                activity, root, location
        );

        final LayoutInflater inflater = activity.getLayoutInflater();
        final View chargePopupView = inflater.inflate(R.layout.charge_popup, myWindow, false);
        myWindow.addView(chargePopupView);

        // initView must come first because startUpChargePopup needs mWebView and initData needs
        // the other views.
        initView(chargePopupView);
        startUpChargePopup(objs);
        initData();
    }

    private void initView(View view) {
        mWebView = (WebView) view.findViewById(R.id.reading_charge_web_view);
        mImageButton = (ImageButton) view.findViewById(R.id.reading_top_bar_back_image_button);
        mTvZZ = (TextView) view.findViewById(R.id.reading_charge_zz_view);
        mPopLayout = (LinearLayout) view.findViewById(R.id.reading_charge_popup);
    }

    private void initData() {
        // hideActivePopup runs for every touch event, but the close event is reported only on
        // ACTION_UP.
        mImageButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        CommonMethod.reportEvent(MainApplication.getContext(), "read_deficit_close");
                        break;
                }


                Application.hideActivePopup();
                return true;
            }
        });
        mTvZZ.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Application.hideActivePopup();
                return true;
            }
        });
        // Setting a click listener, even null, makes the panel clickable, so taps inside it are
        // consumed and do not close the popup.
        mPopLayout.setOnClickListener(null);
    }

    private void startUpChargePopup(Object... objs) {
        String url;
        // Reset on every call so a previous batch's setting does not carry over.
        autoLoad = false;
        // With no params the method does nothing, and the URL and WebView stay unchanged.
        if (objs != null && objs.length > 0) {
            int currency;
            mBatchChapterInfo = (BatchChapterInfo) objs[0];
            if (mBatchChapterInfo != null) {
                if (mBatchChapterInfo.getLatest_chapter() == null) {
                    autoLoad = true;
                }
                currency = mBatchChapterInfo.getCurrency();
                //如果打折
                if (mBatchChapterInfo.getDiscountCurrency() != 0) {
                    currency = mBatchChapterInfo.getDiscountCurrency();
                }
                url = ApiParamUtils.buildActionUrl("payment", "pop") + ApiParamUtils.buildParamSuffix() + "&channel=" + CommonMethod.getChannel(mActivity) + "&chapter_currency=" + currency + "&chapter_start=" + mBatchChapterInfo.getChapter() + "&chapter_end=" + mBatchChapterInfo.getLatest_chapter();
            } else {
                url = ApiParamUtils.buildActionUrl("payment", "pop") + ApiParamUtils.buildParamSuffix() + "&channel=" + CommonMethod.getChannel(mActivity);

            }

            // The WebView is rebuilt from the existing one with this popup as callback and
            // mHandler for results, and the field is reassigned before loading.
            mWebView = BookWebView.getInstance(mActivity, this, mHandler).createWebView(mWebView);
            mWebView.loadUrl(url);
            Logger.verbose("ahq", url);
        }
    }

    @Override
    public void onLoad(WebView view, int status) {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onError(WebView view, int what, String extra, String url) {

    }

    @Override
    public void onSetTitle(WebView view, String title) {

    }
}
