package com.pelvivia.log.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelvivia.util.PrefsUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Sessions and events not yet reported, in the prefs file tj2345_session: each session is
 * {id, start, end, events:{eventId:count}, kv_events:[{key:value}], bg_events:{eventId:count}};
 * events without a session are kept under the id "". The sender takes every session but the
 * current one and removes them once the server has them.
 */
public class SessionStore {

    private static final String PREFS = "tj2345_session";
    private static final String KEY_SESSIONS = "sessions";
    private static final String KEY_CURRENT = "current";
    private static final String KEY_LAST = "last";

    /** When the app was last seen active (resume, pause or end stamp); 0 before any. */
    public static synchronized long getLastTimestamp(Context context) {
        return prefs(context).getLong(KEY_LAST, 0);
    }

    /** A session begins (isStart) or is seen again: its end stamp moves to now. */
    public static synchronized void saveSession(Context context, String sessionId, boolean isStart) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        long now = System.currentTimeMillis();
        JSONObject sessions = sessions(context);
        try {
            // Created on first use, with its id.
            JSONObject s = session(sessions, sessionId);
            if (isStart) {
                s.put("start", now);
            }
            // end moves to now on every call; start only on isStart.
            s.put("end", now);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The last stamp moves with every save, start or not.
        SharedPreferences.Editor editor = prefs(context).edit().putString(KEY_SESSIONS, sessions.toString()).putLong(KEY_LAST, now);
        if (isStart) {
            // Only a start changes the current session id.
            editor.putString(KEY_CURRENT, sessionId);
        }
        // commit writes synchronously, so the next read sees the change.
        editor.commit();
    }

    public static synchronized String getSessionId(Context context) {
        return prefs(context).getString(KEY_CURRENT, "");
    }

    public static synchronized void addEvent(Context context, String eventId) {
        count(context, "events", eventId, true);
    }

    public static synchronized void addEvents(Context context, Map<String, String> map) {
        JSONObject sessions = sessions(context);
        try {
            // Each call appends one map; equal maps are kept as separate entries.
            JSONObject s = session(sessions, getSessionId(context));
            if (!s.has("kv_events")) {
                s.put("kv_events", new JSONArray());
            }
            s.getJSONArray("kv_events").put(new JSONObject(map));
        } catch (Exception e) {
            e.printStackTrace();
        }
        save(context, sessions);
    }

    public static synchronized void updateEndStamp(Context context, String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        saveSession(context, sessionId, false);
    }

    /** A background event: counted up when accumulate, else only marked once. */
    public static synchronized void addBackgroundEvent(Context context, String eventId, boolean accumulate) {
        count(context, "bg_events", eventId, accumulate);
    }

    /** The sessions to report: all but the current one (events without a session included). */
    public static synchronized JSONArray getClosedSessions(Context context) {
        JSONArray out = new JSONArray();
        JSONObject sessions = sessions(context);
        String current = getSessionId(context);
        // The current session is never included, even after it has ended, until another one
        // starts.
        for (Iterator<String> it = sessions.keys(); it.hasNext(); ) {
            String id = it.next();
            if (!id.equals(current)) {
                out.put(sessions.optJSONObject(id));
            }
        }
        return out;
    }

    /** Drops the sessions (by "id") the server has received. */
    public static synchronized void removeSessions(Context context, JSONArray sent) {
        JSONObject sessions = sessions(context);
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject s = sent.optJSONObject(i);
            if (s != null) {
                sessions.remove(s.optString("id"));
            }
        }
        save(context, sessions);
    }

    /**
     * Reads, changes and writes back the whole JSON; every caller holds the class lock, so
     * concurrent updates are not lost.
     */
    private static void count(Context context, String bucket, String eventId, boolean accumulate) {
        JSONObject sessions = sessions(context);
        try {
            JSONObject s = session(sessions, getSessionId(context));
            if (!s.has(bucket)) {
                s.put(bucket, new JSONObject());
            }
            JSONObject counts = s.getJSONObject(bucket);
            // accumulate false sets 1 whatever the count was: e.g. a count of 3 becomes 1.
            counts.put(eventId, accumulate ? counts.optInt(eventId) + 1 : 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        save(context, sessions);
    }

    private static JSONObject session(JSONObject sessions, String id) throws Exception {
        JSONObject s = sessions.optJSONObject(id);
        if (s == null) {
            // The id is stored inside the session too, because removeSessions matches on it.
            s = new JSONObject().put("id", id);
            sessions.put(id, s);
        }
        return s;
    }

    private static JSONObject sessions(Context context) {
        try {
            // A stored value that fails to parse reads as no sessions, and the next save
            // overwrites it.
            return new JSONObject(prefs(context).getString(KEY_SESSIONS, "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static void save(Context context, JSONObject sessions) {
        prefs(context).edit().putString(KEY_SESSIONS, sessions.toString()).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return PrefsUtil.getByName(context, PREFS);
    }
}
