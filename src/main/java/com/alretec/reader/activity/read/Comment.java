/*
 * Shows the web comment page for the book open in the reader inside a WebView, with
 * pull-to-refresh, a progress bar, and an error view with a retry button. onCreate captures the
 * FBReader window, binds the views, creates the handler and only then builds the WebView, because
 * initWebView needs the bound view, the handler and the reader. BookWebView reports back through
 * the WebViewCallback methods: onLoad and onFinish drive the progress bar and refresh spinner,
 * onSetTitle copies the page title, and onError swaps the web container for the error layout,
 * which the retry button reverses. Back navigation walks the WebView history before the activity
 * finishes.
 */
package com.alretec.reader.activity.read;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alretec.reader.R;
import com.alretec.reader.activity.BaseBackActivity;
import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.callback2.DialogButtonListener;
import com.alretec.reader.callback2.WebViewCallback;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.util.StatusBarUtil;
import com.alretec.reader.util.NetworkUtils;
import com.alretec.reader.views.Base2345SwipeRefreshLayout;
import com.alretec.reader.webview.BookWebView;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class Comment extends BaseBackActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,WebViewCallback {

    private WebView webView = null;


    /**
     * Base comment URL ending in "&id="; initWebView appends the book parameter, so without an
     * open book the request ends with an empty id.
     */
    private String commentUrl = ApiParamUtils.buildActionUrl("comment", "comment") + "&id=";

    protected Base2345SwipeRefreshLayout refreshLayout;
    /**
     * Either empty or "<id>&is_tushu=1" or "<url id>&is_tushu=0"; it is set once in initWebView.
     */
    private String bookParam = "";
    /**
     * Created in initHandler and handed to BookWebView. Its only handled message, 1008, shows the
     * error view.
     */
    private Handler handler;
    private FBReader reader;


    private RelativeLayout webContainer;
    private ProgressBar progressBar;
    private LinearLayout errorLayout;
    static final String POPUP_KEY = "show_comment_popup";
    private RelativeLayout placeholderLayout;//占位图
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setSystemBarTransparent(Comment.this);
        FBReaderApp fbReader = (FBReaderApp) FBReaderApp.Instance();
        if (fbReader != null) {
            // The reader window is kept for initWebView, which reads the book id from it; it stays
            // null when there is no FBReaderApp instance.
            reader = (FBReader) fbReader.getWindow();
        }
        LayoutInflater contentInflater = LayoutInflater.from(Comment.this);
        View view = contentInflater.inflate(R.layout.activity_recommend_book, null);
        setContentView(view);
        initTitleBar();
        updateSystemUI();
        initHandler();
        initWebView();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        if (titleBar != null){
            titleBar.setCenterTitle("评论详情");
            titleBar.setBtnListener(new DialogButtonListener() {
                @Override
                public void btnRightListener(View view) {

                }

                @Override
                public void btnLeftListener(View view) {

                    // The left title button follows the page history first, like the back key, and
                    // finishes only when no history is left. With a null WebView it does nothing.
                    if (webView != null) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            exitPage();
                        }

                    }
                }
            });

        }
    }


    /**
     * Binds the web container, progress bar, WebView and error layout, hides the error layout, and
     * wires the retry button to onClick. It must run before initWebView, which passes the found
     * WebView to createWebView.
     */
    private void updateSystemUI() {
        webContainer = (RelativeLayout) findViewById(R.id.book_week_container);
        progressBar = (ProgressBar) findViewById(R.id.book_detail_progress);
        webView = (WebView) findViewById(R.id.book_week_integral);
        errorLayout = (LinearLayout) findViewById(R.id.ll_book_title);
        errorLayout.setVisibility(View.GONE);
        Button retryBtn = (Button) findViewById(R.id.btn_error_retry);
        retryBtn.setOnClickListener(this);

    }


    private void initWebView() {
        BookWebView bookWebView = BookWebView.getInstance(this, this, handler);
        // createWebView returns the WebView to use, so the field is replaced with its result
        // before anything loads.
        webView = bookWebView.createWebView(webView);
        if (reader != null) {
            if (reader.reader2345Book != null) {
                if (reader.reader2345Book.getBasebook() != null) {
                    // Which id is sent depends on isTushu. A book with getId() 42 and isTushu true
                    // gives "...&id=42&is_tushu=1"; otherwise getUrl_id() is sent with is_tushu=0.
                    if (reader.isTushu()){
                        bookParam = reader.reader2345Book.getBasebook().getId() + "&is_tushu=" +"1";
                    }else {
                        bookParam = reader.reader2345Book.getBasebook().getUrl_id() + "&is_tushu=" +"0";
                    }

                }
            }
        }

        webView.loadUrl(commentUrl + bookParam);
        // The refresh layout is bound after loading starts, which is why onFinish checks it for
        // null.
        refreshLayout = (Base2345SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        refreshLayout.setOnRefreshListener(this);
    }


    /*
    * 初始化handler事件
    * */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Message 1008 is routed to onError. onError ignores its arguments, so the
                    // null values and 404 have no effect on what is shown.
                    case 1008:
                        onError(null, 404, null, null);
                        break;
                }
            }
        };
    }

    /**
     * webview加载进度更新
     *
     * @param progress
     */
    @Override
    public void onLoad(WebView view, int progress) {
        // Each progress report makes the bar visible and clears any fade left by onFinish, so a
        // pull-to-refresh reload shows progress again.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
        progressBar.clearAnimation();
    }

    /**
     * 加载完成
     */
    @Override
    public void onFinish() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        // Stops the pull-to-refresh spinner, then starts a fade-out with fill flags on the bar and
        // hides the bar in the same call.
        Animation animation = AnimationUtils.loadAnimation(Comment.this, android.R.anim.fade_out);
        animation.setFillBefore(true);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        progressBar.startAnimation(animation);
        progressBar.setVisibility(View.GONE);

    }


    @Override
    public void onSetTitle(WebView view, String title) {
        if (titleBar != null){
            titleBar.setCenterTitle(title);
        }
    }

    /**
     * Same effect as onSetTitle, but callable without a WebView.
     */
    public void updateTitle(String title) {
        if (titleBar != null){
            titleBar.setCenterTitle(title);
        }
    }


    @Override
    public void onError(WebView view, int errorCode, String description,
                        String failingUrl) {
        // Hides the whole web container and shows the error layout. Nothing here reloads; that is
        // left to the retry button.
        webContainer.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_error_retry: {
                // Retry reloads only while a network is available. It clears the old content,
                // shows the container again and loads webView.getUrl(), the last URL the view
                // holds; otherwise a toast asks the user to check the network.
                if (NetworkUtils.isNetworkAvailable()) {
                    errorLayout.setVisibility(View.GONE);
                    webView.clearView();
                    webContainer.setVisibility(View.VISIBLE);
                    webView.loadUrl(webView.getUrl());
                } else {
                    ToastUtil.showToast(getString(R.string.check_network_del));
                }
                break;
            }
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // With no WebView the key is consumed and the activity stays open.
                if (webView == null) {
                    return true;
                }
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                } else {
                    // With no history left, exitPage finishes the activity and the event still
                    // goes on to the superclass.
                    exitPage();
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitPage() {
        finish();
    }

    @Override
    public void onRefresh() {
        if (webView != null) {
            webView.reload();
        }


    }
}
