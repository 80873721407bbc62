/*
 * Exposes native actions to web pages shown in a WebView: each @JavascriptInterface method starts
 * a screen, shows a toast or dialog, writes shared preferences, or forwards the request to the
 * host's Handler as a Message whose what code the host interprets. getInstance caches one bridge
 * per Context, or per Context and Handler, so each call for the same pair gets back the same
 * mContext and mHandler while the bridge is alive. WebView calls these methods on a background
 * thread, so screen work goes through runOnUiThread or mHandler. The reading and download entry
 * points check login and a click throttle, and most also check the network, before sending a
 * BaseBook or a book id to the handler. The payment entry points decode the page's parameters and
 * hand them to the pay library with a listener built on mHandler.
 */
package com.alretec.reader.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alretec.reader.R;
import com.alretec.reader.activity.AppRecomActivity;
import com.alretec.reader.activity.BrowserFrgtActivity;
import com.alretec.reader.activity.PayActivity;
import com.alretec.reader.activity.user.BindPhoneActivity;
import com.alretec.reader.activity.user.LoginActivity;
import com.alretec.reader.activity.user.ModifyNameActivity;
import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.callback2.NoOpPayListener;
import com.alretec.reader.callback2.PayErrorForwarder;
import com.alretec.reader.callback2.PayErrorRouter;
import com.alretec.reader.callback2.PayEventHandler;
import com.alretec.reader.callback2.PayResultHandler;
import com.alretec.reader.callback2.PayStatusHandler;
import com.alretec.reader.codec.StringCodec;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.JavaToJsCallBack;
import com.alretec.reader.entities.Tushu;
import com.alretec.reader.fragment.shelf.LeftSlidingMenuFragment;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.models.InviteCodeMod;
import com.alretec.reader.models.TushuInfoMod;
import com.alretec.reader.pulltorefresh.shelf.ShelfLoadingEvents;
import com.alretec.reader.share.ShareManager;
import com.alretec.reader.share.entity.ShareEntity;
import com.alretec.reader.slidingmenu.app.SlidingMenuState;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.DeviceUtil;
import com.alretec.reader.util.ErrorCodes;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.NetworkUtils;
import com.alretec.reader.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvario.Pay2345;
import com.dalvario.alipay.AlipayInfo;
import com.dalvario.payeco.PayecoInfo;
import com.dalvario.qqwallet.QQWalletInfo;
import com.dalvario.uppay.UPPayInfo;
import com.dalvario.vsofopay.VsofoPayInfo;
import com.dalvario.wxpay.WXpayInfo;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * JS调用Java方法
 */
public class JsToJava {

    private static final String TAG = "JsToJava";

    /**
     * Cache of bridges keyed by the Context hash, or by the Context hash followed by the Handler
     * hash. Values are weak, so a bridge that nothing else references can be collected; the next
     * lookup then builds a fresh one under the same key. Entries are never removed from the map
     * here.
     */
    private static HashMap<String, WeakReference<JsToJava>> jsToJava = new HashMap<>();

    /**
     * Host screen. Many methods cast it to Activity or check it against BrowserFrgtActivity, so
     * those calls assume an Activity host.
     */
    private Context mContext;
    /**
     * Receiver of the Message codes sent below. It is null when the bridge comes from the
     * one-argument getInstance, and then most forwarding methods do nothing.
     */
    private Handler mHandler;

    /**
     * Uses the key built from the Context hash alone, so this bridge is never the one created with
     * a Handler for the same Context.
     */
    public static JsToJava getInstance(Context context) {
        return getInstance(context, null);
    }

    /**
     * The key is built by string concatenation: a context hash of 123 and a handler hash of 45
     * give "12345". A cached bridge is returned only if its weak reference is still live;
     * otherwise a new one is created and stored.
     */
    public static JsToJava getInstance(Context context, Handler handler) {
        String key;
        if (handler == null) {
            key = "" + context.hashCode();
        } else {
            key = "" + context.hashCode() + handler.hashCode();
        }
        // A missing key and a cleared reference both yield null here, and both lead to a new
        // bridge.
        JsToJava bridge = jsToJava.get(key) == null ? null : jsToJava.get(key).get();
        if (bridge == null) {
            bridge = new JsToJava(context, handler);
            jsToJava.put(key, new WeakReference<>(bridge));
        }
        return bridge;
    }

    private JsToJava(Context context) {
        this(context, null);
    }

    private JsToJava(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /**
     * url is a path joined to ApiParamUtils.BASE_URL by plain concatenation, with no separator
     * added.
     */
    @JavascriptInterface
    public void urlJump(String url) {
        CommonMethod.openUrl(mContext, ApiParamUtils.BASE_URL + url);
    }

    @JavascriptInterface
    public void urlJump2(String url, int flag) {
        // flag is accepted but not read, so the joined URL always opens in the second browser.
        CommonMethod.openUrlInSecondBrowser(mContext, ApiParamUtils.BASE_URL + url);
    }

    @JavascriptInterface
    public void urlJumpDirect(String url, int type) {
        // Unlike urlJump, url is used as given with no base prefix. Only type 1 selects the second
        // browser; 0 and every other value go through openUrl.
        if (type == 0) {
            CommonMethod.openUrl(mContext, url);
        } else if (type == 1) {
            CommonMethod.openUrlInSecondBrowser(mContext, url);
        } else {
            CommonMethod.openUrl(mContext, url);
        }
    }

    @JavascriptInterface
    public void jumpPay(String url) {
        // PayActivity receives the full URL under the "url" extra, with BASE_URL prefixed as in
        // urlJump.
        Intent intent = new Intent();
        intent.setClass(mContext, PayActivity.class);
        intent.putExtra("url", ApiParamUtils.BASE_URL + url);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void freeRead(int book_id, String book_name, String author) {
        // The event is reported before the login check, so taps by logged-out users are still
        // counted.
        if (mContext != null) {
            CommonMethod.reportEvent(mContext, mContext.getResources().getString(R.string.event_vu_vip_free_label));
            if (DeviceUtil.isLoggedIn()) {
                //防止连续点击
                if (!CommonMethod.checkThrottle(3000L)) {

                    // Only id, title and author are set. The book goes to the handler as
                    // message.obj under code 2006, the same code jumpToReadPage sends for a
                    // record-book click.
                    BaseBook baseBook = new BaseBook();
                    baseBook.setAuthor(author);
                    baseBook.setId(book_id);
                    baseBook.setTitle(book_name);
                    if (mHandler != null) {
                        Message message = mHandler.obtainMessage(2006);
                        message.obj = baseBook;
                        mHandler.sendMessage(message);
                    }
                }
            } else {
                // Logged-out users get only this toast; no message reaches the handler.
                ToastUtil.show(mContext.getString(R.string.tip_need_login));
            }
        }
    }

    @JavascriptInterface
    public void downloadToShelf(int bookId) {
        if (mContext != null) {
            CommonMethod.reportEvent(mContext, mContext.getResources().getString(R.string.label_download_free_book));
            // The network check comes after event reporting and before the login check. An offline
            // tap is still counted and shows the message stored for code 100000.
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtil.show(ErrorCodes.MESSAGES.get(100000));
                return;
            }
            if (DeviceUtil.isLoggedIn()) {
                // Storage is checked only for logged-in users, so a logged-out user sees the login
                // tip even when storage is missing.
                if (!DeviceUtil.isStorageAvailable()) {
                    ToastUtil.show(mContext.getString(R.string.tip_no_media));
                    return;
                }
                //防止连续点击
                if (!CommonMethod.checkThrottle(3000L)) {
                    if (null != mHandler) {
                        // Only the id is sent, in arg1, under code 1013.
                        Message message = mHandler.obtainMessage(1013);
                        message.arg1 = bookId;
                        mHandler.sendMessage(message);
                    }
                }
            } else {
                ToastUtil.show(mContext.getString(R.string.tip_need_login));
            }
        }
    }

    @JavascriptInterface
    public void downloadToTushuShelf(int bookId) {
        if (mContext != null) {
            CommonMethod.reportEvent(mContext, mContext.getResources().getString(R.string.label_download_free_book));
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtil.show(ErrorCodes.MESSAGES.get(100000));
                return;
            }
            if (DeviceUtil.isLoggedIn()) {
                if (!DeviceUtil.isStorageAvailable()) {
                    ToastUtil.show(mContext.getString(R.string.tip_no_media));
                    return;
                }

                //防止连续点击
                if (!CommonMethod.checkThrottle(3000L)) {
                    if (null != mHandler) {
                        Message message = mHandler.obtainMessage(2009);    //图书
                        message.arg1 = bookId;
                        mHandler.sendMessage(message);
                    }
                }
            } else {
                ToastUtil.show(mContext.getString(R.string.tip_need_login));
            }
        }
    }

    @JavascriptInterface
    public void jumpToTab(int flag) {
        // flag is forwarded unchanged in arg1 under code 1004; no range check is done here.
        if (null != mHandler) {
            Message message = mHandler.obtainMessage(1004);
            message.arg1 = flag;
            mHandler.sendMessage(message);
        }
    }

    @JavascriptInterface
    public void jumpToComicReadPage(int bookID, String chapterID, String bookName, String author, String chapter, int bookShelf,
                                    String imageURL, int isClcikRecordBook, int isBookOver) {
        if (mContext != null) {
            CommonMethod.reportEvent(mContext, mContext.getResources().getString(R.string.label_start_reading));
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtil.show(ErrorCodes.MESSAGES.get(100000));
                return;
            }
            Logger.verbose(TAG, "书的信息：" + bookID + "," + chapterID + "," + bookName + "," + author + "," + chapter);
            //判断用户是否登录
            if (DeviceUtil.isLoggedIn()) {
                //防止连续点击
                if (!CommonMethod.checkThrottle(3000L)) {
                    // bookShelf goes into url_id, and isBookOver is stored as its decimal text, so
                    // 1 becomes "1". Book type "4" is set only in this comic variant.
                    BaseBook baseBook = new BaseBook();
                    baseBook.setId(bookID);
                    baseBook.setChapterID(chapterID);
                    baseBook.setTitle(bookName);
                    baseBook.setAuthor(author);
                    baseBook.setChapterName(chapter);
                    baseBook.setUrl_id(bookShelf);
                    baseBook.setImage_link(imageURL);
                    baseBook.setOver(isBookOver + "");
                    baseBook.setBookType("4");//漫画
                    int msgWhat = 2021;
                    // A record-book click (isClcikRecordBook == 1) switches the code from 2021 to
                    // 2020 and stamps both add time and open time with the same millisecond value
                    // as text. Any other value keeps 2021 and leaves both times unset.
                    if (1 == isClcikRecordBook) {
                        msgWhat = 2020;
                        long timeNowMills = System.currentTimeMillis();
                        baseBook.setAddTime(timeNowMills + "");
                        baseBook.setOpenTime(timeNowMills + "");
                    }
                    if (null != mHandler) {
                        Message message = mHandler.obtainMessage(msgWhat);
                        message.obj = baseBook;
                        mHandler.sendMessage(message);
                    }
                }
            } else {
                ToastUtil.show(mContext.getString(R.string.tip_need_login));
            }
        }
    }

    @JavascriptInterface
    public void jumpToReadPage(int bookID, String chapterID, String bookName, String author, String chapter,
                               int bookShelf, String imageURL, int isClcikRecordBook, int isBookOver) {
        if (mContext != null) {
            CommonMethod.reportEvent(mContext, mContext.getResources().getString(R.string.label_start_reading));
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtil.show(ErrorCodes.MESSAGES.get(100000));
                return;
            }
            Logger.verbose(TAG, "书的信息：" + bookID + "," + chapterID + "," + bookName + "," + author + "," + chapter);
            //判断用户是否登录
            if (DeviceUtil.isLoggedIn()) {
                //防止连续点击
                if (!CommonMethod.checkThrottle(3000L)) {
                    // Same fields as the comic variant except that no book type is set, so
                    // BaseBook keeps its own default.
                    BaseBook baseBook = new BaseBook();
                    baseBook.setAuthor(author);
                    baseBook.setId(bookID);
                    baseBook.setTitle(bookName);
                    baseBook.setChapterID(chapterID);
                    baseBook.setChapterName(chapter);
                    baseBook.setUrl_id(bookShelf);
                    baseBook.setImage_link(imageURL);
                    baseBook.setOver(isBookOver + "");
                    int msgWhat = 2017;
                    // Record-book clicks send code 2006, the same code freeRead sends; other
                    // clicks send 2017. For example, isClcikRecordBook 0 sends 2017 with no
                    // timestamps.
                    if (1 == isClcikRecordBook) {
                        msgWhat = 2006;
                        long timeNowMills = System.currentTimeMillis();
                        baseBook.setAddTime(timeNowMills + "");
                        baseBook.setOpenTime(timeNowMills + "");
                    }
                    if (null != mHandler) {
                        Message message = mHandler.obtainMessage(msgWhat);
                        message.obj = baseBook;
                        mHandler.sendMessage(message);
                    }
                }
            } else {
                ToastUtil.show(mContext.getString(R.string.tip_need_login));
            }
        }
    }

    @JavascriptInterface
    public void jumpToTushuReadPage(int bookID, String chapterID, String bookName, String author, String chapter,
                                    String imageURL, int isClcikRecordBook, int has_chapter, int currency) {
        // This log runs before any check, so it appears even when the context is null or the
        // network is down.
        Logger.debug(TAG, "试读土图书, has_chapter:" + has_chapter + ",currency:" + currency);
        if (mContext != null) {
            // Here the network check runs before reportEvent, so an offline tap is not reported,
            // unlike in jumpToReadPage.
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtil.show(ErrorCodes.MESSAGES.get(100000));
                return;
            }
            CommonMethod.reportEvent(mContext, mContext.getResources().getString(R.string.label_start_reading));
            //判断用户是否登录
            if (DeviceUtil.isLoggedIn()) {
                //防止连续点击
                if (!CommonMethod.checkThrottle(3000L)) {
                    BaseBook baseBook = new BaseBook();
                    baseBook.setAuthor(author);
                    baseBook.setId(bookID);
                    baseBook.setTitle(bookName);
                    baseBook.setChapterID(chapterID);
                    baseBook.setChapterName(chapter);
                    baseBook.setImage_link(imageURL);
                    baseBook.setBookType("2"); //图书

                    // The code is 2018 by default and 2010 for a record-book click. This variant
                    // takes no bookShelf or isBookOver.
                    int msgWhat = 2018;
                    if (1 == isClcikRecordBook) {
                        msgWhat = 2010;
                        long timeNowMills = System.currentTimeMillis();
                        baseBook.setAddTime(timeNowMills + "");
                        baseBook.setOpenTime(timeNowMills + "");
                    }

                    //传递土图书的相关数据
                    Tushu tushu = new Tushu();
                    tushu.setHas_chapter(has_chapter);
                    tushu.setCurrency(currency);
                    tushu.setBookID(bookID);

                    // has_buy is copied from the cached info only when an entry exists with a
                    // positive book id. Otherwise the new Tushu keeps its default has_buy.
                    Tushu tushuInfo = TushuInfoMod.getInstance().getTushuInfo(bookID);
                    if (tushuInfo != null && tushuInfo.getBookID() > 0) {
                        tushu.setHas_buy(tushuInfo.getHas_buy());
                    }

                    // The purchase data travels inside the BaseBook, so the handler receives a
                    // single object.
                    baseBook.setTushu(tushu);

                    if (null != mHandler) {
                        Message message = mHandler.obtainMessage(msgWhat);
                        message.obj = baseBook;
                        mHandler.sendMessage(message);
                    }
                }
            } else {
                ToastUtil.show(mContext.getString(R.string.tip_need_login));
            }
        }
    }

    @JavascriptInterface
    public void jumpToPhoneBind(String source) {
        // Casts mContext to Activity and passes true and the page's source. Unlike showDialog(0),
        // there is no throttle here.
        CommonMethod.showBindPhoneDialog((Activity) mContext, true, source);
    }

    @JavascriptInterface
    public void hasBookId(int aId) {
        // Sends the id in arg1 under code 1000; hasTushuId uses code 2008. Neither method returns
        // a value to the page.
        if (null != mHandler) {
            Message message = mHandler.obtainMessage(1000);
            message.arg1 = aId;
            mHandler.sendMessage(message);
        }
    }

    @JavascriptInterface
    public void hasTushuId(int aId) {
        if (null != mHandler) {
            Message message = mHandler.obtainMessage(2008);
            message.arg1 = aId;
            mHandler.sendMessage(message);
        }
    }

    @JavascriptInterface
    public void updateAppData(final String key, String value, final int type) {
        // Keys other than currency_total, checkin_days and vip_expire_time, and types other than 0
        // and 1, write nothing. The empty edit is still committed, and the UI refresh below still
        // runs.
        SharedPreferences sp = MainApplication.getSharePrefer();
        SharedPreferences.Editor editor = sp.edit();
        // type为0表示覆盖更新，type为1表示累加更新
        if (type == 0) {
            if ("currency_total".equals(key)) {
                // Integer.parseInt throws NumberFormatException on non-numeric text. That happens
                // before commit, so nothing from this call is saved.
                editor.putInt("currency_total", Integer.parseInt(value));
            } else if ("checkin_days".equals(key)) {
                editor.putInt("checkin_days", Integer.parseInt(value));
            } else if ("vip_expire_time".equals(key)) {
                editor.putLong("vip_expire_time", Long.parseLong(value));
            }
        } else if (type == 1) {
            if ("currency_total".equals(key)) {
                // Accumulate mode adds to the stored value, which counts as 0 if absent. A stored
                // 50 plus a value of "20" gives 70, and a negative value subtracts.
                int current_total = sp.getInt("currency_total", 0);
                editor.putInt("currency_total", current_total + Integer.parseInt(value));
            } else if ("checkin_days".equals(key)) {
                int current_days = sp.getInt("checkin_days", 0);
                editor.putInt("checkin_days", current_days + Integer.parseInt(value));
            } else if ("vip_expire_time".equals(key)) {
                // vip_expire_time is stored as a long, so both modes parse its value with
                // Long.parseLong rather than Integer.parseInt.
                long current_vip_expire_time = sp.getLong("vip_expire_time", 0);
                editor.putLong("vip_expire_time", current_vip_expire_time + Long.parseLong(value));
            }
        }
        // commit writes synchronously, so the new values are saved before the refresh below is
        // posted.
        editor.commit();
        // The refresh runs on mHandler's thread instead of the bridge thread. key is final so the
        // Runnable can read it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //侧滑菜单
                LeftSlidingMenuFragment.getInstance().updateLoginView();
                //签到日期
                if ("checkin_days".equals(key)) {
                    // Only a checkin_days change refreshes the sign-in reminder, drops the shelf
                    // ads and posts the currency event. Other keys only refresh the login view.
                    LeftSlidingMenuFragment.getInstance().updateSignInRemind();
                    // 签到后刷新签到标记，并清除书架广告
                    BookInfoMod.getInstance().removeBookShelfAD(BookInfoMod.getInstance().getBookShelfADs());
                    //刷新签到状态
                    EventBus.getDefault().post(new ShelfLoadingEvents.CurrencyLoadingEvent("LoadingLayoutEvent currency"));
                }

            }
        });
    }

    @JavascriptInterface
    public void updateCurrency(int total, int checkin) {
        SharedPreferences sp = MainApplication.getSharePrefer();
        SharedPreferences.Editor editor = sp.edit();
        // total always overwrites the stored currency. checkin is only ever set to 1 here and
        // never cleared, so passing 0 leaves any earlier value in place.
        editor.putInt("currency_total", total);
        if (1 == checkin) {
            editor.putInt("checkin", 1);
        }
        editor.commit();
        // The post is wrapped in try/catch, so a failure is only printed and the committed values
        // stay saved.
        try {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    LeftSlidingMenuFragment.getInstance().updateLoginView();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void updateVIPStatus(int vipStatus, long timeStamp){
        SharedPreferences sp = MainApplication.getSharePrefer();
        SharedPreferences.Editor editor = sp.edit();
        // vip_status and vip_expire_time are written in one chained edit and committed together
        // before the side menu refreshes.
        editor.putInt("vip_status", vipStatus)
                .putLong("vip_expire_time", timeStamp)
                .commit();
        LeftSlidingMenuFragment.getInstance().refreshUserInfo();
    }

    @JavascriptInterface
    public void showToast(String tips, int duration) {
        // duration is passed to Toast.makeText as given. The one-argument overload uses
        // Toast.LENGTH_SHORT.
        Toast.makeText(mContext, tips, duration).show();
    }

    @JavascriptInterface
    public void showToast(String tips) {
        showToast(tips, Toast.LENGTH_SHORT);
    }

    @JavascriptInterface
    public void loadUrl(String url) {
        if (null != mHandler) {
            // The URL is sent as message.obj under code 1001, with no BASE_URL prefix, unlike
            // urlJump.
            Message message = mHandler.obtainMessage(1001);
            message.obj = url;
            mHandler.sendMessage(message);
        }
    }

    @JavascriptInterface
    public void getChannel() {
        if (null != mHandler) {
            // Nothing is returned to the page; the handler gets an empty message with code 1005.
            // getAppChannel is the variant that returns the channel directly.
            mHandler.sendEmptyMessage(1005);
        }
    }

    @JavascriptInterface
    public void jump(int type) {
        Logger.debug(TAG, "jump is called.type : " + type);
        // Every type needs both the throttle to pass and a non-null handler, including types 6 to
        // 9, which never use the handler. Types outside 0 to 9 do nothing.
        if (!CommonMethod.checkThrottle(3000L) && null != mHandler) {
            // Types 0 to 5 map to empty messages: 0 to 1009, 1 to 1010, 2 to 1011, 3 to 1012, 4 to
            // 1002 and 5 to 1015.
            switch (type) {
                case 0:
                    mHandler.sendEmptyMessage(1009);
                    break;
                case 1:
                    mHandler.sendEmptyMessage(1010);
                    break;
                case 2:
                    mHandler.sendEmptyMessage(1011);
                    break;
                case 3:
                    mHandler.sendEmptyMessage(1012);
                    break;
                case 4:
                    mHandler.sendEmptyMessage(1002);
                    break;
                case 5:
                    mHandler.sendEmptyMessage(1015);
                    break;
                // Types 6 to 9 start screens, so they switch to the UI thread through the Activity
                // cast of mContext. Type 6 opens login with login_type 1.
                case 6:
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            intent.putExtra("login_type", 1);
                            mContext.startActivity(intent);
                        }
                    });
                    break;
                case 7:
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent;
                            // A user needs login when the auto-register value is 1 or isLogin is
                            // false. Such users go to LoginActivity with BindPhoneActivity named
                            // under login_intent_target.
                            if (CommonMethod.getAutoRegisterValue() == 1 || !CommonMethod.isLogin()) {
                                intent = new Intent(mContext, LoginActivity.class);
                                intent.putExtra("login_intent_target", "com.alretec.reader.activity.user.BindPhoneActivity");
                                intent.putExtra("key_flag_show_bind_phone_view", 2);
                            } else {
                                // Both branches build the same BindPhoneActivity intent with flag
                                // 2; a bound phone only adds the reported event.
                                if (CommonMethod.hasBoundPhone()) {
                                    CommonMethod.reportEvent(mContext, "绑定手机奖励");
                                    intent = new Intent(mContext, BindPhoneActivity.class);
                                    intent.putExtra("key_flag_show_bind_phone_view", 2);
                                } else {
                                    intent = new Intent(mContext, BindPhoneActivity.class);
                                    intent.putExtra("key_flag_show_bind_phone_view", 2);
                                }
                            }
                            mContext.startActivity(intent);
                        }
                    });
                    break;
                case 8:
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent;
                            // Same login rule as type 7. Logged-in users open AppRecomActivity
                            // directly; others get LoginActivity with it as the target.
                            if (CommonMethod.getAutoRegisterValue() == 1 || !CommonMethod.isLogin()) {
                                intent = new Intent(mContext, LoginActivity.class);
                                intent.putExtra("login_intent_target", "com.alretec.reader.activity.AppRecomActivity");
                            } else {
                                intent = new Intent(mContext, AppRecomActivity.class);
                            }
                            mContext.startActivity(intent);
                        }
                    });
                    break;
                case 9:
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent;
                            // Same login rule again, but logged-out users reach LoginActivity with
                            // no target. Logged-in users open ModifyNameActivity with the current
                            // nickname, t set to "nickname" and is_task true.
                            if (CommonMethod.getAutoRegisterValue() == 1 || !CommonMethod.isLogin()) {
                                intent = new Intent(mContext, LoginActivity.class);
                            } else {
                                intent = new Intent(mContext, ModifyNameActivity.class);
                                intent.putExtra("nickname", CommonMethod.getNickname());
                                intent.putExtra("t", "nickname");
                                intent.putExtra("is_task", true);
                            }
                            mContext.startActivity(intent);
                        }
                    });
                    break;
            }
        }
    }

    @JavascriptInterface
    public void jumpToDetail(final String bookUrlId, final int type) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // type 0 passes fromWeb3 true; any other value passes false.
                boolean fromWeb3 = (type == 0) ? true : false;
                CommonMethod.openBookDetail(mContext, bookUrlId, fromWeb3);
            }
        });
    }

    @JavascriptInterface
    public void jumpToBookComment(final String bookId, final String bookType) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonMethod.openBookComment(mContext, bookId, bookType);
            }
        });
    }

    @JavascriptInterface
    public void jumpToSearchActivity(String jsonData) {
        if (!TextUtils.isEmpty(jsonData)) {
            // Only the callback name is taken from the JSON; it goes to openSearch with 1 and an
            // empty word. Empty or null jsonData does nothing.
            JavaToJsCallBack callBackInfo = MainApplication.getGson().fromJson(jsonData, JavaToJsCallBack.class);
            String callback = callBackInfo.getCallback();
            CommonMethod.openSearch((Activity) mContext, 1, "", callback);
        }
    }

    @JavascriptInterface
    public void jumpToSearchActivityByWord(String key) {
        if (!TextUtils.isEmpty(key))
            CommonMethod.openSearchWithWord((Activity) mContext, key);
    }

    @JavascriptInterface
    public void showDialog(int type) {
        // Throttled to 1000 ms. Only type 0 is handled: it shows the bind-phone dialog with false
        // and no source. Other types do nothing.
        if (!CommonMethod.checkThrottle(1000)) {
            switch (type) {
                case 0:
                    CommonMethod.showBindPhoneDialog((Activity) mContext, false, null);
                    break;
            }
        }
    }

    @JavascriptInterface
    public void jumpToLogin(final String url) {
        Logger.debug(TAG, "jumpToLogin  url: " + url);
        // Throttled to 3000 ms like the reading entry points. url goes unchanged to openTarget on
        // the UI thread.
        if (!CommonMethod.checkThrottle(3000L)) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonMethod.openTarget(mContext, url, 2, 0);
                }
            });
        }
    }

    @JavascriptInterface
    public void webviewClick(String eventStr) {
        // Whatever string the page sends is reported as the event name.
        CommonMethod.reportEvent(mContext, eventStr);
    }

    /**
     * 支付宝支付
     */
    @JavascriptInterface
    public void launchAlipay(String params) {
        // Each launch method takes the same steps. It applies a 1000 ms throttle, decodes params
        // with StringCodec, parses the result with Gson into its own info type, logs both the
        // decoded text and the parsed object, and then calls the pay library with a listener built
        // on mHandler. Any exception in these steps, decoding or parsing included, shows the
        // generic error toast.
        if (!CommonMethod.checkThrottle(1000L)) {
            try {
                AlipayInfo data = new Gson().fromJson(StringCodec.decode(params), AlipayInfo.class);
                Logger.debug("PayLog", StringCodec.decode(params));
                Logger.debug("PayLog", data.toString());
                // Each payment type gets its own listener class, PayResultHandler for this one,
                // and all of them take mHandler.
                Pay2345.pay(data, (Activity) mContext, new PayResultHandler(mHandler));
            } catch (Exception e) {
                e.getStackTrace();
                ToastUtil.show("系统错误");
            }
        }
    }

    /**
     * 微信支付
     */
    @JavascriptInterface
    public void launchWxpay(String params) {
        if (!CommonMethod.checkThrottle(1000L)) {
            try {
                WXpayInfo data = new Gson().fromJson(StringCodec.decode(params), WXpayInfo.class);
                Logger.debug("PayLog", StringCodec.decode(params));
                Logger.debug("PayLog", data.toString());
                // Same flow as launchAlipay, with PayEventHandler as the listener.
                Pay2345.pay(data, (Activity) mContext, new PayEventHandler(mHandler));
            } catch (Exception e) {
                e.getStackTrace();
                ToastUtil.show("系统错误");
            }
        }
    }

    /**
     * 银联支付
     */
    @JavascriptInterface
    public void launchUnionpay(String params) {
        if (!CommonMethod.checkThrottle(1000L)) {
            try {
                UPPayInfo data = new Gson().fromJson(StringCodec.decode(params), UPPayInfo.class);
                Logger.debug("PayLog", StringCodec.decode(params));
                Logger.debug("PayLog", data.toString());
                // Same flow, with NoOpPayListener, which is also given mHandler.
                Pay2345.pay(data, (Activity) mContext, new NoOpPayListener(mHandler));
            } catch (Exception e) {
                e.getStackTrace();
                ToastUtil.show("系统错误");
            }
        }
    }

    /**
     * 易联支付
     */
    @JavascriptInterface
    public void launchPayeco(String params) {
        if (!CommonMethod.checkThrottle(1000L)) {
            try {
                // Unlike the other methods, the decoded text is not parsed with Gson. It is stored
                // whole as the info's JSON string, so only decoding and the pay call itself can
                // fail here.
                PayecoInfo data = new PayecoInfo();
                data.setJsonStr(StringCodec.decode(params));
                Logger.debug(TAG, data.getJsonStr());
                Pay2345.pay(data, (Activity) mContext, new PayErrorRouter(mHandler));
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show("系统错误");
            }
        }
    }

    /**
     * Vsofo支付
     */
    @JavascriptInterface
    public void launchVsofoPay(String params) {
        if (!CommonMethod.checkThrottle(1000L)) {
            try {
                VsofoPayInfo data = new Gson().fromJson(StringCodec.decode(params), VsofoPayInfo.class);
                Logger.debug("PayLog", StringCodec.decode(params));
                Logger.debug("PayLog", data.toString());
                // Same flow, with PayErrorForwarder as the listener.
                Pay2345.pay(data, (Activity) mContext, new PayErrorForwarder(mHandler));
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show("系统错误");
            }
        }
    }

    /**
     * QQ钱包
     */
    @JavascriptInterface
    public void launchQQWallet(String params) {
        if (!CommonMethod.checkThrottle(1000L)) {
            try {
                QQWalletInfo data = new Gson().fromJson(StringCodec.decode(params), QQWalletInfo.class);
                Logger.debug("PayLog", StringCodec.decode(params));
                Logger.debug("PayLog", data.toString());
                // Same flow, with PayStatusHandler as the listener.
                Pay2345.pay(data, (Activity) mContext, new PayStatusHandler(mHandler));
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show("系统错误");
            }
        }
    }

    @JavascriptInterface
    public void jumpToPayment() {
        if (null != mHandler) {
            // Sends an empty message with code 2005, carrying no data from the page.
            mHandler.sendEmptyMessage(2005);
        }
    }

    /**
     * flag为1时禁止侧滑菜单滑动
     */
    @JavascriptInterface
    public void slider(int flag) {
        // Any flag other than 1, including 0, turns scrolling back on. canScroll is a static
        // field, so the setting stays in effect after this page until another call changes it.
        SlidingMenuState.canScroll = (flag == 1) ? false : true;
        Logger.error("SlideLog", "SlidingFragmentActivity.canScroll:" + SlidingMenuState.canScroll);
    }

    @JavascriptInterface
    public String getLoginInfo() {
        // Returns the base request parameters as text encoded with StringCodec, the same codec the
        // payment and share input is decoded with. The parameters are rebuilt on every call.
        return StringCodec.encode(ApiParamUtils.buildBaseParams().toString());
    }

    @JavascriptInterface
    public void loading(int type) {
        if (null != mHandler) {
            // type goes in arg1 under code 2012, with no throttle.
            Message message = mHandler.obtainMessage(2012);
            message.arg1 = type;
            mHandler.sendMessage(message);
        }
    }

    /**
     * 分享
     */
    @JavascriptInterface
    public void share(String jsonData, String showid) {
        // Needs both arguments to be non-empty. jsonData is StringCodec-encoded here, while the
        // one-argument overload parses plain JSON and leaves showid unset. A parse failure shows
        // the data-error toast and shares nothing.
        if (!TextUtils.isEmpty(jsonData) && !TextUtils.isEmpty(showid)) {
            ShareEntity shareEntity;
            try {
                shareEntity = MainApplication.getGson().fromJson(StringCodec.decode(jsonData), ShareEntity.class);
            } catch (Exception e) {
                ToastUtil.show("数据异常");
                return;
            }
            shareEntity.setShowid(showid);
            doShareOper(shareEntity);
        }
    }

    /**
     * 分享
     */
    @JavascriptInterface
    public void share(String jsonData) {
        if (!TextUtils.isEmpty(jsonData)) {
            ShareEntity shareEntity;
            try {
                shareEntity = MainApplication.getGson().fromJson(jsonData, ShareEntity.class);
            } catch (Exception e) {
                ToastUtil.show("数据异常");
                return;
            }
            doShareOper(shareEntity);
        }
    }

    /**
     * Runs the share on the UI thread. The listener only shows toasts, except on success, where it
     * can also call back into the page.
     */
    private void doShareOper(final ShareEntity shareEntity) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareManager.getInstance().share((Activity) mContext, shareEntity, new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                        String callback = shareEntity.getCallback();
                        // The page callback runs only when a callback name was supplied and the
                        // host is a BrowserFrgtActivity, because the WebView is taken from that
                        // activity.
                        if (!TextUtils.isEmpty(callback) && mContext instanceof BrowserFrgtActivity) {
                            // Four media map to platform codes 1 to 4. Any other medium keeps 0
                            // and still gets a sign.
                            int platform = 0;
                            if (share_media.equals(SHARE_MEDIA.WEIXIN)) {
                                platform = 1;
                            } else if (share_media.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                                platform = 2;
                            } else if (share_media.equals(SHARE_MEDIA.QZONE)) {
                                platform = 3;
                            } else if (share_media.equals(SHARE_MEDIA.QQ)) {
                                platform = 4;
                            }

                            // For example, the medium mapped to 2 with callback "done" loads
                            // javascript:done('2', '<sign>'), with both values passed as quoted
                            // strings.
                            String sign = ApiParamUtils.buildShareSign(platform);
                            ((BrowserFrgtActivity) mContext).getWebView().loadUrl("javascript:" + callback + "('" + platform + "', '" + sign + "')");
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void syncCloud() {
        // Starts the shelf task with the grid fragment's receiver action and code 20140014.
        // syncLocal uses code 2014003 with the same action.
        CommonMethod.startShelfTask(mContext, "com.alretec.reader.frgt.shelf.user.BookShelfGridFrgt.RECEIVER", 20140014);
    }

    @JavascriptInterface
    public void showMonth(int enable) {
        if (null != mHandler) {
            // enable goes in arg1 under code 2011.
            Message message = mHandler.obtainMessage(2011);
            message.arg1 = enable;
            mHandler.sendMessage(message);
        }
    }

    @JavascriptInterface
    public void closePage() {
        if (null != mHandler) {
            mHandler.sendEmptyMessage(2013);
        }
    }

    @JavascriptInterface
    public void updateAward(int flag) {
        // flag is stored under the key "propmt" exactly as spelled, so any reader must use that
        // same key.
        MainApplication.getSharePrefer().edit().putInt("propmt", flag).commit();
    }

    @JavascriptInterface
    public void syncLocal(String jsonData) {
        Gson gson = new Gson();
        // The TypeToken subclass captures ArrayList<BaseBook>, so Gson builds BaseBook elements
        // rather than generic maps.
        Type type = new TypeToken<ArrayList<BaseBook>>() {
        }.getType();
        ArrayList<BaseBook> booksInWeb = gson.fromJson(jsonData, type);
        // Gson returns null for empty input. A null or empty list skips both the shelf write and
        // the sync task.
        if (null != booksInWeb && booksInWeb.size() > 0) {
            // The shelf is updated before the sync task is started.
            BookInfoMod.getInstance().addBookToShelf(booksInWeb, true);
            CommonMethod.startShelfTask(mContext, "com.alretec.reader.frgt.shelf.user.BookShelfGridFrgt.RECEIVER", 2014003);
        }
    }

    @JavascriptInterface
    public String getPackageName() {
        return MainApplication.PACKAGE_NAME;
    }

    @JavascriptInterface
    public String getAppChannel() {
        return MainApplication.UMENG_CHANNEL;
    }

    @JavascriptInterface
    public String Khaos() {
        return InviteCodeMod.getInstance().KhaosJudgement();
    }

    @JavascriptInterface
    public boolean isVIP() {
        return CommonMethod.isVip();
    }

    @JavascriptInterface
    public void finishModifyTag(String taglist) {
        if (null != mHandler) {
            // The tag list travels in the message Bundle under "taglist", not in obj or arg1.
            Message message = mHandler.obtainMessage(2019);
            Bundle bundle = new Bundle();
            bundle.putString("taglist", taglist);
            message.setData(bundle);
            mHandler.sendMessage(message);
        }
    }

    @JavascriptInterface
    public boolean isSuggestLogin() {
        // Returns the result of isGuest, so true means the user is a guest.
        return CommonMethod.isGuest();
    }

    @JavascriptInterface
    public void disableSlideExit() {
        // Only a BrowserFrgtActivity host supports this; any other host ignores the call.
        if (mContext instanceof BrowserFrgtActivity) {
            ((BrowserFrgtActivity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BrowserFrgtActivity)mContext).disableSwipeBackFinish();
                }
            });
        }
    }

    @JavascriptInterface
    public void setSwipeLayoutEnable(final boolean isSwipeLayoutEnable) {
        // Same host check as disableSlideExit; the flag goes unchanged to setRefreshEnabled on the
        // UI thread.
        if (mContext instanceof BrowserFrgtActivity) {
            ((BrowserFrgtActivity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BrowserFrgtActivity)mContext).setRefreshEnabled(isSwipeLayoutEnable);
                }
            });
        }
    }

    @JavascriptInterface
    public void save2Phone(String imgUrl) {
        // Every save targets the same file name in the public DCIM folder. The toast shows only
        // when downloadFile returns true; otherwise the page gets no feedback.
        String pathDCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        File appDir = new File(pathDCIM, "reader_qrcode.jpg");
        if (CommonMethod.downloadFile(imgUrl, appDir)) {
            ToastUtil.show("二维码已保存到相册");
        }
    }

    @JavascriptInterface
    public void copy2Clipboard(String text) {
        CommonMethod.copyToClipboard(text);
    }
}
