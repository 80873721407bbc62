/*
 * Tests the splash screen under Robolectric against the stub server from server(). It covers the
 * first-run guide with auto registration and the upload of the reader's choice, the saved splash
 * ad on later runs (its link, skip and countdown), a missing ad, the eye-protect overlay and the
 * switch back from the event icon. Each test opens splashes through launch, which lets the 600 ms
 * routing delay pass and records the controller so tearDown destroys it. setUp clears process-wide
 * singletons by reflection so an earlier test's state does not leak in. Started activities and
 * services are read from the application shadow, oldest first.
 */
package com.alretec.reader;

import static com.tencent.tinker.loader.app.TestTinkerApplication.idleUntil;
import static com.tencent.tinker.loader.app.TestTinkerApplication.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alretec.reader.activity.BrowserFrgtActivity;
import com.alretec.reader.advert.SplashAdManager;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.fragment.shelf.LeftSlidingMenuFragmentTest;
import com.alretec.reader.models.AppIconUpdateMod;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The splash: first-run guide, the server's splash ad, auto register, icon switch (auto login: AutoLoginHelperTest). */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    /**
     * Holds one controller per launch, so a test that opens three splashes leaves three here for
     * tearDown.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Tests write flags such as is_first_guide320 into these preferences before launching, and
        // that choice picks the splash's branch.
        app = RuntimeEnvironment.getApplication();
        prefs = MainApplication.getSharePrefer();
        // process-wide singletons of an earlier test's process (and the screens still registered
        // on its event bus)
        resetInstance(SplashAdManager.class, "instance");
        // Nulling a static instance field makes the next getInstance build a fresh object instead
        // of reusing the one an earlier test filled.
        resetInstance(AppIconUpdateMod.class, "instance");
        // Without this reset, screens destroyed by an earlier test could still be subscribers of
        // the default bus.
        resetInstance(EventBus.class, "defaultInstance");
    }

    @After
    public void tearDown() {
        // Takes every launched splash down its lifecycle in Android's order of pause, stop and
        // destroy.
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
    }

    @Test
    public void firstRunGuideSendsTheChoiceAndOpensMain() {
        // No guide flag has been saved, so the splash shows the first-run guide.
        LoadingActivity loading = launch();
        assertEquals(View.VISIBLE, loading.findViewById(R.id.select_tab_root).getVisibility());
        View experience = loading.findViewById(R.id.goToExperienceBtn);
        // The experience button stays hidden until a tab has been chosen.
        assertTrue(experience.getVisibility() != View.VISIBLE);
        // the device registers itself meanwhile
        idleUntil(() -> prefs.getInt("passid", 0) != 0);
        // The registered passid is kept so the server-side user can be looked up once the choice
        // has been sent.
        int passid = prefs.getInt("passid", 0);
        assertEquals(1, prefs.getInt("is_auto_register", 0));
        assertNotNull(prefs.getString("khaos", null));

        // A tap on the girl tab selects its label and clears the boy label, and only then shows
        // the experience button.
        loading.findViewById(R.id.tab_girl_btn).performClick();
        assertTrue(loading.findViewById(R.id.girl_tab_txt).isSelected());
        assertFalse(loading.findViewById(R.id.boy_tab_txt).isSelected());
        assertEquals(View.VISIBLE, experience.getVisibility());
        experience.performClick();

        // The main screen's intent must be the first activity started, because nextStarted pops
        // the oldest one.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(loading.isFinishing());
        assertFalse(prefs.getBoolean("is_first_guide320", true));
        // The started service must carry task_type 2014016.
        assertEquals(2014016, shadowOf(app).getNextStartedService().getIntExtra("task_type", 0));
        JsonObject user = server().data().userByPassid(passid);
        // The preference reaches the stub server asynchronously, so the test polls until the field
        // appears.
        idleUntil(() -> user.has("preference"));
        assertEquals("girl", user.get("preference").getAsString());
    }

    @Test
    public void laterRunShowsTheServersAdTapOpensItsLinkSkipGoesToMain() {
        // commit writes synchronously, so the flag is set before launch reads it.
        prefs.edit().putBoolean("is_first_guide320", false).commit();
        // nothing saved yet: straight to the main screen, while the ad is fetched for next time
        LoadingActivity first = launch();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(View.GONE, first.findViewById(R.id.splash_ad_root).getVisibility());
        // The fetch runs in the background; the test waits until the manager holds a saved image
        // URI for the next launch.
        idleUntil(() -> SplashAdManager.getInstance().getSplashAdUri() != null);

        // This launch finds the saved ad and shows it instead of routing straight to the main
        // screen.
        LoadingActivity second = launch();
        assertEquals(View.VISIBLE, second.findViewById(R.id.splash_ad_root).getVisibility());
        TextView skip = (TextView) second.findViewById(R.id.skip_text);
        idleUntil(() -> skip.getText().length() > 0); // the countdown's first tick
        // The skip label carries the countdown, starting at 3.
        assertEquals("跳过 3", skip.getText().toString());
        second.findViewById(R.id.splash_ad_image).performClick();
        Intent link = nextStarted();
        assertEquals(BrowserFrgtActivity.class.getName(), link.getComponent().getClassName());
        // The link opened is built on the stub server's base URL, so the ad data came from that
        // server.
        assertTrue(link.getStringExtra("url").startsWith(server().baseUrl() + "app/index.php?c=award&a=task"));
        assertTrue(second.isFinishing());
        // Only the browser was started: a tap on the ad does not also open the main screen.
        assertNull(nextStarted());

        // The ad is still saved, so the third splash shows it too, and skip leads to the main
        // screen.
        LoadingActivity third = launch();
        third.findViewById(R.id.skip_text).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(third.isFinishing());
    }

    @Test
    public void adWithoutLinkIgnoresTapsAndLeavesWhenTheCountdownEnds() {
        prefs.edit().putBoolean("is_first_guide320", false).commit();
        // The ad's link is emptied before the first launch fetches it, so the saved ad has no
        // link.
        adOnServer().addProperty("link", "");
        launch();
        // Drops the first launch's main-screen intent so later checks see only the second
        // splash's.
        nextStarted();
        idleUntil(() -> SplashAdManager.getInstance().getSplashAdUri() != null);

        LoadingActivity loading = launch();
        loading.findViewById(R.id.splash_ad_image).performClick();
        assertNull(nextStarted());
        // The ad tap started nothing and the splash stays open.
        assertFalse(loading.isFinishing());
        // back is swallowed too
        assertTrue(loading.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The splash finishes itself when its countdown runs out, then opens the main screen.
        idleUntil(loading::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void noAdOnTheServerGoesStraightToMain() {
        prefs.edit().putBoolean("is_first_guide320", false).commit();
        // Removes the first ad from the stub's start data before any fetch.
        server().data().file("start").getAsJsonObject("screen").getAsJsonArray("ads").remove(0);
        launch();
        nextStarted();
        // Waits for ad_modified rather than for an image URI, because with no ad the test expects
        // none to be shown.
        idleUntil(() -> prefs.contains("ad_modified"));
        LoadingActivity loading = launch();
        assertEquals(View.GONE, loading.findViewById(R.id.splash_ad_root).getVisibility());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void anEyeProtectingUserStartsUnderTheOverlay() {
        prefs.edit().putBoolean("is_eye_protect", true).commit();
        launch();
        // Counted with LeftSlidingMenuFragmentTest's helper: exactly one eye-protect overlay is
        // expected.
        assertEquals(1, LeftSlidingMenuFragmentTest.overlays());
    }

    @Test
    public void startedFromTheEventIconAfterTheEventRestoresTheNormalIcon() {
        prefs.edit().putBoolean("is_first_guide320", false).commit();
        // The alias component for the event icon, by name, beside the normal launcher entry.
        ComponentName alias = new ComponentName(app, "com.alretec.reader.event");
        ComponentName normal = new ComponentName(app, LoadingActivity.class.getName());
        PackageManager pm = app.getPackageManager();
        pm.setComponentEnabledSetting(alias, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        // Enabling the alias and disabling the normal entry sets up the state left by an icon
        // switch.
        pm.setComponentEnabledSetting(normal, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        launch(new Intent(Intent.ACTION_MAIN).setComponent(alias));
        // Starting from the alias must switch the enabled states back.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(alias));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(normal));
    }

    private LoadingActivity launch() {
        // The default launch uses an explicit intent for the splash.
        return launch(new Intent(app, LoadingActivity.class));
    }

    /** Starts the splash and lets its 600 ms routing delay pass. */
    private LoadingActivity launch(Intent intent) {
        // setup runs create, start and resume, so the splash is on screen when returned.
        ActivityController<LoadingActivity> c = Robolectric.buildActivity(LoadingActivity.class, intent).setup();
        started.add(c);
        // Advances the paused main looper's clock by 600 ms, running every task due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return c.get();
    }

    private Intent nextStarted() {
        // Pops the oldest activity start not yet read, or null when there is none.
        return shadowOf(app).getNextStartedActivity();
    }

    private static JsonObject adOnServer() {
        // Returns the live object in the stub's data, so edits change what the server answers
        // later.
        return server().data().file("start").getAsJsonObject("screen").getAsJsonArray("ads").get(0).getAsJsonObject();
    }

    /**
     * Sets a static field to null; setAccessible lets it reach private fields, and a renamed field
     * throws NoSuchFieldException.
     */
    private static void resetInstance(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
