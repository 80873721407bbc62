/*
 * Robolectric tests for LoginActivity covering sign-up and sign-in by message code, sign-in by
 * password, QQ sign-in, a stray WeChat answer, and the captcha rules after failures. Each test
 * drives the screen with type and click and waits with idleUntil for the asynchronous answer,
 * usually the activity finishing or a toast. It then checks the preferences against the user
 * record in the seeded data. Codes and captchas are read from that data through UserRoutes.
 * Counting api/captcha calls tells the test which captcha is current. UserTests.settle runs after
 * every test.
 */
package com.alretec.reader.activity.user;

import static com.alretec.reader.activity.user.UserTests.click;
import static com.alretec.reader.activity.user.UserTests.data;
import static com.alretec.reader.activity.user.UserTests.prefs;
import static com.alretec.reader.activity.user.UserTests.toast;
import static com.alretec.reader.activity.user.UserTests.type;
import static com.tencent.tinker.loader.app.TestTinkerApplication.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.stub.UserRoutes;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.login.QqLoginHelper;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;
import com.wtzw.reader.wxapi.WXEntryActivity;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J1: signing in by phone code and by password, as the menu's sign-in entry opens it. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @After
    public void settle() {
        UserTests.settle();
    }


    private LoginActivity open() {
        // The screen is opened through CommonMethod.openLogin, called with the launching activity.
        return UserTests.launch(LoginActivity.class, CommonMethod::openLogin);
    }

    @Test
    public void signUpWithPhoneCode() {
        LoginActivity login = open();
        TextView getCode = login.findViewById(R.id.txt_get_code);
        // A ten-digit number leaves the get-code button disabled, and the button is clicked only
        // once the number has eleven digits.
        type(login, R.id.edt_phone, "1390000000");
        assertFalse(getCode.isEnabled());
        type(login, R.id.edt_phone, "13900000002");
        click(login, R.id.txt_get_code);
        // After sending, the button is disabled during the countdown, and waiting for that marks
        // the code as sent.
        idleUntil(() -> !getCode.isEnabled());
        type(login, R.id.edt_phone_login_code, UserRoutes.messageCode(data(), "13900000002"));
        click(login, R.id.btn_phone_login);
        idleUntil(login::isFinishing);

        // An unknown phone signs up, so a user with that phone must now exist, and its passid must
        // be the one stored.
        JsonObject user = UserTests.user("phone", "13900000002");
        assertNotNull(user);
        assertEquals(user.get("passid").getAsInt(), prefs().getInt("passid", 0));
        assertTrue(prefs().getBoolean("islogin", false));
        // is_auto_register is read with a default of 1, so reading 0 shows it was written.
        assertEquals(0, prefs().getInt("is_auto_register", 1));
        // The default username is expected to end with the phone's last four digits, "0002" for
        // "13900000002".
        assertEquals("手机用户0002", prefs().getString("username", ""));
        assertEquals(login.getString(R.string.login_succ), toast());
    }

    /** A screen for signed-in users sends a device account here first, and is opened after the sign-in. */
    @Test
    public void signInWithPassword() {
        MySettingActivity settings = UserTests.launch(MySettingActivity.class,
                host -> host.startActivity(new Intent(host, MySettingActivity.class)));
        // With no signed-in user, the account entry starts LoginActivity instead of the account
        // screen.
        click(settings, R.id.setting_account_binding);
        LoginActivity login = UserTests.next(settings, LoginActivity.class);
        click(login, R.id.txt_login_licence);
        // The licence link starts a page whose url extra ends in licence.html.
        assertTrue(shadowOf(login).getNextStartedActivity().getStringExtra("url").endsWith("licence.html"));
        // Switches from the code form to the account and password form.
        click(login, R.id.txt_login_mode_switch);
        type(login, R.id.edt_account, "reader01");
        type(login, R.id.edt_password, "reader01pw");
        click(login, R.id.btn_login);
        idleUntil(login::isFinishing);
        // The seeded account reader01 is expected to be user 100001, with the nickname, phone and
        // mod 200 checked below.
        assertEquals(100001, prefs().getInt("passid", 0));
        assertEquals("读者一号", prefs().getString("nickname", ""));
        assertEquals("13800000001", prefs().getString("usercenter_phone", ""));
        assertEquals("200", CommonMethod.getUserMod());
        // After sign-in, the login activity starts the account screen that was asked for in the
        // first place.
        assertEquals(AccountBindingActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** QQ signs in through its stand-in; WeChat cannot without its app. */
    @Test
    public void signInWithQq() throws Exception {
        // Clears any QQ session and sets the login answer before the screen opens, so the QQ click
        // is expected to sign in with "qq-token-9".
        Tencent.createInstance(QqLoginHelper.APP_ID, RuntimeEnvironment.getApplication()).logout(RuntimeEnvironment.getApplication());
        Tencent.nextLoginAnswer = new JSONObject().put("access_token", "qq-token-9").put("openid", "open-9");
        LoginActivity login = open();
        click(login, R.id.btn_weixin_login);   // no WeChat app here
        assertEquals("您还未安装微信客户端", toast());
        click(login, R.id.btn_qq_login);
        idleUntil(login::isFinishing);
        // The QQ token now identifies a user, whose passid is stored, and the QQ oauth status
        // preference is set to 1.
        JsonObject user = UserTests.user("qq_token", "qq-token-9");
        assertEquals(user.get("passid").getAsInt(), prefs().getInt("passid", 0));
        assertEquals(1, prefs().getInt("usercenter_oauth_qq_status", 0));
    }

    /** WeChat's answer reaches an app started afresh (no sign-in pending here): it is refused, not a crash. */
    @Test
    public void weixinAnswerWithNoPendingRequestIsRefused() {
        // The entry activity is built directly, with no login screen having made a WeChat request
        // first.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.state = "state-1";
        resp.code = "code-1";
        // Even with ERR_OK and a code, the answer ends in a toast instead of a sign-in.
        entry.onResp(resp);
        idleUntil(() -> "登录校验失败".equals(toast()));
    }

    /** Two wrong passwords make the server ask for the image captcha; a wrong captcha is refused. */
    @Test
    public void wrongPasswordThenCaptcha() {
        LoginActivity login = open();
        TextView tip = login.findViewById(R.id.txt_error_tip);
        View captchaRow = login.findViewById(R.id.linear_captcha);
        click(login, R.id.txt_login_mode_switch);
        type(login, R.id.edt_account, "reader01");
        type(login, R.id.edt_password, "wrong-pw");
        click(login, R.id.btn_login);
        // The first wrong password only shows the error, and the captcha row stays hidden.
        idleUntil(() -> "帐号或密码错误".equals(tip.getText().toString()));
        assertEquals(View.GONE, captchaRow.getVisibility());

        // A second attempt with the same wrong password is expected to show the captcha row and
        // load exactly one captcha.
        click(login, R.id.btn_login);
        idleUntil(() -> captchaRow.getVisibility() == View.VISIBLE && UserTests.calls("api/captcha") == 1);
        // the right password is refused without the captcha
        type(login, R.id.edt_password, "reader01pw");
        // "x" is a wrong captcha, so even the right password fails with the captcha error.
        type(login, R.id.edt_captcha, "x");
        click(login, R.id.btn_login);
        idleUntil(() -> "图片验证码错误".equals(tip.getText().toString()));
        // A failed captcha loads a new one, so the count reaches 2 and UserRoutes.captcha now
        // returns the new value.
        idleUntil(() -> UserTests.calls("api/captcha") == 2); // a new one was loaded
        type(login, R.id.edt_captcha, UserRoutes.captcha(data()));
        click(login, R.id.btn_login);
        idleUntil(login::isFinishing);
        // The right password together with the current captcha signs in as user 100001.
        assertEquals(100001, prefs().getInt("passid", 0));
    }

    /**
     * A phone that had a code before needs the image captcha (a wrong one is told in the dialog);
     * a wrong message code and an expired one are refused.
     */
    @Test
    public void secondCodeNeedsCaptchaAndCodesAreChecked() {
        LoginActivity login = open();
        TextView getCode = login.findViewById(R.id.txt_get_code);
        type(login, R.id.edt_phone, "13800000001");
        // The first request for this phone sends a code without asking for a captcha, and the
        // button is disabled for the countdown.
        click(login, R.id.txt_get_code);
        idleUntil(() -> !getCode.isEnabled());

        type(login, R.id.edt_phone, "13800000001"); // editing the number stops the countdown
        click(login, R.id.txt_get_code);
        // The second request opens a VerifyCodeDialog and loads one captcha.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof VerifyCodeDialog && UserTests.calls("api/captcha") == 1);
        VerifyCodeDialog dialog = (VerifyCodeDialog) ShadowDialog.getLatestDialog();
        // Picks a captcha that is sure to be wrong: "1111" if the right one is "0000", otherwise
        // "0000".
        dialog.getCodeEdit().setText("0000".equals(UserRoutes.captcha(data())) ? "1111" : "0000");
        dialog.getConfirmButton().performClick();
        // The wrong captcha shows its error inside the dialog and loads a second captcha.
        idleUntil(() -> "图片验证码错误".equals(dialog.getErrorView().getText().toString())
                && UserTests.calls("api/captcha") == 2);
        dialog.getCodeEdit().setText(UserRoutes.captcha(data()));
        dialog.getConfirmButton().performClick();
        // The right captcha closes the dialog and a new message code is sent, which is then read
        // back as second.
        idleUntil(() -> !dialog.isShowing());
        String second = UserRoutes.messageCode(data(), "13800000001");

        // The wrong code follows the same rule with six digits: "111111" if the sent code is
        // "000000", otherwise "000000".
        type(login, R.id.edt_phone_login_code, second.equals("000000") ? "111111" : "000000");
        click(login, R.id.btn_phone_login);
        idleUntil(() -> "验证码错误".equals(toast()));
        // Moving the seeded clock forward 301 seconds puts the sent code past its lifetime, so the
        // correct code is refused as expired.
        UserRoutes.advanceClock(data(), 301);
        type(login, R.id.edt_phone_login_code, second);
        click(login, R.id.btn_phone_login);
        idleUntil(() -> "验证码已过期，请重新获取".equals(toast()));
        assertFalse(login.isFinishing());
        // This check fails only if the screen stored a signed-in session for user 100001.
        assertFalse(prefs().getBoolean("islogin", false) && prefs().getInt("passid", 0) == 100001);
    }
}
