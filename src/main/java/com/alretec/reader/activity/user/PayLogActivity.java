/*
 * Shows the user's recharge history as a web page in a WebView, with a title bar, a year selector
 * and an error layout that has a reload button. The start URL comes from the "url" intent extra
 * and falls back to defaultUrl. onInitData hands the WebView to BookWebView together with this
 * activity as the WebViewCallback and the shared handler, so page progress, title, finish and
 * error events come back through onLoad, onSetTitle, onFinish and onError. The year dialog is
 * given the same handler, and message 1003 on it reloads the page for the chosen year.
 */
package com.alretec.reader.activity.user;

import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.activity.BaseActivity;
import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.callback2.WebViewCallback;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.DensityUtil;
import com.alretec.reader.util.NetworkUtils;
import com.alretec.reader.util.StatusBarUtil;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.views.Base2345SwipeRefreshLayout;
import com.alretec.reader.views.popup.viewdialog.YearViewDialog;
import com.alretec.reader.webview.BookWebView;

/**
 * Description:充值记录
 */
public class PayLogActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        WebViewCallback {

    private ImageButton backButton;
    private TextView  yearText;// 当前年按钮
    /**
     * Replaced in onInitData by the view that BookWebView.createWebView returns, so every later
     * load, reload and clear acts on that returned instance.
     */
    protected WebView webView  = null;// 充值记录webView
    private LinearLayout yearLayout;// 当前年
    private YearViewDialog yearDialog;
    private String url;

    protected ProgressBar progressBar; // 进度条
    protected Base2345SwipeRefreshLayout refreshLayout; // 刷新控件
    private RelativeLayout webContainer;
    private LinearLayout errorLayout; // 错误view
    private Button reloadButton; // 重新加载按钮

    private TextView titleText;

    boolean loading;

    /**
     * Used only when the intent carries no "url" extra.
     */
    private final String defaultUrl = ApiParamUtils.BASE_URL + "m/";

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_payment_log);
        initYearDialog();
        initUrl();
    }

    @Override
    protected boolean isEffectEnabled() {
        // The enter effect stays on unless the caller passes invalidateEnterEffect=true, because
        // the extra defaults to false.
        return !getIntent().getBooleanExtra("invalidateEnterEffect", false);
    }

    private void initYearDialog() {
        yearDialog = (YearViewDialog) findViewById(R.id.yearView);
        // Shares the activity handler with the dialog so the handler's year case (1003) can react
        // to the dialog.
        yearDialog.setHandler(handler);
    }

    private void initUrl() {
        url = getIntent().getStringExtra("url");
        // Only a missing extra falls back to defaultUrl; an empty string passed as "url" is kept
        // and loaded as is.
        if (url == null) {
            url = defaultUrl;
        }
    }

    @Override
    protected void onInitView() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        backButton = (ImageButton) findViewById(R.id.imageButton_back);
        titleText = (TextView) findViewById(R.id.txt_title);
        yearText = (TextView) findViewById(R.id.txt_year);
        yearLayout = (LinearLayout) findViewById(R.id.layout_year);
        webView = (WebView) findViewById(R.id.web_PaymentLog);
        webContainer = (RelativeLayout) findViewById(R.id.webview_container);
        errorLayout = (LinearLayout) findViewById(R.id.layout_no_net);
        reloadButton = (Button) findViewById(R.id.button_reload);
        refreshLayout = (Base2345SwipeRefreshLayout) findViewById(R.id.base_swipe_refresh_layout);
    }

    @Override
    protected void onInitData() {
        View titleBarLayout = findViewById(R.id.titlebar_all_ones);
        // Pads the title bar by the status bar height so its content sits below the status bar
        // that applyTransparent makes see-through.
        DensityUtil.setPaddingTop(titleBarLayout, DensityUtil.getStatusBarHeight(this));
        StatusBarUtil.applyTransparent(findViewById(R.id.titlebar_all_ones));

        reloadButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        yearLayout.setOnClickListener(this);
        // While the device clock is earlier than this fixed epoch-millisecond value, both the year
        // label and its clickable layout are hidden.
        if (System.currentTimeMillis() < 1396281600000L) {
            yearText.setVisibility(View.GONE);
            yearLayout.setVisibility(View.GONE);
        }
        errorLayout.setVisibility(View.GONE);
        refreshLayout.setOnRefreshListener(this);
        // The pull gesture is turned off even though the listener is set, so onRefresh can only
        // run once something enables the layout again.
        refreshLayout.setEnabled(false);
        // Starts the label at the current year, formatted as four digits followed by 年; the dialog
        // later replaces this text through message 1003.
        String year = CommonMethod.formatNow("yyyy年");
        yearText.setText(year);
        // Must run before loadUrl so the page loads in the configured view that reports to this
        // activity's callbacks.
        webView = BookWebView.getInstance(this, this, handler).createWebView(webView);

        webView.loadUrl(url);
    }

    /**
     * The year string from the dialog is appended after the shared parameter suffix exactly as
     * received, as the value of y.
     */
    private String buildPaymentUrl(String year){
        return ApiParamUtils.buildActionUrl("user", "payment") + ApiParamUtils.buildParamSuffix()
                + "&y=" + year;
    }

    @Override
    public void onLoad(WebView view, int progress) {
        // clearAnimation drops any fade-out left by onFinish so the bar is visible again while a
        // new page loads.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
        progressBar.clearAnimation();
    }

    @Override
    public void onFinish() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        Animation fadeOut = AnimationUtils.loadAnimation(PayLogActivity.this,
                android.R.anim.fade_out);
        // The fill flags keep the faded-out state once the animation ends; the bar is then also
        // set to GONE.
        fadeOut.setFillBefore(true);
        fadeOut.setFillAfter(true);
        fadeOut.setFillEnabled(true);
        progressBar.startAnimation(fadeOut);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onSetTitle(WebView view, String title) {
        // A WebView title that equals this fixed text is swapped for the app's own page_not_found
        // string; any other title is shown unchanged.
        if ("找不到网页".equals(title)) {
            titleText.setText(getResources().getString(R.string.page_not_found));
        } else {
            titleText.setText(title);
        }
    }

    @Override
    public void onError(WebView view, int errorCode, String description, String failingUrl) {
        // The whole web container is hidden, not just the page; only the reload button in onClick
        // makes it visible again.
        webContainer.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButton_back:
                setExitSwichLayout();
                break;
            case R.id.layout_year:
                CommonMethod.reportEvent(this, "account_rechargeyear");
                // Checking isShowing stops repeated taps from calling show on a dialog that is
                // already open.
                if (yearDialog != null && !yearDialog.isShowing()) {
                    yearDialog.show();
                }
                break;
            case R.id.button_reload: {
                // With no connection, only a toast appears and the error layout stays in place.
                if (NetworkUtils.isConnected()) {
                    progressBar.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    webView.clearView();
                    webContainer.setVisibility(View.VISIBLE);
                    webView.clearView();
                    // Reloads the WebView's current URL, which after a year choice is the
                    // year-specific page rather than the url field.
                    webView.loadUrl(webView.getUrl());
                } else {
                    ToastUtil.show(getString(R.string.net_error));
                }
                break;
            }
        }
    }

    /**
     * Built in a field initializer, so it uses the looper of the thread that constructs the
     * activity; BookWebView and the year dialog both post to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001: { // 加载指定url
                    String url = (String) msg.obj;
                    // An empty URL is skipped, so neither the progress bar nor a load is started.
                    if (!url.equals("")) {
                        progressBar.setVisibility(View.VISIBLE);
                        webView.loadUrl(url);
                    }
                    break;
                }
                case 1003: { // 选择年份后加载该年的充值记录
                    String year = (String) msg.obj;
                    yearText.setText(year);

                    webView.loadUrl(buildPaymentUrl(year));
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // With the dialog open, Back only hides it and consumes the key; otherwise control
                // falls through to default and Back works as usual.
                if (yearDialog != null) {
                    if (yearDialog.isShowing()) {
                        yearDialog.hide();
                        return true;
                    }
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches any child views from the WebView after the base class has finished its own
        // teardown.
        webView.removeAllViews();
        refreshLayout.setEnabled(true);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        if (webView != null) {
            // Reloads whatever page is current, including a year page chosen through the dialog.
            webView.reload();
        }
    }

}
