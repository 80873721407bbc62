/*
 * Shows a web page in a WebView and turns integer messages sent to its Handler into native
 * actions: opening novels, picture books and comics, buying single chapters, buying chapter
 * batches, buying a whole book, and opening login, payment and VIP screens. The Handler is also
 * given to BookWebView, and download and import callbacks post their results to it. The field book
 * holds the title being acted on; handler cases assign it and the purchase, download and reader
 * paths read it. Four overlay dialogs (buy, pay, discount, coupon) are looked up on first use,
 * animated in by show methods and hidden by hide methods that post message 2007. Comic chapters go
 * through BuyChapterPresenter and DialogManager, which report back through the BuyContract.View2
 * methods near the end.
 */
package com.alretec.reader.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alretec.reader.MainActivity;
import com.alretec.reader.login.UserManager;
import com.alretec.reader.activity.user.LoginActivity;
import com.alretec.reader.activity.user.MyUserEditActivity;
import com.alretec.reader.activity.user.UserGeneralInfoActivity;
import com.alretec.reader.activity.vip.VIPPrivilegesActivity;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.comic.util.ComicCacheConfig;
import com.alretec.reader.comic.purchase.BuyContract;
import com.alretec.reader.comic.purchase.BuyChapterPresenter;
import com.alretec.reader.comic.entity.ComicChapterBuyInfoEntity;
import com.alretec.reader.comic.view.dialog.BuySingleChapterDialog;
import com.alretec.reader.comic.view.dialog.BaseDialog;
import com.alretec.reader.comic.view.dialog.DialogManager;
import com.alretec.reader.db.DbSchema;
import com.alretec.reader.bookinfo.BookDownloadInfo;
import com.alretec.reader.download.DownloadBooks;
import com.alretec.reader.download.BookDownloader;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.BatchChapterInfo;
import com.alretec.reader.entities.SingleSectionInfo;
import com.alretec.reader.code.StatusCode;
import com.alretec.reader.frgt.user.RecommendFragment;
import com.alretec.reader.callback2.BatchChapterCallback;
import com.alretec.reader.callback2.DialogButtonListener;
import com.alretec.reader.callback2.LoadCallback;
import com.alretec.reader.callback2.WebViewCallback;
import com.alretec.reader.callback2.DownloadPaymentCallback;
import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.callback.BookDownloadHandler;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.util.StatusBarUtil;
import com.alretec.reader.util.StringUtils;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.FileUtils;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.NetworkUtils;
import com.alretec.reader.util.importer.ImportCallback;
import com.alretec.reader.util.importer.TushuImporter;
import com.alretec.reader.util.importer.ZipImporter;
import com.alretec.reader.html.HtmlTextConverter;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.models.ReadTimeMod;
import com.alretec.reader.views.Base2345SwipeRefreshLayout;
import com.alretec.reader.views.LoadingState;
import com.alretec.reader.webview.BookWebView;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.util.UIUtil;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

public class BrowserFrgtActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, View.OnTouchListener, BuyContract.View2, WebViewCallback {
    /**
     * Matches any single one of & ? . = /; hasUrlSeparator uses it so that a page title such as
     * "index.html" or "a=b" is not shown in the title bar.
     */
    private static final String URL_DELIMITER_REGEX = "[&?.=/]";
    protected ProgressBar loadingBar;
    protected WebView webView;
    protected Base2345SwipeRefreshLayout refreshLayout;
    private final String TAG = "BrowserFrgtActivity";
    private String url;
    private String customTitle;
    private Handler handler;
    private LinearLayout errorLayout;
    private RelativeLayout webContainer;
    private LinearLayout payErrorLayout;
    private RelativeLayout couponDialogRoot;
    private LinearLayout buyPanel;
    private LinearLayout payPanel;
    private LinearLayout discountPanel;
    private LinearLayout couponPanel;
    private RelativeLayout buyDialogRoot;
    private RelativeLayout payDialogRoot;
    private RelativeLayout payWebContainer;
    private RelativeLayout discountDialogRoot;
    private ProgressBar payLoadingBar;
    private ImageButton closeButton;
    private TextView buyCloseText;
    private TextView buyChapterName;
    private TextView payCloseText;
    private TextView discountCloseText;
    private TextView discountTotalText;
    private TextView discountChapterName;
    private TextView discountLatestText;
    private TextView discountDescText;
    private TextView couponTitleText;
    private TextView couponCloseText;
    private TextView buyPriceText;
    private TextView buyDiscountPriceText;
    private TextView discountBalanceText;
    private TextView discountCommonPriceText;
    private TextView discountPriceText;
    private TextView couponCommonPriceText;
    private TextView couponDiscountPriceText;
    private TextView buyDiscountDescText;
    private TextView couponDiscountLabel;
    private WebView payWebView;
    private BaseBook book;
    private String downloadUrl;
    /**
     * Used by parseIntent as the start page when the intent carries no "url" extra.
     */
    private String defaultUrl = ApiParamUtils.BASE_URL + "m/";
    /**
     * Each of these four flags makes its init method look up that dialog's views only once; every
     * show method calls the matching init first, so its views are non-null when it animates them.
     */
    private boolean buyViewInited = false;
    private boolean payViewInited = false;
    private boolean discountViewInited = false;
    private boolean couponViewInited = false;
    /**
     * Set from the "notify_open" extra; when true, swipe-back and the activity effect are turned
     * off, and back navigation opens MainActivity instead of only finishing.
     */
    private boolean notifyOpen = false;
    /**
     * Comes from the "canScall" extra (default true) and sets whether pull-to-refresh is allowed;
     * onSetTitle turns refresh off on the "发表讨论" page and back to this value on any other titled
     * page.
     */
    private boolean canRefresh = true;
    private boolean fromShelfBanner = false;
    private boolean fromUserGeneralInfo = false;
    /**
     * currency and money hold the batch price and the user's balance that fillDiscountView stored;
     * the discount buy button in onClick compares them before it downloads.
     */
    private int currency = 0;
    private int money = 0;
    /**
     * Starts at -1, which the discount buy button reads as "no discount price"; fillDiscountView
     * overwrites it only when the batch info has a discount description, otherwise the earlier
     * value stays.
     */
    private int discountCurrency = -1;
    private TextView discountDescLabel;
    /**
     * Labels for the 50, 100 and 200 chapter discount rates, in that order; initBuyView fills the
     * array and loadDiscountRates sets the text.
     */
    private TextView[] discountRateViews = new TextView[3];
    private TextView discountRemainText;
    private TextView dialogTitleText;
    private TextView buyBalanceText;
    private CheckBox autoBuyCheck;
    private DialogManager dialogManager;
    /**
     * Check-in count read from the "checkin" preference in onInitData; handleBack reads the
     * preference again only while this is still 0.
     */
    private int checkinCount = 0;
    private BuyContract.Presenter buyPresenter;
    /**
     * Callbacks for the pay dialog's own WebView; they work like the activity's WebViewCallback
     * methods but drive payLoadingBar and payErrorLayout, and onSetTitle is left empty so the pay
     * page never changes the title bar.
     */
    WebViewCallback webViewListener = new WebViewCallback() {
        @Override
        public void onSetTitle(WebView view, String title) {

        }

        @Override
        public void onLoad(WebView view, int pregress) {
            payLoadingBar.setVisibility(View.VISIBLE);
            payLoadingBar.setProgress(pregress);
            payLoadingBar.clearAnimation();
        }

        @Override
        public void onFinish() {
            // With fill-after set, the bar stays faded when the animation ends, and GONE then
            // removes it from the layout.
            Animation anim = AnimationUtils.loadAnimation(BrowserFrgtActivity.this, android.R.anim.fade_out);
            anim.setFillBefore(true);
            anim.setFillAfter(true);
            anim.setFillEnabled(true);
            payLoadingBar.startAnimation(anim);
            payLoadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onError(WebView webView, int errorCode, String description, String failingUrl) {
            // Replaces the pay web content with the pay error panel; the retry button wired in
            // showPayPage reverses this in onClick.
            payWebContainer.setVisibility(View.GONE);
            payErrorLayout.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Result handler for downloadChapter2 (picture-book chapters): success opens the reader on the
     * current book, onBuy shows the coupon dialog and onPayment shows the pay dialog.
     */
    DownloadPaymentCallback downloadListener = new DownloadPaymentCallback() {
        @Override
        public void onDownloadError(int status, String data) {
            UIUtil.removeLoadingView();
            ToastUtil.show("内容获取失败");
        }

        @Override
        public void onDownloadSuccess(String status, Object data) {
            openReader(book);
        }

        @Override
        public void onBuy(String statue, int money, int currency, Object data) {
            UIUtil.removeLoadingView();
            initCouponView();
            Logger.debug(TAG, "money:" + money + ",currency:" + currency);
            // fillCouponInfo reads book, so when book is null the coupon views are still looked up
            // but the dialog is not filled or shown.
            if (book != null) {
                fillCouponInfo();
                showCouponDialog();
            }
        }

        @Override
        public void onPayment(String statue, String remainChaptersCount, int remainChaptersMoney) {
            UIUtil.removeLoadingView();
            // Only a non-null count fills chapter and currency; otherwise the unfilled object is
            // passed, which still takes the non-null branch of showPayPage.
            BatchChapterInfo chapterInfo = new BatchChapterInfo();
            if (remainChaptersCount != null) {
                chapterInfo.setChapter(remainChaptersCount);
                chapterInfo.setCurrency(remainChaptersMoney);
            }
            showPayDialog(chapterInfo);
        }
    };
    /**
     * These fields are filled by ButterKnife.bind in onInitView, using the root FrameLayout as
     * source, and cleared by the ViewBinder's unbind; buyComicChapter hides mLLayout when it is
     * visible.
     */
    @BindView(2131624764)
    public RelativeLayout mLLayout;
    @BindView(2131624777)
    public Button mBtGoBuy;
    @BindView(2131624765)
    public View mViewShade;
    @BindView(2131624776)
    public CheckBox mCBAutoBuy;
    @BindView(2131624769)
    public TextView mTVChapterName;
    @BindView(2131624771)
    public TextView mTVCommonPrice;
    @BindView(2131624772)
    public TextView mTVDiscountPrice;
    @BindView(2131624773)
    public TextView mTVVipRemind;
    @BindView(2131624774)
    public TextView mTVBalance;
    @BindView(2131624775)
    public TextView mTVSize;
    @BindView(2131624767)
    public TextView mTVTitle;
    @BindView(2131624768)
    public ImageButton mTVClose;
    /**
     * Result handler for buyChapter (novel chapters). Unlike downloadListener, onBuy shows the
     * single-chapter buy dialog filled from the data object.
     */
    DownloadPaymentCallback buyDownloadListener = new DownloadPaymentCallback() {
        @Override
        public void onDownloadError(int status, String data) {
            UIUtil.removeLoadingView();
            ToastUtil.show("内容获取失败");
        }

        @Override
        public void onDownloadSuccess(String status, Object data) {
            openReader(book);
            // After opening the reader, refreshes the book's info when auto-buy of the next
            // chapter is "1" and the book is already stored with type "0".
            if (book != null && book.getIsAutoBuyNext() != null
                    && book.getIsAutoBuyNext().equals("1") && BookInfoMod.getInstance().isBookInDB(book.getId() + "", "0")) {
                DownloadBooks.getInstance().downLoadBookInfo(book.getId());
            }
        }

        @Override
        public void onBuy(final String statue, int money, final int currency, Object data) {
            UIUtil.removeLoadingView();
            initBuyView();
            // The buy dialog is filled and shown only when the book has a chapter name; otherwise
            // the views are looked up and nothing appears.
            if (!TextUtils.isEmpty(book.getChapterName())) {
                fillBuyDialog(data);
                showBuyDialog();
            }
        }

        @Override
        public void onPayment(String statue, String remainChaptersCount, int remainChaptersMoney) {
            UIUtil.removeLoadingView();
            BatchChapterInfo chapterInfo = new BatchChapterInfo();
            if (remainChaptersCount != null) {
                chapterInfo.setChapter(remainChaptersCount);
                chapterInfo.setCurrency(remainChaptersMoney);
            }
            showPayDialog(chapterInfo);
        }
    };

    @Override
    protected void onSetContentView() {
        // The status bar helper is applied only on KitKat (API 19) and later.
        setContentView(2130903154);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtil.initStatusBar(this);
        }
    }

    /**
     * Copies the launch extras into fields; url falls back to defaultUrl when its extra is
     * missing, and the boolean extras default to false except "canScall", which defaults to true.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            notifyOpen = intent.getBooleanExtra("notify_open", false);
            url = intent.getStringExtra("url");
            customTitle = intent.getStringExtra("webview_custom_title");
            fromShelfBanner = intent.getBooleanExtra("is_from_shelf_banner", false);
            fromUserGeneralInfo = intent.getBooleanExtra("is_from_user_general_info", false);
            if (url == null) {
                url = defaultUrl;
            }
            Logger.debug(TAG, "url : " + url + "---mCustomTitle:" + customTitle);
            canRefresh = intent.getBooleanExtra("canScall", true);
        }
    }

    /**
     * A reused instance loads the new "url" extra after a 500 ms delay; a missing extra sets url
     * to null and nothing is loaded. The delayed post needs the handler that onInitData created.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug(TAG, "new intent");
        url = intent.getStringExtra("url");
        Logger.debug(TAG, "url : " + url);
        if (url != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonMethod.resetLastCallTime();
                    loadAuthorizedUrl(webView, url);
                }
            }, 500);
        }
    }

    /**
     * Every page load goes through here, including the "javascript:" calls below, so each request
     * carries the current AUTHORIZATION value from UserManager as a header.
     */
    private void loadAuthorizedUrl(WebView webView, String url) {
        Map<String, String> map = new HashMap<>();
        map.put("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        webView.loadUrl(url, map);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // The left title-bar button acts like the back key: it first removes a showing loading
        // overlay, and only when none is showing does it run handleBack.
        mTitleBarView.setBtnListener(new DialogButtonListener() {

            @Override
            public void btnRightListener(View v) {

            }

            @Override
            public void btnLeftListener(View v) {
                if (LoadingState.isLoading()) {
                    UIUtil.removeLoadingView();
                } else {
                    handleBack();
                }
            }
        });
    }

    @Override
    protected void onInitView() {
        // This FrameLayout is passed to ButterKnife.bind below, so the @BindView fields are looked
        // up inside it.
        FrameLayout root = (FrameLayout) findViewById(2131624617);
        loadingBar = (ProgressBar) findViewById(2131624605);
        webView = (WebView) findViewById(2131625445);
        webContainer = (RelativeLayout) findViewById(2131625503);
        errorLayout = (LinearLayout) findViewById(2131625170);
        // The error panel starts hidden; onError shows it and the retry button hides it again.
        errorLayout.setVisibility(View.GONE);
        Button btn = (Button) findViewById(2131625173);
        btn.setOnClickListener(this);
        refreshLayout = (Base2345SwipeRefreshLayout) findViewById(2131625504);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnabled(canRefresh);
        // Binds the @BindView fields before the dialog manager and presenter are created, so
        // buyComicChapter can use mLLayout.
        ButterKnife.bind(this, root);
        dialogManager = new DialogManager(this);
        // Registers the two dialogs by name; findDialog, showDialog and dismissDialog later look
        // them up by these same strings.
        dialogManager.ensureDialog("BuySingleChapterDialog");
        dialogManager.ensureDialog("RechargeDialog");
        // The presenter receives this activity as its view, so its results come back through
        // showBuyDialog(ComicChapterBuyInfoEntity, String), showRechargeDialog and
        // showChapterPages.
        buyPresenter = new BuyChapterPresenter(this);
    }

    @Override
    protected void onInitData() {
        // Read before any back handling, because handleBack tests whether this count is still 0.
        checkinCount = MainApplication.getSharePrefer().getInt("checkin", 0);
        // parseIntent must run first because the title, swipe setting and first load below use its
        // fields; initHandler must run before createWebView, which is given the handler.
        parseIntent();
        initHandler();
        if (!TextUtils.isEmpty(customTitle)) {
            mTitleBarView.setCenterTitle(customTitle);
        }
        // Pages opened from a notification cannot be swiped away; the back paths that call
        // backToMain turn swipe-back on again before finishing.
        if (notifyOpen) {
            setSwipeBackEnable(false);
        } else {
            setSwipeBackEnable(true);
        }

        CommonMethod.resetLastCallTime();
        // createWebView returns the configured WebView, and the field is replaced with it so later
        // loads and the handler cases use that instance.
        webView = BookWebView.getInstance(this, this, handler).createWebView(webView);
        loadAuthorizedUrl(webView, url);

        /**
         * 注册EventBus
         */
        EventBus.getDefault().register(this);
    }

    @Override
    protected boolean isEffectEnabled() {
        // The activity effect from BaseActivity is turned off whenever the page was opened from a
        // notification.
        return !notifyOpen;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Looks up the buy dialog's views once and wires its buttons. closeButton and dialogTitleText
     * are shared with the discount and coupon dialogs, so after several init methods have run they
     * point to the views of whichever dialog was set up last.
     */
    private void initBuyView() {
        if (!buyViewInited) {
            Logger.debug(TAG, "initBuyView");
            buyDialogRoot = (RelativeLayout) findViewById(2131624618);
            buyPanel = (LinearLayout) findViewById(2131625252);
            buyChapterName = (TextView) findViewById(2131624414);
            dialogTitleText = (TextView) findViewById(2131624767);
            buyBalanceText = (TextView) findViewById(2131625257);
            buyPriceText = (TextView) findViewById(2131625254);
            buyDiscountPriceText = (TextView) findViewById(2131625255);
            buyDiscountDescText = (TextView) findViewById(2131625256);
            discountRateViews[0] = (TextView) findViewById(2131624406);
            discountRateViews[1] = (TextView) findViewById(2131624408);
            discountRateViews[2] = (TextView) findViewById(2131624410);
            buyCloseText = (TextView) findViewById(2131625251);
            // Searched inside buyDialogRoot because the discount dialog has a close button with
            // the same id; onTouch tells them apart by which root is visible.
            closeButton = (ImageButton) buyDialogRoot.findViewById(2131624768);
            Button buyChapterButton = (Button) findViewById(2131625259);
            autoBuyCheck = (CheckBox) findViewById(2131625258);
            Button batch10Button = (Button) findViewById(2131624404);
            Button batch50Button = (Button) findViewById(2131624405);
            Button batch100Button = (Button) findViewById(2131624407);
            Button batch200Button = (Button) findViewById(2131624409);

            closeButton.setOnTouchListener(this);
            buyCloseText.setOnTouchListener(this);
            buyChapterButton.setOnClickListener(this);
            batch10Button.setOnClickListener(this);
            // Setting even a null listener marks the panel clickable, so taps on the panel are
            // consumed and do not reach the views underneath.
            buyPanel.setOnClickListener(null);
            batch50Button.setOnClickListener(this);
            batch100Button.setOnClickListener(this);
            batch200Button.setOnClickListener(this);
            buyViewInited = true;
        }
    }

    /**
     * Looks up the pay dialog views once, then loads the payment pop-up page into payWebView. With
     * info, chapter_currency uses the discount price when it is nonzero, else the normal price:
     * currency 120 with discount 96 sends 96, and discount 0 sends 120.
     */
    private void showPayPage(BatchChapterInfo info) {
        if (!payViewInited) {
            payWebView = (WebView) findViewById(2131625501);
            payDialogRoot = (RelativeLayout) findViewById(2131624621);
            payWebContainer = (RelativeLayout) findViewById(2131625500);
            payPanel = (LinearLayout) findViewById(2131625496);
            payCloseText = (TextView) findViewById(2131625495);
            payLoadingBar = (ProgressBar) findViewById(2131625502);
            payErrorLayout = (LinearLayout) findViewById(2131625497);
            payErrorLayout.setVisibility(View.GONE);
            Button btn = (Button) findViewById(2131625498);

            // The pay WebView reports to webViewListener rather than to this activity, so its
            // progress and errors change only the pay dialog.
            payWebView = BookWebView.getInstance(this, webViewListener, handler).createWebView(payWebView);
            ImageButton payCloseButton = (ImageButton) findViewById(2131625499);

            payCloseText.setOnTouchListener(this);
            btn.setOnClickListener(this);
            payPanel.setOnClickListener(null);
            payCloseButton.setOnTouchListener(this);
            payViewInited = true;
        }
        String url;
        if (info != null) {
            int currency = info.getCurrency();
            if (info.getDiscountCurrency() != 0) {
                currency = info.getDiscountCurrency();
            }

            url = ApiParamUtils.buildActionUrl("payment", "pop") + ApiParamUtils.buildParamSuffix()
                    + "&channel=" + CommonMethod.getChannel(this)
                    + "&chapter_currency=" + currency
                    + "&chapter_start=" + info.getChapter()
                    + "&chapter_end=" + info.getLatest_chapter();
        } else {
            // Without chapter info the page gets only the common parameters and the channel.
            url = ApiParamUtils.buildActionUrl("payment", "pop") + ApiParamUtils.buildParamSuffix()
                    + "&channel=" + CommonMethod.getChannel(this);
        }

        if (payWebView != null) {
            Logger.v(TAG, "当前类" + getClass() + ":" + url);
            loadAuthorizedUrl(payWebView, url);
        }

    }

    /**
     * Looks up the discount dialog's views once; its close button and title are searched inside
     * discountDialogRoot because those ids are also used in other dialogs.
     */
    private void initDiscountView() {
        if (!discountViewInited) {
            discountDialogRoot = (RelativeLayout) findViewById(2131624623);
            discountPanel = (LinearLayout) findViewById(2131624668);
            closeButton = (ImageButton) discountDialogRoot.findViewById(2131624768);
            discountCloseText = (TextView) findViewById(2131625260);
            discountTotalText = (TextView) findViewById(2131625261);
            discountChapterName = (TextView) findViewById(2131625262);
            discountLatestText = (TextView) findViewById(2131625263);
            discountCommonPriceText = (TextView) findViewById(2131625265);
            dialogTitleText = (TextView) discountDialogRoot.findViewById(2131624767);
            discountBalanceText = (TextView) findViewById(2131625268);
            discountPriceText = (TextView) findViewById(2131625266);
            discountDescLabel = (TextView) findViewById(2131625267);
            discountRemainText = (TextView) findViewById(2131625264);
            discountDescText = (TextView) discountDialogRoot.findViewById(2131625269);
            Button discountBuyButton = (Button) findViewById(2131624676);
            discountCloseText.setOnTouchListener(this);
            discountBuyButton.setOnClickListener(this);
            closeButton.setOnTouchListener(this);
            discountPanel.setOnClickListener(null);

            discountViewInited = true;
        }
    }

    /**
     * Fills the discount dialog from batch info and stores downloadUrl, money and currency for the
     * discount buy button in onClick; a null info leaves everything unchanged.
     */
    private void fillDiscountView(BatchChapterInfo info) {
        if (info != null) {
            initDiscountView();

            downloadUrl = info.getDownload();
            money = info.getMoney();
            currency = info.getCurrency();
            discountTotalText.setText(info.getTotal() + "");
            discountChapterName.setText(info.getChapter());
            discountLatestText.setText(info.getLatest_chapter());
            discountCommonPriceText.setText(currency + getString(2131165455));
            discountBalanceText.setText(money + "");
            Resources res = getResources();

            dialogTitleText.setText(res.getString(2131165253));

            ColorStateList colorStateList = null;
            if (!TextUtils.isEmpty(info.getDiscountDesc())) {
                discountCurrency = info.getDiscountCurrency();
                discountPriceText.setVisibility(View.VISIBLE);
                discountPriceText.setText(info.getDiscountCurrency() + getString(2131165455));
                discountDescLabel.setVisibility(View.VISIBLE);
                // A discount description strikes through the normal price and shows the discount
                // price next to it with the description in brackets.
                discountCommonPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                colorStateList = res.getColorStateList(2131492933);
                discountDescLabel.setText("(" + info.getDiscountDesc() + ")");
            } else {
                // The flags are reset to anti-alias only, so a strike-through left from an earlier
                // discounted batch is removed when the dialog is reused.
                discountCommonPriceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                discountPriceText.setVisibility(View.INVISIBLE);
                discountDescLabel.setVisibility(View.INVISIBLE);
                colorStateList = res.getColorStateList(2131492922);
            }
            if (colorStateList != null) {
                discountCommonPriceText.setTextColor(colorStateList);
            }

            // Chapters that will be charged are the total minus free and already bought ones; for
            // example, 50 total, 3 free and 10 bought shows 37.
            int remainChapters = info.getTotal() - info.getIsFree() - info.getHasBuy();
            discountRemainText.setText(remainChapters + "");
            String desc = "其中免费章节<font color='#ff8000'>" + info.getIsFree() + "</font>章，"
                    + "已购买章节<font color='#ff8000'>" + info.getHasBuy() + "</font>章，"
                    + "免费章节及已购买章节不会扣费";
            discountDescText.setText(Html.fromHtml(desc));
        }
    }

    /**
     * Looks up the coupon dialog's views once; its close button is found by its own id across the
     * whole layout and replaces whatever closeButton held before.
     */
    private void initCouponView() {
        if (!couponViewInited) {
            couponDialogRoot = (RelativeLayout) findViewById(2131624622);
            couponPanel = (LinearLayout) findViewById(2131625276);
            couponTitleText = (TextView) findViewById(2131625278);
            couponCommonPriceText = (TextView) findViewById(2131625279);
            couponDiscountPriceText = (TextView) findViewById(2131625280);
            couponDiscountLabel = (TextView) findViewById(2131625281);
            couponCloseText = (TextView) findViewById(2131625275);
            closeButton = (ImageButton) findViewById(2131625277);
            Button couponButton = (Button) findViewById(2131625282);
            closeButton.setOnTouchListener(this);
            couponCloseText.setOnTouchListener(this);
            couponButton.setOnClickListener(this);
            couponPanel.setOnClickListener(null);

            couponViewInited = true;
        }
    }

    /**
     * Each show method runs its init method, starts the in-animations on the close text and panel,
     * and makes the dialog root visible.
     */
    private void showDiscountDialog() {
        initDiscountView();
        Animation anim = AnimationUtils.loadAnimation(this, 2130968618);
        discountCloseText.startAnimation(anim);
        Animation anim2 = AnimationUtils.loadAnimation(this, 2130968587);
        discountPanel.startAnimation(anim2);
        discountDialogRoot.setVisibility(View.VISIBLE);
    }

    /**
     * Each hide method animates the close text and panel out and posts message 2007 with a 500 ms
     * delay; the root stays visible while the out-animation runs, and 2007 then hides every dialog
     * root that has been looked up, not only this one.
     */
    private void hideCouponDialog() {
        Animation anim = AnimationUtils.loadAnimation(this, 2130968617);
        couponCloseText.startAnimation(anim);
        Animation anim2 = AnimationUtils.loadAnimation(this, 2130968586);
        couponPanel.startAnimation(anim2);
        handler.sendEmptyMessageDelayed(2007, 500);
    }

    private void showCouponDialog() {
        initCouponView();
        Animation anim = AnimationUtils.loadAnimation(this, 2130968618);
        couponCloseText.startAnimation(anim);
        Animation anim2 = AnimationUtils.loadAnimation(this, 2130968587);
        couponPanel.startAnimation(anim2);
        couponDialogRoot.setVisibility(View.VISIBLE);
    }

    private void hideDiscountDialog() {
        Animation anim = AnimationUtils.loadAnimation(this, 2130968617);
        discountCloseText.startAnimation(anim);
        Animation anim2 = AnimationUtils.loadAnimation(this, 2130968586);
        discountPanel.startAnimation(anim2);
        handler.sendEmptyMessageDelayed(2007, 500);
    }

    /**
     * showPayPage also loads the payment URL, so each time the pay dialog opens it reloads with
     * the new chapter and price values.
     */
    private void showPayDialog(BatchChapterInfo info) {
        showPayPage(info);
        Animation anim = AnimationUtils.loadAnimation(this, 2130968618);
        payCloseText.startAnimation(anim);
        Animation anim2 = AnimationUtils.loadAnimation(this, 2130968587);
        payPanel.startAnimation(anim2);
        payDialogRoot.setVisibility(View.VISIBLE);
    }

    private void hidePayDialog() {
        Animation anim = AnimationUtils.loadAnimation(this, 2130968617);
        payCloseText.startAnimation(anim);
        Animation anim2 = AnimationUtils.loadAnimation(this, 2130968586);
        payPanel.startAnimation(anim2);
        handler.sendEmptyMessageDelayed(2007, 500);
    }

    private void showBuyDialog() {
        initBuyView();
        Animation anim = AnimationUtils.loadAnimation(this, 2130968618);
        buyCloseText.startAnimation(anim);
        Animation anim2 = AnimationUtils.loadAnimation(this, 2130968587);
        buyPanel.startAnimation(anim2);
        buyDialogRoot.setVisibility(View.VISIBLE);
    }

    private void hideBuyDialog() {
        Animation anim = AnimationUtils.loadAnimation(this, 2130968617);
        buyCloseText.startAnimation(anim);
        Animation anim2 = AnimationUtils.loadAnimation(this, 2130968586);
        buyPanel.startAnimation(anim2);
        handler.sendEmptyMessageDelayed(2007, 500);
    }

    /**
     * Starts a comic chapter purchase: hides mLLayout, shows the loading overlay and stores the
     * auto-buy flag as "0" or "1". With type 1 and the book not yet stored as type "4", it
     * broadcasts a shelf refresh and adds the book to the shelf as type "4". The presenter's
     * answer arrives in the BuyContract.View2 methods.
     */
    private void buyComicChapter(int type, int isAutoBuy) {
        Logger.debug(TAG, "buyComicChapter:" + type);
        if (mLLayout != null && mLLayout.getVisibility() == View.VISIBLE) {
            mLLayout.setVisibility(View.GONE);
        }
        UIUtil.addLoadingView(BrowserFrgtActivity.this, "正在准备内容");
        book.setIsAutoBuyNext(isAutoBuy + "");
        if (type == 1 && !BookInfoMod.getInstance().isBookInDB(book.getId() + "", "4")) {

            CommonMethod.startShelfTask(getApplicationContext(), "com.alretec.reader.frgt.shelf.user.BookShelfGridFrgt.RECEIVER", 2014004);
            book.setBookType("4");
            BookInfoMod.getInstance().addBookToShelf(book, BookInfoMod.TypeOfAddBook.Manual);
        }
        buyPresenter.requestBuyInfo(book.getId(), book.getChapterID(), book.getIsAutoBuyNext());
    }

    /**
     * Starts a novel chapter download or purchase: hides the buy dialog, shows the loading overlay
     * and stores the auto-buy flag. With type 1 it also fetches the book info when the book is not
     * stored as type "0". The result arrives in buyDownloadListener.
     */
    private void buyChapter(int type, int isAutoBuyNext) {
        Logger.debug(TAG, "buy:" + type);
        if (buyDialogRoot != null && buyDialogRoot.getVisibility() == View.VISIBLE) {
            buyDialogRoot.setVisibility(View.GONE);
        }
        UIUtil.addLoadingView(BrowserFrgtActivity.this, "正在准备内容");
        book.setIsAutoBuyNext(isAutoBuyNext + "");
        if (type == 1 && !BookInfoMod.getInstance().isBookInDB(book.getId() + "", "0")) {
            DownloadBooks.getInstance().downLoadBookInfo(book.getId());
        }

        DownloadBooks.getInstance().downloadChapter(book.getId(), book.getChapterID(), book.getChapterName(), CommonMethod.getPassid(), type, buyDownloadListener);
    }

    /**
     * Fills the single-chapter buy dialog; data must be a SingleSectionInfo. A balance of -1 falls
     * back to the cached "currency_total" preference, so -1 with 300 cached shows 300. The
     * discount rate labels are refreshed even when data is null.
     */
    private void fillBuyDialog(Object data) {
        if (data != null) {
            SingleSectionInfo info = (SingleSectionInfo) data;
            info.getIs_vip();
            int commonPrice = info.getPrice();
            info.getVip_price();
            int balance = info.getCurrency();
            String desc = info.getDiscountDesc();
            Resources res = getResources();


            dialogTitleText.setText(res.getString(2131165552));

            buyChapterName.setText(book.getChapterName());
            buyPriceText.setText(commonPrice + getString(2131165455));
            buyBalanceText.setText(balance + "");

            ColorStateList colorStateList = null;
            // A discount description strikes through the normal price and shows the discount price
            // with its description; otherwise the strike-through is removed and the description is
            // hidden.
            if (!TextUtils.isEmpty(desc)) {
                colorStateList = res.getColorStateList(2131492933);
                buyPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                buyDiscountPriceText.setText(info.getDiscountCurrency() + getString(2131165455));
                buyDiscountDescText.setVisibility(View.VISIBLE);
                buyDiscountDescText.setText("(" + info.getDiscountDesc() + ")");
            } else {
                colorStateList = res.getColorStateList(2131492922);
                buyPriceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                buyDiscountDescText.setVisibility(View.INVISIBLE);
            }
            if (colorStateList != null) {
                buyPriceText.setTextColor(colorStateList);
            }

            if (balance != -1) {
                buyBalanceText.setText(balance + "");
            } else {
                buyBalanceText.setText(MainApplication.getSharePrefer().getInt("currency_total", 0) + "");
            }
        }

        loadDiscountRates();
    }

    /**
     * Shows each batch rate from preferences with "折" appended ("8.5" becomes "8.5折"); the default
     * "0.0" means no rate, and that label is made invisible.
     */
    private void loadDiscountRates() {
        String rate50 = MainApplication.getSharePrefer().getString("discount_50", "0.0");
        if ("0.0".equals(rate50)) {
            discountRateViews[0].setVisibility(View.INVISIBLE);
        } else {
            discountRateViews[0].setText(rate50 + "折");
        }
        String rate100 = MainApplication.getSharePrefer().getString("discount_100", "0.0");
        if ("0.0".equals(rate100)) {
            discountRateViews[1].setVisibility(View.INVISIBLE);
        } else {
            discountRateViews[1].setText(rate100 + "折");
        }
        String rate200 = MainApplication.getSharePrefer().getString("discount_200", "0.0");
        if ("0.0".equals(rate200)) {
            discountRateViews[2].setVisibility(View.INVISIBLE);
        } else {
            discountRateViews[2].setText(rate200 + "折");
        }
    }

    /**
     * Fills the whole-book coupon dialog with the title and normal price. For VIP users the
     * discount price comes from the row in the local table whose id matches the book, used only
     * when exactly one row matches; a missing price or 0 shows 80% of the normal price, truncated,
     * so 125 shows 100.
     */
    private void fillCouponInfo() {
        int commonPrice = book.getTushu().getCurrency();
        couponTitleText.setText(book.getTitle());
        couponCommonPriceText.setText(commonPrice + getString(2131165455));
        if (CommonMethod.isVip()) {
            int discountPrice = 0;
            int bookId = book.getId();
            SQLiteCursor cursor = null;
            try {
                cursor = MainApplication.DataProvider.query(DbSchema.TABLE,
                        new String[]{DbSchema.COL_ID, DbSchema.COL_DISCOUNT_PRICE},
                        DbSchema.COL_ID + "=?", new String[]{String.valueOf(bookId)},
                        null, null, null);

                if (cursor != null && cursor.getCount() == 1 && cursor.moveToNext()) {
                    // Integer.parseInt throws NumberFormatException when the stored price is not a
                    // whole number, and that ends this method before the labels are set.
                    discountPrice = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(DbSchema.COL_DISCOUNT_PRICE)));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            couponDiscountPriceText.setText(discountPrice + getString(2131165455));
            if (discountPrice == 0) {
                couponDiscountPriceText.setText((int) (commonPrice * 0.8) + getString(2131165455));
            }
            couponDiscountLabel.setVisibility(View.VISIBLE);
            couponCommonPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }
    }

    /**
     * Downloads the current picture-book chapter; the result goes to downloadListener, which opens
     * the reader or shows the coupon or pay dialog.
     */
    private void downloadChapter2() {
        UIUtil.addLoadingView(BrowserFrgtActivity.this, "正在准备内容");
        BookDownloader.getInstance().downloadContent(book.getId(),
                book.getChapterID(), downloadListener);
    }

    /**
     * Buys the whole current book: hides the coupon dialog and shows a loading overlay. A
     * successful purchase passes the returned download URL to downloadZip, and after the zip is
     * handled the book's info is fetched when it is not stored as type "2". Does nothing when book
     * is null.
     */
    public void buyBook() {
        if (book != null) {
            if (couponDialogRoot != null && couponDialogRoot.getVisibility() == View.VISIBLE) {
                couponDialogRoot.setVisibility(View.GONE);
            }
            UIUtil.addLoadingView(BrowserFrgtActivity.this, "正在购买");
            BookDownloader.getInstance().buyBook(book.getId(), new DownloadPaymentCallback() {
                @Override
                public void onDownloadSuccess(String status, Object data) {
                    // On purchase success the data object is the zip download URL.
                    String downloadUrl = (String) data;
                    BookDownloader.getInstance()
                            .downloadZip(book.getId(), downloadUrl,
                                    new BookDownloadHandler(BrowserFrgtActivity.this, book, new LoadCallback() {
                                        @Override
                                        public void onLoading() {
                                        }

                                        @Override
                                        public void onError(int code, String msg) {
                                            UIUtil.removeLoadingView();
                                            ToastUtil.show(msg);
                                        }

                                        @Override
                                        public void onSuccess() {
                                            UIUtil.removeLoadingView();
                                            Logger.debug(TAG, "是否加入到书架");
                                            if (!BookInfoMod.getInstance().isBookInDB(book.getId() + "", "2")) {
                                                Logger.debug(TAG, "不存在书架");
                                                BookDownloader.getInstance().downloadBookInfo(book.getId(), book);
                                            }
                                            ToastUtil.show("下载成功");
                                        }
                                    }));
                }

                @Override
                public void onPayment(String status, String remainChaptersCount, int remainChaptersMoney) {
                    UIUtil.removeLoadingView();
                    BatchChapterInfo chapterInfo = new BatchChapterInfo();
                    if (remainChaptersCount != null) {
                        chapterInfo.setChapter(remainChaptersCount);
                        chapterInfo.setCurrency(remainChaptersMoney);
                    }
                    showPayDialog(chapterInfo);
                }

                @Override
                public void onDownloadError(int status, String data) {
                    UIUtil.removeLoadingView();
                    ToastUtil.show(data);
                }

                @Override
                public void onBuy(String statue, int money, int currency, Object data) {
                }
            });
        }
    }

    /**
     * Builds the activity's message dispatcher; BookWebView, the download calls that receive it
     * and the import callbacks post to it, and msg.what selects the action.
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Reply to the zip download started by the discount buy button: the book's zip
                    // is unzipped and deleted, its files are converted by HtmlTextConverter, and
                    // the reader opens. If no zip file is available, an empty path is passed to
                    // processDirectory.
                    case 200:
                        File tmp = FileUtils.createAppFile(book.getId() + ".zip");
                        String filePath = "";
                        if (tmp != null) {
                            filePath = FileUtils.unzip(tmp.getAbsolutePath(), null);
                            tmp.delete();
                        }
                        FileUtils.processDirectory(filePath, new HtmlTextConverter());
                        UIUtil.removeLoadingView();
                        openReader(book);
                        DownloadBooks.getInstance().downLoadBookInfo(book.getId());
                        break;
                    case 201:
                        UIUtil.removeLoadingView();
                        ToastUtil.show("内容获取失败");
                        break;
                    // Tells the page whether the book in arg1 is on the shelf by calling the
                    // page's hasFavorite function with the result.
                    case 1000:
                        if (webView != null) {
                            int bookId = msg.arg1;
                            loadAuthorizedUrl(webView, "javascript:hasFavorite(" + BookInfoMod.getInstance().isExistsInShelf(bookId)
                                    + ")");
                        }
                        break;
                    // obj must be a non-null String; an empty string loads nothing, any other
                    // value is shown with the progress bar and loaded.
                    case 1001:
                        String str = (String) msg.obj;
                        if (!str.equals("")) {
                            loadingBar.setVisibility(View.VISIBLE);
                            loadAuthorizedUrl(webView, str);
                        }
                        break;
                    case 1002:
                        Intent intent = new Intent();
                        intent.setClass(BrowserFrgtActivity.this, PayActivity.class);
                        intent.putExtra("url", (ApiParamUtils.buildActionUrl("payment", "index")
                                + ApiParamUtils.buildParamSuffix()));
                        startActivity(intent);
                        break;
                    case 1006:
                        loadAuthorizedUrl(webView, "javascript:hasFavorite(1);");
                        break;
                    // Reuses onError with placeholder arguments, so the page shows the same error
                    // panel as for a real load failure.
                    case 1008:
                        onError(null, 404, null, null);
                        break;
                    case 1009:
                        Intent intent2 = new Intent();
                        intent2.setClass(BrowserFrgtActivity.this, LoginActivity.class);
                        startActivity(intent2);
                        break;
                    case 1010:
                        Intent intent3 = new Intent();
                        intent3.setClass(BrowserFrgtActivity.this, MyUserEditActivity.class);
                        startActivity(intent3);
                        break;
                    // Sends MainActivity's receiver a broadcast carrying this message code as
                    // "what", then closes this screen.
                    case 1011:
                        Intent recommendIntent = new Intent("com.alretec.reader.MainActivity.RECEIVER");
                        recommendIntent.putExtra("what", 1011);
                        sendBroadcast(recommendIntent);
                        finish();
                        break;
                    case 1012:
                        Intent shelfIntent = new Intent("com.alretec.reader.MainActivity.RECEIVER");
                        shelfIntent.putExtra("what", 1012);
                        sendBroadcast(shelfIntent);
                        finish();
                        break;
                    // Saves a book to the shelf by downloading its package: 1013 requests a
                    // chapter package, 2009 a picture-book package. The per-book
                    // "is_downloading_to_shelf" preference stops a second tap from starting a
                    // second download; downloadPackage's handler removes it on any reply, and the
                    // catch below removes it when the URL cannot be built.
                    case 1013:
                    case 2009: {
                        // The page is marked as favorite before the duplicate check, so it shows
                        // favorite even when a download is already running.
                        loadAuthorizedUrl(webView, "javascript:hasFavorite(1);");
                        int bookId = msg.arg1;
                        if (MainApplication.getSharePrefer().getBoolean("is_downloading_to_shelf" + bookId, false)) {
                            ToastUtil.show("该书正在下载中");
                        } else {
                            // commit writes the flag synchronously, so it is stored before
                            // downloadPackage starts.
                            MainApplication.getSharePrefer().edit().putBoolean("is_downloading_to_shelf" + bookId, true).commit();
                            ToastUtil.show("开始下载");
                            try {
                                String downloadUrl;
                                if (msg.what == 1013) {
                                    downloadUrl = ApiParamUtils.buildAppUrl("v2", "book", "getChapterPackage") + "&" + ApiParamUtils.buildBookRequest(bookId + "");
                                } else {
                                    downloadUrl = ApiParamUtils.buildAppUrl("v2", "tushu", "package") + "&" + ApiParamUtils.buildItemRequest(bookId + "");
                                }
                                int what = msg.what;
                                downloadPackage(downloadUrl, bookId, what);
                            } catch (JSONException e) {
                                ToastUtil.show("内容获取失败");
                                MainApplication.getSharePrefer().edit().remove("is_downloading_to_shelf" + bookId).commit();
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                    // Opens the target URL from the message bundle's "url" entry through
                    // CommonMethod.openTarget.
                    case 1014: {
                        Bundle bundle = msg.getData();
                        String url = bundle.getString("url");
                        CommonMethod.openTarget(BrowserFrgtActivity.this, url, 2, 0);
                    }
                    break;
                    case 1015:
                        Intent intent4 = new Intent(BrowserFrgtActivity.this, VIPPrivilegesActivity.class);
                        startActivity(intent4);
                        break;
                    case 2000:
                        ToastUtil.show((String) msg.obj);
                        break;
                    case 2001:
                        Intent intentPaySuccess = new Intent();
                        intentPaySuccess.setClass(BrowserFrgtActivity.this, PaySuccessActivity.class);
                        startActivity(intentPaySuccess);
                        break;
                    case 2004:
                        String msgStr = (String) msg.obj;
                        if (!TextUtils.isEmpty(msgStr)) {
                            ToastUtil.show(msgStr);
                        }
                        break;
                    // Opens a novel chapter. Any open FBReader window is closed first, then book
                    // comes from obj and is given type "0". For 2006 a stored type "0" record
                    // replaces it; 2017 keeps the passed object. Auto-buy comes from the stored
                    // record. If the chapter file is missing, buyChapter gets the auto-buy value
                    // as both type and flag, so with no stored record it runs buyChapter(0, 0);
                    // otherwise the reader opens.
                    case 2006:
                    case 2017: {
                        ZLApplication app = FBReaderApp.Instance();
                        if (app != null) {
                            ZLView zl = app.getCurrentView();
                            if (zl != null && zl.Application.getWindow() != null) {
                                ((FBReader) zl.Application.getWindow()).finish();
                            }
                        }
                        book = (BaseBook) msg.obj;
                        if (book == null) {
                            ToastUtil.show("小说获取失败");
                            // return leaves handleMessage; nothing runs after the switch, so this
                            // acts like break with a toast.
                            return;
                        }
                        book.setBookType("0");
                        File currentChapterFile = new File(AppConstants.storageDir + "/wtzwReader/file//"
                                + book.getId() + "/" + book.getChapterID() + ".txt");

                        BaseBook fdb = BookInfoMod.getInstance()
                                .getBookInfo(book.getId(), "0");
                        if (fdb != null && fdb.getId() > 0 && msg.what == 2006) {
                            book = fdb;
                        }

                        Logger.debug("DownloadTrace", "fdb:" + fdb);
                        int isAutoBuyNext = 0;
                        if (fdb != null && fdb.getIsAutoBuyNext() != null && fdb.getIsAutoBuyNext().equals("1")) {
                            isAutoBuyNext = 1;
                        }
                        if (!currentChapterFile.exists()) {
                            buyChapter(isAutoBuyNext, isAutoBuyNext);
                        } else {
                            openReader(book);
                        }
                        break;
                    }
                    // Target of every hide method's delayed message: hides each dialog root that
                    // has been looked up.
                    case 2007:
                        if (buyDialogRoot != null) {
                            buyDialogRoot.setVisibility(View.GONE);
                        }
                        if (payDialogRoot != null) {
                            payDialogRoot.setVisibility(View.GONE);
                        }
                        if (discountDialogRoot != null) {
                            discountDialogRoot.setVisibility(View.GONE);
                        }
                        if (couponDialogRoot != null) {
                            couponDialogRoot.setVisibility(View.GONE);
                        }
                        break;
                    // Same as 1000, except that the favorite state is whether the book is stored
                    // with type "2".
                    case 2008: {
                        if (webView != null) {
                            int bookId = msg.arg1;
                            loadAuthorizedUrl(webView, "javascript:hasFavorite(" + BookInfoMod.getInstance().isBookInDB(bookId + "", "2")
                                    + ")");
                        }

                        break;
                    }
                    // Opens a picture book. Any open FBReader window is closed, and for 2010 a
                    // stored type "2" record replaces the passed book. With has_chapter equal to 1
                    // it checks the current chapter's file and downloads the chapter when missing;
                    // otherwise it checks one file named after the book id and downloads the whole
                    // package, passing msg.what so a 2010 import ends in message 2015, which opens
                    // the reader.
                    case 2010:
                    case 2018: {

                        ZLApplication app = FBReaderApp.Instance();
                        if (app != null) {
                            ZLView zl = app.getCurrentView();
                            if (zl != null && zl.Application.getWindow() != null) {
                                ((FBReader) zl.Application.getWindow()).finish();
                            }
                        }
                        book = (BaseBook) msg.obj;
                        if (book != null && book.getTushu() != null) {
                            BaseBook fdb = BookInfoMod.getInstance()
                                    .getBookInfo(book.getId(), "2");
                            if (fdb != null && fdb.getId() > 0 && msg.what == 2010) {
                                book = fdb;
                            }
                            if (book.getTushu().getHas_chapter() == 1) {
                                File tushuFile = new File(AppConstants.storageDir + "/wtzwReader/file//"
                                        + book.getId() + "/" + book.getChapterID() + ".txt");
                                if (!tushuFile.exists()) {
                                    downloadChapter2();
                                } else {
                                    openReader(book);
                                }
                            } else {
                                File tushuFile = new File(AppConstants.storageDir + "/wtzwReader/file//"
                                        + book.getId() + "/" + book.getId() + ".txt");

                                if (!tushuFile.exists()) {
                                    try {
                                        UIUtil.addLoadingView(BrowserFrgtActivity.this, "正在准备内容");
                                        Logger.debug("DownloadTrace", "neirong");
                                        String packageUrl = ApiParamUtils.buildActionUrl("tushu", "package") + "&"
                                                + ApiParamUtils.buildTypeRequest(book.getId(), "all");
                                        downloadPackage(packageUrl, book.getId(), msg.what);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    openReader(book);
                                }
                            }
                        } else {
                            ToastUtil.show("图书获取失败");
                        }

                        break;
                    }
                    // Closes this screen.
                    case 2013: {
                        finish();
                        break;
                    }
                    // Posted by the import error callback; obj carries the message to show.
                    case 2014:
                        UIUtil.removeLoadingView();
                        String message = (String) msg.obj;
                        ToastUtil.show(message);
                        break;
                    // Posted when a 2010 package import finishes successfully; opens the reader on
                    // the current book.
                    case 2015:
                        UIUtil.removeLoadingView();
                        openReader(book);
                        break;
                    // Closes this screen and passes the message bundle on: by EventBus to
                    // UserGeneralInfoActivity when opened from there, otherwise to
                    // RecommendFragment, which then refreshes.
                    case 2019:
                        finish();
                        if (fromUserGeneralInfo) {
                            EventBus.getDefault().post(new UserGeneralInfoActivity.BundleEvent(msg.getData()));
                        } else {
                            RecommendFragment.getInstance().applyData(msg.getData());
                            RecommendFragment.getInstance().refresh();
                        }
                        break;
                    case 100007:
                        UIUtil.removeLoadingView();
                        ToastUtil.show((String) msg.obj);
                        break;

                    // Opens or buys a comic chapter. The first page of a cached chapter is stored
                    // as <chapterId>_0 under the book and chapter folders of the comic cache. For
                    // 2020 a stored type "4" record replaces the passed book. The presenter is
                    // given the book before any purchase. Auto-buy or a cached first page opens
                    // the comic; otherwise buyComicChapter starts a purchase with auto-buy 0.
                    case 2020:
                    case 2021:
                        Logger.info(TAG, "MSG_FREE_READ_COMIC or MSG_CHAPTERS_READ_COMIC");
                        book = (BaseBook) msg.obj;
                        if (book == null) {
                            ToastUtil.show("小说获取失败");
                            return;
                        }
                        String chapterPicFileName = book.getChapterID() + "_0";
                        File chapterPicFile = new File(ComicCacheConfig.cacheDir
                                + book.getId() + "/" + book.getChapterID() + "/" + chapterPicFileName);

                        BaseBook mBook = BookInfoMod.getInstance()
                                .getBookInfo(book.getId(), "4");
                        if (mBook != null && mBook.getId() > 0 && msg.what == 2020) {
                            book = mBook;
                        }
                        buyPresenter.setBook(book);
                        int isAutoBuy = 0;
                        if (mBook != null && mBook.getIsAutoBuyNext() != null && mBook.getIsAutoBuyNext().equals("1")) {
                            isAutoBuy = 1;
                        }
                        if (isAutoBuy == 1 || chapterPicFile.exists()) {
                            openBookDetail(book);
                        } else {
                            buyComicChapter(isAutoBuy, isAutoBuy);
                        }
                        break;
                }
            }
        };
    }

    /**
     * 下载详情包
     */
    private void downloadPackage(String downloadUrl, final int bookId, final int what) {
        // Downloads a package zip and imports it; what is the handler message that asked for it.
        // The reply handler removes the downloading flag on every reply, then imports on 200 with
        // ZipImporter for 1013 and TushuImporter otherwise. A successful import refreshes the
        // shelf, and a successful 2010 import also posts 2015 to open the reader.
        Logger.debug("DownloadTrace", "url:" + downloadUrl);
        DownloadBooks.getInstance().downloadZip(bookId, downloadUrl, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // apply stores the removal in the background; any reply, including errors, lets
                // the user start the download again.
                MainApplication.getSharePrefer().edit().remove("is_downloading_to_shelf" + bookId).apply();
                switch (msg.what) {
                    case 200: {
                        File tmp = FileUtils.createAppFile(bookId + ".zip");
                        if (tmp != null) {
                            ImportCallback listener = new ImportCallback() {
                                @Override
                                public void success() {
                                    if (what != 2010) {
                                        ToastUtil.show("下载完成");
                                    }
                                    CommonMethod.startShelfTask(getApplicationContext(), "com.alretec.reader.frgt.shelf.user.BookShelfGridFrgt.RECEIVER", 2014004);
                                }

                                @Override
                                public void start() {

                                }

                                @Override
                                public void finish(boolean result) {
                                    if (result && what == 2010) {
                                        handler.sendEmptyMessage(2015);
                                    }
                                }

                                @Override
                                public void error(String msg) {
                                    // Import errors go through the activity handler as message
                                    // 2014, which removes the loading overlay and shows the text.
                                    Message msgg = handler.obtainMessage(2014);
                                    msgg.obj = msg;
                                    handler.sendMessage(msgg);
                                }
                            };

                            if (what == 1013) {
                                new ZipImporter(BrowserFrgtActivity.this, listener)
                                        .importZip(tmp.getAbsolutePath(), bookId + "_");
                            } else {
                                new TushuImporter(BrowserFrgtActivity.this, listener)
                                        .importTushu(tmp.getAbsolutePath(), bookId + "_", what);
                            }
                        }

                        break;
                    }
                    case 201: {
                        UIUtil.removeLoadingView();
                        ToastUtil.show("内容获取失败");
                        break;
                    }
                    case 100007: {
                        UIUtil.removeLoadingView();
                        ToastUtil.show((String) msg.obj);
                        break;
                    }
                }
            }
        });
    }

    /**
     * 阅读
     */
    private void openReader(BaseBook book) {
        // Clears any loading overlay before starting FBReader with the book and the
        // "action.fromBookStore" action.
        UIUtil.removeLoadingView();
        Logger.debug(TAG, "basebook:" + book);

        Intent intent = new Intent(BrowserFrgtActivity.this, FBReader.class);
        intent.putExtra("book", book);
        intent.setAction("action.fromBookStore");
        startActivity(intent);
    }

    /**
     * 打开漫画
     */
    private void openBookDetail(BaseBook book) {
        // Clears any loading overlay, then opens the comic through CommonMethod.
        UIUtil.removeLoadingView();
        Logger.debug(TAG, "basebook:" + book);
        CommonMethod.openComicWithBook(this, book);
    }

    /**
     * Asks for prices of count chapters starting at the current chapter and picks a dialog. With a
     * nonzero discount price it compares the balance to that price, otherwise to the normal price.
     * A balance below the chosen price opens the pay dialog, otherwise the discount dialog. For
     * example, discount 400 with balance 300 goes to pay, balance 500 goes to discount, and no
     * discount with price 600 and balance 500 goes to pay.
     */
    private void batchDownload(int count) {
        if (book == null) {
            ToastUtil.show("获取失败");
            return;
        }
        if (buyDialogRoot != null) {
            buyDialogRoot.setVisibility(View.GONE);
        }
        UIUtil.addLoadingView(BrowserFrgtActivity.this, "正在获取内容");

        DownloadBooks.getInstance().getBatchChapterInfo(book.getId(), book.getChapterID(), count, new BatchChapterCallback() {
            @Override
            public void onSuccess(BatchChapterInfo info) {
                if (info != null) {
                    if (info.getDiscountCurrency() != 0 && info.getMoney() < info.getDiscountCurrency()) {
                        // 余额不足，显示充值页
                        showPayDialog(info);
                    } else if (info.getDiscountCurrency() != 0 && info.getMoney() >= info.getDiscountCurrency()) {
                        fillDiscountView(info);
                        showDiscountDialog();
                    } else if (info.getMoney() < info.getCurrency()) {
                        // 余额不足，显示充值页
                        showPayDialog(info);
                    } else {
                        fillDiscountView(info);
                        showDiscountDialog();
                    }
                }
            }

            @Override
            public void onError(int status, String msg) {
                ToastUtil.show(msg);
            }

            @Override
            public void onFinish() {
                UIUtil.removeLoadingView();
            }

            @Override
            public void onIsFree() {
                ToastUtil.show("限免书籍，不支持下载");
            }
        });
    }

    /**
     * Back handling; checkThrottle(500) ignores presses that come too close together. Order:
     * managed comic dialogs, then the buy, pay, discount and coupon overlays, then WebView
     * history, then notifyOpen, the shelf banner case, and finally setExitSwichLayout.
     */
    private void handleBack() {
        if (!CommonMethod.checkThrottle(500)) {
            if (dialogManager != null && dialogManager.hasVisibleDialogs()) {
                dialogManager.popVisibleDialog();
            } else if (buyDialogRoot != null && buyDialogRoot.getVisibility() == View.VISIBLE) {
                hideBuyDialog();
            } else if (payDialogRoot != null && payDialogRoot.getVisibility() == View.VISIBLE) {
                hidePayDialog();
            } else if (discountDialogRoot != null && discountDialogRoot.getVisibility() == View.VISIBLE) {
                hideDiscountDialog();
            } else if (couponDialogRoot != null && couponDialogRoot.getVisibility() == View.VISIBLE) {
                hideCouponDialog();
            } else if ((webView != null && webView.canGoBack() && !TextUtils.isEmpty(webView.getTitle())
                    && ("签到记录".equals(webView.getTitle()) || "我的卡牌".equals(webView.getTitle())))
                    || "福利中心".equals(webView.getTitle())) {
                if (notifyOpen) {
                    backToMain();
                } else {
                    finish();
                }
            } else if (webView != null && webView.canGoBack() && !TextUtils.isEmpty(webView.getTitle())
                    && !"新手奖励".equals(webView.getTitle())) {
                // When the custom title equals that resource string, the page goes back only while
                // the current URL contains one of the two resource strings; otherwise the screen
                // is left. Any other titled page with history simply goes back, except "新手奖励".
                if (!StringUtils.isEmpty(customTitle) && customTitle.equals(getResources().getString(2131165574))) {
                    Logger.debug(TAG, "mUrlStr--->" + url + " _Title--->" + webView.getTitle());
                    String _currUrl = webView.getUrl();
                    if (!StringUtils.isEmpty(_currUrl) && (_currUrl.contains(getResources().getString(2131165394))
                            || _currUrl.contains(getResources().getString(2131165395)))) {
                        webView.goBack();
                    } else if (notifyOpen) {
                        backToMain();
                    } else {
                        finish();
                    }
                } else webView.goBack(); // goBack()表示返回WebView的上一页面
            } else if (notifyOpen) {
                backToMain();
            } else if (fromShelfBanner) {
                if (checkinCount == 0 && BookInfoMod.getInstance().getBookShelfADDisplay()) {
                    checkinCount = MainApplication.getSharePrefer().getInt("checkin", 0);
                    if (checkinCount == 1) {
                        Intent shelfIntent = new Intent("com.alretec.reader.frgt.shelf.user.BookShelfGridFrgt.RECEIVER");
                        shelfIntent.putExtra("what", 20151221);
                        sendBroadcast(shelfIntent);
                        // 开启右滑
                        setSwipeBackEnable(true);
                        BookInfoMod.getInstance().removeBookShelfAD(BookInfoMod.getInstance().getBookShelfADs());
                    }
                }
                finish();
            } else {
                setExitSwichLayout();
            }
        }
    }

    /**
     * Opens MainActivity before closing, and turns swipe-back on again because notifyOpen turned
     * it off.
     */
    private void backToMain() {
        Intent intent = new Intent();
        intent.setClass(BrowserFrgtActivity.this, MainActivity.class);
        startActivity(intent);
        setSwipeBackEnable(true);
        finish();
    }

    /**
     * On return to this screen, the page's favorite state is refreshed after 1 s when a book is
     * set: a type "2" record always reports favorite, a type "0" record reports isExistsInShelf of
     * its url id. The pay overlay and recharge dialog are closed without animation, and the task
     * or welfare pages are reloaded by title.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (book != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String type = "";
                    if (BookInfoMod.getInstance().isBookInDB(book.getId() + "", "0")) {
                        type = "0";
                    } else if (BookInfoMod.getInstance().isBookInDB(book.getId() + "", "2")) {
                        type = "2";
                    }

                    if (!TextUtils.isEmpty(type)) {
                        BaseBook fbook = BookInfoMod.getInstance().getBookInfo(book.getId(), type);
                        if (fbook != null) {
                            if ("2".equals(type)) {
                                loadAuthorizedUrl(webView, "javascript:hasFavorite(1)");
                            } else if (fbook != null) {
                                loadAuthorizedUrl(webView, "javascript:hasFavorite(" + BookInfoMod.getInstance().isExistsInShelf(fbook.getUrl_id()) + ")");
                            }
                        }
                    }

                }
            }, 1000);
        }
        if (payDialogRoot != null && payDialogRoot.getVisibility() == View.VISIBLE) {
            payDialogRoot.setVisibility(View.GONE);
        }
        // findDialog is expected to return the dialog registered in onInitView; the dialog is
        // dismissed only while it is showing.
        if (dialogManager != null && dialogManager.findDialog("RechargeDialog").isShowing()) {
            dialogManager.dismissDialog("RechargeDialog");
        }
        if (webView != null && webView.getTitle() != null) {
            loadingBar.setVisibility(View.VISIBLE);
            String requestUrl = "";
            if (webView.getTitle().equals("新手奖励") || webView.getTitle().equals("充值有礼")) {
                // The random value makes each task page URL different.
                requestUrl = ApiParamUtils.buildActionUrl("award", "task") + ApiParamUtils.buildParamSuffix()
                        + "&_=" + Math.random();
            } else if (webView.getTitle().equals("福利中心")) {
                requestUrl = ApiParamUtils.buildActionUrl("collection", "welfareCenter2") + ApiParamUtils.buildParamSuffix();
            }
            if (!TextUtils.isEmpty(requestUrl)) {
                loadAuthorizedUrl(webView, requestUrl);
            }
        }
    }

    /**
     * Back key: if a loading overlay is showing, removing it ends the handling here and the event
     * falls through to super.onKeyDown; otherwise handleBack runs and the key is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (LoadingState.isLoading()) {
                    UIUtil.removeLoadingView();
                    break;
                }
                handleBack();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Progress from the main WebView; the bar stays visible and any running fade is cancelled
     * until onFinish.
     */
    @Override
    public void onLoad(WebView view, int percent) {
        loadingBar.setVisibility(View.VISIBLE);
        loadingBar.setProgress(percent);
        loadingBar.clearAnimation();
    }

    /**
     * Stops the pull-to-refresh spinner and fades the progress bar out; the fill-after animation
     * and GONE together keep it hidden.
     */
    @Override
    public void onFinish() {
        Logger.error("BrowserFrgtActivity", "trace ================goBack() URL:" + webView.getUrl());
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        anim.setFillBefore(true);
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        loadingBar.startAnimation(anim);
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * 判断URL字符串是否包含URL分隔符，如果包含就不set Title
     */
    private boolean hasUrlSeparator(String url) {
        final Pattern pattern = Pattern.compile(URL_DELIMITER_REGEX);
        return pattern.matcher(url).find();
    }

    /**
     * Page titles replace the bar title only when no custom title was given and the title is not
     * an http or https URL and has no separator. The "找不到网页" title is replaced by a resource
     * string, "福利中心" also sends the reading time, and "发表讨论" turns refresh off.
     */
    @Override
    public void onSetTitle(WebView view, String title) {
        if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(customTitle)
                && !URLUtil.isHttpUrl(title) && !URLUtil.isHttpsUrl(title)
                && !hasUrlSeparator(title)) {
            if (title.trim().equals("找不到网页")) {
                mTitleBarView.setCenterTitle(getResources().getString(2131165476));
            } else {
                mTitleBarView.setCenterTitle(title);
            }
            if ("福利中心".equals(title)) {
                ReadTimeMod.getInstance().pushReadTimeAsync(false);
            }
            if ("发表讨论".equals(title)) {
                refreshLayout.setEnabled(false);
            } else {
                refreshLayout.setEnabled(canRefresh);
            }
        }
    }

    /**
     * Also called by message 1008 with null and placeholder arguments, so the body uses none of
     * them; the retry button reverses the swap.
     */
    @Override
    public void onError(WebView webView, int errorCode, String description, String failingUrl) {
        mTitleBarView.setCenterTitle(getResources().getString(2131165476));
        webContainer.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Click dispatch by view id: the four batch buttons report an event and request 10, 50, 100 or
     * 200 chapters, and the other cases handle the discount buy, retry, chapter buy and coupon
     * buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131624404:
                CommonMethod.reportEvent(this, "batchdownload_10zhang");
                batchDownload(10);
                break;
            case 2131624405:
                CommonMethod.reportEvent(this, "batchdownload_50zhang");
                batchDownload(50);
                break;
            case 2131624407:
                CommonMethod.reportEvent(this, "batchdownload_100zhang");
                batchDownload(100);
                break;
            case 2131624409:
                CommonMethod.reportEvent(this, "batchdownload_200zhang");
                batchDownload(200);
                break;
            case 2131624676:
                discountDialogRoot.setVisibility(View.GONE);
                // With a balance below the normal price, the pay dialog opens when no discount was
                // recorded or the discount price is also above the balance. For example, price
                // 500, discount 400 and balance 450 falls through to the download, and balance 350
                // opens pay for 400.
                if (money < currency) { // 金币不够显示充值页
                    BatchChapterInfo info = new BatchChapterInfo();
                    if (discountCurrency < 0) {
                        if (book != null) {
                            info.setChapter(book.getChapterName());
                            info.setCurrency(currency);
                        }
                        showPayDialog(info);
                        break;
                    } else {
                        if (discountCurrency > money) {
                            if (book != null) {
                                info.setChapter(book.getChapterName());
                                info.setCurrency(discountCurrency);
                            }
                            showPayDialog(info);
                            break;
                        }
                    }
                }
                if (book != null) {
                    UIUtil.addLoadingView(BrowserFrgtActivity.this, "正在获取内容");
                    // The activity's own handler receives the reply, so cases 200, 201 and 100007
                    // in initHandler finish this purchase.
                    DownloadBooks.getInstance().downloadZip(book.getId(), downloadUrl, handler);
                } else {
                    ToastUtil.show("内容获取失败");
                }
                break;
            // Main page retry: only with a network connection, it hides the error panel, clears
            // the old content and reloads the WebView's current URL with the authorization header.
            case 2131625173:
                if (NetworkUtils.isConnected()) {
                    loadingBar.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    webView.clearView();
                    webContainer.setVisibility(View.VISIBLE);
                    loadAuthorizedUrl(webView, webView.getUrl());
                } else {
                    ToastUtil.show(getString(2131165457));
                }
                break;
            // Auto-buy is on when the checkbox is ticked or the book already has "1"; the purchase
            // always runs with type 1.
            case 2131625259:
                boolean isAutoBuy = false;
                if (autoBuyCheck.isChecked() || (book != null && book.getIsAutoBuyNext().equals("1"))) {
                    isAutoBuy = true;
                }
                buyChapter(1, isAutoBuy ? 1 : 0);
                break;
            case 2131625282:
                buyBook();
                break;
            // Same retry as for the main page, applied to the pay dialog's WebView and its own
            // error panel and progress bar.
            case 2131625498:
                if (NetworkUtils.isConnected()) {
                    payLoadingBar.setVisibility(View.VISIBLE);
                    payErrorLayout.setVisibility(View.GONE);
                    payWebView.clearView();
                    payWebContainer.setVisibility(View.VISIBLE);
                    loadAuthorizedUrl(payWebView, payWebView.getUrl());
                } else {
                    ToastUtil.show(getString(2131165457));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // removeAllViews clears the WebView's child views; the EventBus registration from
        // onInitData is removed below.
        webView.removeAllViews();
        refreshLayout.setEnabled(true);
        /**
         * 注销EventBus
         */
        EventBus.getDefault().unregister(this);
    }

    /**
     * Results with null data are ignored. Request 1 with result 1 passes the chosen search book to
     * the page's JavaScript callback. Requests 10103 and 10104 go to UMShareAPI. Any other result
     * is read as "pay_result": "success" (any case) opens PaySuccessActivity, "cancel" and other
     * values show a message, and a missing value counts as failure.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            if (requestCode == 1 && resultCode == 1) {
                String callback = data.getStringExtra("search_exit_callback");
                String id = data.getStringExtra("search_book_id");
                String author = data.getStringExtra("search_book_author");
                String bookName = data.getStringExtra("search_book_name");
                String coverUrl = data.getStringExtra("search_book_cover");
                CommonMethod.callJsFunction(BrowserFrgtActivity.this, callback, id, bookName, coverUrl, author);
            } else if (requestCode == 10103 || requestCode == 10104) {// 分享回调
                UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
            }
            else {
                Bundle bundle = data.getExtras();
                String sResult = bundle.getString("pay_result");
                if (TextUtils.isEmpty(sResult)) {
                    sResult = "支付失败！";
                } else {
                    if (sResult.equalsIgnoreCase("success")) {
                        Intent intent = new Intent();
                        intent.setClass(BrowserFrgtActivity.this, PaySuccessActivity.class);
                        startActivity(intent);
                        return;
                    } else if (sResult.equalsIgnoreCase("cancel")) {
                        sResult = "用户取消了支付";
                    } else {
                        sResult = "支付失败！";
                    }
                }
                ToastUtil.show(sResult);
            }
        }
    }

    /**
     * Close controls use touch rather than click, so a hide runs on every MotionEvent the view
     * receives; returning true consumes all of them.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            // The shared close id and the buy close text hide whichever of the buy and discount
            // dialogs is visible; both are checked separately.
            case 2131624768:
            case 2131625251:
                if (buyDialogRoot != null && buyDialogRoot.getVisibility() == View.VISIBLE) {
                    CommonMethod.reportEvent(this, "read_vipchapter_cancellogin");
                    hideBuyDialog();
                }
                if (discountDialogRoot != null && discountDialogRoot.getVisibility() == View.VISIBLE) {
                    hideDiscountDialog();
                }
                break;
            case 2131625260:
                hideDiscountDialog();
                break;
            case 2131625275:
            case 2131625277:
                hideCouponDialog();
                break;
            case 2131625495:
            case 2131625499:
                hidePayDialog();
                break;
        }
        return true;
    }


    /**
     * Pull-to-refresh reloads the current page; onFinish stops the spinner.
     */
    @Override
    public void onRefresh() {
        if (webView != null) {
            webView.reload();
        }
    }

    @Subscribe
    public void onEventMainThread(StatusCode statusCode) {
        switch (statusCode.getCode()) {
            case 30001:
                if (webView != null) {
                    webView.reload();
                }
                break;
        }
    }


    /**
     * The presenter is given this view in onInitView and is kept in buyPresenter, so this setter
     * and the other empty View2 callbacks do nothing.
     */
    @Override
    public void setPresenter(BuyContract.Presenter presenter) {
    }

    @Override
    public void refreshChapters() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showNoChapterData() {

    }

    /**
     * Dismisses every dialog the manager shows, so the two show methods below call it first and
     * only one dialog is visible.
     */
    @Override
    public void hideLoading() {
        dialogManager.dismissAll();
    }

    /**
     * Called by the presenter when a comic chapter must be paid for; the dialog is given the
     * presenter as its listener, so a confirmed purchase goes back through it.
     */
    @Override
    public void showBuyDialog(ComicChapterBuyInfoEntity buyInfo, String didaId) {
        UIUtil.removeLoadingView();
        hideLoading();
        BaseDialog dialog = dialogManager.findDialog("BuySingleChapterDialog");
        if (dialog != null) {
            ((BuySingleChapterDialog) dialog).setBuyListener(buyPresenter);
            dialog.setData(buyInfo);
            dialogManager.showDialog("BuySingleChapterDialog");
        }
    }

    /**
     * Called by the presenter when the balance is too low; the recharge dialog is shown with the
     * given description, and onResume closes it when the user comes back.
     */
    @Override
    public void showRechargeDialog(String desc, String analyticsTag) {
        UIUtil.removeLoadingView();
        hideLoading();
        BaseDialog dialog = dialogManager.findDialog("RechargeDialog");
        if (dialog != null) {
            dialog.setData(desc);
            dialogManager.showDialog("RechargeDialog");
        }
    }

    /**
     * The chapter list passed in is not used; the comic opens on the current book.
     */
    @Override
    public void showChapterPages(ArrayList<BookDownloadInfo> chapterInfos) {
        openBookDetail(book);
    }

    @Override
    public void closeBuyDialog() {

    }

    /**
     * Sets the refresh switch directly; this does not check canRefresh, and onSetTitle may change
     * the value again on the next titled page.
     */
    public void setRefreshEnabled(boolean enabled) {
        if (!enabled) {
            refreshLayout.setEnabled(false);
        } else {
            refreshLayout.setEnabled(true);
        }
    }
}
