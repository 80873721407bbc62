/*
 * Tests behaviour the base screens give every screen: a titled screen finishes on back with a
 * slide-out animation, leaving the app from the main screen closes other open screens, and a
 * screen follows the reader library's full-screen option each time it resumes.
 */
package com.alretec.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.alretec.reader.MainActivity;
import com.alretec.reader.R;
import com.alretec.reader.activity.read.EyeProtectSetting;
import com.alretec.reader.activity.booklist.BookTagListActivity;
import com.alretec.reader.shelf.MainHandler;

import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** What the base screens do for every screen: back, the exit of the whole app, the reader's full screen. */
@RunWith(RobolectricTestRunner.class)
public class BaseTitleActivityTest {

    @Test
    public void aTitledScreenSlidesOutOnBackAndClosesWithTheApp() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BookTagListActivity.class);
        BookTagListActivity first = Robolectric.buildActivity(BookTagListActivity.class, open).setup().get();
        first.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(first.isFinishing());
        // The exit animation must be the right slide-out.
        assertEquals(R.anim.activity_slide_out_right, shadowOf(first).getPendingTransitionExitAnimationResourceId());

        MainHandler.clickPending = false; // an earlier test's back press may still count
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // A second titled screen is opened while the main screen is up, so the app exit must close
        // it too.
        BookTagListActivity second = Robolectric.buildActivity(BookTagListActivity.class, open).setup().get();
        // back twice on the main screen leaves the app: every screen of it closes
        main.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The exit finishes screens after a short delay, so the looper runs 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(main.get().isFinishing());
        // The other screen closes along with the main screen.
        assertTrue(second.isFinishing());
        main.pause().stop().destroy();
    }

    @Test
    public void aBackScreenFollowsTheReadersFullScreenSetting() {
        ZLAndroidLibrary library = (ZLAndroidLibrary) ZLAndroidLibrary.Instance();
        // The screen reads this full-screen option when it shows.
        library.FullScreenOption.setValue(true);
        ActivityController<EyeProtectSetting> c = Robolectric.buildActivity(EyeProtectSetting.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        View decor = c.get().getWindow().getDecorView();
        // The full-screen system UI flag must be set.
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        library.FullScreenOption.setValue(false);
        // Pausing and resuming applies the changed option again.
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // With the option off, the flag is cleared.
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        c.pause().stop().destroy();
    }
}
