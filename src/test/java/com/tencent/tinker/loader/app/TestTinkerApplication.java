package com.tencent.tinker.loader.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.alretec.reader.app.MainApplication;
import com.alretec.reader.stub.StubApp;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.stub.StubServer;

import com.km.easyhttp.HttpEngine;

import butterknife.internal.DebouncingOnClickListener;

import okhttp3.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

/**
 * The test host's part of the start. Robolectric creates this class (Test + the manifest's
 * Application, same package) in place of the app's own Application for every test: before the app
 * starts, a fresh stub server runs on 127.0.0.1 and the app's server settings point at it; then
 * the program's own start runs unchanged.
 */
public class TestTinkerApplication extends TinkerApplication {

    /**
     * This is static because Robolectric makes a new Application for each test; the next onCreate
     * stops the previous test's server through it.
     */
    private static StubServer server;

    /** The app's singletons (and the event bus), created afresh in each test's process. */
    private static final String[] SINGLETONS = {
            "com.alretec.reader.util.ColorCache", "com.alretec.reader.frgt.user.DiscoveryFragment",
            "com.alretec.reader.frgt.user.ClassifyFragment",
            "com.alretec.reader.frgt.user.RecommendFragment",
            "com.alretec.reader.frgt.user.BookShelfGridFragment",
            "com.alretec.reader.comic.purchase.ComicChannelManager",
            "com.alretec.reader.views.EyeProtectManager", "com.alretec.reader.views.MessageDialog",
            "com.alretec.reader.fragment.shelf.LeftSlidingMenuFragment",
            "com.alretec.reader.fragment.shelf.CenterSlidingMenuFragment",
            "com.alretec.reader.app.AppManager", "com.alretec.reader.share.ShareManager",
            "com.alretec.reader.models.InviteCodeMod", "com.alretec.reader.models.CloudBookMod",
            "com.alretec.reader.models.MetaBookInfoMod", "com.alretec.reader.models.GroupMod",
            "com.alretec.reader.models.TushuInfoMod", "com.alretec.reader.models.ChapterInfoMod",
            "com.alretec.reader.models.ReadTimeMod", "com.alretec.reader.models.DiscoveryMod",
            "com.alretec.reader.models.BookTagManager", "com.alretec.reader.models.RecentRecordMod",
            "com.alretec.reader.models.CustomFontManager", "com.alretec.reader.models.FreeDownloadMod",
            "com.alretec.reader.models.BookInfoMod", "com.alretec.reader.models.BBSMod",
            "com.alretec.reader.models.AutoMenuMod", "com.alretec.reader.models.AppIconUpdateMod",
            "com.alretec.reader.models.BookURLMatcher", "com.alretec.reader.models.RecommendMod",
            "com.alretec.reader.models.SignMod", "com.alretec.reader.login.UserManager",
            "com.alretec.reader.login.WeixinLoginHelper",
            "com.alretec.reader.skin.manager.SkinManager", "com.alretec.reader.db.ImageCacheHelper",
            "com.alretec.reader.db.ChapterCacheHelper", "com.alretec.reader.db.ComicCacheHelper",
            "com.alretec.reader.download.BookDownloader", "com.alretec.reader.download.TaskManager",
            "com.alretec.reader.advert.SplashAdManager", "com.pelvivia.util.CrashHandler",
            "com.pelvivia.net.NetworkClient", "com.zendevan.library.UserCenter",
            "com.zendevan.library.net.NetworkManager", "com.dalvario.utils.PayHttpRequestUtil",
            "com.alneria.download.DownloadManager", "com.alretec.reader.util.DebugConfig", "com.alretec.reader.download.DownloadBooks", "com.dalvario.wxpay.ZFWXPay",
            "org.geometerplus.zlibrary.ui.android.image.ZLAndroidImageManager", "org.geometerplus.zlibrary.core.options.Config",
            "org.geometerplus.zlibrary.core.library.ZLibrary", "org.geometerplus.zlibrary.core.application.ZLApplication",
            "com.umeng.socialize.UMShareAPI", "org.greenrobot.eventbus.EventBus"
    };

    @Override
    public void onCreate() {
        if (server != null) {
            // The previous test's server is stopped first, so its threads and port do not carry
            // into this test.
            server.stop();
        }
        // This runs before super.onCreate, so the app's own start finds no singleton or state left
        // by an earlier test.
        newProcess();
        try {
            server = StubApp.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // a device has these settings (the app reads them at start: its uuid is made from the
        // Android id); Robolectric's has none
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60_000);
        // A fixed Android id gives the same uuid in every test.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2a9b7d4e63");
        super.onCreate();
    }

    /**
     * The test's end (Robolectric calls this before it clears the main looper): the app's HTTP calls
     * still running finish first, so that none answers into the next test's start.
     */
    @Override
    public void onTerminate() {
        // The wait is bounded at 10 s; calls still running after that are left to finish on their
        // own.
        long end = System.currentTimeMillis() + 10_000;
        while (httpCalls() != 0 && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        super.onTerminate();
    }

    /**
     * What a new process starts with, not what an earlier test left in this JVM: no singleton of
     * the app's, no subscriber on the event bus, no file on the external storage, ButterKnife's
     * and the app's double-tap guards open, no countdown to the background running.
     */
    private static void newProcess() {
        try {
            // Class.forName also initializes each class, so any name here that is missing from the
            // classpath fails every test's start.
            for (String name : SINGLETONS) {
                Class<?> type = Class.forName(name);
                for (Field f : type.getDeclaredFields()) {
                    // Only static fields of the class's own type are cleared, which is where a
                    // singleton keeps its instance. Static final fields are skipped because
                    // reflection cannot set them.
                    if (f.getType() == type && Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            // ButterKnife turns this flag off on a click until a posted reset runs. A test that
            // ends in between would otherwise have the next test's first click ignored.
            enabled.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Zero opens the app's double-tap guard for the first click.
        CommonMethod.setLastCallTime(0);
        // no screen paused yet, no countdown to the background running (a test that closes several
        // screens at once leaves one per screen, the app keeping only the last)
        MainApplication.mWasInBackground = false;
        try {
            Field begun = MainApplication.class.getDeclaredField("mIsBeginToBackground");
            begun.setAccessible(true);
            begun.set(null, false);
            // Timer threads outlive the test, and a task still queued would fire into the next
            // test's app.
            cancelTimerTasks();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // the app's paths were taken from the first test's external storage: a new device's is empty
        delete(new File(AppConstants.ROOT_DIR));
    }

    /**
     * Cancels the app's TimerTasks still waiting in a Timer's queue (the JDK's private fields:
     * surefire opens java.util to this code).
     */
    private static void cancelTimerTasks() throws ReflectiveOperationException {
        Class<?> timerThread = Class.forName("java.util.TimerThread");
        Field queueField = timerThread.getDeclaredField("queue");
        queueField.setAccessible(true);
        // TaskQueue keeps its tasks in an array that it grows and shrinks, so slots beyond its
        // size are null.
        Field tasksField = Class.forName("java.util.TaskQueue").getDeclaredField("queue");
        tasksField.setAccessible(true);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (timerThread.isInstance(thread)) {
                Object queue = queueField.get(thread);
                // Timer itself locks this queue, so cancelling under the same lock cannot race
                // with the timer thread taking a task.
                synchronized (queue) {
                    for (TimerTask task : (TimerTask[]) tasksField.get(queue)) {
                        // Only tasks loaded by the app's class loader are cancelled; the JDK's and
                        // the test tooling's own timers keep running.
                        if (task != null && task.getClass().getClassLoader() == MainApplication.class.getClassLoader()) {
                            task.cancel();
                        }
                    }
                }
            }
        }
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, so both end the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
                child.delete();
            }
        }
    }

    /** The server of the running test. */
    public static StubServer server() {
        return server;
    }

    /** The app's HTTP calls still running or waiting. */
    public static int httpCalls() {
        try {
            Field f = HttpEngine.class.getDeclaredField("client");
            f.setAccessible(true);
            OkHttpClient client = (OkHttpClient) f.get(null);
            // The client is null before the app's first HTTP call, which counts as none running.
            return client == null ? 0 : client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper (where the app's HTTP callbacks arrive) until the condition holds, for
     * at most thirty seconds (a busy machine is slow).
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            // The looper is idled before each check, so a condition met by already posted work
            // returns after a single pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition, so a condition that holds at the
            // last pass still counts.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 30 s");
            }
            try {
                // The sleep gives the HTTP threads time to post their answers to the main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
