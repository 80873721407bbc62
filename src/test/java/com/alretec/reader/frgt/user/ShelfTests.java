package com.alretec.reader.frgt.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.alretec.reader.MainActivity;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.service.ShelfService;
import com.alretec.reader.util.CommonMethod;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** What the shelf's tests share: a fresh start of the program with the shelf tab showing. */
public final class ShelfTests {

    private ShelfTests() {
    }

    /**
     * Mounted storage with free space, a fresh shelf singleton and no tap throttled by one of an
     * earlier test (the app's throttle reads the wall clock).
     */
    public static void freshStart() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1000 blocks with 800 free and available, so the app finds storage with room on
        // it.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 800, 800);
        // A null instance makes the next start build a new shelf fragment instead of reusing one
        // bound to an earlier test's activity.
        setStatic(BookShelfGridFragment.class, "instance", null);
        // 0 puts the last tap far in the past, so the first tap of a test is never taken for a
        // double tap.
        setStatic(CommonMethod.class, "lastCallTime", 0L);
    }

    /** Sets a static field of the app (its singletons outlive a test in the same run). */
    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** MainActivity as the splash starts it, past the first run (which shows the store tab). */
    public static ActivityController<MainActivity> openShelf() {
        // Committed before the activity is built, so the start reads false and shows the shelf
        // tab.
        MainApplication.getSharePrefer().edit().putBoolean("is_first_recommend", false).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // idle(0) runs what is due now without moving the looper's clock.
        idle(0);
        return controller;
    }

    /** Runs the ShelfService tasks the app started, in order (Robolectric only records the starts). */
    public static void runStartedShelfTask() {
        Application app = RuntimeEnvironment.getApplication();
        Intent task;
        boolean ran = false;
        // Each call removes the intent it returns, so this drains every started service, dropping
        // the ones that are not ShelfService.
        while ((task = shadowOf(app).getNextStartedService()) != null) {
            if (ShelfService.class.getName().equals(task.getComponent().getClassName())) {
                Robolectric.buildService(ShelfService.class, task).create().startCommand(0, 1);
                idle(0);
                ran = true;
            }
        }
        // Fails when none was started, so a test cannot pass with the shelf task never run.
        if (!ran) {
            throw new AssertionError("no shelf task started");
        }
    }

    public static String toast() {
        idle(0);
        return ShadowToast.getTextOfLatestToast();
    }

    public static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs what falls due; 0 runs only what is
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
