package com.pelvivia.log;

import static com.tencent.tinker.loader.app.TestTinkerApplication.idleUntil;
import static com.tencent.tinker.loader.app.TestTinkerApplication.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.alretec.reader.activity.user.MySettingActivity;
import com.alretec.reader.stub.StatsRoutes;
import com.alretec.reader.util.CommonMethod;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvivia.util.ApiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/**
 * Usage sessions, as every screen's resume and pause keep them, reach the statistics server: the
 * first report activates the install, later ones carry the sessions that have ended, and a report
 * the server did not take is kept and sent again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.pelvivia") // its clock then follows the test's
public class StatisticsTest {

    @Test
    public void sessionsReachTheServerAndAFailedReportIsSentAgain() {
        Application app = RuntimeEnvironment.getApplication();
        // the start asks for 60/120 s of use before a report; one second keeps the test short
        Statistics.setAppStartInterval(app, 1);
        Statistics.setAppActivateInterval(app, 1);
        // The list is taken once and polled below, so it has to follow the server's data as
        // reports come in.
        List<JsonObject> reports = StatsRoutes.reports(server().data());
        // the test's clock starts at 0, where the app would count itself still in its last session
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));

        ActivityController<MySettingActivity> screen = Robolectric.buildActivity(MySettingActivity.class).setup();
        // setup() resumes the screen, which starts the first session; with the one-second
        // intervals above, the activation report follows without further clock moves.
        idleUntil(() -> reports.size() == 1);
        JsonObject first = reports.get(0);
        assertEquals(Statistics.getDeviceId(app), first.getAsJsonObject("header").get("uuid").getAsString());
        assertEquals(DownloadManager.TYPE_ACTIVATE, other(first).get("type").getAsInt());
        assertEquals(1, other(first).get("flag").getAsInt());
        // No session has ended yet, so the activation carries none.
        assertEquals(0, other(first).getAsJsonArray("sessions").size());
        // Both must hold before the next resume: while the send thread is alive, a session that
        // starts sends nothing, and the failure below would then never happen.
        idleUntil(() -> ReportPayload.getUnsentMsg(app).isEmpty() && !sending());
        // The response code counts reports the server took: 1 here, 2 after the second one below.
        assertEquals(1, ReportPayload.getRespCode(app));

        CommonMethod.reportEvent(screen.get(), "shelf_open");
        // Two events in the same session; the resent report must count them as 2.
        CommonMethod.reportEvent(screen.get(), "shelf_open");
        screen.pause();

        // back after two minutes: a new session, whose report the server does not take
        ApiConfig.SERVER_URL = server().baseUrl() + "down/";
        // The same two minutes as at the start, so the pause above counts as an ended session.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        screen.resume();
        // Waiting for the thread to end as well makes sure the failed report has been stored
        // before it is read below.
        idleUntil(() -> server().failures().size() == 1 && !sending());
        // The failed report reached only the failing route, so the list of taken reports still
        // holds the activation alone.
        assertEquals(1, reports.size());
        String kept = ReportPayload.getUnsentMsg(app);
        assertFalse(kept.isEmpty());
        screen.pause();

        // the next session sends the kept report as it was: the first session with its events
        ApiConfig.SERVER_URL = server().baseUrl();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        screen.resume();
        idleUntil(() -> reports.size() == 2);
        JsonObject second = reports.get(1);
        assertEquals(DownloadManager.TYPE_START, other(second).get("type").getAsInt());
        JsonArray sessions = other(second).getAsJsonArray("sessions");
        assertEquals(1, sessions.size());
        JsonObject session = sessions.get(0).getAsJsonObject();
        assertEquals(2, session.getAsJsonObject("events").get("shelf_open").getAsInt());
        String project = second.get("project").getAsString();
        // The kept text is the report's JSON with the project value appended. Cutting that many
        // characters off the end leaves the JSON: a project of "abc" drops the last 3. Equal
        // "other" objects show that the report was sent as stored, not rebuilt.
        assertEquals(JsonParser.parseString(kept.substring(0, kept.length() - project.length()))
                .getAsJsonObject().get("other"), other(second));
        // A report the server took clears the kept text.
        idleUntil(() -> ReportPayload.getUnsentMsg(app).isEmpty());
        assertEquals(2, ReportPayload.getRespCode(app));
    }

    /** The report's thread still runs: a session that starts meanwhile sends no report of its own. */
    private static boolean sending() {
        // This reads a private static field by name, so renaming it in DownloadManager breaks this
        // check.
        Thread thread = ReflectionHelpers.getStaticField(DownloadManager.class, "sendThread");
        return thread != null && thread.isAlive();
    }

    private static JsonObject other(JsonObject report) {
        return report.getAsJsonObject("other");
    }
}
