package com.alretec.reader.stub;

import com.alretec.reader.codec.StringCodec;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;

/**
 * Recharge and the web pages of the in-app browser. An order is made for a user, an amount and a
 * channel (c=payment&a=order) and stays unpaid: the pay channels here are stand-ins that cannot
 * take money. The pages call the app through the bridge object window.android (BookWebView's
 * JS_INTERFACE_NAME): the recharge page asks for an order and hands its parameters (encoded with
 * the app's codec) to android.launch&lt;Channel&gt;. The pay log lists a user's orders of a year
 * (&y=, default this year). The Payeco notice (/payeco/) is accepted (empty answer) for an order
 * the server made, refused ("fail") otherwise.
 */
public class PayRoutes implements Routes {

    static final String[] CHANNELS = {"alipay", "wxpay", "unionpay", "payeco", "vsofo", "qqwallet"};
    static final String[] BRIDGE = {"launchAlipay", "launchWxpay", "launchUnionpay", "launchPayeco", "launchVsofoPay", "launchQQWallet"};

    @Override
    public void register(Router r) {
        r.app("payment", "index", PayRoutes::rechargePage);
        r.app("payment", "pop", PayRoutes::rechargePage);
        r.app("payment", "order", PayRoutes::order);
        r.app("payment", "success", PayRoutes::successPage);
        r.app("user", "payment", PayRoutes::logPage);
        r.app("readtime", "exchange", req -> page("阅读时长兑换", userLine(req) + "<p>阅读时长不足，暂无可兑换的奖励</p>"));
        r.app("readtime", "rank", PayRoutes::rank);
        r.app("preference", "setPtag", req -> page("阅读偏好",
                "<button onclick=\"android.finishModifyTag('[]')\">完成</button>"));
        r.app("vip", "chooseMoney", req -> page("开通会员", userLine(req)
                + "<button onclick=\"android.showToast('书币余额不足，请先充值');android.jumpPay('app/index.php?c=payment&a=index')\">"
                + "1个月 1500书币</button>"));
        r.path("/licence.html", req -> page("用户协议", "<p>使用本应用即表示同意本协议。</p>"));
        r.path("/m/", req -> page("书城", "<p>书城</p>"));
        r.path("/payeco/", PayRoutes::payecoNotice);
    }

    /** The user's orders, created empty when missing. */
    static JsonArray orders(JsonObject user) {
        return StubData.array(user, "orders");
    }

    /** Amounts (yuan) and the channels; each button asks for an order and starts its channel. */
    static Reply rechargePage(StubRequest req) {
        JsonObject user = req.user();
        if (user == null) {
            return page("充值", "<p>请先登录</p><button onclick=\"android.jump(0)\">登录</button>");
        }
        StringBuilder body = new StringBuilder(userLine(req));
        body.append("<script>function pay(c,a,f){var x=new XMLHttpRequest();x.open('POST','").append(req.data().base())
                .append("app/index.php?c=payment&a=order',false);x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');")
                .append("x.send('param='+encodeURIComponent(android.getLoginInfo())+'&channel='+c+'&amount='+a);")
                .append("var r=JSON.parse(x.responseText);if(r.status==1){android[f](r.data.params);}else{android.showToast(r.message);}}")
                .append("function payment(ch){}</script>");
        for (int amount : new int[]{6, 30, 50, 100}) {
            body.append("<p>").append(amount).append("元 = ").append(amount * 100).append("书币</p>");
            for (int i = 0; i < CHANNELS.length; i++) {
                body.append("<button onclick=\"pay('").append(CHANNELS[i]).append("',").append(amount).append(",'")
                        .append(BRIDGE[i]).append("')\">").append(CHANNELS[i]).append("</button>");
            }
        }
        return page("充值", body.toString() + "<button onclick=\"android.jumpToPayment()\">充值记录</button>");
    }

    /**
     * A new unpaid order of the user (amount in yuan, one of the channels) and the parameters its
     * channel takes, encoded as the bridge's launch methods decode them.
     */
    static Reply order(StubRequest req) {
        JsonObject user = req.user();
        int amount = req.intArg("amount", 0);
        String channel = req.arg("channel");
        int index = java.util.Arrays.asList(CHANNELS).indexOf(channel);
        if (user == null) {
            return Reply.status(0, "请先登录");
        }
        if (amount <= 0 || index < 0) {
            return Reply.status(0, "参数错误");
        }
        JsonArray orders = orders(user);
        String id = "P" + user.get("passid").getAsInt() + "-" + (orders.size() + 1);
        long now = System.currentTimeMillis() / 1000;
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("amount", amount);
        o.addProperty("coins", amount * 100);
        o.addProperty("channel", channel);
        o.addProperty("status", "unpaid");
        o.addProperty("time", now);
        orders.add(o);
        JsonObject p = new JsonObject();
        // Each sign or sig here is the hex of the order id's String.hashCode, not a signature made
        // with a merchant key over the parameters, which the pay SDKs check. For qqwallet this
        // means the sig is not the HMAC-SHA1 that its sigType names.
        switch (channel) {
            case "alipay":
                p.addProperty("orderInfo", "out_trade_no=" + id + "&total_fee=" + amount);
                break;
            case "wxpay":
                p.addProperty("appid", "wx-stub");
                p.addProperty("partnerid", "stub");
                p.addProperty("prepayid", id);
                p.addProperty("noncestr", Long.toHexString(now));
                p.addProperty("timestamp", "" + now);
                p.addProperty("sign", Integer.toHexString(id.hashCode()));
                break;
            case "unionpay":
                p.addProperty("tn", id);
                p.addProperty("mode", "01");
                break;
            case "qqwallet":
                p.addProperty("appId", "qq-stub");
                p.addProperty("bargainorId", "stub");
                p.addProperty("tokenId", id);
                p.addProperty("nonce", Long.toHexString(now));
                p.addProperty("timeStamp", now);
                p.addProperty("sig", Integer.toHexString(id.hashCode()));
                p.addProperty("sigType", "HMAC-SHA1");
                p.addProperty("serialNumber", id);
                break;
            default: // payeco, vsofo
                p.addProperty("orderId", id);
                p.addProperty("amount", "" + amount);
                p.addProperty("sign", Integer.toHexString(id.hashCode()));
        }
        JsonObject data = new JsonObject();
        data.addProperty("order_id", id);
        data.addProperty("params", StringCodec.encode(p.toString()));
        return Reply.ok(data);
    }

    /** The outcome of the user's last order, and the balance. */
    static Reply successPage(StubRequest req) {
        JsonObject user = req.user();
        if (user == null) {
            return page("充值结果", "<p>请先登录</p>");
        }
        JsonArray orders = orders(user);
        String last = orders.size() == 0 ? "<p>没有订单</p>"
                : "<p>订单 " + orders.get(orders.size() - 1).getAsJsonObject().get("id").getAsString() + "："
                + status(orders.get(orders.size() - 1).getAsJsonObject()) + "</p>";
        return page("充值结果", userLine(req) + last + "<button onclick=\"android.jumpToPayment()\">充值记录</button>");
    }

    /** The user's orders of the year y (default: this year), newest first. */
    static Reply logPage(StubRequest req) {
        JsonObject user = req.user();
        if (user == null) {
            return page("充值记录", "<p>请先登录</p>");
        }
        // the app sends the picker's text, e.g. "2023年"
        String y = req.arg("y") == null ? "" : req.arg("y").replaceAll("\\D.*", "");
        int year = y.isEmpty() ? Instant.now().atZone(ZoneOffset.UTC).getYear() : Integer.parseInt(y);
        StringBuilder rows = new StringBuilder("<h3 id=\"year\">" + year + "</h3><ul>");
        int count = 0;
        JsonArray orders = orders(user);
        for (int i = orders.size() - 1; i >= 0; i--) {
            JsonObject o = orders.get(i).getAsJsonObject();
            if (Instant.ofEpochSecond(o.get("time").getAsLong()).atZone(ZoneOffset.UTC).getYear() == year) {
                rows.append("<li class=\"order\">").append(o.get("id").getAsString()).append(" ")
                        .append(o.get("amount").getAsInt()).append("元 ").append(status(o)).append("</li>");
                count++;
            }
        }
        rows.append("</ul>");
        return page("充值记录", count == 0 ? rows + "<p>本年度没有充值记录</p>" : rows.toString());
    }

    /** Reading time ranking of all users, most first. */
    static Reply rank(StubRequest req) {
        StringBuilder list = new StringBuilder("<ol>");
        java.util.List<JsonObject> users = new java.util.ArrayList<>();
        for (JsonElement e : req.data().users()) {
            users.add(e.getAsJsonObject());
        }
        users.sort((a, b) -> readtime(b) - readtime(a));
        for (JsonObject u : users) {
            list.append("<li>").append(u.get("nickname").getAsString()).append(" ").append(readtime(u)).append("分钟</li>");
        }
        return page("阅读排行", list.append("</ol>").toString());
    }

    private static int readtime(JsonObject u) {
        return u.has("readtime") ? u.get("readtime").getAsInt() : 0;
    }

    /** Payeco's notice of an order: "" (accepted) for an order of this server, else "fail". */
    static Reply payecoNotice(StubRequest req) {
        String id = req.arg("orderId");
        for (JsonElement e : req.data().users()) {
            JsonObject u = e.getAsJsonObject();
            for (JsonElement o : u.has("orders") ? u.getAsJsonArray("orders") : new JsonArray()) {
                if (o.getAsJsonObject().get("id").getAsString().equals(id)) {
                    o.getAsJsonObject().addProperty("notified", true);
                    return Reply.bytes("text/plain; charset=utf-8", new byte[0]);
                }
            }
        }
        return Reply.text("fail");
    }

    private static String status(JsonObject order) {
        return "paid".equals(order.get("status").getAsString()) ? "已支付" : "未支付";
    }

    private static String userLine(StubRequest req) {
        JsonObject u = req.user();
        return u == null ? "" : "<p class=\"user\">" + u.get("nickname").getAsString() + " 余额："
                + u.get("currency_total").getAsInt() + "书币</p>";
    }

    static Reply page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
        return Reply.bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
