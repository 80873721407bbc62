/*
 * 启动闪屏广告 keeps one splash ad ready for the next launch. The ad's JSON is stored in the shared
 * preferences and its image in a file under the app files directory. The getters return only what
 * is already saved, and start a refresh when their part is missing. onSplashAdShown starts a
 * refresh after display. Because of refreshStarted, one instance sends at most one screen request,
 * however many of these calls are made.
 */
package com.alretec.reader.advert;

import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.alretec.reader.api.BookApi;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.entities.Ad;
import com.alretec.reader.util.Logger;
import com.km.easyhttp.callback.HttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 启动闪屏广告：展示上次取到并已下载图片的广告；每次启动向服务器取下一次的广告。
 * The screen route answers {status, data: {modified, ad: {image, link, statistics, showtime}}};
 * "ad_modified" holds the modified value of the saved ad, so an unchanged answer downloads nothing.
 */
public class SplashAdManager {

    private static final String TAG = "SplashAdManager";
    private static final String KEY_AD = "splash_ad";
    private static final String KEY_MODIFIED = "ad_modified";

    /**
     * Created on the first getInstance call and kept in this static field from then on.
     */
    private static SplashAdManager instance;
    private final File imageFile;
    private boolean refreshStarted;

    private SplashAdManager() {
        // A fixed name, so each new image replaces the previous one.
        imageFile = new File(MainApplication.getContext().getFilesDir(), "splash_ad_image");
    }

    public static SplashAdManager getInstance() {
        if (instance == null) {
            instance = new SplashAdManager();
        }
        return instance;
    }

    /** The saved ad, or null; with nothing to show, the next one is fetched at once. */
    public Ad getSplashAd() {
        // A missing or empty entry returns null and starts fetching an ad for a later start.
        String json = prefs().getString(KEY_AD, "");
        if (TextUtils.isEmpty(json)) {
            refresh();
            return null;
        }
        // The stored JSON is turned back into an Ad with the application's Gson.
        return MainApplication.getGson().fromJson(json, Ad.class);
    }

    /** The local copy of the saved ad's image, or null when there is none. */
    public Uri getSplashAdUri() {
        // The image file and the ad JSON are checked separately; a missing file alone returns null
        // and starts a refresh.
        if (!imageFile.exists()) {
            refresh();
            return null;
        }
        return Uri.fromFile(imageFile);
    }

    /** The image is on screen now, so the saved ad may be replaced for the next start. */
    public void onSplashAdShown() {
        refresh();
    }

    private SharedPreferences prefs() {
        return MainApplication.getSharePrefer();
    }

    private void refresh() {
        // Set once and never cleared in this class, so later calls on the same instance send
        // nothing.
        if (refreshStarted) {
            return;
        }
        refreshStarted = true;
        BookApi.fetchScreenVersion(new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    // An answer that is not JSON is only logged, and the saved ad stays as it was.
                    save(new JSONObject(content));
                } catch (JSONException e) {
                    Logger.error(TAG, "bad screen answer: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable error, String msg) {
                Logger.error(TAG, "screen request failed: " + msg);
            }
        });
    }

    private void save(JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        // Any status other than 1, or an answer without data, leaves the saved ad and image
        // untouched.
        if (response.optInt("status") != 1 || data == null) {
            return;
        }
        final String modified = data.optString("modified");
        // Example: if "7" is stored and the answer carries "7", nothing is downloaded. Before any
        // ad is saved the stored value is null, which no string equals, so the first answer always
        // goes on.
        if (modified.equals(prefs().getString(KEY_MODIFIED, null))) {
            return;
        }
        final JSONObject ad = data.optJSONObject("ad");
        // With no ad or no image address, the old image and ad are removed and the new modified
        // value is stored. Then later answers with the same value are skipped, and nothing is
        // shown.
        if (ad == null || TextUtils.isEmpty(ad.optString("image"))) {
            imageFile.delete();
            prefs().edit().remove(KEY_AD).putString(KEY_MODIFIED, modified).commit();
            return;
        }
        // The image is fetched by its own OkHttpClient with enqueue, so the download runs off the
        // calling thread.
        Request request = new Request.Builder().url(ad.optString("image")).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error(TAG, "image download failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    // For an unsuccessful response or a missing body nothing is stored, not even
                    // the modified value, so a later answer with the same value downloads again.
                    if (!response.isSuccessful() || body == null) {
                        return;
                    }
                    // written beside and renamed, so a half-written image is never shown
                    File part = new File(imageFile.getPath() + ".part");
                    try (FileOutputStream out = new FileOutputStream(part)) {
                        // body.bytes() reads the whole image into memory before writing it.
                        out.write(body.bytes());
                    }
                    // The ad and its modified value are stored only after the rename succeeds, so
                    // they change only once the new image is in place.
                    if (part.renameTo(imageFile)) {
                        prefs().edit().putString(KEY_AD, ad.toString()).putString(KEY_MODIFIED, modified).commit();
                    }
                }
            }
        });
    }
}
