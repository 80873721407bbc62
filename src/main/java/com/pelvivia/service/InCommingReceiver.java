/*
 * Tracks how long the device has been online and, once that running total passes a configured
 * number of hours, posts a one-time signed arrival report. onReceive reacts to boot, connectivity
 * changes and its own alarm broadcast. Connectivity changes fold the current session into the
 * total through updateOnlineTime, then sendArriveData either sends through sendArriveStats or sets
 * an alarm for the remaining time. State lives in default SharedPreferences: send_time_sum
 * (accumulated ms), open_network_time (start of the current session) and the sent flag, which
 * stops all further work once it is true.
 */
package com.pelvivia.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

import com.pelvivia.log.ReportPayload;
import com.pelvivia.log.Statistics;
import com.pelvivia.net.NetworkClient;
import com.pelvivia.util.ApiConfig;
import com.pelvivia.util.AppMetaUtil;
import com.pelvivia.util.DateUtil;
import com.pelvivia.util.LogUtil;
import com.pelvivia.util.PrefsUtil;
import com.pelvivia.util.SignUtil;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class InCommingReceiver extends BroadcastReceiver {

    public static final String TAG = "InCommingReceiver";

    // 到达数据是否已发送成功的存储键
    public static final String IS_SYS_DATA_SENDED_STRING = "sys_data_issended";
    /**
     * Retry delay in ms after a failed or unconfirmed send, and the fallback when the computed
     * wait is not positive.
     */
    public static final int ONE_HOUR_LATER = 3600 * 1000;
    public static final int SEND_DATA_TIME = 30 * 1000;
    public static final int second_30 = 30 * 1000;
    public static final int second_120 = 30 * 1000 * 4;
    public static final int second_180 = 30 * 1000 * 6;
    // 到达所需的累计联网时长，收到广播时按配置重新计算
    public static int HOUR_LATER = ONE_HOUR_LATER;

    public static final int ONE_MINUT = 30 * 1000;
    private AlarmManager alarmManager;
    private PendingIntent alarmPendingIntent;
    private Intent alarmIntent;
    /**
     * Written by the sender thread from the server's status, then read on that same thread to
     * decide whether to reschedule.
     */
    private boolean dataSent = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (TextUtils.isEmpty(action)) {
            return;
        }

        // 到达所需时长：配置的小时数
        HOUR_LATER = 3600 * 1000 * Statistics.getAppArriveInterval(context);
        SharedPreferences sp = PrefsUtil.getDefault(context);
        // On boot only an alarm for the full interval is set; the online total is not touched
        // here.
        if (action.equals("android.intent.action.BOOT_COMPLETED")) {
            boolean dataSend = sp.getBoolean(IS_SYS_DATA_SENDED_STRING, false);
            if (!dataSend) {
                // 开机时数据尚未发送，设定闹钟
                scheduleAlarm(context, HOUR_LATER);
            }
        } else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {

            boolean dataSend = sp.getBoolean(IS_SYS_DATA_SENDED_STRING, false);
            if (!dataSend) {
                // 每次网络变化，都更新一下累计网络联网时间
                updateOnlineTime(context);
                // With the total updated, sendArriveData checks the threshold and either sends or
                // arms an alarm for the remainder.
                sendArriveData(context);
            }

        } else if (action.equals("com.pelvivia." + context.getPackageName())) {
            // 定时发送到达数据
            boolean dataSend = sp.getBoolean(IS_SYS_DATA_SENDED_STRING, false);
            if (!dataSend) {
                sendArriveData(context);
            }
        }
    }

    // 设定闹钟
    private void scheduleAlarm(Context context, int delayMillis) {
        long timeNow = System.currentTimeMillis();
        LogUtil.logError(TAG, "设置闹钟：" + DateUtil.formatTime(timeNow, "yyyy-MM-dd HH:mm") + "延后："
                + delayMillis);
        // The same action and request code 0 give a matching PendingIntent on every call, so
        // AlarmManager replaces any earlier alarm instead of adding a second one.
        alarmIntent = new Intent("com.pelvivia." + context.getPackageName());
        alarmPendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device if it is asleep.
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeNow + delayMillis, alarmPendingIntent);
    }

    /**
     * Restarts the session clock when connected and adds the finished span to the total when
     * disconnected, the latter only while isNetworkAvailable also reports true. Example: a connect
     * broadcast at 10:00 stores the start, and a disconnect at 10:30 adds 1,800,000 ms. A missing
     * start defaults to now, so it adds zero.
     */
    private void updateOnlineTime(Context context) {

        SharedPreferences sp = PrefsUtil.getDefault(context);
        SharedPreferences.Editor editor = sp.edit();
        long nowTime = System.currentTimeMillis();
        // 累计联网时间
        long send_time_sum = sp.getLong("send_time_sum", 0);
        long open_network_time = sp.getLong("open_network_time", nowTime);

        if (AppMetaUtil.isNetworkConnected(context)) {
            if (AppMetaUtil.isNetworkAvailable(context)) {
                // 记录本次联网的起始时间
                editor.putLong("open_network_time", nowTime);
            }
        } else {
            // 网络断开
            if (AppMetaUtil.isNetworkAvailable(context)) {
                // 在断开时,存一次累计联网时间
                editor.putLong("send_time_sum", send_time_sum + (nowTime - open_network_time));
            }
        }
        // The logged figure is the total plus the current span in seconds, whether or not that sum
        // was stored.
        LogUtil.logError("InCommingReceiver",
                "更新累计联网时间" + (nowTime - open_network_time + send_time_sum) / 1000);
        editor.commit();
    }

    /**
     * Folds the live session into send_time_sum and restarts open_network_time at now, so later
     * calls never count the same span twice. It sends only when the total exceeds HOUR_LATER and
     * both network checks pass; otherwise it schedules an alarm for the time still needed.
     */
    private void sendArriveData(Context context) {

        LogUtil.logDebug("InCommingReceiver", "sendArriveData");
        SharedPreferences sp = PrefsUtil.getDefault(context);

        long send_time_sum = sp.getLong("send_time_sum", 0L); // 累计联网时间
        long nowTime = System.currentTimeMillis();// 当前时间
        long networkTime = AppMetaUtil.isNetworkConnected(context) ? (nowTime - PrefsUtil.getDefault(context)
                .getLong("open_network_time", nowTime)) : 0L;

        long sumingTime = send_time_sum + networkTime;

        // 直接写入到累计联网时间
        PrefsUtil.getDefault(context).edit()
                .putLong("send_time_sum", sumingTime).putLong("open_network_time", nowTime).commit();

        boolean network = AppMetaUtil.isNetworkAvailable(context);

        if (sumingTime > HOUR_LATER && network && AppMetaUtil.isNetworkConnected(context)) {
            boolean sended = sendArriveStats(context);
            if (!sended) {
                // 如果没有发送成功再设定一个闹钟
                scheduleAlarm(context, ONE_HOUR_LATER);
            }

        } else {
            // Example: HOUR_LATER of 3,600,000 and a total of 2,400,000 give an alarm in 1,200,000
            // ms. When the total already exceeds the threshold but the network checks fail, the
            // difference is negative and the one-hour fallback applies.
            int nextAlarmTime = (int) (HOUR_LATER - sumingTime);
            if (nextAlarmTime <= 0) {
                // 延后1小时设置
                nextAlarmTime = ONE_HOUR_LATER;
            }
            scheduleAlarm(context, nextAlarmTime);
        }
    }

    // 发送达标统计
    private boolean sendArriveStats(final Context context) {

        System.out.println("发送到达数据");
        final String TAG = "InCommingReceiver";
        JSONObject headerJson = ReportPayload.buildPayload(context);
        // Read after sendArriveData has committed the updated total, so it includes the current
        // session.
        String sysArriveTime = "" + PrefsUtil.getDefault(context).getLong("send_time_sum", 0);
        // 内层数据
        JSONObject bodyJson = new JSONObject();
        // 外层other
        JSONObject otherJson = new JSONObject();
        // 数据包
        JSONObject dateJson = new JSONObject();

        try {
            bodyJson.put("sys_arrive", sysArriveTime);
            bodyJson.put("date",
                    DateUtil.formatDate(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss"));
            JSONArray jsonarray = new JSONArray();
            jsonarray.put(bodyJson);
            otherJson.put("sys_arrive", jsonarray);
            dateJson.put("header", headerJson);
            dateJson.put("other", otherJson);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            String app_key = Statistics.getAppTJParam(context, "app_key");
            String project = Statistics.getAppTJParam(context, "project_name");
            String content = dateJson.toString() + project;

            if (content != null) {
                LogUtil.logDebug(TAG, "发送到达统计数据内容：" + content);
                ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
                pairs.add(new BasicNameValuePair("project", project));
                String sign = SignUtil.sign(app_key, content);
                pairs.add(new BasicNameValuePair("data", content));
                pairs.add(new BasicNameValuePair("sign", sign));

                // goAsync keeps the broadcast alive until pending.finish() runs at the end of the
                // sender thread, which is reached whether or not the request throws.
                final PendingResult pending = goAsync();
                Thread sender = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        Looper.prepare();
                        try {
                            String result = NetworkClient
                                    .getInstance()
                                    .post(ApiConfig.SERVER_URL, ApiConfig.SERVER_PATH, NetworkClient.form(pairs),
                                            context);
                            
                            LogUtil.logDebug(TAG, "发送到达统计 返回结果:" + result);
                            JSONObject jsonObject = new JSONObject(result);
                            // getBoolean throws if status is missing or not a boolean, which lands
                            // in the catch and leaves dataSent unchanged.
                            boolean status = jsonObject.getBoolean("status");
                            LogUtil.logDebug(TAG, "解析后状态：status:" + status);
                            dataSent = status;
                            PrefsUtil.getDefault(context).edit()
                                    .putBoolean(IS_SYS_DATA_SENDED_STRING, status).commit();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        if (!dataSent) {
                            // 如果没有发送成功再设定一个闹钟
                            scheduleAlarm(context, ONE_HOUR_LATER);
                        }
                        pending.finish();
                    }
                });
                sender.start();
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dataSent;
    }
}
