/*
 * Drives the comic reader under Robolectric to check the brightness panel. The test opens the
 * panel, steps the seek bar to both ends and reads the window brightness and preferences that
 * follow. It also toggles eye protection and finally hands brightness back to the system.
 * openReader opens the same comic at chapter "1" from the host, and the test calls it twice, so
 * the second reader shows what the first one stored. closeAll in tearDown closes what the flow
 * opened.
 */
package com.alretec.reader.comic.view;

import static com.alretec.reader.comic.ComicFlow.COMIC;
import static com.alretec.reader.comic.ComicFlow.closeAll;
import static com.alretec.reader.comic.ComicFlow.host;
import static com.alretec.reader.comic.ComicFlow.idle;
import static com.alretec.reader.comic.ComicFlow.next;
import static com.alretec.reader.comic.ComicFlow.tap;
import static com.alretec.reader.comic.ComicFlow.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.comic.activity.ComicActivity;
import com.alretec.reader.util.CommonMethod;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The reader's brightness panel: manual steps leave the system brightness and are kept for the
 * next reading, the system switch gives the window back to the system, eye protection is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class BrightnessViewTest {

    @After
    public void tearDown() {
        closeAll();
    }

    /**
     * Returns the ComicActivity started from the host after opening the comic at chapter "1"; a
     * second call gives a new reader, which starts from what the previous one stored.
     */
    private static ComicActivity openReader() {
        wifi();
        Activity shelf = host();
        CommonMethod.openComicWithChapter(shelf, COMIC, "1");
        return next(shelf, ComicActivity.class);
    }

    /**
     * screenBrightness is a 0 to 1 fraction of full brightness, or BRIGHTNESS_OVERRIDE_NONE (-1)
     * while the window follows the system setting.
     */
    private static float windowBrightness(Activity activity) {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    private static int labelColor(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void manualBrightnessIsAppliedKeptAndGivenBackToTheSystem() {
        SharedPreferences prefs = MainApplication.getSharePrefer();
        ComicActivity reader = openReader();
        BrightnessView panel = (BrightnessView) reader.findViewById(R.id.comic_brightness_view);
        assertFalse(panel.isShown());
        tap(reader.findViewById(R.id.bt_comic_brightness));
        assertTrue(panel.isShown());
        int on = reader.getResources().getColor(R.color.c_ff6c00);
        assertEquals(on, labelColor(reader, R.id.tv_system_bright));

        SeekBar bar = (SeekBar) reader.findViewById(R.id.sb_brightness);
        // The bar runs from 0 to 250, and the window values asserted here fit (progress + 5) /
        // 255: 250 gives 1.0 and 0 gives 5/255.
        assertEquals(250, bar.getMax());
        // One up-step from 249 lands exactly on the maximum.
        bar.setProgress(249);
        tap(reader.findViewById(R.id.ib_brightness_up));
        assertEquals(250, bar.getProgress());
        assertEquals(1f, windowBrightness(reader), 0.001f);
        // 126 clicks are enough to run the bar from 250 down to its minimum of 0.
        for (int i = 0; i < 126; i++) {
            reader.findViewById(R.id.ib_brightness_down).performClick();
        }
        assertEquals(0, bar.getProgress());
        assertEquals(5 / 255f, windowBrightness(reader), 0.001f);
        // The stored value is the window value times 255, 5 here, and the system flag is now false
        // because the brightness is manual.
        assertEquals(5, prefs.getInt("COMIC_BRIGHT_VALUE", -1));
        assertFalse(prefs.getBoolean("is_sys_night_brightness", true));
        assertEquals(reader.getResources().getColor(R.color.c_666666), labelColor(reader, R.id.tv_system_bright));

        // eye protection is switched on and off again
        tap(reader.findViewById(R.id.ll_eye_protect));
        assertTrue(prefs.getBoolean("is_eye_protect", false));
        assertEquals(on, labelColor(reader, R.id.tv_eye_protect));
        tap(reader.findViewById(R.id.ll_eye_protect));
        assertFalse(prefs.getBoolean("is_eye_protect", true));
        assertEquals(reader.getResources().getColor(R.color.c_666666), labelColor(reader, R.id.tv_eye_protect));

        // the shade closes the panel; the next reading starts at the kept brightness
        tap(reader.findViewById(R.id.view_brightness));
        assertFalse(panel.isShown());
        // A new reader starts at the stored 5/255 instead of following the system.
        ComicActivity again = openReader();
        assertEquals(5 / 255f, windowBrightness(again), 0.001f);

        tap(again.findViewById(R.id.bt_comic_brightness));
        tap(again.findViewById(R.id.ll_system_bright));
        // Choosing the system option resets the window to BRIGHTNESS_OVERRIDE_NONE and sets the
        // system flag again.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, windowBrightness(again), 0.001f);
        assertTrue(prefs.getBoolean("is_sys_night_brightness", false));
        assertEquals(on, labelColor(again, R.id.tv_system_bright));
        // Runs the work the last taps queued before tearDown closes the activities.
        idle();
    }
}
