package com.alretec.reader.api;

import static com.tencent.tinker.loader.app.TestTinkerApplication.idleUntil;
import static com.tencent.tinker.loader.app.TestTinkerApplication.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.alretec.reader.app.MainApplication;
import com.alretec.reader.entities.User;
import com.alretec.reader.util.CommonMethod;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The first-add-to-shelf reward and the reader config, as a signed-in user's app asks for them: the
 * reward report is signed over the param pasted into its URL and names the user by it; a guest
 * reports nothing; the flag is cleared only when the server pays, so a refused report is sent again.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerDiffApiTest {

    @Test
    public void theFirstAddToShelfIsRewardedOnceAndTheConfigIsKept() {
        SharedPreferences prefs = MainApplication.getSharePrefer();
        // The same list is read again later, and the counts rise, so it must reflect requests made
        // after this line.
        List<String> requests = server().requests();
        CommonMethod.fetchFirstAddShelfReward();
        // No user is saved yet.
        assertEquals("a guest reports nothing", 0, count(requests, "apiTaskCallback"));

        JsonObject account = server().data().userByPassid(100001);
        // The server's public view of the user plus a fresh token, as a sign-in would save it.
        User user = new Gson().fromJson(server().data().publicUser(account), User.class);
        user.setToken(server().data().issueToken(account));
        CommonMethod.saveUser(user);
        CommonMethod.fetchFirstAddShelfReward();
        // The flag clears only once the server pays.
        idleUntil(() -> !prefs.getBoolean("firstAddShelf", true));
        assertTrue(account.getAsJsonArray("tasks_done").contains(new JsonPrimitive("firstAddShelf")));
        CommonMethod.fetchFirstAddShelfReward();
        // With the flag cleared, the third call sends nothing.
        assertEquals(1, count(requests, "apiTaskCallback"));

        // a new sign-in sets the flag again; the server has rewarded this user already
        CommonMethod.resetFirstAddShelf();
        CommonMethod.fetchFirstAddShelfReward();
        // The report goes out again, and this time the server refuses.
        idleUntil(() -> count(requests, "apiTaskCallback") == 2);

        CommonMethod.fetchReaderConfig();
        // Only the upload interval is waited for; the other config values are asserted right
        // after.
        idleUntil(() -> prefs.getInt("reader_config_readtimeupload", 0) == 300);
        assertEquals("qq-group-key-1", prefs.getString("qq_group_key", ""));
        assertTrue(CommonMethod.isReadingHistoryOn());
        assertTrue("kept to report again", prefs.getBoolean("firstAddShelf", false));
        // The stub saw no failed request in the whole run.
        assertEquals(0, server().failures().size());
    }

    private static int count(List<String> requests, String action) {
        int n = 0;
        for (String r : requests) {
            // Matching "a=action&" keeps an action from counting another one whose name begins
            // with it.
            n += r.contains("a=" + action + "&") ? 1 : 0;
        }
        return n;
    }
}
