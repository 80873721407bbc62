package com.pelvivia.log;

import android.content.Context;
import android.text.TextUtils;

import com.pelvivia.log.session.SessionStore;
import com.pelvivia.net.NetworkClient;
import com.pelvivia.util.ApiConfig;
import com.pelvivia.util.DateUtil;
import com.pelvivia.util.LogUtil;
import com.pelvivia.util.SignUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Sends the start and activate reports to the statistics server. A report is
 * {"header": ReportPayload, "other": {type, flag, date, sessions}} followed by the project name,
 * posted as the form fields project, data and sign; it is kept as the unsent message until the
 * server takes it, and the sessions it carries are then dropped from SessionStore.
 */
public class DownloadManager {

    /** Report types: an activation (first use, then again after the activate interval) or a start. */
    public static final int TYPE_ACTIVATE = 1;
    public static final int TYPE_START = 2;

    private static ActivateSendThread sendThread;

    /**
     * A new session: waits (in ActivateSendThread) for the start or activate interval of foreground
     * time, then sends the report with the sessions that ended before this one.
     */
    public static synchronized void onSessionStart(Context context, long timestamp) {
        // Only one waiting sender at a time; a session start while one is alive is ignored.
        if (sendThread != null && sendThread.isAlive()) {
            return;
        }
        // No add stamp means no activation has been accepted yet.
        boolean isNew = ReportPayload.getAddTimestamp(context) == 0;
        // Compared in seconds: e.g. an activate stamp 90000 s old against an interval of 86400
        // makes this an activation.
        boolean activate = isNew
                || timestamp / 1000 - ReportPayload.getActivateTimestamp(context) / 1000 > ReportPayload.getActivateInterval(context);
        int type = activate ? TYPE_ACTIVATE : TYPE_START;
        int limit = activate ? Statistics.getAppActivateInterval(context) : Statistics.getAppStartInterval(context);
        // flag 1 marks the first activation.
        sendThread = new ActivateSendThread(context, limit, type, isNew ? 1 : 0);
        sendThread.start();
    }

    /** Started by a service: stores the key and project, then sends a start report at once. */
    public static void onServiceCreate(Context context, String appKey, String projectName) {
        Statistics.setStatisticKey(context, appKey);
        Statistics.setProjectName(context, projectName);
        // flag 0; a stored unsent message is sent in place of a new report.
        sendStartActivateData(context, TYPE_START, 0, ReportPayload.getUnsentMsg(context));
    }

    /** Sends the unsent message when there is one, else a new report of this type and flag. */
    public static void sendStartActivateData(Context context, int reportType, int reportFlag, String unsentMsg) {
        String project = Statistics.getAppTJParam(context, ReportPayload.KEY_PROJECT_NAME);
        if (TextUtils.isEmpty(project)) {
            project = context.getPackageName();
        }
        String content = unsentMsg;
        // An unsent message of another project name is replaced by a new report.
        if (TextUtils.isEmpty(content) || !content.endsWith(project)) {
            try {
                JSONObject other = new JSONObject();
                other.put("type", reportType);
                other.put("flag", reportFlag);
                other.put("date", DateUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                other.put("sessions", SessionStore.getClosedSessions(context));
                JSONObject data = new JSONObject();
                data.put("header", ReportPayload.buildPayload(context, project));
                data.put("other", other);
                // The project name is appended after the JSON; the success path strips it again by
                // length.
                content = data.toString() + project;
            } catch (Exception e) {
                e.printStackTrace();
                // On a JSON failure nothing is saved or sent.
                return;
            }
        }
        // Saved before the post, so a failed send is retried with the same content next time.
        ReportPayload.saveUnsentMsg(context, content);

        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("project", project));
        pairs.add(new BasicNameValuePair("data", content));
        // The signature covers the whole content, including the appended project name.
        pairs.add(new BasicNameValuePair("sign", SignUtil.sign(Statistics.getAppTJParam(context, ReportPayload.KEY_APP_KEY), content)));
        // A blocking call; this method must run off the main thread.
        String result = NetworkClient.getInstance().post(ApiConfig.SERVER_URL, ApiConfig.SERVER_PATH, NetworkClient.form(pairs), context);
        LogUtil.logDebug(Statistics.tag, "start/activate report answer: " + result);
        try {
            JSONObject answer = new JSONObject(result);
            // status false, which is also the client's answer on a network or HTTP error, keeps
            // the unsent message for a retry.
            if (!answer.optBoolean("status")) {
                return;
            }
            ReportPayload.saveRespCode(context, answer.optInt("code"));
            // The type comes from the content actually sent, which may be an older unsent message
            // rather than reportType.
            JSONObject other = new JSONObject(content.substring(0, content.length() - project.length())).getJSONObject("other");
            if (other.optInt("type") == TYPE_ACTIVATE) {
                long now = System.currentTimeMillis();
                // The add stamp is set only once, at the first accepted activation.
                if (ReportPayload.getAddTimestamp(context) == 0) {
                    ReportPayload.saveAddTimestamp(context, now);
                }
                ReportPayload.saveActivateTimestamp(context, now);
                ReportPayload.saveActivateCount(context, ReportPayload.getActivateCount(context) + 1);
            }
            JSONArray sessions = other.optJSONArray("sessions");
            // Only the sessions this report carried are dropped; sessions added since stay.
            SessionStore.removeSessions(context, sessions);
            // Cleared last, so an exception above leaves the message to be sent again.
            ReportPayload.saveUnsentMsg(context, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
