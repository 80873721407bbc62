/*
 * Tests the silent sign-in that LoadingActivity runs for a stored account. Each test signs in
 * account 100001 through UserTests and changes the stored settings. It then starts LoadingActivity
 * and idles until one setting changes, which shows the server round trip is done, before checking
 * the others.
 */
package com.alretec.reader.login;

import static com.alretec.reader.activity.user.UserTests.data;
import static com.alretec.reader.activity.user.UserTests.prefs;
import static com.tencent.tinker.loader.app.TestTinkerApplication.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alretec.reader.LoadingActivity;
import com.alretec.reader.MainActivity;
import com.alretec.reader.activity.user.LoginActivity;
import com.alretec.reader.activity.user.UserTests;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** J2: the silent sign-in the start runs for a signed-in account. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginHelperTest {

    @After
    public void settle() {
        UserTests.settle();
    }


    @Test
    public void startRefreshesTheSessionAndSyncsTheUser() {
        // The token before the start is kept to prove the start replaced it.
        String old = UserTests.signIn(100001).get("token").getAsString();
        // Blanking these means the values checked later can only have come from the sync.
        prefs().edit().putString("nickname", "").putString("usercenter_phone", "").commit();
        Robolectric.buildActivity(LoadingActivity.class).setup();
        // The phone number is the wait's signal, since it arrives with the synced user.
        idleUntil(() -> "13800000001".equals(prefs().getString("usercenter_phone", "")));
        assertNotEquals(old, prefs().getString("AUTHORIZATION", ""));
        assertEquals("读者一号", prefs().getString("nickname", ""));
        assertTrue(prefs().getBoolean("islogin", false));
    }

    /** A stored cookie without authorization is traded for one once, and the cookie is dropped. */
    @Test
    public void cookieIsTradedForAnAuthorization() {
        UserTests.signIn(100001);
        // Without authorization, only the cookie is left to sign in with.
        prefs().edit().remove("AUTHORIZATION").commit();
        // a sign-in of this account on the user center gave this session
        String cookie = UserTests.sessionOf("reader01", "reader01pw");
        prefs().edit().putString("Cookie", cookie).putString("usercenter_phone", "").commit();
        Robolectric.buildActivity(LoadingActivity.class).setup();
        idleUntil(() -> "13800000001".equals(prefs().getString("usercenter_phone", "")));
        assertEquals("", prefs().getString("Cookie", ""));
        // The new token, looked up in the server's data, belongs to the same account.
        assertEquals(100001, data().userByToken(prefs().getString("AUTHORIZATION", "")).get("passid").getAsInt());
    }

    /** A session the user center no longer knows signs the user out and opens the sign-in screen. */
    @Test
    public void rejectedSessionSignsOut() {
        UserTests.signIn(100001);
        // A token the server does not know.
        prefs().edit().putString("AUTHORIZATION", "a.b.c").commit();
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Waits for exactly one session request, so the check is not repeated.
        idleUntil(() -> UserTests.calls("api/session/request") == 1);
        // Gives LoadingActivity time to record its start of the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent main = shadowOf(loading).getNextStartedActivity();
        // The main screen is built from the very intent LoadingActivity started.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // A passid of 0 marks the sign-out as done.
        idleUntil(() -> prefs().getInt("passid", -1) == 0);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The default is true, so this passes only if islogin was stored as false.
        assertTrue(prefs().getBoolean("islogin", true) == false);
    }
}
