/*
 * Robolectric tests of recharge and its follow-up screens against the server from
 * TestTinkerApplication. open signs in and reaches PayActivity through the account screen's
 * recharge button. bridge reads the JsToJava object on a given WebView. order posts what the
 * page's button would post and returns the channel's params, and launched passes those to a bridge
 * launch method and waits for the toast the screen shows for the channel's answer. Results are
 * checked through UserTests.user (orders, balance), the URLs the WebViews loaded, and the "orders"
 * queue in default prefs, which holds the notices for the "payeco" channel.
 */
package com.alretec.reader.activity;

import static com.alretec.reader.activity.user.UserTests.click;
import static com.alretec.reader.activity.user.UserTests.next;
import static com.alretec.reader.activity.user.UserTests.toast;
import static com.tencent.tinker.loader.app.TestTinkerApplication.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.alretec.reader.R;
import com.alretec.reader.activity.user.MyAccountActivity;
import com.alretec.reader.activity.user.PayLogActivity;
import com.alretec.reader.activity.user.UserTests;
import com.alretec.reader.codec.StringCodec;
import com.alretec.reader.qqapi.QQWalletCallbackActivity;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.views.NumberPickerView;
import com.alretec.reader.webview.BookWebView;
import com.alretec.reader.webview.JsToJava;
import com.dalvario.utils.PayConstans;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.tinker.loader.app.TestTinkerApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * J13 to J17: recharge through each pay channel (all answer unpaid), the success page, the
 * recharge log and its year picker, the QQ wallet's answer and the Payeco order notice.
 */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    @After
    public void settle() {
        UserTests.settle();
    }

    /** The account screen's recharge entry. */
    private static PayActivity open() {
        UserTests.signIn(100001);
        MyAccountActivity account = UserTests.launch(MyAccountActivity.class, CommonMethod::openMyAccount);
        click(account, R.id.my_account_recharge);
        // next returns the activity the account screen started, so the test keeps working with the
        // real PayActivity instance.
        return next(account, PayActivity.class);
    }

    private static JsToJava bridge(Activity screen, int webViewId) {
        WebView web = screen.findViewById(webViewId);
        return (JsToJava) shadowOf(web).getJavascriptInterface(BookWebView.JS_INTERFACE_NAME);
    }

    /** What the recharge page does for a button: asks the server for an order of the channel. */
    private static String order(JsToJava page, String channel) throws Exception {
        Request request = new Request.Builder().url(TestTinkerApplication.server().baseUrl() + "app/index.php?c=payment&a=order")
                .post(new FormBody.Builder().add("param", page.getLoginInfo()).add("channel", channel).add("amount", "30").build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
            // A status other than 1 means the server refused the order, and the test stops there
            // instead of launching with no params.
            assertEquals(1, answer.get("status").getAsInt());
            return answer.getAsJsonObject("data").get("params").getAsString();
        }
    }

    private static String get(String url) throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // Fetches a page the way the WebView would, so a test can check what the server
            // renders for a URL the screen loaded.
            return response.body().string();
        }
    }

    private static void launched(Runnable pageCall, String expectedToast) {
        // Without the reset, an equal toast left from an earlier call would satisfy the wait at
        // once.
        org.robolectric.shadows.ShadowToast.reset();
        CommonMethod.resetLastCallTime();
        pageCall.run();
        idleUntil(() -> expectedToast.equals(toast()));
    }

    @Test
    public void rechargeStaysUnpaid() throws Exception {
        PayActivity pay = open();
        String url = shadowOf((WebView) pay.findViewById(R.id.wap_browse_webview)).getLastLoadedUrl();
        assertTrue(url, url.contains("c=payment&a=index&param=") && url.contains("&channel="));
        // The server's recharge page is the one whose buttons call launchAlipay on the bridge.
        assertTrue(get(url).contains("launchAlipay"));
        JsToJava page = bridge(pay, R.id.wap_browse_webview);
        String params = order(page, "alipay");
        launched(() -> page.launchAlipay(params), "支付失败");
        // P100001-1 already exists at index 0 (the log test finds it without ordering), so the
        // order made here is the second entry.
        JsonObject order = UserTests.user("passid", "100001").getAsJsonArray("orders").get(1).getAsJsonObject();
        assertEquals("unpaid", order.get("status").getAsString());
        // An unpaid answer leaves the balance at 0.
        assertEquals(0, UserTests.user("passid", "100001").get("currency_total").getAsInt());
    }

    /** Each channel's answer reaches the screen as its handler message: 2000 and 2004 toasts. */
    @Test
    public void channelAnswers() throws Exception {
        PayActivity pay = open();
        JsToJava page = bridge(pay, R.id.wap_browse_webview);
        String wx = order(page, "wxpay");
        launched(() -> page.launchWxpay(wx), "未安装支付客户端或版本不支持");      // 2003, then error -> 2004
        String qq = order(page, "qqwallet");
        // Replacing the first character of valid params makes them fail to decode. The untouched
        // qq params are used again two lines below.
        launched(() -> page.launchQQWallet("x" + qq.substring(1)), "系统错误");      // params that do not decode
        // The empty JSON object is encoded, so the params decode but carry no fields.
        launched(() -> page.launchWxpay(StringCodec.encode("{}")), "支付参数错误");   // 80006 -> 2004
        launched(() -> page.launchQQWallet(qq), "未安装支付客户端或版本不支持");
        String payeco = order(page, "payeco");
        launched(() -> page.launchPayeco(payeco), "支付失败");                       // payError -> 2000
        String vsofo = order(page, "vsofo");
        launched(() -> page.launchVsofoPay(vsofo), "支付失败");

        // UnionPay's plugin answers through the screen's activity result
        String union = order(page, "unionpay");
        // The reset is done by hand here because the answer comes back through an activity result,
        // not from within launched.
        CommonMethod.resetLastCallTime();
        page.launchUnionpay(union);
        com.unionpay.uppay.PayActivity plugin = next(pay, com.unionpay.uppay.PayActivity.class);
        Intent request = plugin.getIntent();
        // The result intent names the plugin and carries the request's extras, so PayActivity's
        // result handling gets the plugin's own result code and data.
        shadowOf(pay).receiveResult(new Intent(pay, com.unionpay.uppay.PayActivity.class).putExtras(request),
                shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
        idleUntil(() -> "用户取消了支付".equals(toast()));
    }

    /** A paid answer (made by this test's own call) opens the success page, which shows the server's view. */
    @Test
    public void successPageAndLog() throws Exception {
        PayActivity pay = open();
        JsToJava page = bridge(pay, R.id.wap_browse_webview);
        String union = order(page, "unionpay");
        CommonMethod.resetLastCallTime();
        page.launchUnionpay(union);
        com.unionpay.uppay.PayActivity plugin = next(pay, com.unionpay.uppay.PayActivity.class);
        shadowOf(pay).receiveResult(new Intent(pay, com.unionpay.uppay.PayActivity.class).putExtras(plugin.getIntent()),
                Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        PaySuccessActivity success = next(pay, PaySuccessActivity.class);
        String url = shadowOf((WebView) success.findViewById(R.id.wap_browse_webview)).getLastLoadedUrl();
        assertTrue(url, url.contains("c=payment&a=success&param="));
        assertTrue(get(url).contains("未支付"));   // the server was not paid

        // On the success page the bridge's jumpToPayment starts a screen with the user's payment
        // log URL as its "url" extra.
        bridge(success, R.id.wap_browse_webview).jumpToPayment();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(success).getNextStartedActivity().getStringExtra("url").contains("c=user&a=payment&param="));
    }

    /** The page's "recharge log" opens the log; a year from the picker loads that year's orders. */
    @Test
    public void payLogYearPicker() throws Exception {
        PayActivity pay = open();
        bridge(pay, R.id.wap_browse_webview).jumpToPayment();
        PayLogActivity log = next(pay, PayLogActivity.class);
        WebView web = log.findViewById(R.id.web_PaymentLog);
        // For the current year the server has no orders, so the log shows its empty text.
        assertTrue(get(shadowOf(web).getLastLoadedUrl()).contains("本年度没有充值记录"));

        click(log, R.id.layout_year);
        NumberPickerView picker = log.findViewById(R.id.np_pick_years);
        // Lets 500 ms of posted work run, so the picker has its height and values before the drag
        // is computed from them.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        int index = picker.getDisplayedValues().indexOf("2023年");
        // One row is a third of the picker's height; with a height of 300 a row is 100, so an
        // index of 2 means a move of 200 pixels.
        float row = picker.getHeight() / 3f;
        // index > 0 means the drag actually moves, and row > 1 means the picker has been laid out.
        assertTrue(index > 0 && row > 1);
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        // Dragging up by index rows brings the year that many rows below into the picked place.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, 10, 400 - index * row, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 4000, MotionEvent.ACTION_UP, 10, 400 - index * row, 0));
        shadowOf(Looper.getMainLooper()).idle();
        click(log, R.id.tv_year_sure);
        String url = shadowOf(web).getLastLoadedUrl();
        // The picked year goes to the server as "&y=" in the form the picker displays it.
        assertTrue(url, url.contains("c=user&a=payment&param=") && url.endsWith("&y=2023年"));
        // P100001-1 is the unpaid order the server has for the user in that year.
        assertTrue(get(url).contains("P100001-1 30元 未支付"));
    }

    /** The QQ wallet answers through its callback screen: unpaid is told, a paid answer opens the success page. */
    @Test
    public void qqWalletResult() {
        UserTests.signIn(100001);
        QQWalletCallbackActivity failed = Robolectric.buildActivity(QQWalletCallbackActivity.class,
                new Intent(Intent.ACTION_VIEW).putExtra("retCode", -1)).setup().get();
        idleUntil(() -> "支付失败".equals(toast()));
        assertTrue(failed.isFinishing());
        QQWalletCallbackActivity paid = Robolectric.buildActivity(QQWalletCallbackActivity.class,
                new Intent(Intent.ACTION_VIEW).putExtra("retCode", 0)).setup().get();
        // retCode 0 is taken as paid and starts the success page.
        assertEquals(PaySuccessActivity.class.getName(), shadowOf(paid).getNextStartedActivity().getComponent().getClassName());
    }

    /** Back on the success page after a link in it goes back to the first page; a second back leaves. */
    @Test
    public void successPageBackKey() {
        UserTests.signIn(100001);
        QQWalletCallbackActivity paid = Robolectric.buildActivity(QQWalletCallbackActivity.class,
                new Intent(Intent.ACTION_VIEW).putExtra("retCode", 0)).setup().get();
        PaySuccessActivity success = next(paid, PaySuccessActivity.class);
        WebView web = success.findViewById(R.id.wap_browse_webview);
        String first = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).pushEntryToHistory(first);
        // Two history entries make goBack possible once from the second page.
        shadowOf(web).pushEntryToHistory(first + "&next=1");
        success.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        success.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(success.isFinishing());
        // The first back goes back in the page history instead of closing the screen.
        assertEquals(first, web.getUrl());
        success.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // At the first page a single key-down of back is enough to finish the screen.
        assertTrue(success.isFinishing());
    }

    /**
     * Payeco's order notices are queued and sent (with one left from before, when the network was
     * down); the server takes its own orders, an order it does not know stays queued.
     */
    @Test
    public void payecoNotice() {
        UserTests.signIn(100001);
        // Notices must go to the same server the test checks, so the notify address has to sit
        // under its base address.
        assertTrue(PayConstans.PAYECO_NOTIFY_URL.startsWith(TestTinkerApplication.server().baseUrl()));
        // Queued notices are stored as one string, each entry ended by "###". NOPE is an order the
        // server does not know.
        UserTests.prefsDefault().edit().putString("orders", "{\"orderId\":\"NOPE\"}###").commit();
        Intent known = new Intent(PayConstans.NOTIFY_SERVER).putExtra("notify_param", "{\"orderId\":\"P100001-1\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(known);
        shadowOf(Looper.getMainLooper()).idle();
        // The wait ends when only NOPE is left, meaning the notice for P100001-1 was sent and then
        // removed from the queue.
        idleUntil(() -> "{\"orderId\":\"NOPE\"}###".equals(UserTests.prefsDefault().getString("orders", "")));
        // One request per queued notice: NOPE and P100001-1.
        assertEquals(2, UserTests.calls("/payeco/"));
        // The server marks its own order as notified.
        assertTrue(UserTests.user("passid", "100001").getAsJsonArray("orders").get(0).getAsJsonObject().has("notified"));
    }

    /** A notice that comes while the queue is being sent stays queued. */
    @Test
    public void payecoNoticeArrivingWhileTheQueueIsSentStaysQueued() {
        UserTests.signIn(100001);
        UserTests.prefsDefault().edit().putString("orders", "{\"orderId\":\"NOPE\"}###").commit();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PayConstans.NOTIFY_SERVER).putExtra("notify_param", "{\"orderId\":\"P100001-1\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        // LATER arrives after the first sending has begun.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PayConstans.NOTIFY_SERVER).putExtra("notify_param", "{\"orderId\":\"LATER\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the two notices queued before the send starts are sent, so the count stops at 2.
        idleUntil(() -> UserTests.calls("/payeco/") == 2);
        idleUntil(() -> !UserTests.prefsDefault().getString("orders", "").contains("P100001-1"));
        // NOPE stays because the server does not take it, and LATER stays after it because it was
        // not part of the send.
        assertEquals("{\"orderId\":\"NOPE\"}###{\"orderId\":\"LATER\"}###", UserTests.prefsDefault().getString("orders", ""));
    }
}
