/*
 * Waits until the app has spent durationLimit seconds in the foreground, checking
 * Statistics.isForeground once a second, then hands the report to
 * DownloadManager.sendStartActivateData. A pending unsent message skips the wait. More than 60
 * straight background seconds end the wait without sending.
 */
package com.pelvivia.log;

import android.content.Context;
import android.text.TextUtils;

import com.pelvivia.util.LogUtil;

/**
 * 激活统计数据发送线程
 */
public class ActivateSendThread extends Thread {
    private Context context;
    private int reportFlag;
    private int reportType;
    private int durationLimit;
    /**
     * Static, so stopSending halts every instance, but each new instance sets it back to true in
     * its constructor.
     */
    private static boolean running = true;
    private int foregroundSeconds = 0;//持续前台时间(各种状态的综合) (总时长)
    private int idleSeconds = 0;//持续后台的时间

    public ActivateSendThread(Context context, int duraLimit, int reportType, int reportFlag) {
        this.durationLimit = duraLimit;
        this.context = context;
        this.reportType = reportType;
        this.reportFlag = reportFlag;
        foregroundSeconds = 0;
        idleSeconds = 0;
        running = true;
    }

    public static void stopSending() {
        running = false;
    }

    public void run() {
        boolean waitingTime = true;//等待计时
        String unsendMsg = ReportPayload.getUnsentMsg(context);

        if (!TextUtils.isEmpty(unsendMsg)) {
            // Pushing the counter past the limit makes the wait loop exit at once, so a saved
            // message is resent immediately unless sending was stopped.
            foregroundSeconds = durationLimit + 1;
            LogUtil.logDebug("TJHttpRequestUtil", "上次新增激活信息未发送成功，本次直接发送。。。");
        }

        while (running && foregroundSeconds < durationLimit && waitingTime) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (Statistics.isForeground) {
                foregroundSeconds++;
                idleSeconds = 0;
            } else {
                idleSeconds++;
                // Only unbroken background time counts, because any foreground second resets it;
                // for example, 61 background seconds in a row clear waitingTime, and nothing is
                // sent.
                if (idleSeconds > 60) {
                    foregroundSeconds = 0;
                    waitingTime = false;
                }
            }
            LogUtil.logDebug("TJHttpRequestUtil", "准备发送 start or activate data::" + foregroundSeconds + "flag:===" + running + "duration==" + durationLimit + "intervalTime== " + idleSeconds);
        }

        if (running && waitingTime) {
            DownloadManager.sendStartActivateData(context, reportType, reportFlag, unsendMsg);
        }
    }
}
