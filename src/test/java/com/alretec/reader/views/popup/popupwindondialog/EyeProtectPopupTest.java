/*
 * Runs the main screen under Robolectric with floating windows not allowed, turns eye protection
 * on from the left menu, and checks the explanation popup. Its button must start the permission
 * editor for this package and close the popup, and two later toggles must neither show a new popup
 * nor start another screen. The toggle helper resets the click guard before each click and drains
 * the main looper, so the popup and started intents are in place when the assertions read them.
 */
package com.alretec.reader.views.popup.popupwindondialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alretec.reader.MainActivity;
import com.alretec.reader.R;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.util.CommonMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

/** Eye protection turned on from the left menu on a device that has not allowed floating windows. */
@RunWith(RobolectricTestRunner.class)
public class EyeProtectPopupTest {

    @Test
    public void explainsTheFloatingWindowSettingOnceAndOpensIt() {
        // Must be set before the activity is built, since it decides whether the toggle goes
        // through the popup.
        ShadowSettings.setCanDrawOverlays(false);
        // Written with commit rather than apply so the flag is already stored when the activity
        // reads it during setup.
        MainApplication.getSharePrefer().edit().putBoolean("is_first_recommend", false).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Drains work posted during setup so the left menu view exists before the first toggle
        // clicks it.
        shadowOf(Looper.getMainLooper()).idle();

        toggle(main);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof EyeProtectPopup && popup.isShowing());
        assertEquals("MIUI用户提示", ((TextView) popup.getContentView().findViewById(R.id.warm_tip)).getText().toString());

        popup.getContentView().findViewById(R.id.go_2345_set).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals("miui.intent.action.APP_PERM_EDITOR", settings.getAction());
        assertEquals(main.getPackageName(), settings.getStringExtra("extra_pkgname"));
        assertFalse(popup.isShowing());

        // once sent to the setting, the hint is not shown again
        toggle(main);
        toggle(main);
        // assertSame on the latest popup shows that neither toggle created a new popup window.
        assertSame(popup, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        // Null means nothing was started after the settings intent that the earlier line took off
        // the queue.
        assertNull(shadowOf(main).getNextStartedActivity());
        controller.pause().stop().destroy();
    }

    private static void toggle(MainActivity main) {
        // Without this reset, the repeated-click guard in CommonMethod could drop back-to-back
        // toggles.
        CommonMethod.resetLastCallTime();
        main.findViewById(R.id.tv_left_fragment_eye_protection_mode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
