/*
 * Robolectric tests that reach the account-binding screen through the settings screen and drive
 * its QQ and WeChat rows. Each test signs in a seeded user through UserTests, opens the screen
 * with open(), and clicks rows. It then waits with idleUntil for the status text or a toast, and
 * checks the user's JSON record for the qq_token field. A @Before logout clears any QQ session
 * before each test, and UserTests.settle runs after each one. qqGrants has to be called before the
 * bind click, because it sets Tencent.nextLoginAnswer, whose token the test later expects on the
 * user record.
 */
package com.alretec.reader.activity.user;

import static com.alretec.reader.activity.user.UserTests.click;
import static com.alretec.reader.activity.user.UserTests.data;
import static com.alretec.reader.activity.user.UserTests.toast;
import static com.tencent.tinker.loader.app.TestTinkerApplication.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.login.QqLoginHelper;
import com.google.gson.JsonObject;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J3: binding QQ (its stand-in grants the sign-in) and WeChat to the account, and unbinding. */
@RunWith(RobolectricTestRunner.class)
public class AccountBindingActivityTest {

    @After
    public void settle() {
        UserTests.settle();
    }


    @Before
    public void noQqSession() {
        // Logging out through a Tencent instance for the app's ID keeps a QQ session from an
        // earlier test from carrying over into this one.
        Tencent.createInstance(QqLoginHelper.APP_ID, RuntimeEnvironment.getApplication()).logout(RuntimeEnvironment.getApplication());
    }

    /** The settings screen's account entry, for a signed-in user. */
    private AccountBindingActivity open() {
        // Launches settings as a signed-in user, clicks the account entry and asserts that the
        // started intent targets AccountBindingActivity. The screen is then built from that same
        // intent, so it gets whatever extras settings put there.
        MySettingActivity settings = UserTests.launch(MySettingActivity.class,
                host -> host.startActivity(new Intent(host, MySettingActivity.class)));
        click(settings, R.id.setting_account_binding);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(AccountBindingActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AccountBindingActivity.class, next).setup().get();
    }

    private static void qqGrants(String token) throws Exception {
        // The openid is derived from the token, so "qq-token-1" gives "open-qq-token-1". The test
        // later expects the token itself on the user record.
        Tencent.nextLoginAnswer = new JSONObject().put("access_token", token).put("openid", "open-" + token);
    }

    @Test
    public void bindAndUnbindQq() throws Exception {
        JsonObject user = UserTests.signIn(100001);
        AccountBindingActivity screen = open();
        TextView qq = screen.findViewById(R.id.qq_binding_status_tv);
        // The phone row is expected masked as the first three digits, four asterisks and the last
        // four digits, so "13800000001" shows as "138****0001".
        assertEquals("13800000001".substring(0, 3) + "****0001", ((TextView) screen.findViewById(R.id.my_phone_num)).getText().toString());
        assertEquals("未绑定", qq.getText().toString());

        qqGrants("qq-token-1");
        click(screen, R.id.qq_bind_ly);
        // Binding completes asynchronously, so the test waits for the status text to change before
        // it reads the user's qq_token.
        idleUntil(() -> "已绑定".equals(qq.getText().toString()));
        assertEquals("qq-token-1", user.get("qq_token").getAsString());

        click(screen, R.id.qq_bind_ly);          // bound: the unbind panel
        click(screen, R.id.unbinding);
        // The unbind only goes ahead through the confirm button of the latest dialog. Without that
        // click the status would stay as it was.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        idleUntil(() -> "未绑定".equals(qq.getText().toString()));
        assertFalse(user.has("qq_token"));
        assertEquals("解绑成功", toast());
    }

    /** A QQ account bound to another user is refused; WeChat cannot be bound without its app. */
    @Test
    public void bindRefusals() throws Exception {
        UserTests.signIn(100001);
        AccountBindingActivity screen = open();
        TextView qq = screen.findViewById(R.id.qq_binding_status_tv);
        // While the seeded data is locked, a second user is created that already holds the token
        // the next bind will get, so that bind conflicts with an existing account.
        synchronized (data()) {
            data().newUser(false).addProperty("qq_token", "qq-token-2");
        }
        qqGrants("qq-token-2");
        click(screen, R.id.qq_bind_ly);
        idleUntil(() -> "该QQ已绑定其他帐号".equals(toast()));
        // After the refusal, the QQ status text is unchanged.
        assertEquals("未绑定", qq.getText().toString());

        click(screen, R.id.wx_bind_ly);
        // The WeChat click only raises a toast here, and the WeChat status text keeps its unbound
        // value.
        idleUntil(() -> "您还未安装微信客户端".equals(toast()));
        assertEquals("未绑定", ((TextView) screen.findViewById(R.id.wx_binding_status_tv)).getText().toString());
    }
}
