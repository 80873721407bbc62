/*
 * Checks the update prompt that opening the main screen can raise, using the version block of the
 * test server's "start" data. Each screen is built through an ActivityController kept in started,
 * and tearDown takes every one of them down. Started screens and services are read from the
 * application's shadow queues. nextStarted drops any intent it skips, so lookups must come in the
 * order the app starts things. Downloads are counted from the server's request log.
 */
package com.alretec.reader.activity;

import static com.tencent.tinker.loader.app.TestTinkerApplication.idleUntil;
import static com.tencent.tinker.loader.app.TestTinkerApplication.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alretec.reader.MainActivity;
import com.alretec.reader.R;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.service.ShelfService;
import com.alretec.reader.util.AppConstants;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The version check of the main screen, the update dialog and the APK download it starts. */
@RunWith(RobolectricTestRunner.class)
public class UpdateVersionFrgtActivityTest {

    /**
     * Every controller built here, so that tearDown can close each one.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) {
            // Each screen goes through pause, stop and destroy so it does not carry over into
            // later tests.
            c.pause().stop().destroy();
        }
    }

    @Test
    public void aNewerVersionOpensTheDialogWhoseUpdateDownloadsAndInstallsTheApk() throws Exception {
        // the installed version is the newest: no dialog
        openMain();
        // The check is done once "haveUpdate" is written; a false value means the installed
        // version is the newest.
        idleUntil(() -> MainApplication.getSharePrefer().contains("haveUpdate"));
        assertFalse(MainApplication.getSharePrefer().getBoolean("haveUpdate", true));
        assertNull(nextStarted(UpdateVersionFrgtActivity.class));

        // From here the server reports version 451, so the next main screen finds an update.
        JsonObject version = newerVersion();
        openMain();
        Intent prompt = awaitStarted(UpdateVersionFrgtActivity.class);
        assertTrue(MainApplication.getSharePrefer().getBoolean("haveUpdate", false));
        // Robolectric does not launch the recorded intent, so the dialog is built from it here.
        UpdateVersionFrgtActivity dialog = open(prompt);
        assertEquals("发现版本：4.5.1", text(dialog, R.id.owner_version_id_txt));
        assertEquals(version.get("updatelog").getAsString(), text(dialog, R.id.owner_version_updatelog_txt));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.owner_close_gradfather).getVisibility());

        dialog.findViewById(R.id.owner_rockup_ok).performClick();
        assertTrue(dialog.isFinishing());
        // The confirm click starts ShelfService; its intent is taken off the queue and the service
        // is run by hand with it.
        Intent task = lastStartedService();
        assertEquals(2014007, task.getIntExtra("task_type", 0));
        Robolectric.buildService(ShelfService.class, task).create().startCommand(0, 1);

        // The install intent is implicit and has no component, which is what awaitStarted(null)
        // matches.
        Intent install = awaitStarted(null);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK path is built from SDCARD_PATH and the user version "4.5.1".
        File apk = new File(AppConstants.SDCARD_PATH + "/Android/data/com.wtzw.reader/apk/reader-4.5.1.apk");
        assertEquals(apk.getPath(), install.getData().getPath());
        // The stored file must match the server's reader-update.apk byte for byte.
        assertArrayEquals(Files.readAllBytes(server().data().dataFile("reader-update.apk").toPath()), Files.readAllBytes(apk.toPath()));

        // asked again, the downloaded file (same size and md5) is installed without a new download
        int downloads = downloads();
        // Start id 2 marks the second run. The download count must stay the same because the
        // stored file matches.
        Robolectric.buildService(ShelfService.class, task).create().startCommand(0, 2);
        assertEquals(Intent.ACTION_VIEW, awaitStarted(null).getAction());
        assertEquals(downloads, downloads());
    }

    @Test
    public void aForcedUpdateCannotBeClosedAnOptionalOneCan() {
        // The need_update list names 451, the version served here, and the dialog opened from it
        // hides its close control.
        newerVersion().addProperty("need_update", "449，450 451");
        openMain();
        UpdateVersionFrgtActivity forced = open(awaitStarted(UpdateVersionFrgtActivity.class));
        assertEquals(View.GONE, forced.findViewById(R.id.owner_close_gradfather).getVisibility());
        assertEquals(View.VISIBLE, forced.findViewById(R.id.owner_rockup_ok).getVisibility());
        // Back is consumed (onKeyDown returns true) and the forced dialog stays open.
        assertTrue(forced.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(forced.isFinishing());

        // A copy of the same intent with force_update_flag 0 shows the close control, so the flag
        // extra decides it.
        Intent optional = new Intent(forced.getIntent()).putExtra("force_update_flag", 0);
        UpdateVersionFrgtActivity dialog = open(optional);
        dialog.findViewById(R.id.owner_close_gradfather).performClick();
        assertTrue(dialog.isFinishing());
    }

    /**
     * Changes the server's "start" data in place and returns the version object, so callers can
     * read its updatelog or add fields to it.
     */
    private static JsonObject newerVersion() {
        JsonObject version = server().data().file("start").getAsJsonObject("version");
        version.addProperty("version", 451);
        version.addProperty("user_version", "4.5.1");
        return version;
    }

    private void openMain() {
        started.add(Robolectric.buildActivity(MainActivity.class).setup());
    }

    private UpdateVersionFrgtActivity open(Intent intent) {
        ActivityController<UpdateVersionFrgtActivity> c = Robolectric.buildActivity(UpdateVersionFrgtActivity.class, intent).setup();
        started.add(c);
        return c.get();
    }

    /** The next started screen of that class (null: any screen without a class), skipping others. */
    private Intent nextStarted(Class<?> screen) {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // The && binds tighter than ?:, so the class-name test only applies to the non-null
            // branch, and a null component never matches there.
            if (screen == null ? i.getComponent() == null : i.getComponent() != null
                    && screen.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    private Intent awaitStarted(Class<?> screen) {
        // A one-element array lets the lambda store the match; a lambda cannot assign a local
        // variable.
        Intent[] found = new Intent[1];
        idleUntil(() -> (found[0] = nextStarted(screen)) != null);
        return found[0];
    }

    private Intent lastStartedService() {
        // Empties the service queue and keeps the last entry, or returns null if no service was
        // started.
        Intent last = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            last = i;
        }
        return last;
    }

    private static String text(UpdateVersionFrgtActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int downloads() {
        // Counts the server's logged requests for the update APK.
        return (int) server().requests().stream().filter(r -> r.contains("/files/reader-update.apk")).count();
    }
}
