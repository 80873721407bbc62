/*
 * Checks that the arrival report goes to the stub server once, after six hours online, and never
 * again. A boot broadcast and then a connectivity broadcast each set an alarm six hours past the
 * uptime read at boot. The test then advances the clock seven hours and broadcasts the alarm's own
 * action itself. It waits until the sent flag in the default preferences turns true. After that,
 * further connectivity and boot broadcasts must add no report and leave no alarm.
 */
package com.pelvivia.service;

import static com.tencent.tinker.loader.app.TestTinkerApplication.idleUntil;
import static com.tencent.tinker.loader.app.TestTinkerApplication.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import com.alretec.reader.stub.StatsRoutes;
import com.google.gson.JsonObject;
import com.pelvivia.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The install's arrival report: sent once the device has been online for the configured hours. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.pelvivia") // its clock then follows the test's
public class InCommingReceiverTest {

    private static final long HOURS_6 = Duration.ofHours(6).toMillis();

    @Test
    public void sixHoursOnlineSendTheArrivalOnce() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Read before the first broadcast, because both alarm times are expected at exactly this
        // value plus six hours.
        long boot = SystemClock.uptimeMillis(); // the receiver's clock
        broadcast(app, "android.intent.action.BOOT_COMPLETED");
        assertEquals(boot + HOURS_6, alarms.peekNextScheduledAlarm().triggerAtTime);

        // online from now on: the alarm is set for the hours still missing
        broadcast(app, ConnectivityManager.CONNECTIVITY_ACTION);
        // Unlike peek, getNextScheduledAlarm takes the alarm off Robolectric's list, so the final
        // null peek only fails if a later broadcast sets a new alarm.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(boot + HOURS_6, alarm.triggerAtTime);
        assertEquals("com.pelvivia." + app.getPackageName(), shadowOf(alarm.operation).getSavedIntent().getAction());
        // Seven hours is past the six needed; the report's sys_arrive is then expected to read
        // exactly these seven hours in milliseconds, as a decimal string.
        ShadowSystemClock.advanceBy(Duration.ofHours(7));
        broadcast(app, shadowOf(alarm.operation).getSavedIntent().getAction());
        // The report travels over HTTP, so the main looper is run until the receiver records the
        // send.
        idleUntil(() -> PrefsUtil.getDefault(app).getBoolean(InCommingReceiver.IS_SYS_DATA_SENDED_STRING, false));
        assertEquals(1, arrivals());
        assertTrue(PrefsUtil.getDefault(app).getBoolean(InCommingReceiver.IS_SYS_DATA_SENDED_STRING, false));
        assertEquals(String.valueOf(Duration.ofHours(7).toMillis()), arrival().get("sys_arrive").getAsString());

        // sent: later changes send nothing and set no alarm
        broadcast(app, ConnectivityManager.CONNECTIVITY_ACTION);
        broadcast(app, "android.intent.action.BOOT_COMPLETED");
        assertEquals(1, arrivals());
        assertNull(alarms.peekNextScheduledAlarm());
    }

    /**
     * sendBroadcast only queues the delivery; idling the main looper runs the receiver before the
     * caller's next assertion.
     */
    private static void broadcast(Application app, String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts every report whose "other" object has sys_arrive, so a second send would make the
     * count 2.
     */
    private static int arrivals() {
        int n = 0;
        for (JsonObject r : StatsRoutes.reports(server().data())) {
            n += r.getAsJsonObject("other").has("sys_arrive") ? 1 : 0;
        }
        return n;
    }

    private static JsonObject arrival() {
        for (JsonObject r : StatsRoutes.reports(server().data())) {
            if (r.getAsJsonObject("other").has("sys_arrive")) {
                return r.getAsJsonObject("other").getAsJsonArray("sys_arrive").get(0).getAsJsonObject();
            }
        }
        return null;
    }
}
