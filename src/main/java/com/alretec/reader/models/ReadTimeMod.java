package com.alretec.reader.models;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alretec.reader.api.BookApi;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.DateUtils2;
import com.km.easyhttp.callback.HttpCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's reading time per day, kept in the preferences under "user_one_day_read_time_local"
 * as entries "timestamp,seconds" (timestamp in epoch seconds of the last reading that day) joined
 * by ";", the newest last, and sent to the server's reading-length record.
 */
public class ReadTimeMod {
    private static final String KEY_RECORD = "user_one_day_read_time_local";
    private static final String KEY_PUSHED = "user_one_day_read_time_pushed";
    /**
     * Only the newest 7 days are kept; add drops the oldest once there are more.
     */
    private static final int MAX_DAYS = 7;

    private static ReadTimeMod instance;

    public static synchronized ReadTimeMod getInstance() {
        if (instance == null) {
            instance = new ReadTimeMod();
        }
        return instance;
    }

    private ReadTimeMod() {
    }

    /** The days read, oldest first. */
    public static class ReadTimeRecord {
        private final List<long[]> days = new ArrayList<long[]>();

        static ReadTimeRecord parse(String text) {
            final ReadTimeRecord record = new ReadTimeRecord();
            if (!TextUtils.isEmpty(text)) {
                for (String entry : text.split(";")) {
                    // fields[0] is the timestamp and the last field holds the seconds; an empty
                    // entry fails to parse and is left out.
                    final String[] fields = entry.split(",");
                    try {
                        record.days.add(new long[]{Long.parseLong(fields[0]), Long.parseLong(fields[fields.length - 1])});
                    } catch (NumberFormatException e) {
                        // an entry that is not "timestamp,seconds" is left out
                    }
                }
            }
            return record;
        }

        void add(long nowSeconds, long seconds) {
            final int last = days.size() - 1;
            // A read on the same day as the newest entry adds to it and moves its timestamp to
            // now: [t, 600] plus 120 becomes [now, 720]. Any other day starts a new entry.
            if (last >= 0 && DateUtils2.isSameDay(nowSeconds, days.get(last)[0])) {
                days.set(last, new long[]{nowSeconds, days.get(last)[1] + seconds});
            } else {
                days.add(new long[]{nowSeconds, seconds});
            }
            // Trimming from the front keeps the oldest-first order that toString writes.
            while (days.size() > MAX_DAYS) {
                days.remove(0);
            }
        }

        public boolean isEmpty() {
            return days.isEmpty();
        }

        @Override
        public String toString() {
            final StringBuilder text = new StringBuilder();
            for (long[] day : days) {
                if (text.length() > 0) {
                    text.append(';');
                }
                text.append(day[0]).append(',').append(day[1]);
            }
            return text.toString();
        }
    }

    private SharedPreferences prefs() {
        return MainApplication.getSharePrefer();
    }

    /** The record, or null when nothing was read yet. */
    public synchronized ReadTimeRecord getUserReadTimeRecord() {
        final ReadTimeRecord record = ReadTimeRecord.parse(prefs().getString(KEY_RECORD, ""));
        return record.isEmpty() ? null : record;
    }

    /** Adds time spent reading now. */
    public synchronized void addReadTime(long seconds) {
        // Zero or negative time is ignored, so no entry is ever stored with zero seconds.
        if (seconds <= 0) {
            return;
        }
        // Read, change and write happen under the instance lock, so two calls at once cannot lose
        // one call's seconds.
        final ReadTimeRecord record = ReadTimeRecord.parse(prefs().getString(KEY_RECORD, ""));
        record.add(System.currentTimeMillis() / 1000, seconds);
        prefs().edit().putString(KEY_RECORD, record.toString()).commit();
    }

    public synchronized void clearUserReadTimeRecord() {
        // The sent marker is cleared together with the record, so a new record is never compared
        // against text sent earlier.
        prefs().edit().remove(KEY_RECORD).remove(KEY_PUSHED).commit();
    }

    /**
     * Sends the record for a signed-in user. When the app goes to the background (onlyChanged) it
     * is sent only if it changed since it was last sent.
     */
    public void pushReadTimeAsync(boolean onlyChanged) {
        if (!CommonMethod.isLogin()) {
            return;
        }
        final ReadTimeRecord record = getUserReadTimeRecord();
        if (record == null) {
            return;
        }
        final String text = record.toString();
        // KEY_PUSHED holds the exact text the server last accepted; toString always writes a
        // record the same way, so comparing strings is enough.
        if (onlyChanged && text.equals(prefs().getString(KEY_PUSHED, ""))) {
            return;
        }
        BookApi.fetchReadLength(text, new HttpCallback<Object>() {
            @Override
            public void onSuccess(Object response) {
                // Only a status 1 reply marks the text as sent; after any other reply the next
                // push sends it again.
                if (response instanceof org.json.JSONObject && ((org.json.JSONObject) response).optInt("status") == 1) {
                    prefs().edit().putString(KEY_PUSHED, text).commit();
                }
            }
        });
    }
}
