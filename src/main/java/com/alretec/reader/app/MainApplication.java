/*
 * Starts the application under the Tinker application-like wrapper and holds process-wide state as
 * static fields. The FBReader setup runs in every process. All other setup runs only in the
 * process whose name matches the main-process literal: SDKs, version and channel values, the
 * database provider and the screen-off timeout. In other processes the static getters keep
 * returning null or zero. Activities drive a start/stop timer pair that marks the app as in the
 * background after a 2000 ms gap. Going to the background pushes tag counts, read time and recent
 * records. Coming back refreshes the cached screen-off time.
 */
package com.alretec.reader.app;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.multidex.MultiDex;

import com.nativelib.loader.NativeLibraryLoader;
import com.alretec.reader.db.DataProvider;
import com.alretec.reader.entities.RecentRecord;
import com.alretec.reader.login.UserManager;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.AppUtils;
import com.alretec.reader.util.BookConverter;
import com.alretec.reader.util.DebugConfig;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.StringUtils;
import com.alretec.reader.models.BookTagManager;
import com.alretec.reader.models.ReadTimeMod;
import com.alretec.reader.models.RecentRecordMod;
import com.alretec.reader.views.EyeProtectManager;
import com.channel.reader.util.ChannelReader;
import com.facebook.common.soloader.SoLoaderShim;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.fresco.custom.LollipopBitmapMemoryCacheParamsSupplier;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.google.gson.Gson;
import com.km.easyhttp.EasyHttp;
import com.km.easyhttp.config.HttpConfig;
import com.pelvivia.log.Statistics;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.tinker.loader.app.DefaultApplicationLike;
import com.thirdparty.init.SdkInitializer;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;
import com.xiaomi.mipush.sdk.MiPushClient;

import okhttp3.OkHttpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.geometerplus.android.fbreader.config.ConfigShadow;
import org.geometerplus.fbreader.Paths;
import org.geometerplus.zlibrary.ui.android.image.ZLAndroidImageManager;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;

public class MainApplication extends DefaultApplicationLike {
    /**
     * Passes the Tinker loader's flags and start times unchanged to DefaultApplicationLike.
     */
    public MainApplication(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    private static final String TAG = "MainApplication";
    public static int OUTER_VERSION_CODE; // 外部版本号
    public static int INNER_VERSION_CODE;// 内部版本号
    public static String VERSION_NAME; // 外部版本名
    public static String UMENG_CHANNEL; // 渠道号
    public static String PACKAGE_NAME; // 包名
    private static final String DEFAULT_CHANNEL = "unknown";
    public static int DB_VERSION = 9;
    public static DataProvider DataProvider;
    public static boolean mWasInBackground;
    public static boolean isDebug = false;
    /**
     * Evaluated once at class load, while isDebug is still false, so it stays true even after
     * onCreate turns isDebug on.
     */
    public static boolean isOpenStatic = !isDebug;
    private static Application mApp;

    private static Context mContext;
    private static Handler mMainThreadHandler = null;
    private static Looper mMainThreadLooper = null;
    private static Thread mMainThead = null;
    private static int mMainTheadId;
    private static Gson mGson;
    private static boolean mIsBeginToBackground;
    private static int mSystemScreenOffTime;

    @Override
    public void onCreate() {
        super.onCreate();

        // 初始化FBReader
        initFBReader();

        ////////////<---------------------- 以下代码只在主进程中运行 ---------------------------->////////////////////////////
        String curProcessName = getCurProcessName();

        // getCurProcessName returns null when no running process has this pid, and that case also
        // returns early.
        if (StringUtils.isEmpty(curProcessName) || !"com.wtzw.reader".equals(curProcessName)) {
            // 进程名为空或不是主进程时直接返回
            return;
        }

        ////////////<---------------------- 以上代码只在主进程中运行 ---------------------------->//////////////////////////////

        mApp = getApplication();
        // mApp and mContext must be set before initFresco, which reads mApp and whose
        // native-library handler reads mContext.
        mContext = mApp.getApplicationContext();
        // The no-argument Handler binds to the looper of the thread running onCreate, which is the
        // main thread.
        mMainThreadHandler = new Handler();
        mMainThreadLooper = mApp.getMainLooper();
        mMainThead = Thread.currentThread();
        mMainTheadId = Process.myTid();
        boolean hotfixDebug = DebugConfig.getInstance(mContext).isHotfixDebug();
        boolean logDebug = DebugConfig.getInstance(mContext).isLogDebug();
        // Only the log flag raises isDebug. The Bugly and Statistics debug switches below read the
        // value after this point.
        if (logDebug) {
            isDebug = true;
            Logger.setDebugEnabled(isDebug);
        }
        Logger.error(TAG, "hotfixDebug:" + hotfixDebug);
        Logger.error(TAG, "isLogDebug:" + logDebug);
        Bugly.init(mContext, "YOUR_BUGLY_APP_ID", isDebug);
        Bugly.setIsDevelopmentDevice(mContext, hotfixDebug);
        initFresco(mContext);
        UserManager.getInstance().init(mContext);
        OUTER_VERSION_CODE = AppUtils.getVersionCode(mContext);
        INNER_VERSION_CODE = 450;
        VERSION_NAME = AppUtils.getVersionName(mContext);
        // Falls back to "unknown" when no channel can be read. The Statistics and MobclickAgent
        // setups below depend on this being set first.
        UMENG_CHANNEL = ChannelReader.getChannel(mContext, DEFAULT_CHANNEL);

        PACKAGE_NAME = mApp.getPackageName();

        Logger.verbose(TAG, "OUTER_VERSION_CODE:" + OUTER_VERSION_CODE);
        Logger.verbose(TAG, "INNER_VERSION_CODE:" + INNER_VERSION_CODE);
        Logger.verbose(TAG, "VERSION_NAME:" + VERSION_NAME);
        Logger.verbose(TAG, "UMENG_CHANNEL:" + UMENG_CHANNEL);
        Logger.verbose(TAG, "PACKAGE_NAME:" + PACKAGE_NAME);

        EasyHttp.init(mContext, new HttpConfig.Builder().cacheDir(AppConstants.ROOT_DIR + "/wtzwReader").baseUrl(AppConstants.HTTP_BASE_URL).build());
        EasyHttp.setLogLevel(2);

        if (isOpenStatic) {

            // 初始化统计器
            Statistics.init(mContext);
            // 设置调试模式
            Statistics.setDebug(isDebug);
            // 设置启动统计时间间隔(秒)
            Statistics.setAppStartInterval(mContext, 60);
            // 设置应用恢复统计时间间隔(秒)
            Statistics.setAppActivateInterval(mContext, 120);
            // 设置渠道信息
            Statistics.setUmengChannel(mContext, UMENG_CHANNEL);

        }

        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(mContext, "YOUR_UMENG_APP_KEY", UMENG_CHANNEL));
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        // The static DataProvider is created here, after the context exists. closeDatabase and
        // reOpenDatabase would fail with a null field before this runs.
        DataProvider = new DataProvider(mContext, DB_VERSION);
        SdkInitializer.init(mApp);
        initXiaoMiPush(mContext);
        EyeProtectManager.getInstance().init(mContext);
        // Cached so getSystemScreenOffTime needs no settings lookup. It is refreshed each time the
        // app returns to the foreground.
        mSystemScreenOffTime = getScreenOffTimeFromSystem();

    }

    /**
     * Runs in every process, before the main-process check. The image manager and library objects
     * are created without being kept in a field.
     */
    private void initFBReader() {
        final ConfigShadow config = new ConfigShadow(getApplication());
        new ZLAndroidImageManager();
        new ZLAndroidLibrary(getApplication());

        // The runnable fills the temp directory option only when its stored value is empty. Any
        // other value is left as it is.
        config.runOnConnect(new Runnable() {
            public void run() {
                final String value = Paths.TempDirectoryOption.getValue();

                if ("".equals(value)) {
                    String dirName = null;

                    // getExternalCacheDir exists only from API 8 (FROYO). On older devices the
                    // code goes straight to the fallback.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                        final File externalDir = getApplication().getExternalCacheDir();

                        if (externalDir != null) {
                            externalDir.mkdirs();

                            // mkdirs may fail, so the path is used only if it ends up as an
                            // existing directory. Otherwise ".FBReader" under the main book
                            // directory is stored.
                            if (externalDir.exists() && externalDir.isDirectory()) {
                                dirName = externalDir.getPath();
                            }
                        }
                    }

                    if (dirName == null) {
                        dirName = Paths.mainBookDirectory() + "/.FBReader";
                    }

                    Paths.TempDirectoryOption.setValue(dirName);
                }
            }
        });
    }

    /**
     * 设置Fresco
     *
     * @param context     上下文
     */
    private void initFresco(Context context) {
        ActivityManager am = (ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE);
        // Builds an OkHttp-backed image pipeline with downsampling on. Memory cache limits come
        // from the ActivityManager-based supplier.
        Fresco.initialize(context, OkHttpImagePipelineConfigFactory.newBuilder(context, new OkHttpClient()).setBitmapMemoryCacheParamsSupplier(new LollipopBitmapMemoryCacheParamsSupplier(am)).setDownsampleEnabled(true).build());
        SoLoaderShim.setHandler(new SoLoaderShim.DefaultHandler() {
            @Override
            public void loadLibrary(String libraryName) {
                // Routes every Fresco native library load through NativeLibraryLoader with the
                // application context.
                NativeLibraryLoader.loadLibrary(mContext, libraryName);
            }
        });
    }

    /**
     * 初始化小米推送
     *
     * @param mContext
     */
    private void initXiaoMiPush(final Context mContext) {
        // The parameter shadows the static mContext field, but both hold the application context
        // here.
        MiPushClient.registerPush(mContext, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        // Adapter that forwards MiPush SDK log output to the app Logger. Messages passed to the
        // setTag are discarded.
        com.xiaomi.channel.commonutils.logger.LoggerInterface xmLog = new com.xiaomi.channel.commonutils.logger.LoggerInterface() {
            @Override
            public void setTag(String content) {
            }

            @Override
            public void log(String content) {
                Logger.debug(TAG, content);
            }

            @Override
            public void log(String content, Throwable t) {
                Logger.debug(TAG, content);
                // The throwable's stack trace goes to standard error, apart from the Logger
                // message.
                t.printStackTrace();
            }
        };
        com.xiaomi.mipush.sdk.Logger.setLogger(mApp, xmLog);
    }

    /**
     * 关闭数据库
     */
    public static void closeDatabase() {
        DataProvider.getDatabase().close();
    }

    /**
     * 关闭并重新打开数据库
     */
    public static void reOpenDatabase() {
        // Locks on the provider object current at entry. The database is closed before the field
        // is swapped for a fresh provider at the same DB_VERSION.
        synchronized (DataProvider) {
            closeDatabase();
            DataProvider = new DataProvider(mContext, DB_VERSION);
        }

    }

    /**
     * 获取SharePrefer
     *
     * @return
     */
    public static SharedPreferences getSharePrefer() {
        // Each call looks up the default preferences for mContext, so mContext must be set, which
        // happens only in the main process.
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * 获取mGson对象
     *
     * @return
     */
    public static Gson getGson() {
        // Created on first use and reused afterwards.
        if (mGson == null) {
            mGson = new Gson();
        }
        return mGson;
    }

    public static void resetData() {
        // Each removal commits on its own, writing synchronously before the next key is removed.
        getSharePrefer().edit().remove("menu_update_success_time").commit();
        getSharePrefer().edit().remove("menu_update_start_time").commit();
        getSharePrefer().edit().remove("menu_update_time").commit();
        getSharePrefer().edit().remove("discovery_update_success_time").commit();
        getSharePrefer().edit().remove("ad_modified").commit();
    }

    /*** Decides whether the app goes to background. begin */
    private static Timer mActivityTransitionTimer;
    private static TimerTask mActivityTransitionTimerTask;
    private static final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;

    /**
     * Called when an activity leaves the screen. If stopActivityTransitionTimer does not run
     * within 2000 ms, the task marks the app as in the background. For example, a pause at 0 ms
     * followed by the next resume at 500 ms cancels the task. A resume at 3000 ms comes after the
     * task ran at 2000 ms.
     */
    public static void startActivityTransitionTimer() {
        mIsBeginToBackground = true;
        // A new Timer is made on every call. stopActivityTransitionTimer cancels only the most
        // recently stored one.
        mActivityTransitionTimer = new Timer();
        mActivityTransitionTimerTask = new TimerTask() {
            public void run() {

                // The task runs on the Timer thread, so the background work is posted to mHandler
                // to run on that handler's looper thread.
                if (!mWasInBackground) {
                    mWasInBackground = true;
                    // 即将进入后台
                    mHandler.sendEmptyMessage(0);
                }
            }
        };
        mActivityTransitionTimer.schedule(mActivityTransitionTimerTask, MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    public static void stopActivityTransitionTimer() {
        // 取消进入后台的倒计时
        mIsBeginToBackground = false;
        // The task and timer are null only if start was never called. cancel on an already-run
        // task has no effect.
        if (mActivityTransitionTimerTask != null) {
            mActivityTransitionTimerTask.cancel();
        }

        if (mActivityTransitionTimer != null) {
            mActivityTransitionTimer.cancel();
        }

        // True only when the 2000 ms task already fired. In the 3000 ms example this path calls
        // onAppComeBackToForground.
        if (mWasInBackground) {
            // 从后台返回到应用界面
            mWasInBackground = false;
            onAppComeBackToForground();
        }
    }

    /*** Decides whether the app goes to background. end */

    private static void onAppGoToBackground() {
        // Checked again because stopActivityTransitionTimer may clear the flag after the message
        // is sent but before it is handled. In that case the background work is skipped.
        if (mIsBeginToBackground) {
            // 应用进入后台
            EyeProtectManager.getInstance().setAppInBackground(true);
            BookTagManager.getInstance().pushTagCount();
            ReadTimeMod.getInstance().pushReadTimeAsync(true);
            // The recent records are loaded, converted by BookConverter, and then uploaded with a
            // null second argument.
            ArrayList<RecentRecord> list = RecentRecordMod.getInstance().loadRecentRecords();
            RecentRecordMod.getInstance().upLoadRecentRecordDatas(BookConverter.convert(list), null);

        }
    }

    private static void onAppComeBackToForground() {
        // 应用从后台恢复到前台
        EyeProtectManager.getInstance().setAppInBackground(false);
        mSystemScreenOffTime = getScreenOffTimeFromSystem();
    }

    /**
     * Every message, whatever its what value, runs onAppGoToBackground. The timer task sends what
     * 0.
     */
    private static Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            onAppGoToBackground();
        }
    };

    /**
     * 获取系统锁屏时间
     */
    private static int getScreenOffTimeFromSystem() {
        // SCREEN_OFF_TIMEOUT is in milliseconds, so the default of 300000 means five minutes. The
        // default is returned when the setting is missing.
        int seconds = 300000;
        try {
            seconds = Settings.System.getInt(mApp.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return seconds;
    }

    /**
     * Returns 0 in processes where onCreate returned early.
     */
    public static int getSystemScreenOffTime() {
        return mSystemScreenOffTime;
    }

    public static Context getContext() {
        return mContext;
    }

    public static Handler getMainThreadHandler() {
        return mMainThreadHandler;
    }

    public static Looper getMainThreadLooper() {
        return mMainThreadLooper;
    }

    public static Thread getMainThread() {
        return mMainThead;
    }

    public static int getMainThreadId() {
        return mMainTheadId;
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // MultiDex must install before Tinker so that classes in secondary dex files resolve when
        // the patch loads.
        MultiDex.install(base);
        Beta.installTinker(this);
    }

    /**
     * 获取当前进程名
     *
     * @return 进程名
     */
    private String getCurProcessName() {
        int pid = Process.myPid();
        ActivityManager activityManager = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // The first running process whose pid equals this one supplies the name.
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * 注册Activity生命周期回调
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks activityLifecycleCallback) {
        // Forwards the callback to the wrapped Application. Registration needs API 14.
        getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallback);
    }
}
