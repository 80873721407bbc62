/*
 * Fetches the discovery page from the server and keeps the last good answer as JSON in shared
 * preferences. getDiscoveryList builds the request URL and parses the reply with Gson. For status
 * 1 with data, it writes the cache and the success time before handing the data to the callback;
 * every other outcome reports an error with code 0. getCacheData reads that same cache back and
 * drops it when it no longer parses. Both methods use the application's preferences and Gson
 * instance, which the constructor takes once.
 */
package com.alretec.reader.models;

import android.content.SharedPreferences;

import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.callback2.RequestCallback;
import com.alretec.reader.entities.DiscoveryEntity;
import com.alretec.reader.entities.response.DiscoveryResponse;
import com.alretec.reader.util.Logger;
import com.google.gson.Gson;
import com.km.easyhttp.EasyHttp;
import com.km.easyhttp.callback.JsonObjectCallback;
import com.km.easyhttp.request.RequestParams;

import org.json.JSONObject;

/**
 * 发现页的数据接口: the discovery page (banner and panels), kept in preferences so the page can
 * show the last answer at once.
 */
public class DiscoveryMod extends BaseMod {

    private static final String TAG = "DiscoveryMod";
    private static final String DISCOVERY_CACHE_DATA = "discovery_cache_data";
    /** Time of the last successful load; MainApplication.resetData clears it. */
    public static final String DISCOVERY_UPDATE_SUCCESS_TIME = "discovery_update_success_time";

    /**
     * Created on the first getInstance call and then shared.
     */
    private static DiscoveryMod instance = null;

    private SharedPreferences mSp;
    private Gson mGson;

    private DiscoveryMod() {
        mSp = MainApplication.getSharePrefer();
        mGson = MainApplication.getGson();
    }

    public static DiscoveryMod getInstance() {
        if (instance == null) {
            instance = new DiscoveryMod();
        }
        return instance;
    }

    /**
     * The page of the last successful load, or null when there is none or it no longer parses.
     */
    public DiscoveryEntity getCacheData() {
        // The null default tells "never cached" apart from stored text.
        String cache = mSp.getString(DISCOVERY_CACHE_DATA, null);
        if (cache != null) {
            try {
                return mGson.fromJson(cache, DiscoveryEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
                // Removing the unreadable cache means later calls return null at once instead of
                // failing to parse it again; commit writes synchronously.
                mSp.edit().remove(DISCOVERY_CACHE_DATA).commit();
            }
        }
        return null;
    }

    /**
     * Loads the page; on status 1 the data is cached and passed to onSuccess as a DiscoveryEntity.
     */
    public void getDiscoveryList(final RequestCallback callback) {
        String url = ApiParamUtils.buildActionUrl("discovery", "apiIndex") + ApiParamUtils.buildParamSuffix();
        Logger.debug(TAG, "getDiscoveryList url = " + url);
        EasyHttp.request(url, (RequestParams) null, new JsonObjectCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                DiscoveryResponse response = null;
                try {
                    // A null JSON object and a parse failure both leave response null, so the
                    // single check below handles them along with a bad status.
                    response = object == null ? null : mGson.fromJson(object.toString(), DiscoveryResponse.class);
                } catch (Exception e) {
                    response = null;
                }
                // A transport success with a bad body, a non-1 status or missing data all produce
                // the same error as a network failure, so callers cannot tell these cases apart.
                if (response == null || response.getStatus() != 1 || response.getData() == null) {
                    sendError(callback, 0, "加载失败");
                    return;
                }
                // The data and its timestamp go into one edit so they change together. The cache
                // is written before sendSuccess, so anything the callback reads through
                // getCacheData already sees the new page.
                mSp.edit().putString(DISCOVERY_CACHE_DATA, mGson.toJson(response.getData()))
                        .putLong(DISCOVERY_UPDATE_SUCCESS_TIME, System.currentTimeMillis()).commit();
                sendSuccess(callback, response.getData());
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                sendError(callback, 0, "加载失败");
            }

            @Override
            public void onStart() {
                // The base callback runs first, then the start is forwarded to the caller;
                // onFinish below follows the same order.
                super.onStart();
                sendStart(callback);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                sendFinish(callback);
            }
        });
    }
}
