/*
 * Public entry point of the statistics component. Hosts call onResume and onPause from each screen
 * to track foreground state, sessions and the day counter, and the event and error calls pass
 * records on to SessionStore and CrashHandler. A resume more than one minute after SessionStore's
 * last saved timestamp starts a new session: it gets a fresh id, registers a battery receiver and
 * notifies DownloadManager. ActivateSendThread reads the static foreground flag and ReportPayload
 * reads the battery level. Setters store configuration in shared preferences, and getAppTJParam
 * resolves a key from the common preferences first and from manifest meta-data second.
 */
package com.pelvivia.log;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.text.TextUtils;

import com.pelvivia.common.GlobalFlags;
import com.pelvivia.log.session.SessionStore;
import com.pelvivia.service.ICrashHandler;
import com.pelvivia.util.AppMetaUtil;
import com.pelvivia.util.CrashHandler;
import com.pelvivia.util.LogUtil;
import com.pelvivia.util.PrefsUtil;
import com.pelvivia.util.TJDeviceInfoUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 统计提交功能
 */
public class Statistics {

    public final static String tag = "TJStatistics";

    /**
     * 是否开启统计
     */
    private static boolean statisticsEnabled = true;

    /**
     * 是否发送md5信息
     */
    private static boolean sendMd5Data = true;

    /**
     * onResume sets this to true and onPause sets it to false. ActivateSendThread polls it once a
     * second to count foreground and background time.
     */
    public static boolean isForeground = false;

    private static BatteryReceiver batteryReceiver;

    /**
     * Kept in memory across calls. onPause reloads it from SessionStore while it is still empty,
     * for example when no session has started in this process.
     */
    private static String sessionId = "";

    /**
     * Default used when no start interval is stored. setAppStartInterval also updates it, while
     * activateInterval below is changed by no setter here.
     */
    private static int startInterval = 10;

    private static int activateInterval = 30;

    /**
     * Installs the default crash handler only when debug mode is off, so setDebug(true) must run
     * before init for the handler to stay out.
     */
    public static void init(Context context) {
        if (!GlobalFlags.debugMode) {
            CrashHandler.getInstance().registerDefaultHandler(context);
        }
    }

    public static void init(Context context, ICrashHandler errorHandler) {
        CrashHandler.getInstance().init(context, errorHandler);
    }

    /**
     * 启动统计
     *
     * @param context
     */

    public static void onResume(Context context) {
        // Does nothing for a null context or while statistics are disabled.
        if (context == null || !statisticsEnabled)
            return;
        Context appContext = context;
        // An Activity is replaced by its application context for storage calls, but the original
        // context is still used to register the battery receiver.
        if (context instanceof Activity) {
            appContext = context.getApplicationContext();
        }
        if (appContext == null)
            return;
        isForeground = true;
        WeakReference<Context> wr = new WeakReference<Context>(context);

        //更新本日安装启动次数
        ReportPayload.incrementLocalDayCount(appContext);

        boolean isStarted = false;
        long curTimestamp = System.currentTimeMillis();
        long lastTimestamp = SessionStore.getLastTimestamp(appContext);
        LogUtil.logDebug(tag, "cur:" + curTimestamp + "\t last+" + lastTimestamp);
        //距上次超过1分钟则开启新的会话
        if (curTimestamp - lastTimestamp > 1000 * 60 * 1) {
            // A new session needs more than 60000 ms since the last saved timestamp. For example,
            // a resume 45 s after a pause keeps the old id and skips both the receiver and the
            // DownloadManager call.
            sessionId = TJDeviceInfoUtil.getSessionId();
            LogUtil.logError(tag, "新的SessionId:" + sessionId);
            LogUtil.logDebug(tag, "要发送老的数据+本次启动数据给服务器");
            // onPause unregisters the receiver only while this flag is true.
            receiverRegistered = true;
            batteryReceiver = new BatteryReceiver();
            if (wr != null && wr.get() != null)
                wr.get().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // DownloadManager hears of the session start only on this branch, with the same
            // timestamp that was used for the comparison.
            DownloadManager.onSessionStart(appContext, curTimestamp);
            // isStarted tells the saveSession call below that this resume opened a new session;
            // that save runs on both branches.
            isStarted = true;
        } else {
            LogUtil.logDebug(tag, "sessionid != null &&  间隔<1 mint");
        }

        //保存会话信息
        SessionStore.saveSession(appContext, sessionId, isStarted);
    }

    /**
     * True from a session-starting onResume until an onPause unregisters the receiver
     * successfully.
     */
    private static boolean receiverRegistered = false;

    public static void onPause(Context context) {
        WeakReference<Context> wr = new WeakReference<Context>(context);
        if (context == null || !statisticsEnabled)
            return;
        Context appContext = context;
        if (context instanceof Activity) {
            appContext = context.getApplicationContext();
        }
        if (appContext == null)
            return;
        // Clearing the flag lets ActivateSendThread start counting background seconds toward its
        // 60 s limit.
        isForeground = false;

        //更新本日安装启动次数
        ReportPayload.incrementLocalDayCount(appContext);
        //更新结束时间
        if (TextUtils.isEmpty(sessionId))
            sessionId = SessionStore.getSessionId(appContext);
        // Always saved with false, so a pause never marks a session start.
        SessionStore.saveSession(appContext, sessionId, false);
        if (receiverRegistered) {

            try {
                // Unregisters through the context passed to onPause, which must be the one that
                // registered in onResume. A failure is only printed and leaves the flag set.
                context.unregisterReceiver(batteryReceiver);
                receiverRegistered = false;
                batteryReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 定制异常信息上传接口
     *
     * @param context
     * @param name
     * @param errormsg
     */
    public static void reportError(final Context context, final String name, final String errormsg) {
        // A missing context or empty message drops the report, while the name is passed on as
        // given.
        if (context == null || TextUtils.isEmpty(errormsg)) {
            return;
        }

        //保存自定义错误信息
        CrashHandler.getInstance().saveErrorOnce(context, name, errormsg);

    }

    /**
     * 统计事件
     *
     * @param context
     * @param eventId
     */
    public static void onEvent(Context context, String eventId) {
        if (context == null || TextUtils.isEmpty(eventId))
            return;
        SessionStore.addEvent(context, eventId);
    }

    /**
     * 相当于Map<String,String> map=new HashMap<String,String>();map.put map.put(key,value);
     *
     * @param map
     */
    public static void onEvent(Context context, Map<String, String> map) {
        // Null or empty maps are ignored, and any exception from SessionStore.addEvents is printed
        // and swallowed.
        if (context == null || map == null || map.size() == 0) {
            return;
        }
        try {
            SessionStore.addEvents(context, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新结束时间
     *
     * @param context
     */
    public static void updateEndStamp(Context context) {
        // Uses the in-memory session id, which may still be empty if neither onResume nor onPause
        // has set it in this process.
        SessionStore.updateEndStamp(context, sessionId);
    }

    public static void onServiceCreate(final Context context, final String projectName, final String appKey) {
        // Each call starts a new thread for DownloadManager.onServiceCreate, so the caller returns
        // without waiting.
        Thread th = new Thread(new Runnable() {
            public void run() {
                DownloadManager.onServiceCreate(context, appKey, projectName);
            }
        });
        th.start();
    }

    public static void onBackgroundEvent(Context context, String eventId) {
        if (context == null || TextUtils.isEmpty(eventId)) {
            return;
        }
        SessionStore.addBackgroundEvent(context, eventId, true);
    }

    public static void setAPPArriveInterval(Context context, int interval) {
        // Zero or negative intervals are ignored, here and in the two interval setters below, so a
        // stored value can only be replaced by a positive one.
        if (context == null || interval <= 0) {
            return;
        }
        SharedPreferences sp = PrefsUtil.getDefaultPrefs(context);
        sp.edit().putInt(ReportPayload.KEY_APP_ARRIVE_INTERVAL, interval).commit();
    }

    public static int getAppArriveInterval(Context context) {
        SharedPreferences sp = PrefsUtil.getDefaultPrefs(context);
        // Falls back to 6 when no value has been stored.
        return sp.getInt(ReportPayload.KEY_APP_ARRIVE_INTERVAL, 6);

    }

    public static int getAppStartInterval(Context context) {
        SharedPreferences sp = PrefsUtil.getDefaultPrefs(context);
        // Falls back to startInterval, which is 10 unless setAppStartInterval changed it in this
        // process.
        return sp.getInt(ReportPayload.KEY_APP_START_INTERVAL, startInterval);
    }

    public static void setAppStartInterval(Context context, int interval) {
        if (context == null || interval <= 0) {
            return;
        }
        SharedPreferences sp = PrefsUtil.getDefaultPrefs(context);
        startInterval = interval;
        sp.edit().putInt(ReportPayload.KEY_APP_START_INTERVAL, interval).commit();
    }

    public static int getAppActivateInterval(Context context) {
        SharedPreferences sp = PrefsUtil.getDefaultPrefs(context);
        // Falls back to activateInterval, which is 30.
        return sp.getInt(ReportPayload.KEY_APP_ACTIVATE_INTERVAL, activateInterval);
    }

    public static void setAppActivateInterval(Context context, int interval) {
        if (context == null || interval <= 0) {
            return;
        }

        SharedPreferences sp = PrefsUtil.getDefaultPrefs(context);
        sp.edit().putInt(ReportPayload.KEY_APP_ACTIVATE_INTERVAL, interval).commit();
    }

    public static void exitStatistic() {
        // Makes any waiting ActivateSendThread finish without sending. A thread constructed
        // afterwards switches sending back on.
        ActivateSendThread.stopSending();
    }

    /**
     * 设置是否调试模式
     *
     * @param isDebugMode
     */
    public static void setDebug(boolean isDebugMode) {
        GlobalFlags.debugMode = isDebugMode;
    }

    public static boolean isDebug() {
        return GlobalFlags.debugMode;
    }

    /**
     * 设置是否发送已安装app的信息
     *
     * @param isSendInstall
     */
    public static void setSendInstallInfo(boolean isSendInstall) {
        GlobalFlags.sendInstallInfo = isSendInstall;
    }

    /**
     * 设置是否发送md5数据
     *
     * @param isSendMd5
     */
    public static void setSendMd5Data(boolean isSendMd5) {
        sendMd5Data = isSendMd5;
    }

    public static boolean isSendMd5Data() {
        return sendMd5Data;
    }

    /**
     * 设置是否开启统计
     *
     * @param isStatistics
     */
    public static void setStatistics(boolean isStatistics) {
        statisticsEnabled = isStatistics;
    }

    public static boolean isStatistics() {
        return statisticsEnabled;
    }


    /**
     * 设置统计key
     *
     * @param key
     */
    public static void setStatisticKey(Context ctx, String key) {
        if (ctx == null || TextUtils.isEmpty(key)) {
            return;
        }
        // The key, project name and channel go into the separate common preferences file, which
        // getAppTJParam checks before manifest meta-data.
        SharedPreferences sp = PrefsUtil.getPrefs(ctx, "tj2345_common");
        sp.edit().putString(ReportPayload.KEY_APP_KEY, key).commit();
    }

    /**
     * 设置项目名称
     *
     * @param pName
     */
    public static void setProjectName(Context ctx, String pName) {
        if (ctx == null || TextUtils.isEmpty(pName)) {
            return;
        }
        SharedPreferences sp = PrefsUtil.getPrefs(ctx, "tj2345_common");
        sp.edit().putString(ReportPayload.KEY_PROJECT_NAME, pName).commit();
    }

    /**
     * 设置Umeng统计的渠道
     *
     * @param uChannel
     */
    public static void setUmengChannel(Context ctx, String uChannel) {
        if (ctx == null || TextUtils.isEmpty(uChannel)) {
            return;
        }
        SharedPreferences sp = PrefsUtil.getPrefs(ctx, "tj2345_common");
        sp.edit().putString(ReportPayload.KEY_UMENG_CHANNEL, uChannel).commit();
    }

    /**
     * Returns null for a null context or empty key. Otherwise it returns the stored value, or the
     * meta-data value when the stored one is empty.
     */
    public static String getAppTJParam(Context context, String metaKey) {
        String value = null;
        if (context != null && !TextUtils.isEmpty(metaKey)) {
            SharedPreferences sp = PrefsUtil.getPrefs(context, "tj2345_common");
            value = sp.getString(metaKey, "");
            if (TextUtils.isEmpty(value)) {
                value = AppMetaUtil.getMetaData(context, metaKey);
            }
        }

        return value;
    }

    public static class BatteryReceiver extends BroadcastReceiver {
        public static int batteryLevel = -1;

        @Override
        public void onReceive(Context arg0, Intent intent) {
            // Scales the level to a percentage; for example, level 150 on scale 200 gives
            // 150*100/200 = 75. Scale defaults to 100, and batteryLevel stays -1 until the first
            // broadcast, which ReportPayload sends as it is.
            int totalBatteryLevel = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            batteryLevel = (intent.getExtras().getInt("level") * 100) / totalBatteryLevel;
        }
    }

    /**
     * 获取设备Uuid
     *
     * @param ctx
     * @return
     */
    public static String getDeviceId(Context ctx) {
        // Returns "UNKNOWN" for a null context. An Activity is swapped for its application context
        // before the lookup.
        if (ctx == null) {
            return "UNKNOWN";
        }
        if (ctx instanceof Activity) {
            ctx = ctx.getApplicationContext();
        }

        return TJDeviceInfoUtil.getUuid(ctx);
    }

}
