package com.alretec.reader;

import static com.tencent.tinker.loader.app.TestTinkerApplication.idleUntil;
import static com.tencent.tinker.loader.app.TestTinkerApplication.server;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alretec.reader.comic.ComicFlow;
import com.alretec.reader.fragment.shelf.CenterSlidingMenuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The program's start under Robolectric (README, "Start"): the host's part and no more. The
 * manifest's Application (as TestTinkerApplication) has started the stub server and pointed the
 * server settings at it before the app's own start ran; this launches LoadingActivity, lets it
 * route to MainActivity (on a first run through the guide, taking its first choice), runs the
 * services the app starts and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * The array is indexed by getCurrentTabIndex; an index outside 0 to 3 throws.
     */
    private static final String[] TABS = {"书架", "书城", "书库", "发现"};

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("stub server: " + server().baseUrl());
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // the splash routes 600 ms after it starts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Three cases: the first-run guide, a saved splash ad that counts down, or neither, when
        // the splash has already routed.
        if (loading.findViewById(R.id.select_tab_root).getVisibility() == View.VISIBLE) {
            System.out.println("LoadingActivity: the first-run guide; taking its first choice");
            loading.findViewById(R.id.tab_boy_btn).performClick();
            loading.findViewById(R.id.goToExperienceBtn).performClick();
        } else if (loading.findViewById(R.id.splash_ad_root).getVisibility() == View.VISIBLE) {
            System.out.println("LoadingActivity: the splash ad, counting down");
        }
        // This waits until the splash finishes, after the guide's choice, the ad's countdown or
        // the routing.
        idleUntil(loading::isFinishing);
        Intent next = shadowOf(app).getNextStartedActivity();
        // The main screen is built from the intent the splash started, so its extras are kept.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        runStartedServices(app);
        settle();

        System.out.println("activity: " + main.getClass().getName());
        int tab = CenterSlidingMenuFragment.getInstance().getCurrentTabIndex();
        System.out.println("selected tab: " + tab + " (" + TABS[tab] + ")");
        System.out.println("left menu: " + (main.getSlidingMenu().isMenuShowing() ? "open" : "closed"));
        System.out.println("visible texts: " + ComicFlow.texts(main.getSlidingMenu().getViewAbove()));
    }

    /** What Android does with the services the app started. */
    @SuppressWarnings("unchecked")
    private static void runStartedServices(Application app) throws Exception {
        // Each started service is created and given one start command, with flags 0 and startId 1.
        // Its component class must be on the test classpath.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> c = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
            Robolectric.buildService(c, i).create().startCommand(0, 1);
        }
    }

    /** Runs the main looper until the app has made no request to the server for half a second. */
    private static void settle() {
        // One-element arrays let the lambda change these values between polls.
        int[] seen = {-1};
        // seen starts at -1, so the first poll always records a time, even when no request has
        // been made yet.
        long[] since = {0};
        idleUntil(() -> {
            int n = server().requests().size();
            // A new request count restarts the 500 ms quiet period.
            if (n != seen[0]) {
                seen[0] = n;
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - since[0] > 500;
        });
    }
}
