/*
 * Shows the payment-success page in a WebView after a purchase. onSetContentView builds a Handler,
 * and onInitData passes it with this activity to BookWebView, loads the payment/success action URL
 * and posts a ComicEvent with code 20001 on the default EventBus. The Handler reacts only to code
 * 2005, which opens the user/payment page in BrowserFrgtActivity and finishes this screen. The
 * WebView callbacks drive the progress bar, title and error layout as in PayActivity, and back
 * presses return to the first history entry or leave the screen.
 */
package com.alretec.reader.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alretec.reader.R;
import com.alretec.reader.callback2.DialogButtonListener;
import com.alretec.reader.callback2.WebViewCallback;
import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.comic.event.ComicEvent;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.util.NetworkUtils;
import com.alretec.reader.views.Base2345SwipeRefreshLayout;
import com.alretec.reader.webview.BookWebView;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付
 * 
 */

public class PaySuccessActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, WebViewCallback {
    private Handler handler;

    protected Base2345SwipeRefreshLayout swipeRefreshLayout;
    protected WebView webView = null;
    protected ProgressBar progressBar;
    private RelativeLayout contentLayout;

    private LinearLayout errorLayout;

    @Override
    protected void onSetContentView() {
        setContentView(2130903153);

        // The handler must exist before onInitData hands it to BookWebView.
        initHandler();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBarView.setBtnListener(new DialogButtonListener() {
            @Override
            public void btnRightListener(View v) {

            }

            @Override
            public void btnLeftListener(View v) {
                // Unlike PayActivity, no loading overlay is checked, so the left button always
                // goes to handleBack.
                handleBack();
            }
        });
    }

    @Override
    protected void onInitView() {
        progressBar = (ProgressBar) findViewById(R.id.wap_progeressBar);
        webView = (WebView) findViewById(R.id.wap_browse_webview);
        contentLayout = (RelativeLayout) findViewById(R.id.wap_content_layout);
        errorLayout = (LinearLayout) findViewById(R.id.layout_error_tip);
        errorLayout.setVisibility(View.GONE);
        Button btn_neterror_retry = (Button) findViewById(R.id.btn_neterror_retry);
        btn_neterror_retry.setOnClickListener(this);
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 2005:
                        openBrowser();
                        break;
                    default:
                        break;
                }
            };
        };
    }

    /**
     * Unlike PayActivity's pay log, the target here is BrowserFrgtActivity and no
     * invalidateEnterEffect extra is set.
     */
    private void openBrowser() {
        Intent intent = new Intent();
        intent.setClass(this, BrowserFrgtActivity.class);
        String url = ApiParamUtils.buildActionUrl("user", "payment") + ApiParamUtils.buildParamSuffix();
        intent.putExtra("url", url);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onInitData() {
        webView = BookWebView.getInstance(this, this, handler).createWebView(webView);
        // The encoded common parameters are appended as "&param=" to the success URL.
        String url = ApiParamUtils.buildActionUrl("payment", "success") + ApiParamUtils.buildParamSuffix();
        webView.loadUrl(url);
        // The event is posted each time onInitData runs, once the page load has been requested.
        EventBus.getDefault().post(new ComicEvent(20001));
    }

    private void handleBack() {
        if (webView.canGoBack()) {
            // Jumps straight to the first history entry, e.g. from index 2 with
            // goBackOrForward(-2); with no history, setExitSwichLayout handles the exit.
            webView.goBackOrForward(-webView.copyBackForwardList().getCurrentIndex());
        } else {
            setExitSwichLayout();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                // handleBack runs, and the key is consumed here.
                handleBack();

                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLoad(WebView view, int newProgress) {
        progressBar.setVisibility(View.VISIBLE);
        // 设置进度
        progressBar.setProgress(newProgress);
        progressBar.clearAnimation();
    }

    @Override
    public void onFinish() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // The fade-out keeps its end state, and the bar is then set to GONE; onLoad clears the
        // animation for the next load.
        Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        anim.setFillBefore(true);
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        progressBar.startAnimation(anim);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        if (null != webView) {
            webView.reload();
        }
    }

    @Override
    public void onSetTitle(WebView view, String title) {
        // Any title other than the not-found text is shown as it is, with none of the URL
        // filtering that PayActivity applies.
        if (title != null && title.equals("找不到网页")) {
            mTitleBarView.setCenterTitle(getResources().getString(2131165476));
        } else {
            mTitleBarView.setCenterTitle(title);
        }
    }

    @Override
    public void onError(WebView view, int errorCode, String description, String failingUrl) {
        contentLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_neterror_retry:
                if (NetworkUtils.isNetworkAvailable()) {
                    progressBar.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    // Retry clears the WebView, restores the content layout and reloads the
                    // current URL; without network only a toast is shown.
                    webView.clearView();
                    contentLayout.setVisibility(View.VISIBLE);
                    webView.loadUrl(webView.getUrl());
                } else {
                    ToastUtil.show(getString(2131165457));
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed and the reference is dropped after the base class has done its
        // teardown.
        webView.removeAllViews();
        webView = null;
    }
}
