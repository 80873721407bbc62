/*
 * Robolectric tests for the phone flows: binding a first phone, replacing a bound phone, refusals,
 * the reward claim, and phone entry guarded by a captcha. Helpers chain the screens.
 * openFromAccount reaches BindPhoneActivity from the account screen. enterPhone types a number on
 * the TelInputActivity that the previous screen started. enterCode reads the code the seeded data
 * issued for that phone and confirms it on MsgVerifyActivity. Most tests then check the user's
 * JSON record and, where the flow sets it, the usercenter_phone preference. UserTests.settle runs
 * after every test.
 */
package com.alretec.reader.activity.user;

import static com.alretec.reader.activity.user.UserTests.click;
import static com.alretec.reader.activity.user.UserTests.data;
import static com.alretec.reader.activity.user.UserTests.next;
import static com.alretec.reader.activity.user.UserTests.prefs;
import static com.alretec.reader.activity.user.UserTests.type;
import static com.tencent.tinker.loader.app.TestTinkerApplication.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.stub.UserRoutes;
import com.alretec.reader.util.CommonMethod;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J4 and J5: binding a phone, changing the bound one, the phone-binding reward, the phone screens. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {

    @After
    public void settle() {
        UserTests.settle();
    }


    /** A signed-in account without a phone. */
    private static JsonObject userWithoutPhone() {
        // A fresh user is created under the data lock with a password and mod 200 but no phone
        // field, then signed in by its passid. Tests later read the phone field from the returned
        // object.
        JsonObject u;
        synchronized (data()) {
            u = data().newUser(false);
            u.addProperty("password", "secret99");
            u.addProperty("mod", 200);
        }
        return UserTests.signIn(u.get("passid").getAsInt());
    }

    /** The account screen's phone row. */
    private static BindPhoneActivity openFromAccount() {
        AccountBindingActivity account = UserTests.launch(AccountBindingActivity.class,
                host -> host.startActivity(new Intent(host, AccountBindingActivity.class)));
        click(account, R.id.phone_num_ly);
        // Expects the phone row click to have started BindPhoneActivity and returns that screen.
        return next(account, BindPhoneActivity.class);
    }

    private static String code(String phone) {
        // The code is read from the seeded data, so the phone must already have been sent one.
        // changeBoundPhone waits for a non-null result before it calls enterCode.
        return UserRoutes.messageCode(data(), phone);
    }

    /** The code screen the given screen opened: the code the phone got is typed and confirmed. */
    private static MsgVerifyActivity enterCode(android.app.Activity from, String phone) {
        MsgVerifyActivity verify = next(from, MsgVerifyActivity.class);
        type(verify, R.id.msg_verify_code, code(phone));
        click(verify, R.id.msg_verify_confirm);
        // The code screen finishing is the sign that the code was accepted, and callers read the
        // bound phone only after it.
        idleUntil(verify::isFinishing);
        return verify;
    }

    /** The phone screen the given screen opened: the number is typed and sent. */
    private static TelInputActivity enterPhone(android.app.Activity from, String phone) {
        TelInputActivity tel = next(from, TelInputActivity.class);
        type(tel, R.id.edit_tel, phone);
        click(tel, R.id.btn_next);
        // Returns the phone screen so that enterCode can find the code screen it started.
        return tel;
    }

    @Test
    public void bindPhone() {
        JsonObject user = userWithoutPhone();
        BindPhoneActivity bind = openFromAccount();
        Button button = bind.findViewById(R.id.btn_bind_phone);
        // With no phone on the account, the button shows the change-phone label and starts the
        // phone entry screen, which enterPhone then drives.
        assertEquals(bind.getString(R.string.commons_user_activity_change_phone_left_text), button.getText().toString());
        click(bind, R.id.btn_bind_phone);
        // Order matters here: the phone screen sends the number first, and only after that does
        // enterCode find a code for "13900000011" in the data.
        MsgVerifyActivity verify = enterCode(enterPhone(bind, "13900000011"), "13900000011");
        assertEquals("13900000011", user.get("phone").getAsString());
        assertEquals("13900000011", prefs().getString("usercenter_phone", ""));
        assertEquals(verify.getString(R.string.msg_verify_bound), UserTests.toast());
    }

    /** Unbinding the phone: the old phone's code first, then the new phone and its code. */
    @Test
    public void changeBoundPhone() {
        JsonObject user = UserTests.signIn(100001);
        BindPhoneActivity bind = openFromAccount();
        TextView hint = bind.findViewById(R.id.tv_bind_phone_hint_text);
        // The hint must end with the bound phone masked, "13800000001" as "138****0001". The hint
        // text is passed as the assertion message so a failure shows it.
        assertTrue(hint.getText().toString(), hint.getText().toString().endsWith("138****0001"));
        click(bind, R.id.btn_bind_phone);
        // For a bound phone, the button sends a code to the old number, and the test waits until
        // the data holds that code.
        idleUntil(() -> code("13800000001") != null);
        MsgVerifyActivity old = enterCode(bind, "13800000001");
        // The old phone's code screen starts the phone entry, which in turn starts the code screen
        // for the new number, so a change needs two codes.
        enterCode(enterPhone(old, "13900000012"), "13900000012");
        assertEquals("13900000012", user.get("phone").getAsString());
        assertEquals("13900000012", prefs().getString("usercenter_phone", ""));
    }

    /** A phone bound to another account is refused with the "already used" dialog; a wrong code is told. */
    @Test
    public void usedPhoneAndWrongCode() {
        JsonObject user = userWithoutPhone();
        TelInputActivity tel = UserTests.launch(TelInputActivity.class,
                host -> CommonMethod.openTelInputWithForward(host, null));
        type(tel, R.id.edit_tel, "13800000001");
        click(tel, R.id.btn_next);
        // "13800000001" is already the phone of user 100001, so sending it raises a dialog and the
        // phone screen must stay open.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(tel.isFinishing());

        type(tel, R.id.edit_tel, "13900000013");
        click(tel, R.id.btn_next);
        MsgVerifyActivity verify = next(tel, MsgVerifyActivity.class);
        String right = code("13900000013");
        // The wrong code is picked to differ from the right one: "654321" when the right code is
        // "123456", otherwise "123456".
        type(verify, R.id.msg_verify_code, right.equals("123456") ? "654321" : "123456");
        click(verify, R.id.msg_verify_confirm);
        TextView error = verify.findViewById(R.id.msg_verify_error);
        idleUntil(() -> "验证码错误".equals(error.getText().toString()));
        // After the wrong code, the user still has no phone field.
        assertFalse(user.has("phone"));
    }

    /** The reward screen (the web page's "bind your phone" task): claimable once, then claimed. */
    @Test
    public void phoneBindingReward() {
        JsonObject user = UserTests.signIn(100001);
        // User 100001 already has a bound phone, so once its status loads the button is expected
        // to show the text that offers the claim.
        BindPhoneActivity bind = UserTests.launch(BindPhoneActivity.class, host -> CommonMethod.openTarget(host, "5", 0, 1));
        Button button = bind.findViewById(R.id.btn_bind_phone);
        idleUntil(() -> bind.getString(R.string.user_bind_red_pocket_phone_is_got_btn_text).equals(button.getText().toString()));
        click(bind, R.id.btn_bind_phone);
        // The claim is expected to add exactly 100 to currency_total, both in the preference the
        // test waits on and in the user record.
        idleUntil(() -> prefs().getInt("currency_total", 0) == 100);
        assertEquals(100, user.get("currency_total").getAsInt());
        assertEquals(bind.getString(R.string.user_bind_red_pocket_phone_is_can_got_btn_text), button.getText().toString());

        // A second screen for the same user must show the claimed text. This shows the claim is
        // kept beyond the first screen's views.
        BindPhoneActivity again = UserTests.launch(BindPhoneActivity.class, host -> CommonMethod.openTarget(host, "5", 0, 1));
        Button second = again.findViewById(R.id.btn_bind_phone);
        idleUntil(() -> again.getString(R.string.user_bind_red_pocket_phone_is_can_got_btn_text).equals(second.getText().toString()));
    }

    /** J5's first flow: the image captcha and the phone, then the code binds it to the account. */
    @Test
    public void telInputWithCaptcha() {
        JsonObject user = userWithoutPhone();
        TelInputActivity tel = UserTests.launch(TelInputActivity.class, CommonMethod::openTelInput);
        // Opening the phone screen this way loads one image captcha, and waiting for exactly one
        // api/captcha call makes UserRoutes.captcha below refer to it.
        idleUntil(() -> UserTests.calls("api/captcha") == 1);
        TextView error = tel.findViewById(R.id.txt_error);
        // A ten-digit phone fails the phone check first, so the error names the phone even though
        // "12" is also a bad captcha.
        type(tel, R.id.edit_tel, "1390000001");
        type(tel, R.id.edit_verify, "12");
        click(tel, R.id.btn_next);
        assertEquals("手机号格式错误，请重试", error.getText().toString());
        // Once the phone has eleven digits, the captcha "12" is checked next and refused.
        type(tel, R.id.edit_tel, "13900000014");
        click(tel, R.id.btn_next);
        assertEquals("验证码格式错误，请重试", error.getText().toString());
        // With the right captcha from the seeded data, the click sends the code and starts the
        // code screen that enterCode drives.
        type(tel, R.id.edit_verify, UserRoutes.captcha(data()));
        click(tel, R.id.btn_next);
        enterCode(tel, "13900000014");
        assertEquals("13900000014", user.get("phone").getAsString());
    }
}
