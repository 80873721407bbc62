/*
 * Shows that the splash screen creates a khaos value in preferences once and keeps it on later
 * starts. A password login then stores the same value on the server's record for that account. The
 * device's auto-registration must finish before the login, so the test waits for a passid and for
 * HTTP to go idle.
 */
package com.alretec.reader.models;

import static com.alretec.reader.activity.user.UserTests.click;
import static com.alretec.reader.activity.user.UserTests.data;
import static com.alretec.reader.activity.user.UserTests.prefs;
import static com.alretec.reader.activity.user.UserTests.type;
import static com.tencent.tinker.loader.app.TestTinkerApplication.httpCalls;
import static com.tencent.tinker.loader.app.TestTinkerApplication.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alretec.reader.LoadingActivity;
import com.alretec.reader.R;
import com.alretec.reader.activity.user.LoginActivity;
import com.alretec.reader.activity.user.UserTests;
import com.alretec.reader.util.CommonMethod;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The device mark the start makes once, reported for the account a login signs in to. */
@RunWith(RobolectricTestRunner.class)
public class InviteCodeModTest {

    /**
     * Runs after each test so that work this test left pending ends before the next test starts.
     */
    @After
    public void settle() {
        UserTests.settle();
    }

    @Test
    public void aLoginReportsTheMarkTheStartMade() {
        start();
        // The empty default makes an absent value fail the next assertion.
        String khaos = prefs().getString("khaos", "");
        assertFalse(khaos.isEmpty());
        // a later start keeps it
        start();
        assertEquals(khaos, prefs().getString("khaos", ""));
        // A nonzero passid means the auto-registration has answered. httpCalls 0 means no request
        // is still running.
        idleUntil(() -> prefs().getInt("passid", 0) != 0 && httpCalls() == 0); // the device's auto register

        LoginActivity login = UserTests.launch(LoginActivity.class, CommonMethod::openLogin);
        // Switches the login screen's mode before the account and password fields are filled.
        click(login, R.id.txt_login_mode_switch);
        type(login, R.id.edt_account, "reader01");
        type(login, R.id.edt_password, "reader01pw");
        click(login, R.id.btn_login);
        idleUntil(login::isFinishing);
        JsonObject user = data().userByPassid(100001);
        // The report is asynchronous, so the test waits for the field to appear on the server's
        // record.
        idleUntil(() -> user.has("khaos"));
        assertEquals(khaos, user.get("khaos").getAsString());
    }

    /** The splash, and its 600 ms before it routes on. */
    private static void start() {
        Robolectric.buildActivity(LoadingActivity.class).setup();
        // Advances the main looper by 600 ms so the splash's delayed step runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
