/*
 * Builds a JSON report of device, app, channel and identifier fields, and keeps the counters and
 * timestamps that report uses in the default shared preferences from PrefsUtil. buildPayload reads
 * the day count, activate count and response code stored here, so callers must save those values
 * before building the report for them to appear. The unsent-message accessors let
 * ActivateSendThread resend a report that an earlier run did not deliver. Every setter calls
 * commit, which writes synchronously on the calling thread.
 */
package com.pelvivia.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.pelvivia.util.AppMetaUtil;
import com.pelvivia.util.ChannelUtil;
import com.pelvivia.util.PrefsUtil;
import com.pelvivia.util.TJDeviceInfoUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 构建参数的帮助类
 */
public class ReportPayload {


    /**
     * Statistics writes these three keys to its common preferences, and getAppTJParam also looks
     * them up as manifest meta-data names.
     */
    public final static String KEY_APP_KEY = "app_key";
    public final static String KEY_PROJECT_NAME = "project_name";
    public final static String KEY_UMENG_CHANNEL = "UMENG_CHANNEL";
    /**
     * Statistics keeps these interval keys in the default preferences.
     */
    public final static String KEY_APP_ARRIVE_INTERVAL = "app_arrive_interval";
    public final static String KEY_APP_START_INTERVAL = "appStartInterval";
    public final static String KEY_APP_ACTIVATE_INTERVAL = "appActivateInterval";

    /**
     * An empty project name makes the other overload fall back to the stored or manifest value,
     * then to the package name.
     */
    public static JSONObject buildPayload(Context context) {
        return buildPayload(context, "");
    }

    public static JSONObject buildPayload(Context context, String projectName) {
        //设备名称
        String model = Build.MODEL;
        //系统版本号
        String systemVersion = Build.VERSION.RELEASE;
        //获取手机分辨率
        String displayResolution = TJDeviceInfoUtil.getDeviceResolution(context);
        //联网方式
        String access = AppMetaUtil.getAccessType(context);
        //应用包名
        String packageName = context.getPackageName();
        //应用当前版本名称
        String appVersionName = "";
        //本日安装启动次数
        String localDayCount = String.valueOf(getLocalDayCount(context));
        //应用当前版本号
        String appVersionCode = "";
        // Both lookups share one try block, so any failure leaves the version name empty, and the
        // version code also stays empty if its own lookup did not finish.
        try {
            appVersionName = context.getPackageManager()
                    .getPackageInfo(packageName, 0).versionName;
            //应用当前版本号
            appVersionCode = context.getPackageManager()
                    .getPackageInfo(packageName, 0).versionCode
                    + "";
        } catch (Exception e) {
            appVersionName = "";
        }

        //产品主渠道
        String mainChannel = Statistics.getAppTJParam(context, "UMENG_CHANNEL");
        // The main channel comes from the stored or manifest parameter first and from ChannelUtil
        // second. The sub channel reuses the main channel when the APK carries none.
        if(TextUtils.isEmpty(mainChannel)){
            mainChannel = ChannelUtil.getMainChannel(context);
        }
        //获取子渠道号
        String subChannel = ChannelUtil.readChannelFromApk(context);
        if(TextUtils.isEmpty(subChannel)){
            subChannel = mainChannel;
        }
        //项目名称
        if (TextUtils.isEmpty(projectName))
            projectName = Statistics.getAppTJParam(context, ReportPayload.KEY_PROJECT_NAME);
        // The project name is chosen in this order: the explicit argument, then the stored or
        // manifest value, then the package name, so an empty argument still yields a name.
        if (TextUtils.isEmpty(projectName))
            projectName = context.getPackageName();


        String sdkVersion = "3.5";

        // All puts share one try block, so if one throws, the fields after it are skipped and the
        // partly filled object is still returned.
        JSONObject resultData = new JSONObject();
        try {
            //设备名称
            resultData.put("device_model", model);
            //操作系统
            resultData.put("os", "Android");
            //系统版本号
            resultData.put("os_version", systemVersion);
            //获取手机分辨率
            resultData.put("resolution", displayResolution);
            //联网方式
            resultData.put("access", access);
            //包名
            resultData.put("package", packageName);
            //app版本名称
            resultData.put("app_version", appVersionName);
            //app版本号
            resultData.put("version_code", appVersionCode);
            //APK渠道(子渠道)
            resultData.put("channel", subChannel);
            //主渠道
            resultData.put("mainchannel", mainChannel);
            //本日安装启动次数
            resultData.put("local_day", localDayCount);
            //sdk版本号
            resultData.put("sdk_version", sdkVersion);
            resultData.put("project_name", projectName);

            //激活启动信息
            int activateCount = getActivateCount(context);
            // The value saved by saveRespCode goes under the "start" key, next to the count saved
            // by saveActivateCount. Both read as 0 until they have been saved.
            int respCode = getRespCode(context);
            resultData.put("activate", activateCount);
            resultData.put("start", respCode);
            resultData.put("sys_can_uninstall", TJDeviceInfoUtil.isSystemApp(context));
            //附加硬件信息 imei+wifi地址
            JSONObject hdInfo = new JSONObject();

            //设备唯一标识-IMEI
            String imei = TJDeviceInfoUtil.getIMEI(context);
            //手机wifi无线卡MAC地址
            String mac = TJDeviceInfoUtil.getMac(context);
            //集成电路卡识别码(固化在手机SIM卡中), 即sim卡卡号
            String iccid = TJDeviceInfoUtil.getICCID(context);
            //imsi 国际移动用户识别码
            String imsi = AppMetaUtil.getImsi(context);

            // The hardware identifiers are nested in their own object under local_id instead of
            // sitting at the top level.
            hdInfo.put("imei", imei);
            hdInfo.put("wmac", mac);
            hdInfo.put("iccid", iccid);
            hdInfo.put("imsi", imsi);
            resultData.put("local_id", hdInfo);
            //设备uid
            resultData.put("uid", TJDeviceInfoUtil.getUID(context));
            //手机唯一标识
            resultData.put("uuid", TJDeviceInfoUtil.getUuid(context));
            //Android ID
            resultData.put("android_id", TJDeviceInfoUtil.getAndroidID(context));

            //品牌
            resultData.put("brand", Build.BRAND);
            //系统编译时间
            resultData.put("build_date", Build.TIME / 1000);
            //电池信息
            resultData.put("battery", Statistics.BatteryReceiver.batteryLevel);
            //手机开机时长
            resultData.put("total_time", (SystemClock.elapsedRealtime() / 1000));
            //系统增量版本
            resultData.put("incremental", Build.VERSION.INCREMENTAL);
            //手机制造商
            resultData.put("manufacturer", Build.MANUFACTURER);

            //手机的序列号
            if (android.os.Build.VERSION.SDK_INT > 10) {
                // Build.SERIAL is read only above API level 10. Lower levels get a fixed
                // placeholder string instead.
                resultData.put("serial", Build.SERIAL);//手机的序列号
            } else {
                resultData.put("serial", "未知");
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return resultData;
    }

    //保存未发出的新增激活消息
    public static void saveUnsentMsg(Context context, String msg) {
        // A null message is ignored and leaves any stored message in place, while an empty string
        // overwrites it.
        if (msg != null) {
            SharedPreferences sp = PrefsUtil.getDefaultPrefs(context);
            sp.edit().putString("unsend_start_active_msg", msg).commit();
        }
    }

    //获取未发出的新增激活消息
    public static String getUnsentMsg(Context context) {
        SharedPreferences sp = PrefsUtil.getDefaultPrefs(context);
        // Returns the empty string when nothing is pending, which ActivateSendThread treats as
        // nothing to resend.
        return sp.getString("unsend_start_active_msg", "");
    }

    private static final String PARAM_ACTIVATE = "PARAM_ACTIVATE";
    private static final String PARAM_RESPCODE = "PARAM_RESPCODE";

    public static int getActivateCount(Context context) {
        SharedPreferences sp = PrefsUtil.getDefaultPrefs(context);
        // Reads 0 until saveActivateCount has stored a value.
        return sp.getInt(PARAM_ACTIVATE, 0);
    }

    public static void saveActivateCount(Context context, int activateNum) {
        SharedPreferences sp = PrefsUtil.getDefaultPrefs(context);
        sp.edit().putInt(PARAM_ACTIVATE, activateNum).commit();
    }

    public static int getRespCode(Context context) {
        SharedPreferences sp = PrefsUtil.getDefaultPrefs(context);
        // Reads 0 until saveRespCode has stored a value, and buildPayload sends it under the
        // "start" key.
        return sp.getInt(PARAM_RESPCODE, 0);
    }

    public static void saveRespCode(Context context, int respCode) {
        SharedPreferences sp = PrefsUtil.getDefaultPrefs(context);
        sp.edit().putInt(PARAM_RESPCODE, respCode).commit();
    }


    //app新增时间
    private static final String APP_NEW_ADD_TIMESTAMP = "app_new_add_timestamp";
    //保存app新增时间戳
    public static void saveAddTimestamp(Context context, long timestamp) {
        SharedPreferences sp = PrefsUtil.getDefaultPrefs(context);
        sp.edit().putLong(APP_NEW_ADD_TIMESTAMP, timestamp).commit();
    }

    //获取app新增时间戳
    public static long getAddTimestamp(Context context) {
        SharedPreferences sp = PrefsUtil.getDefaultPrefs(context);
        // Returns 0 when no timestamp has been saved.
        return sp.getLong(APP_NEW_ADD_TIMESTAMP, 0);
    }

    public static final String APP_NEW_ACTIVATE_TIMESTAMP = "app_new_activate_timestamp";

    //保存app激活使用时间戳
    public static void saveActivateTimestamp(Context context, long timestamp) {
        SharedPreferences sp = PrefsUtil.getDefaultPrefs(context);
        sp.edit().putLong(APP_NEW_ACTIVATE_TIMESTAMP, timestamp).commit();
    }

    //获取app激活使用时间戳
    public static long getActivateTimestamp(Context context) {
        SharedPreferences sp = PrefsUtil.getDefaultPrefs(context);
        return sp.getLong(APP_NEW_ACTIVATE_TIMESTAMP, 0);
    }

    /**
     * This short key holds the seconds value used by saveActivateInterval and getActivateInterval.
     */
    public static final String APP_ARRIVE_FLAG_ARRI_INTERVAL = "act";

    //保存app到达间隔时间，type为1时按天换算成秒
    public static void saveActivateInterval(Context context, int interval, int type) {
        // Type 1 means the interval is given in days and is stored as seconds; for example, 3
        // becomes 3*24*60*60 = 259200. Any other type is stored unchanged, and more than 24855
        // days wraps past the int range.
        if (type == 1) {
            interval = interval * 24 * 60 * 60;
        }
        SharedPreferences sp = PrefsUtil.getDefaultPrefs(context);
        sp.edit().putInt(APP_ARRIVE_FLAG_ARRI_INTERVAL, interval).commit();

    }

    //获取app到达间隔时间
    public static int getActivateInterval(Context context) {
        SharedPreferences sp = PrefsUtil.getDefaultPrefs(context);
        // When nothing is stored, the default is 86400 * 2 = 172800 seconds, which is two days.
        return sp.getInt(APP_ARRIVE_FLAG_ARRI_INTERVAL, 86400 * 2);

    }

    //本日安装，启动次数
    private static final String APP_LOCAL_DAY_COUNT = "local_day_count";
    //本日安装、启动日期
    private final static String APP_LOCAL_LAST_DAY = "local_last_day";
    /**
     * Counts how many times the date string has changed between calls to incrementLocalDayCount,
     * not the number of launches. It is never reset here.
     */
    public static int getLocalDayCount(Context context) {
        SharedPreferences sp = PrefsUtil.getDefaultPrefs(context);
        int count = sp.getInt(APP_LOCAL_DAY_COUNT, 0);
        return count;
    }

    public static void incrementLocalDayCount(Context context) {
        // Today is formatted as yyyy-MM-dd in the device's default time zone. The count rises only
        // when that string differs from the last stored date, so calls on days A, A, B, A add 3.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String today = sdf.format(new Date());

        SharedPreferences sp = PrefsUtil.getDefaultPrefs(context);
        String last_day = sp.getString(APP_LOCAL_LAST_DAY, "");

        if (!last_day.equals(today)) {
            // The new count and the new date are written in one commit, so they change together.
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(APP_LOCAL_DAY_COUNT, sp.getInt(APP_LOCAL_DAY_COUNT, 0) + 1);
            editor.putString(APP_LOCAL_LAST_DAY, today);
            editor.commit();
        }
    }
}
