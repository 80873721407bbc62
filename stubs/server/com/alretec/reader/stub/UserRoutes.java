package com.alretec.reader.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The user center (a sign-in service under /usercenter/api/...) and the app API's account calls.
 *
 * <p>User center: answers {code, message, data, authorization, sessionId}; code 200 (201 for "no
 * image captcha needed") is success. A session is the cookie UCSESSID, set on every answer of the
 * cookie calls; it holds the image captcha shown last and, once signed in, the passid. Message
 * codes are "sent" to a phone or e-mail: they live in the server's state, 5 minutes each, and a
 * test reads them with {@link #messageCode} (and the captcha with {@link #captcha}); the
 * server's clock can be moved on with {@link #advanceClock}. Rules: a phone that was sent a code
 * before needs the image captcha for the next one; a password sign-in that failed twice for an
 * account needs it too (code 304); a phone or QQ account is bound to one user only (302 / 409).
 * A user's "mod": 100 device account, 200 password set, 300 third-party account, 400 phone
 * account; a password set makes it 200.
 */
public class UserRoutes implements Routes {

    private static final String PREFIX = "/usercenter/";
    private static final String COOKIE = "UCSESSID";
    private static final long CODE_LIFE = 300;

    @Override
    public void register(Router r) {
        r.path(PREFIX, UserRoutes::center);
        r.app("v2", "login", "syncUserInfo", UserRoutes::syncUserInfo);
        r.app("login", "autoLogin", UserRoutes::syncUserInfo);
        r.app("v2", "login", "modifyUserInfo", UserRoutes::modifyUserInfo);
        r.app("award", "canBindPhone", req -> bindReward(req, false));
        r.app("award", "bindPhone", req -> bindReward(req, true));
        r.app("user", "apiIndex", req -> userIndex(req, req.user()));
        r.app("v2", "user", "apiIndex", req -> userIndex(req, userOrPerson(req, req.intArg("user_id", 0))));
        r.app("v2", "vip", "apiVipZone", req -> Reply.ok(req.data().file("vip")));
        r.app("v2", "vip", "apiFreeBook", UserRoutes::freeBooks);
    }

    /** The user center's state of one server run. */
    static final class Center {
        final SecureRandom random = new SecureRandom();
        final Map<String, JsonObject> sessions = new HashMap<>();
        /** target (phone or e-mail) -> {code, time}. */
        final Map<String, String[]> codes = new HashMap<>();
        final Map<String, Integer> codesSent = new HashMap<>();
        final Map<String, Integer> loginFailures = new HashMap<>();
        final Map<Integer, byte[]> avatars = new HashMap<>();
        String lastCaptcha;
        long clockOffset;

        long now() {
            return System.currentTimeMillis() / 1000 + clockOffset;
        }
    }

    static Center center(StubData data) {
        return data.state("usercenter", Center::new);
    }

    // ---- for tests: what the user would read on the phone, in the mail or on the image

    /** The message code last sent to this phone or e-mail address, or null. */
    public static String messageCode(StubData data, String target) {
        synchronized (data) {
            String[] code = center(data).codes.get(target);
            return code == null ? null : code[0];
        }
    }

    /** The text of the image captcha last shown. */
    public static String captcha(StubData data) {
        synchronized (data) {
            return center(data).lastCaptcha;
        }
    }

    /** Moves the user center's clock on (codes expire after five minutes). */
    public static void advanceClock(StubData data, long seconds) {
        synchronized (data) {
            center(data).clockOffset += seconds;
        }
    }

    // ---- the user center

    static Reply center(StubRequest req) throws IOException {
        String path = req.path().substring(PREFIX.length());
        if (path.startsWith("avatar/")) {
            byte[] image = center(req.data()).avatars.get(intOf(path.substring(7).split("\\.")[0]));
            return image == null ? Reply.status(0, "no avatar").code(404) : Reply.bytes("image/jpeg", image);
        }
        Center c = center(req.data());
        String cookie = cookieOf(req.header("Cookie"));
        JsonObject session = cookie == null ? null : c.sessions.get(cookie);
        if (session == null) {
            cookie = Long.toHexString(c.random.nextLong() & Long.MAX_VALUE);
            session = new JsonObject();
            c.sessions.put(cookie, session);
        }
        String call = path.startsWith("api/") ? path.substring(4) : path;
        Reply reply = answer(req, call, c, session);
        return SESSION_CALLS.contains("," + call + ",")
                ? reply.header("Set-Cookie", COOKIE + "=" + cookie + "; Path=/") : reply;
    }

    /** The calls that run in the cookie's session (the others carry an AUTHORIZATION token). */
    private static final String SESSION_CALLS = ",captcha,app/session,app/login,sms/send,sms/send-by-image,"
            + "mobile/login,mobile/register,login/password,session/check,oauth/check,username/check,"
            + "code/send,code/check,password/reset-by-code,";

    private static Reply answer(StubRequest req, String call, Center c, JsonObject session) throws IOException {
        StubData data = req.data();
        JsonObject user = data.userByToken(req.auth());
        String mobile = req.arg("mobile");
        switch (call) {
            case "captcha": {
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < 4; i++) {
                    text.append(c.random.nextInt(10));
                }
                session.addProperty("captcha", text.toString());
                c.lastCaptcha = text.toString();
                return Reply.bytes("image/png", captchaImage(text.toString()));
            }
            case "app/session": // is the phone registered?
                return result(200, "", data("status", byPhone(data, req.arg("account")) == null ? "0" : "1"));
            case "app/login": // does the next code need the image captcha?
                return c.codesSent.getOrDefault(req.arg("account"), 0) > 0
                        ? result(200, "请输入图片验证码", null) : result(201, "", null);
            case "sms/send":
            case "sms/send-by-image": {
                if (mobile == null || !mobile.matches("1\\d{10}")) {
                    return result(400, "手机号码格式不正确", null);
                }
                String captcha = req.arg("captcha");
                boolean needCaptcha = c.codesSent.getOrDefault(mobile, 0) > 0;
                if ((needCaptcha || (captcha != null && !captcha.isEmpty())) && !captchaOk(session, captcha)) {
                    return result(400, "图片验证码错误", null);
                }
                boolean registered = byPhone(data, mobile) != null;
                if (call.equals("sms/send") && !registered) {
                    return result(404, "该手机号尚未注册", null);
                }
                if (call.equals("sms/send-by-image") && registered) {
                    return result(302, "该手机已被使用", null);
                }
                sendCode(c, mobile);
                return result(200, "验证码已发送", null);
            }
            case "mobile/login": { // sign in by phone and code
                Reply wrong = checkCode(c, mobile, req.arg("sms_code"));
                if (wrong != null) {
                    return wrong;
                }
                JsonObject u = byPhone(data, mobile);
                return u == null ? result(404, "该手机号尚未注册", null) : signIn(data, session, u);
            }
            case "mobile/register": { // a new account by phone and code, or the phone bound to the signed-in one
                Reply wrong = checkCode(c, mobile, req.arg("sms_code"));
                if (wrong != null) {
                    return wrong;
                }
                if (byPhone(data, mobile) != null) {
                    return result(302, "该手机已被使用", null);
                }
                if (user != null && user.get("is_auto_register").getAsInt() == 0) {
                    user.addProperty("phone", mobile);
                    return result(200, "绑定成功", null);
                }
                JsonObject u = data.newUser(false);
                u.addProperty("username", "手机用户" + mobile.substring(7));
                u.addProperty("nickname", "手机用户" + mobile.substring(7));
                u.addProperty("phone", mobile);
                u.addProperty("mod", 400);
                return signIn(data, session, u);
            }
            case "login/password": {
                String account = req.arg("account");
                JsonObject u = byAccount(data, account);
                int failures = c.loginFailures.getOrDefault(account, 0);
                if (failures >= 2 && !captchaOk(session, req.arg("captcha"))) {
                    return result(304, "图片验证码错误", null);
                }
                if (u == null || !u.has("password") || !u.get("password").getAsString().equals(req.arg("password"))) {
                    c.loginFailures.put(account, ++failures);
                    return failures >= 2 ? result(304, "帐号或密码错误，请输入图片验证码", null)
                            : result(403, "帐号或密码错误", null);
                }
                c.loginFailures.remove(account);
                return signIn(data, session, u);
            }
            case "session/check": { // the signed-in user of the cookie
                JsonObject u = session.has("passid") ? data.userByPassid(session.get("passid").getAsInt()) : null;
                return u == null ? result(401, "请重新登录", null) : result(200, "", info(u));
            }
            case "account/query":
                return user == null ? result(401, "请重新登录", null) : result(200, "", info(user));
            case "session/request": { // a fresh authorization for a signed-in cookie or a known token
                JsonObject s = c.sessions.get(cookieOf(req.auth()));
                JsonObject u = user != null ? user : s != null && s.has("passid") ? data.userByPassid(s.get("passid").getAsInt()) : null;
                return u == null ? result(401, "请重新登录", null) : result(200, "", null).put("authorization", data.issueToken(u));
            }
            case "logout":
                if (user != null) {
                    user.remove("token");
                }
                return result(200, "已退出", null);
            case "avatar": {
                if (user == null) {
                    return result(401, "请登录", null);
                }
                int passid = user.get("passid").getAsInt();
                if (req.method().equals("GET")) {
                    return user.has("avatar") ? result(200, "", data("url", user.get("avatar").getAsString()))
                            : result(404, "没有头像", null);
                }
                byte[] file = multipartFile(req);
                if (file == null || file.length == 0) {
                    return result(400, "头像文件不存在", null);
                }
                c.avatars.put(passid, file);
                user.addProperty("avatar", data.base() + "usercenter/avatar/" + passid + ".jpg?v=" + c.random.nextInt(1000000));
                return result(200, "上传成功", null);
            }
            case "password/change": {
                if (user == null) {
                    return result(401, "请重新登录", null);
                }
                if (!user.has("password") || !user.get("password").getAsString().equals(req.arg("old_password"))) {
                    return result(403, "旧密码错误", null);
                }
                return setPassword(data, user, req.arg("password"), "密码修改成功");
            }
            case "password/reset": // the first password of an account
                return user == null ? result(401, "请重新登录", null) : setPassword(data, user, req.arg("password"), "密码设置成功");
            case "account/check": { // a code to the bound phone, before it is changed
                if (user == null) {
                    return result(401, "请重新登录", null);
                }
                if (!user.has("phone")) {
                    return result(404, "未绑定手机", null);
                }
                sendCode(c, user.get("phone").getAsString());
                return result(200, "验证码已发送", null);
            }
            case "auth/check": // the code of the bound phone
                if (user == null) {
                    return result(401, "请重新登录", null);
                }
                return codeReply(checkCode(c, user.has("phone") ? user.get("phone").getAsString() : null, req.arg("sms_code"), false));
            case "mobile/check": // a code to a phone to be bound to the signed-in user
            case "phone/check": { // the same, for the phone that replaces the bound one (token and old code in the form)
                JsonObject u = call.equals("mobile/check") ? user : data.userByToken(req.arg("token"));
                if (u == null) {
                    return result(401, "请重新登录", null);
                }
                if (call.equals("phone/check")) {
                    Reply wrong = checkCode(c, u.has("phone") ? u.get("phone").getAsString() : null, req.arg("sms_code"), false);
                    if (wrong != null) {
                        return wrong;
                    }
                }
                if (mobile == null || !mobile.matches("1\\d{10}")) {
                    return result(400, "手机号码格式不正确", null);
                }
                if (byPhone(data, mobile) != null) {
                    return result(302, "该手机已被使用", null);
                }
                sendCode(c, mobile);
                return result(200, "验证码已发送", null);
            }
            case "mobile/bind":
            case "mobile/change": {
                if (user == null) {
                    return result(401, "请重新登录", null);
                }
                if (call.equals("mobile/bind") && user.has("phone")) {
                    return result(409, "已绑定手机", null);
                }
                Reply wrong = checkCode(c, mobile, req.arg("sms_code"));
                if (wrong != null) {
                    return wrong;
                }
                if (byPhone(data, mobile) != null) {
                    return result(302, "该手机已被使用", null);
                }
                user.addProperty("phone", mobile);
                return result(200, call.equals("mobile/bind") ? "绑定成功" : "更换成功", null);
            }
            case "oauth/check": { // sign in by a QQ account (its token in "unionid")
                String qq = req.arg("unionid");
                if (qq == null || qq.isEmpty()) {
                    return result(400, "授权失败", null);
                }
                JsonObject u = byField(data, "qq_token", qq);
                if (u == null) {
                    u = data.newUser(false);
                    u.addProperty("username", "QQ用户" + u.get("passid").getAsInt());
                    u.addProperty("nickname", "QQ用户" + u.get("passid").getAsInt());
                    u.addProperty("qq_token", qq);
                    u.addProperty("mod", 300);
                }
                return signIn(data, session, u);
            }
            case "project/auth": { // binds the QQ account of the token to the signed-in user
                String qq = req.arg("access_token");
                if (user == null) {
                    return result(401, "请重新登录", null);
                }
                if (user.has("qq_token")) {
                    return result(409, "已绑定QQ", null);
                }
                if (qq == null || qq.isEmpty() || byField(data, "qq_token", qq) != null) {
                    return result(409, "该QQ已绑定其他帐号", null);
                }
                user.addProperty("qq_token", qq);
                return result(200, "绑定成功", null);
            }
            case "project/update": { // unbinds "qq" or "weixin"
                String field = "qq".equals(req.arg("project")) ? "qq_token" : "weixin".equals(req.arg("project")) ? "weixin_token" : null;
                if (user == null) {
                    return result(401, "请重新登录", null);
                }
                if (field == null || !user.has(field)) {
                    return result(400, "未绑定", null);
                }
                user.remove(field);
                return result(200, "解绑成功", null);
            }
            case "username/check": { // password recovery: the account of a name or e-mail, after the image captcha
                if (!captchaOk(session, req.arg("captcha"))) {
                    return result(400, "图片验证码错误", null);
                }
                JsonObject u = byAccount(data, req.arg("username"));
                if (u == null || !u.has("email")) {
                    return result(404, "帐号不存在或未绑定邮箱", null);
                }
                session.addProperty("reset_passid", u.get("passid").getAsInt());
                return result(200, "", data("email", u.get("email").getAsString()));
            }
            case "code/send":
            case "code/check":
            case "password/reset-by-code": {
                JsonObject u = session.has("reset_passid") ? data.userByPassid(session.get("reset_passid").getAsInt()) : null;
                if (u == null || !"email".equals(req.arg("from"))) {
                    return result(400, "请重新找回密码", null);
                }
                String email = u.get("email").getAsString();
                if (call.equals("code/send")) {
                    sendCode(c, email);
                    return result(200, "验证码已发送至邮箱", null);
                }
                Reply wrong = checkCode(c, email, req.arg("code"), call.endsWith("reset-by-code"));
                if (wrong != null || call.equals("code/check")) {
                    return codeReply(wrong);
                }
                String password = req.arg("password");
                if (password == null || password.length() < 6 || password.length() > 16) {
                    return result(400, "密码长度为6-16位", null);
                }
                u.addProperty("password", password);
                session.remove("reset_passid");
                return result(200, "重置成功", null);
            }
            default:
                return result(404, "no such call: " + call, null);
        }
    }

    private static Reply codeReply(Reply wrong) {
        return wrong != null ? wrong : result(200, "验证成功", null);
    }

    private static Reply setPassword(StubData data, JsonObject user, String password, String message) {
        if (password == null || password.length() < 6 || password.length() > 16) {
            return result(400, "密码长度为6-16位", null);
        }
        user.addProperty("password", password);
        user.addProperty("mod", 200);
        String token = data.issueToken(user);
        return result(200, message, null).put("authorization", token).put("sessionId", token);
    }

    /** Signs the session in as the user: answers the new authorization; the cookie is the session. */
    private static Reply signIn(StubData data, JsonObject session, JsonObject user) {
        session.addProperty("passid", user.get("passid").getAsInt());
        return result(200, "登录成功", null).put("authorization", data.issueToken(user));
    }

    /** The account as UserCenterInfo reads it. */
    static JsonObject info(JsonObject u) {
        JsonObject o = new JsonObject();
        o.add("passid", u.get("passid"));
        o.add("type", u.get("mod"));
        o.add("username", u.get("username"));
        o.add("gender", u.get("gender"));
        o.addProperty("email", u.has("email") ? u.get("email").getAsString() : "");
        o.addProperty("email_status", u.has("email") ? 1 : 0);
        o.addProperty("phone", u.has("phone") ? u.get("phone").getAsString() : "");
        o.addProperty("phone_redundancy", "");
        o.addProperty("oauth_qq_status", u.has("qq_token") ? 1 : 0);
        o.addProperty("oauth_weixin_status", u.has("weixin_token") ? 1 : 0);
        return o;
    }

    private static void sendCode(Center c, String target) {
        c.codes.put(target, new String[]{String.format("%06d", c.random.nextInt(1000000)), "" + c.now()});
        c.codesSent.merge(target, 1, Integer::sum);
    }

    private static Reply checkCode(Center c, String target, String code) {
        return checkCode(c, target, code, true);
    }

    /** null when the code is the one last sent to the target and not expired; used up when told so. */
    private static Reply checkCode(Center c, String target, String code, boolean useUp) {
        String[] sent = target == null ? null : c.codes.get(target);
        if (sent == null || code == null || !sent[0].equals(code.trim())) {
            return result(403, "验证码错误", null);
        }
        if (c.now() - Long.parseLong(sent[1]) > CODE_LIFE) {
            c.codes.remove(target);
            return result(410, "验证码已过期，请重新获取", null);
        }
        if (useUp) {
            c.codes.remove(target);
        }
        return null;
    }

    /** The captcha of the session, used up by this check whatever its outcome. */
    private static boolean captchaOk(JsonObject session, String captcha) {
        JsonElement expected = session.remove("captcha");
        return expected != null && captcha != null && expected.getAsString().equalsIgnoreCase(captcha.trim());
    }

    static Reply result(int code, String message, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (data != null) {
            o.add("data", data);
        }
        return Reply.json(o);
    }

    private static JsonObject data(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    static JsonObject byPhone(StubData data, String phone) {
        return byField(data, "phone", phone);
    }

    /** The user of a user name, phone or e-mail address. */
    static JsonObject byAccount(StubData data, String account) {
        for (String field : new String[]{"username", "phone", "email"}) {
            JsonObject u = byField(data, field, account);
            if (u != null) {
                return u;
            }
        }
        return null;
    }

    static JsonObject byField(StubData data, String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonElement e : data.users()) {
            JsonObject u = e.getAsJsonObject();
            if (u.has(field) && value.equals(u.get(field).getAsString())) {
                return u;
            }
        }
        return null;
    }

    private static String cookieOf(String header) {
        if (header == null) {
            return null;
        }
        for (String part : header.split(";")) {
            String p = part.trim();
            if (p.startsWith(COOKIE + "=")) {
                return p.substring(COOKIE.length() + 1);
            }
        }
        return null;
    }

    private static int intOf(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The bytes of the form part named "file" of a multipart body, or null. */
    private static byte[] multipartFile(StubRequest req) {
        String type = req.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        byte[] body = req.body();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        // Unlike a multipart/form-data parser, this takes everything after "boundary=" as the
        // boundary, so quotes or a later parameter stay in it. Only the first part whose head
        // contains name="file" is returned.
        String boundary = "--" + type.substring(b + 9);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("name=\"file\"")) {
                String content = part.substring(head + 4, part.length() - 2);
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    /** A picture of the captcha's digits (3x5 cells each). */
    private static byte[] captchaImage(String text) throws IOException {
        String[] font = {"111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
                "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};
        int cell = 4;
        BufferedImage image = new BufferedImage(text.length() * 4 * cell + cell, 7 * cell, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, 0xEEEEEE);
            }
        }
        for (int i = 0; i < text.length(); i++) {
            String glyph = font[text.charAt(i) - '0'];
            for (int k = 0; k < 15; k++) {
                if (glyph.charAt(k) == '1') {
                    for (int dx = 0; dx < cell; dx++) {
                        for (int dy = 0; dy < cell; dy++) {
                            image.setRGB(cell + (i * 4 + k % 3) * cell + dx, cell + (k / 3) * cell + dy, 0x333333);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- the app API's account calls

    /** The user of the token, as the app stores it (status 0 for a token the server does not know). */
    static Reply syncUserInfo(StubRequest req) {
        JsonObject user = req.data().userByToken(req.auth());
        if (user == null) {
            return Reply.status(0, "请重新登录");
        }
        user.addProperty("do_merge", 0);
        Reply reply = Reply.ok(req.data().publicUser(user));
        user.addProperty("first_login", 0);
        return reply;
    }

    /** Nickname (1 to 16 characters, not another user's), gender (1, 2), birthday, bio. */
    static Reply modifyUserInfo(StubRequest req) {
        JsonObject user = req.user();
        if (user == null) {
            return Reply.status(0, "请重新登录");
        }
        String nickname = req.value("nickname");
        if (nickname != null) {
            if (nickname.trim().isEmpty() || nickname.length() > 16) {
                return Reply.status(0, "昵称长度为1-16个字");
            }
            JsonObject other = byField(req.data(), "nickname", nickname);
            if (other != null && other != user) {
                return Reply.status(0, "该昵称已被使用");
            }
            user.addProperty("nickname", nickname);
        }
        String gender = req.value("gender");
        if (gender != null) {
            if (!gender.equals("1") && !gender.equals("2")) {
                return Reply.status(0, "性别不正确");
            }
            user.addProperty("gender", Integer.parseInt(gender));
        }
        for (String field : new String[]{"birthday", "bio"}) {
            if (req.value(field) != null) {
                user.addProperty(field, req.value(field));
            }
        }
        return Reply.status(1, "修改成功");
    }

    /**
     * The phone-binding reward: canBindPhone answers 1 while the user's bound phone has not had
     * it yet, 0 otherwise; bindPhone gives it (status 1, 100 coins) or answers 0.
     */
    static Reply bindReward(StubRequest req, boolean take) {
        JsonObject user = req.user();
        String phone = req.value("phone");
        boolean open = user != null && phone != null && phone.equals(user.has("phone") ? user.get("phone").getAsString() : null)
                && !user.has("phone_reward_taken") && byField(req.data(), "phone_reward_taken", phone) == null;
        if (!open || !take) {
            return Reply.status(open ? 1 : 0, open ? "" : "不能领取");
        }
        user.addProperty("phone_reward_taken", phone);
        user.addProperty("currency_give", user.get("currency_give").getAsInt() + 100);
        user.addProperty("currency_total", user.get("currency_total").getAsInt() + 100);
        user.addProperty("phone_reward", 0);
        return Reply.status(1, "领取成功");
    }

    /**
     * The books VIP members read free (the "vip" books): without a type their types (categories)
     * and the first page; with one, that type's books a page (10) at a time.
     */
    static Reply freeBooks(StubRequest req) {
        String type = req.arg("type");
        int page = Math.max(1, req.intArg("page", 1));
        JsonArray all = new JsonArray();
        JsonArray types = new JsonArray();
        java.util.Set<Integer> seen = new java.util.HashSet<>();
        for (JsonElement e : req.data().books()) {
            JsonObject b = e.getAsJsonObject();
            int category = b.get("category_id").getAsInt();
            if (b.get("vip").getAsInt() != 1 || (type != null && !type.equals("" + category))) {
                continue;
            }
            all.add(req.data().publicBook(b));
            if (seen.add(category)) {
                JsonObject t = new JsonObject();
                t.add("title", b.get("category"));
                t.addProperty("type", category);
                types.add(t);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * 10; i < all.size() && i < page * 10; i++) {
            list.add(all.get(i));
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        out.addProperty("page_count", Math.max(1, (all.size() + 9) / 10));
        if (type == null) {
            out.add("types", types);
        }
        return Reply.ok(out);
    }

    /** An app user, or else a forum person of community.json in a user's fields (no reading history or tags). */
    static JsonObject userOrPerson(StubRequest req, int passid) {
        JsonObject user = req.data().userByPassid(passid);
        JsonObject p = StubData.byId(CommunityRoutes.store(req).getAsJsonArray("people"), "passid", passid);
        if (user == null && p != null) {
            user = new JsonObject();
            user.addProperty("passid", passid);
            user.add("nickname", p.get("name"));
            user.add("vip_status", p.get("vip"));
            user.add("bio", p.get("bio"));
        }
        return user;
    }

    /**
     * The personal page of the user (the caller's, or with app=v2 the user_id's): the user with its
     * follower and following counts, its reading history, its comments and its reading preferences.
     */
    static Reply userIndex(StubRequest req, JsonObject user) {
        if (user == null) {
            return Reply.status(0, "请重新登录");
        }
        JsonObject u = new JsonObject();
        u.add("passid", user.get("passid"));
        u.add("nickname", user.get("nickname"));
        u.addProperty("avatar", user.has("avatar") ? user.get("avatar").getAsString() : "");
        u.addProperty("readtime", "" + (user.has("readtime") ? user.get("readtime").getAsInt() : 0));
        u.addProperty("isVip", user.get("vip_status").getAsInt() == 1);
        u.add("bio", user.get("bio"));
        int passid = user.get("passid").getAsInt();
        u.addProperty("followers", CommunityRoutes.related(req, passid, 1, 0).size());
        u.addProperty("following", CommunityRoutes.related(req, passid, 0, 1).size());
        JsonArray history = new JsonArray();
        for (JsonElement e : CloudShelfRoutes.history(user)) {
            if (history.size() < 4) {
                history.add(e);
            }
        }
        JsonObject out = new JsonObject();
        out.add("user", u);
        JsonObject hist = new JsonObject();
        hist.add("list", history);
        hist.addProperty("isVisibled", true);
        out.add("history", hist);
        JsonArray comments = new JsonArray();
        CommunityRoutes.userCommentList(req, user.get("passid").getAsInt()).forEach(comments::add);
        JsonObject com = new JsonObject();
        com.addProperty("more", comments.size() > 5);
        com.addProperty("page_count", (comments.size() + 4) / 5);
        JsonArray firstComments = new JsonArray();
        for (int i = 0; i < comments.size() && i < 5; i++) {
            firstComments.add(comments.get(i));
        }
        com.add("list", firstComments);
        out.add("comments", com);
        out.add("ptags", user.has("ptags") ? user.get("ptags") : new JsonArray());
        return Reply.ok(out);
    }
}
