package com.alretec.reader;

import static com.tencent.tinker.loader.app.TestTinkerApplication.server;

import com.alretec.reader.app.MainApplication;
import com.alretec.reader.entities.User;
import com.alretec.reader.entities.RecentRecord;
import com.alretec.reader.login.UserManager;
import com.alretec.reader.models.RecentRecordMod;
import com.alretec.reader.util.CommonMethod;
import com.google.gson.JsonObject;

/** Accounts for the start's tests: the state a login leaves, as the app saves it. */
public final class SignedIn {

    /**
     * Only static helpers; the class is never instantiated.
     */
    private SignedIn() {
    }

    /** The stub server's user, with a new token, saved as the app saves a login's answer. */
    public static JsonObject as(JsonObject u) {
        // The token is issued first, so the public copy taken on the next line already carries it.
        server().data().issueToken(u);
        User user = MainApplication.getGson().fromJson(server().data().publicUser(u), User.class);
        // Saving the user and then the authorization leaves the state a login's answer leaves.
        CommonMethod.saveUser(user);
        UserManager.getInstance().saveAuthorization(user.getToken());
        return u;
    }

    /** reader01 signed in, the reading history on, one book (1003) read on this device. */
    public static JsonObject readerWithHistory() {
        JsonObject u = as(server().data().userByPassid(100001));
        // History is switched on with the string "1", not a boolean.
        MainApplication.getSharePrefer().edit().putString("reading_history_on_off", "1").commit();
        RecentRecordMod.getInstance().insertOrUpdateRecentRecord(
                new RecentRecord(1003, "1003_0", 1600000000, "book 1003", 5003, "", "2", "1600000000"));
        return u;
    }
}
