/*
 * Tests the app offers screen for the signed-in user 100001 after a fresh start. A plain host
 * activity opens the screen through CommonMethod.openTarget, the single offer loads from the stub
 * server, and the row's button then moves through download, install, claim and installed. The
 * shelf service is created first because it hears the downloads.
 */
package com.alretec.reader.activity;

import static com.alretec.reader.frgt.user.ShelfTests.toast;
import static com.tencent.tinker.loader.app.TestTinkerApplication.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.activity.user.UserTests;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.frgt.user.ShelfTests;
import com.alretec.reader.service.ShelfService;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.CommonMethod;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The app-install offers the left menu opens for a signed-in reader: download the app, install
 * it, and take its coins once.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRecomActivityTest {

    /**
     * The stub server's user, whose coin total is checked after the claim.
     */
    private JsonObject user;

    @Before
    public void setUp() throws Exception {
        // Resets state before signing in, so the sign-in lands on a clean start.
        ShelfTests.freshStart();
        user = UserTests.signIn(100001);
    }

    private static Button action(ListView list) {
        // The button of the first row; the list holds a single offer.
        return list.getChildAt(0).findViewById(R.id.bt_download);
    }

    @Test
    public void anOfferIsDownloadedInstalledAndPaysOnce() {
        // the shelf service runs from the app's start and hears the downloads
        Robolectric.buildService(ShelfService.class).create();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommonMethod.openTarget(host, "2", 0, 1); // the menu's page 2
        Intent intent = shadowOf(host).getNextStartedActivity();
        AppRecomActivity screen = Robolectric.buildActivity(AppRecomActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.app_recom_list);
        // The list fills asynchronously, so the test waits for its one row.
        idleUntil(() -> list.getChildCount() == 1);
        assertEquals("天气小助手", ((TextView) list.getChildAt(0).findViewById(R.id.txt_name)).getText().toString());
        assertEquals("下载", action(list).getText().toString());

        action(list).performClick();
        File apk = new File(AppConstants.APK_DIR + "/com.example.weather.apk");
        // downloaded, handed to the installer, and reported installed: the coins can be taken
        idleUntil(() -> list.getChildCount() == 1 && "立即领取".equals(action(list).getText().toString()));
        // The APK file must have been written with content.
        assertTrue(apk.length() > 0);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The install intent carries the package-archive MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());

        action(list).performClick();
        idleUntil(() -> "领取成功".equals(toast()));
        // The 20 coins show both on the server's user and in the saved preferences.
        assertEquals(20, user.get("currency_total").getAsInt());
        assertEquals(20, MainApplication.getSharePrefer().getInt("currency_total", 0));
        // The button ends on the installed label.
        idleUntil(() -> "已安装".equals(action(list).getText().toString()));
    }
}
