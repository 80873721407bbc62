/*
 * Loads the comic channel index from BookApi and keeps the last good reply in shared preferences
 * so it can be read back without the network. fetchChannel reports start, finish, success or error
 * to a RequestCallback through the BaseMod send methods. Only a reply with status 1 and data is
 * cached, as the raw JSON text, which loadCachedChannel later parses into the same
 * ComicChannelResponse type.
 */
package com.alretec.reader.comic.purchase;

import android.content.Context;

import com.alretec.reader.api.BookApi;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.callback2.RequestCallback;
import com.alretec.reader.comic.entity.response.ComicChannelResponse;
import com.alretec.reader.models.BaseMod;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.km.easyhttp.callback.JsonObjectCallback;

import org.json.JSONObject;

public class ComicChannelManager extends BaseMod {

    private static final String LOG_TAG = "ComicChannelMod";
    private static final String SAVE_DATA_KEY = "comic_channel_save_data";

    private static ComicChannelManager instance = null;
    private Context context;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static ComicChannelManager getInstance() {
        if (null == instance) {
            instance = new ComicChannelManager();
        }
        return instance;
    }

    public ComicChannelManager() {
        context = MainApplication.getContext();
    }

    /**
     * Returns null when nothing is cached or the stored JSON no longer parses; a parse failure is
     * only printed.
     */
    public ComicChannelResponse loadCachedChannel() {
        Gson gson = new Gson();
        String saveData = MainApplication.getSharePrefer().getString(SAVE_DATA_KEY, null);
        if (null != saveData) {
            try {
                ComicChannelResponse response = gson.fromJson(saveData, ComicChannelResponse.class);
                if (null != response) {
                    return response;
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void fetchChannel(final RequestCallback callback) {
        BookApi.fetchComicIndex(new JsonObjectCallback() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((JSONObject) response);
            }

            @Override
            public void onStart() {
                super.onStart();
                sendStart(callback);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                sendFinish(callback);
            }

            // Error code 0 covers a null body, unparseable JSON and a null parse result, all with
            // the same message. Code 1 carries the server's own message whenever status is not 1
            // or data is missing.
            public void handleResponse(JSONObject result) {
                if (null == result) {
                    sendError(callback, 0, "加载失败");
                } else {
                    ComicChannelResponse response;
                    Gson gson = new Gson();
                    try {
                        response = gson.fromJson(result.toString(), ComicChannelResponse.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        sendError(callback, 0, "加载失败");
                        return;
                    }

                    if (null == response) {
                        sendError(callback, 0, "加载失败");
                    } else if (1 == response.getStatus() && response.getData() != null) {
                        // commit saves synchronously, so the cache already holds this reply when
                        // sendSuccess runs.
                        MainApplication.getSharePrefer().edit().putString(SAVE_DATA_KEY, result.toString()).commit();
                        sendSuccess(callback, response);
                    } else {
                        sendError(callback, 1, response.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String errorNo) {
                // Network failures use code 0, the same code as a bad body.
                sendError(callback, 0, "加载失败");
            }
        });
    }




}
