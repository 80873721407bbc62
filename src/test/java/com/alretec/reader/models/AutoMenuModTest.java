package com.alretec.reader.models;

import static com.alretec.reader.frgt.user.ShelfTests.idle;
import static com.tencent.tinker.loader.app.TestTinkerApplication.idleUntil;
import static com.tencent.tinker.loader.app.TestTinkerApplication.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alretec.reader.MainActivity;
import com.alretec.reader.R;
import com.alretec.reader.activity.AppRecomActivity;
import com.alretec.reader.activity.user.UserTests;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.entities.AutoMenuEntity;
import com.alretec.reader.frgt.user.ShelfTests;
import com.alretec.reader.util.CommonMethod;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The left menu's server items: which are kept, the red dots, the stored copy and its hour. */
@RunWith(RobolectricTestRunner.class)
public class AutoMenuModTest {

    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // Each test starts signed in, with a fresh shelf.
        ShelfTests.freshStart();
        UserTests.signIn(100001);
        // the server's menu of this run: page ids 1..9 are the app's own screens
        JsonArray items = server().data().file("start").getAsJsonObject("menu").getAsJsonArray("items");
        // Page 2 with remind "1": kept, and it carries the red dot.
        items.add(JsonParser.parseString("{\"order_num\":\"3\",\"title\":\"应用推荐\",\"desc\":\"\",\"type\":1,\"link\":\"2\",\"param\":0,\"remind\":\"1\"}"));
        // Page 5 is the phone binding, shown only while its reward is to be had.
        items.add(JsonParser.parseString("{\"order_num\":\"4\",\"title\":\"绑定手机\",\"desc\":\"\",\"type\":1,\"link\":\"5\",\"param\":0,\"remind\":\"0\"}"));
        // Page 12 lies past 9, so this item is dropped.
        items.add(JsonParser.parseString("{\"order_num\":\"5\",\"title\":\"未知页\",\"desc\":\"\",\"type\":1,\"link\":\"12\",\"param\":0,\"remind\":\"0\"}"));
        // Type 3 is not a page, so this item is dropped.
        items.add(JsonParser.parseString("{\"order_num\":\"6\",\"title\":\"别的\",\"desc\":\"\",\"type\":3,\"link\":\"x\",\"param\":0,\"remind\":\"0\"}"));
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    /**
     * Only menu entities count; any other row kind in the adapter is skipped.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof AutoMenuEntity) {
                titles.add(((AutoMenuEntity) item).getTitle());
            }
        }
        return titles;
    }

    private int menuRequests() {
        int n = 0;
        for (String r : server().requests()) {
            n += r.contains("c=version&a=menu") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void theMenuKeepsTheAppsPagesRemindsAndIsStoredForAnHour() throws Exception {
        main = ShelfTests.openShelf();
        ListView list = main.get().findViewById(R.id.auto_menu_list);
        // Four titles: the two from the file and the two kept of the four added.
        idleUntil(() -> titles(list).size() == 4);
        // a page id past 9 and other types are dropped
        assertEquals(List.of("福利中心", "阅读记录", "应用推荐", "绑定手机"), titles(list));
        // The first screen is destroyed before the second start.
        main.pause().stop().destroy();

        // the next start shows the stored menu (its red dot on the shelf's title) and asks nobody;
        // the phone binding shows only while its reward is to be had (each start syncs the user,
        // which stores the server's reward)
        idleUntil(() -> MainApplication.getSharePrefer().contains("phone_reward"));
        // Server and device both say 0, so the next start's sync keeps the binding hidden.
        server().data().userByPassid(100001).addProperty("phone_reward", 0);
        MainApplication.getSharePrefer().edit().putInt("phone_reward", 0).commit();
        int asked = menuRequests();
        // Without the in-memory copy, the menu can come only from storage.
        ShelfTests.setStatic(AutoMenuMod.class, "instance", null); // as in a new process
        main = ShelfTests.openShelf();
        ListView again = main.get().findViewById(R.id.auto_menu_list);
        // Checked at once, before the looper runs, so these titles come from the stored copy.
        assertEquals(List.of("福利中心", "阅读记录", "应用推荐"), titles(again));
        // A second is long enough for a menu request to have been sent.
        idle(1000);
        assertEquals(asked, menuRequests());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.shelf_title_remind_dot).getVisibility());

        // opening the item clears its dot and opens the offers of a signed-in reader
        for (int i = 0; i < again.getAdapter().getCount(); i++) {
            Object item = again.getAdapter().getItem(i);
            if (item instanceof AutoMenuEntity && "应用推荐".equals(((AutoMenuEntity) item).getTitle())) {
                // Reset so the click is not dropped as a double tap.
                CommonMethod.resetLastCallTime();
                // There is no row view here; position i is what picks the item.
                again.performItemClick(null, i, 0);
            }
        }
        // The activity is started through the application, so the application's shadow records it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppRecomActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(false, AutoMenuMod.getInstance().isNeedRemindLeftSideBar());
    }
}
