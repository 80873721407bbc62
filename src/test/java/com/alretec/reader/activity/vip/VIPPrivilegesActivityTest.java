/*
 * Walks the VIP zone and the two lists behind it, each a ListView filled from the test server,
 * from the zone to the free books to one type's books. Rows are read through the adapter's items,
 * where each item is a map with a "title" entry. The second test adds ten copies of a free book to
 * the server's data under its lock, so one type needs a second page. It then points the app at an
 * unreachable address and back to check that a failed page is asked for again.
 */
package com.alretec.reader.activity.vip;

import static com.alretec.reader.activity.user.UserTests.next;
import static com.tencent.tinker.loader.app.TestTinkerApplication.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.activity.BrowserFrgtActivity;
import com.alretec.reader.activity.user.UserTests;
import com.alretec.reader.stub.StubApp;
import com.alretec.reader.util.CommonMethod;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.tinker.loader.app.TestTinkerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** J20: the VIP zone, the VIP free books and one type of them. */
@RunWith(RobolectricTestRunner.class)
public class VIPPrivilegesActivityTest {

    @SuppressWarnings("unchecked")
    private static String title(ListView list, int position) {
        // Only works while the adapter's items are String maps, which is why the unchecked cast is
        // suppressed. A row without a "title" key gives null.
        return ((Map<String, String>) list.getAdapter().getItem(position)).get("title");
    }

    @Test
    public void zoneFreeBooksAndType() {
        UserTests.signIn(100001);
        // The zone opens through CommonMethod.openTarget as the app would, and its four rows must
        // arrive before the first title is read.
        VIPPrivilegesActivity zone = UserTests.launch(VIPPrivilegesActivity.class, host -> CommonMethod.openTarget(host, "3", 0, 1));
        ListView list = zone.findViewById(R.id.vip_list);
        idleUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals("会员书库免费读", title(list, 0));
        // A reader who is not a VIP member sees the open button's text on the zone's action.
        assertEquals(zone.getString(R.string.vip_open), ((Button) zone.findViewById(R.id.vip_list_action)).getText().toString());

        // Cleared before each row click that should start the next screen.
        CommonMethod.resetLastCallTime();
        shadowOf(list).performItemClick(3);
        VIPFreeBookActivity free = next(zone, VIPFreeBookActivity.class);
        ListView books = free.findViewById(R.id.vip_list);
        idleUntil(() -> books.getAdapter().getCount() == 4); // two types, two books
        // Row 0 is a type name, and the books follow their type, so 星海航线 sits at row 2.
        assertEquals("科幻", title(books, 0));
        assertEquals("星海航线", title(books, 2));

        CommonMethod.resetLastCallTime();
        shadowOf(books).performItemClick(0);
        VIPFreeBookTypeActivity type = next(free, VIPFreeBookTypeActivity.class);
        ListView typeBooks = type.findViewById(R.id.vip_list);
        idleUntil(() -> typeBooks.getAdapter().getCount() == 1);
        assertEquals("星海航线", title(typeBooks, 0));

        // opening VIP is a purchase on the web page
        UserTests.click(zone, R.id.vip_list_action);
        BrowserFrgtActivity buy = next(zone, BrowserFrgtActivity.class);
        assertTrue(buy.getIntent().getStringExtra("url").contains("c=vip&a=chooseMoney"));
    }

    /** A type's next page that fails (no network) is asked again on the next scroll to the end. */
    @Test
    public void aFailedPageOfATypeLoadsOnTheNextScroll() {
        synchronized (UserTests.data()) {
            JsonArray books = UserTests.data().books();
            // Books index 1 is 星海航线, a free type-2 book. Ten copies with ids 3001 to 3010 and
            // titles 星海航线1 to 星海航线10 give that type 11 books.
            JsonObject sf = books.get(1).getAsJsonObject(); // 星海航线, a free 科幻 (type 2) book
            for (int i = 1; i <= 10; i++) {
                JsonObject copy = sf.deepCopy();
                copy.addProperty("id", 3000 + i);
                copy.addProperty("title", "星海航线" + i);
                books.add(copy);
            }
        }
        VIPFreeBookTypeActivity type = UserTests.launch(VIPFreeBookTypeActivity.class,
                host -> CommonMethod.openVipFreeBookType(host, "科幻", 2));
        ListView list = type.findViewById(R.id.vip_list);
        TextView tip = type.findViewById(R.id.vip_list_empty);
        // The first page holds 10 of those 11 books, so the 11th needs a next page.
        idleUntil(() -> list.getAdapter().getCount() == 10);

        // The app is pointed at an address with nothing behind it, so the page asked for by
        // scrolling to row 9 fails and the empty tip shows net_error.
        StubApp.pointAt("http://127.0.0.1:1/");
        list.setSelection(9);
        idleUntil(() -> type.getString(R.string.net_error).equals(tip.getText().toString()));
        StubApp.pointAt(TestTinkerApplication.server().baseUrl());
        // Going back to the top and waiting for row 0 to be first visible means the next
        // setSelection(9) is a new scroll to the end. The list then reaches 11 once the server is
        // back.
        list.setSelection(0);
        idleUntil(() -> list.getFirstVisiblePosition() == 0);
        list.setSelection(9);
        idleUntil(() -> list.getAdapter().getCount() == 11);
    }
}
