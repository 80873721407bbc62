/*
 * Caches one BBSResponse as JSON in shared preferences. saveCacheData serializes it on a
 * ThreadUtil background thread, and getCacheData parses it back, removing a stored string that
 * fails to parse. The singleton uses double-checked locking on a volatile field.
 */
package com.alretec.reader.models;

import android.content.SharedPreferences;

import com.alretec.reader.app.MainApplication;
import com.alretec.reader.bbs.model.response.BBSResponse;
import com.alretec.reader.util.ThreadUtil;
import com.google.gson.Gson;

public class BBSMod extends BaseMod {

    private static final String BBS_CACHE_DATA = "bbs_cache_data";
    private static final String TAG = "BBSMod";

    private static volatile BBSMod instance = null;

    public static BBSMod getInstance() {
        if (instance == null) {
            synchronized (BBSMod.class) {
                if (instance == null) {
                    instance = new BBSMod();
                }
            }
        }
        return instance;
    }

    private Gson     mGson = MainApplication.getGson();
    private SharedPreferences mSp   = MainApplication.getSharePrefer();

    public BBSResponse getCacheData() {
        Gson gson = new Gson();
        String string = mSp.getString(BBS_CACHE_DATA, null);

        // Returns null both when nothing is stored and when the stored JSON cannot be parsed.
        if (string != null) {
            try {
                return gson.fromJson(string, BBSResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
                mSp.edit().remove(BBS_CACHE_DATA).apply();
            }
        }

        return null;
    }

    /**
     * A null response writes nothing; writes are serialized on the class lock and applied
     * asynchronously.
     */
    public void saveCacheData(final BBSResponse response) {

        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {

                synchronized (BBSMod.class) {
                    if (response != null) {
                        mSp.edit().putString(BBS_CACHE_DATA, mGson
                                .toJson(response))
                                .apply();
                    }
                }
            }
        });

    }
}
