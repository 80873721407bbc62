/*
 * Shows a payment page in a WebView and routes the page's requests to native screens. parseIntent
 * picks the start URL, and initHandler builds a Handler whose message codes open the pay log,
 * login, VIP or success screens, load a URL, run a payment script or toggle a loading overlay.
 * onInitData hands that handler, with this activity as callback, to BookWebView and then loads the
 * URL. The callbacks onLoad, onFinish, onSetTitle and onError drive the progress bar, title and
 * error layout, and back presses walk the WebView history before leaving. A payment result sent to
 * onActivityResult either opens the success screen or shows a toast.
 */
package com.alretec.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alretec.reader.MainActivity;
import com.alretec.reader.R;
import com.alretec.reader.activity.user.LoginActivity;
import com.alretec.reader.activity.user.PayLogActivity;
import com.alretec.reader.activity.vip.VIPPrivilegesActivity;
import com.alretec.reader.callback2.DialogButtonListener;
import com.alretec.reader.callback2.WebViewCallback;
import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.NetworkUtils;
import com.alretec.reader.views.Base2345SwipeRefreshLayout;
import com.alretec.reader.views.LoadingState;
import com.alretec.reader.webview.BookWebView;

import java.util.regex.Pattern;

import org.geometerplus.android.util.UIUtil;

/**
 * 支付
 * 
 */

public class PayActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, WebViewCallback {
    /**
     * Characters that mark a string as URL-like; onSetTitle skips any page title that contains one
     * of them.
     */
    private static final String URL_SEPARATOR_PATTERN = "[&?.=/]";
    private String url;
    private Handler handler;

    /**
     * Set from the notify_open extra; when true, leaving from the first history entry also starts
     * MainActivity.
     */
    private boolean notifyOpen = false;
    protected Base2345SwipeRefreshLayout swipeRefreshLayout;
    protected WebView webView = null;
    protected ProgressBar progressBar;
    private RelativeLayout contentLayout;

    private LinearLayout errorLayout;

    @Override
    protected void onSetContentView() {
        setContentView(2130903153);
        parseIntent();
        // The handler must exist before onInitData passes it to BookWebView, otherwise null would
        // be handed over.
        initHandler();
        setSwipeBackEnable(false);
    }

    /**
     * Without a url extra the start URL is BASE_URL plus "m/"; otherwise the channel is appended
     * with "&", so a passed URL is expected to already carry a query string, e.g. ".../pay?id=3"
     * becomes ".../pay?id=3&channel=" plus the channel; if the intent is null, url stays null.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            notifyOpen = intent.getBooleanExtra("notify_open", false);
            url = intent.getStringExtra("url");
            if (url == null) {
                url = ApiParamUtils.BASE_URL + "m/";
            } else {
                url = url + "&channel=" + CommonMethod.getChannel(this);
            }
        }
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
                // While the loading overlay from message 2012 is shown, the left button only
                // removes it; otherwise it acts like back.
                if (LoadingState.isShowing()) {
                    UIUtil.removeLoadingView();
                } else {
                    handleBack();
                }
            }
        });
    }

    @Override
    protected void onInitView() {
        progressBar = (ProgressBar) findViewById(R.id.wap_progeressBar);
        webView = (WebView) findViewById(R.id.wap_browse_webview);
        contentLayout = (RelativeLayout) findViewById(R.id.wap_content_layout);
        errorLayout = (LinearLayout) findViewById(R.id.layout_error_tip);
        // The error tip starts hidden; onError shows it and hides the content, and the retry
        // button reverses that.
        errorLayout.setVisibility(View.GONE);
        Button btn_neterror_retry = (Button) findViewById(R.id.btn_neterror_retry);
        btn_neterror_retry.setOnClickListener(this);

        swipeRefreshLayout = (Base2345SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // Pull-to-refresh reloads the current page through onRefresh, and onFinish stops the
        // spinner.
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    private void initHandler() {
        // Built on the thread that runs onSetContentView, so messages are handled there; each case
        // reacts to one msg.what code, and unknown codes are ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 2005:
                        openPayLog();
                        break;
                    case 1014:
                        // Code 1014 expects the target in the message data under "url" and passes
                        // it to CommonMethod.openTarget.
                        Bundle b = msg.getData();
                        String u = b.getString("url");
                        CommonMethod.openTarget(PayActivity.this, u, 2, 0);
                        break;
                    case 1009:
                        Intent loginIntent = new Intent();
                        loginIntent.setClass(PayActivity.this, LoginActivity.class);
                        startActivity(loginIntent);
                        break;
                    case 1001:
                        // Code 1001 carries the URL in msg.obj; a null or empty URL is ignored,
                        // and the progress bar is shown before loading.
                        String url = (String) msg.obj;
                        if (!TextUtils.isEmpty(url)) {
                            progressBar.setVisibility(View.VISIBLE);
                            if (webView != null) {
                                webView.loadUrl(url);
                            }
                        }
                        break;
                    case 2001:
                        Intent intent = new Intent();
                        intent.setClass(PayActivity.this, PaySuccessActivity.class);
                        startActivity(intent);
                        break;
                    case 1015:
                        Intent vipIntent = new Intent();
                        vipIntent.setClass(PayActivity.this, VIPPrivilegesActivity.class);
                        startActivity(vipIntent);
                        break;
                    case 2000:
                        // Code 2000 shows msg.obj as it is, while 2004 below skips empty or null
                        // text.
                        ToastUtil.show((String) msg.obj);
                        break;
                    case 1005:
                        try {
                            String channel = CommonMethod.getChannel(PayActivity.this);
                            // Code 1005 calls the page's JavaScript payment function with the
                            // channel quoted in single quotes; any exception is only printed.
                            webView.loadUrl("javascript:payment('" + channel + "')");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2004:
                        String toast = (String) msg.obj;
                        if (!TextUtils.isEmpty(toast)) {
                            ToastUtil.show(toast);
                        }
                        break;
                    case 2012:
                        int flag = msg.arg1;
                        Logger.debug("dev", "flag:" + flag);
                        // An arg1 of 1 shows the loading overlay; any other value removes it.
                        if (flag == 1) {
                            UIUtil.addLoadingView(PayActivity.this, "加载中...");

                        } else {
                            UIUtil.removeLoadingView();
                        }
                        break;
                    default:
                        break;
                }

            };
        };
    }

    /**
     * Opens the payment log with the user/payment action URL plus the common parameter suffix,
     * asks it to skip its enter effect, and finishes this screen so back does not return here.
     */
    private void openPayLog() {
        Intent intent = new Intent();
        intent.setClass(this, PayLogActivity.class);
        String url = ApiParamUtils.buildActionUrl("user", "payment") + ApiParamUtils.buildParamSuffix();
        intent.putExtra("url", url);
        intent.putExtra("invalidateEnterEffect", true);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onInitData() {
        // The layout's WebView is replaced by the one createWebView returns, which is wired to
        // this activity's callbacks and the handler.
        webView = BookWebView.getInstance(this, this, handler).createWebView(webView);

        webView.loadUrl(url);

    }

    private void handleBack() {
        if (null != webView && webView.canGoBack()) {
            // Steps back by the current index and so reaches the first history entry in one jump;
            // at index 3 this calls goBackOrForward(-3).
            webView.goBackOrForward(-webView.copyBackForwardList().getCurrentIndex());
        } else {
            // With no history left, a screen opened with notify_open starts MainActivity before
            // this one finishes.
            if (notifyOpen) {
                Intent intent = new Intent();
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
            }
            // Swipe-back, disabled in onSetContentView, is turned on again before the exit.
            setSwipeBackEnable(true);
            setExitSwichLayout();
        }
    }

    public void applyExitAnimation() {
        overridePendingTransition(2130968607, 2130968606);
    }

    @Override
    public void setExitSwichLayout() {
        // When CommonMethod.checkThrottle(300L) returns true, the exit is skipped; otherwise the
        // exit transition is set and the activity finishes.
        if (CommonMethod.checkThrottle(300L)) {
            return;
        }
        overridePendingTransition(2130968605, 2130968608);
        finish();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                // Back while the overlay shows removes it and still passes the key to
                // super.onKeyDown; otherwise handleBack runs and the key is consumed.
                if (LoadingState.isShowing()) {
                    UIUtil.removeLoadingView();
                } else {
                    handleBack();
                    return true;
                }
                break;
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
        // Clears any fade-out left from onFinish so the bar shows again during a new load.
        progressBar.clearAnimation();
    }

    @Override
    public void onFinish() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // The fade-out keeps its end state through the fill settings, and the bar is then set to
        // GONE.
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

    private boolean containsUrlSpecialChars(String url) {
        // The pattern is compiled on each call, and find() matches any single listed character, so
        // a title like "pay.html" is rejected because of its dot.
        Pattern pattern = Pattern.compile(URL_SEPARATOR_PATTERN);
        return pattern.matcher(url).find();
    }

    @Override
    public void onSetTitle(WebView view, String title) {
        // A title replaces the current one only if it is non-empty, is not an http or https URL
        // and holds no URL separator; any other title leaves the previous one in place.
        if (title != null && !title.isEmpty() && !URLUtil.isHttpUrl(title) && !URLUtil.isHttpsUrl(title) && !containsUrlSpecialChars(title)) {
            if (title.equals("找不到网页")) {
                mTitleBarView.setCenterTitle(getResources().getString(2131165476));
            } else {
                mTitleBarView.setCenterTitle(title);
            }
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with data are handled: a pay_result of "success", in any letter case, opens
        // PaySuccessActivity, "cancel" shows a cancellation toast, and any other value shows a
        // failure toast.
        if (data != null) {
            Bundle bundle = data.getExtras();
            String payRes = bundle.getString("pay_result");
            if (payRes.equalsIgnoreCase("success")) {
                Intent paySuccess = new Intent();
                paySuccess.setClass(this, PaySuccessActivity.class);
                startActivity(paySuccess);
            } else {
                String infor = "支付失败！";
                if (payRes.equalsIgnoreCase("cancel")) {
                    infor = "用户取消了支付";
                }
                ToastUtil.show(infor);
            }
        }
    }
}
