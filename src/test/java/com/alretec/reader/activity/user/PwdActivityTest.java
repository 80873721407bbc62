/*
 * Tests the password screens against the stub server. changePassword opens PwdActivity from the
 * account screen's password row, and setFirstPassword does the same for a phone-made account with
 * no password. recoverByEmail goes from sign-in through captcha, mailed code and new password.
 * Checks read the server's user record, prefs and toasts. settle runs after each test to drain
 * pending network calls.
 */
package com.alretec.reader.activity.user;

import static com.alretec.reader.activity.user.UserTests.click;
import static com.alretec.reader.activity.user.UserTests.data;
import static com.alretec.reader.activity.user.UserTests.next;
import static com.alretec.reader.activity.user.UserTests.prefs;
import static com.alretec.reader.activity.user.UserTests.toast;
import static com.alretec.reader.activity.user.UserTests.type;
import static com.tencent.tinker.loader.app.TestTinkerApplication.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.stub.UserRoutes;
import com.alretec.reader.util.CommonMethod;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J9 (set and change the password), J10 (recovery by e-mail) and J11 (the new password). */
@RunWith(RobolectricTestRunner.class)
public class PwdActivityTest {

    @After
    public void settle() {
        UserTests.settle();
    }

    /** The account screen's password row. */
    private static PwdActivity open() {
        AccountBindingActivity account = UserTests.launch(AccountBindingActivity.class,
                host -> host.startActivity(new Intent(host, AccountBindingActivity.class)));
        click(account, R.id.change_login_pwd_ly);
        return next(account, PwdActivity.class);
    }

    @Test
    public void changePassword() {
        JsonObject user = UserTests.signIn(100001);
        // The token is kept to show that the change replaces the session.
        String token = prefs().getString("AUTHORIZATION", "");
        PwdActivity pwd = open();
        // A user who already has a password gets the change form, with its old and new fields.
        assertEquals(View.VISIBLE, pwd.findViewById(R.id.ll_reset_password).getVisibility());
        TextView tip = pwd.findViewById(R.id.tv_pwd_tip);
        type(pwd, R.id.edit_pwd_account, "wrong-old");
        type(pwd, R.id.edit_pwd_password, "newpass123");
        click(pwd, R.id.btn_pwd_valid);
        // A wrong old password is judged by the server, so the test waits until the tip text shows
        // the error.
        idleUntil(() -> "旧密码错误".equals(tip.getText().toString()));
        type(pwd, R.id.edit_pwd_password, "123");
        click(pwd, R.id.btn_pwd_valid);
        // The length check runs without waiting for a reply: the tip is set by the time the click
        // returns.
        assertEquals(pwd.getString(R.string.tip_psw_too_short), tip.getText().toString());

        type(pwd, R.id.edit_pwd_account, "reader01pw");
        type(pwd, R.id.edit_pwd_password, "newpass123");
        click(pwd, R.id.btn_pwd_valid);
        idleUntil(pwd::isFinishing);
        assertEquals("newpass123", user.get("password").getAsString());
        // the session of the change replaces the stored one
        assertNotEquals(token, prefs().getString("AUTHORIZATION", ""));
        // The new AUTHORIZATION value resolves on the server to the same passid, so the user stays
        // signed in as 100001.
        assertEquals(100001, data().userByToken(prefs().getString("AUTHORIZATION", "")).get("passid").getAsInt());
    }

    /** An account made by phone has no password yet: the screen sets the first one. */
    @Test
    public void setFirstPassword() {
        JsonObject user;
        // The stub data is locked while the phone-made user is created and changed, because server
        // threads share it.
        synchronized (data()) {
            user = data().newUser(false);
            user.addProperty("phone", "13900000021");
            user.addProperty("mod", 400);
        }
        UserTests.signIn(user.get("passid").getAsInt());
        PwdActivity pwd = open();
        // This account gets the set-password form instead of the change form.
        assertEquals(View.VISIBLE, pwd.findViewById(R.id.ll_set_password).getVisibility());
        type(pwd, R.id.edit_xin_pwd_password, "firstpass1");
        type(pwd, R.id.edit_xin_pwd_password_sure, "firstpass2");
        click(pwd, R.id.btn_set_password);
        idleUntil(() -> "两次输入密码不一致".equals(toast()));
        type(pwd, R.id.edit_xin_pwd_password_sure, "firstpass1");
        click(pwd, R.id.btn_set_password);
        idleUntil(pwd::isFinishing);
        assertEquals("firstpass1", user.get("password").getAsString());
        // The default is true, so the check passes only if the screen wrote is_pwd_set as false.
        // The stored user mode also goes from 400 to "200".
        assertFalse(prefs().getBoolean("is_pwd_set", true));
        assertEquals("200", CommonMethod.getUserMod());
    }

    /** From the sign-in screen's "forgot password": e-mail and captcha, the mailed code, a new password. */
    @Test
    public void recoverByEmail() {
        // The server record is looked up by passid so its password can be checked at the end.
        JsonObject user = UserTests.user("passid", "100001");
        LoginActivity login = UserTests.launch(LoginActivity.class, CommonMethod::openLogin);
        click(login, R.id.txt_forget_psw);
        PwdGetByLocalActivity local = next(login, PwdGetByLocalActivity.class);
        // The test waits for the one captcha request, because UserRoutes.captcha can give the
        // expected answer only after the server has issued it.
        idleUntil(() -> UserTests.calls("api/captcha") == 1);
        type(local, R.id.edit_tel, "reader01@mail");
        click(local, R.id.btn_next);
        // The address reader01@mail is refused on the screen with pwd_get_email_illegal, before
        // any request is made.
        assertEquals(local.getString(R.string.pwd_get_email_illegal), ((TextView) local.findViewById(R.id.txt_error)).getText().toString());
        type(local, R.id.edit_tel, "reader01@mail.example");
        type(local, R.id.edit_verify, UserRoutes.captcha(data()));
        click(local, R.id.btn_next);
        PwdGetByEmail mail = next(local, PwdGetByEmail.class);
        assertEquals("reader01@mail.example", mail.getIntent().getStringExtra("email"));

        String code = UserRoutes.messageCode(data(), "reader01@mail.example");
        // The wrong code is chosen so it always differs from the mailed one: 111111 if the mailed
        // code is 000000, otherwise 000000.
        type(mail, R.id.edit_mail_check_code, code.equals("000000") ? "111111" : "000000");
        click(mail, R.id.btn_mail_check_confirm);
        idleUntil(() -> "验证码错误".equals(toast()));
        type(mail, R.id.edit_mail_check_code, code);
        click(mail, R.id.btn_mail_check_confirm);
        PwdResetActivity reset = next(mail, PwdResetActivity.class);
        type(reset, R.id.edit_passwd, "mailpass77");
        click(reset, R.id.btn_action);
        // A successful reset returns to LoginActivity, shows its toast and leaves the new password
        // in the server's record.
        next(reset, LoginActivity.class);
        assertEquals("重置密码成功", toast());
        assertEquals("mailpass77", user.get("password").getAsString());
    }
}
