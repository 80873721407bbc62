/*
 * Turns the string reply of a banner request into stored bookshelf ads and a refresh broadcast.
 * The reply is parsed with the application's Gson. On status 1 the ad data held by BookInfoMod is
 * replaced, and three check-in counters are copied into it from shared preferences. For any
 * non-empty reply that parses, ad display is forced on when the "checkin" preference is 0, and an
 * intent is broadcast. An empty reply returns before the broadcast, and exceptions are printed and
 * swallowed.
 */
package com.alretec.reader.callback;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.alretec.reader.app.MainApplication;
import com.alretec.reader.entities.response.BannersResponse;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.util.Logger;
import com.km.easyhttp.callback.StringResponseCallback;

public class BannerCallback extends StringResponseCallback {
    public BannerCallback(Context context, Handler handler) {
    }

    @Override
    public void onSuccess(Object output) {
        // The cast runs outside handleBanners' try block, so a non-String output is not caught by
        // it.
        this.handleBanners((String) output);
    }

    public void handleBanners(String data) {
        try {
            Logger.verbose("zml", "广告数据获取成功onSuccess：" + data);
            if (TextUtils.isEmpty(data)) {
                return;
            }

            BannersResponse response = MainApplication.getGson().fromJson(data, BannersResponse.class);
            if (response.getStatus() == 1) {
                Logger.verbose("zml", "广告数据获取成功：" + response.getData());
                // The stored ads are removed first, and only then are the display flag, ad list
                // and modified stamp written, so the new set takes the place of the earlier one.
                BookInfoMod.getInstance().removeBookShelfAD();
                BookInfoMod.getInstance().saveBookShelfADDisplay(true);
                BookInfoMod.getInstance().saveBookShelfAD(response.getData());
                BookInfoMod.getInstance().saveBookShelfADModified(response.getModified());
                SharedPreferences sharePrefer = MainApplication.getSharePrefer();
                // Each counter falls back to 0 when its key has never been written.
                BookInfoMod.getInstance().saveBookShelfSignToBookShelfADs(sharePrefer.getInt("currentcy_to_day", 0), sharePrefer.getInt("currency_up_comingdays", 0), sharePrefer.getInt("currency_up_coming_reward", 0));
            }

            SharedPreferences checkinPrefer = MainApplication.getSharePrefer();
            int checkin = checkinPrefer.getInt("checkin", 0);
            // This runs whatever the status was, and a missing "checkin" key also reads as 0,
            // which turns display on.
            if (checkin == 0) {
                BookInfoMod.getInstance().saveBookShelfADDisplay(true);
            }

            // The receiver tells this broadcast apart by the "what" extra 20151221, and it is sent
            // even when status was not 1.
            Intent intent = new Intent("com.alretec.reader.frgt.shelf.user.BookShelfGridFrgt.RECEIVER");
            intent.putExtra("what", 20151221);
            MainApplication.getContext().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Throwable t, String strMsg) {
        t.printStackTrace();
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }
}
