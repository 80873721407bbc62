/*
 * Tests the settings screen's auto-buy list against the shared BookInfoMod store. autoBuyBooks
 * puts two books on the shelf and marks both for auto-buy. The tests then reach the list the way a
 * user does: open MySettingActivity and click its auto-buy row. turnOffAutoBuy deselects one entry
 * and deletes the other, then checks the list, the delete button's count and the stored status. It
 * also checks that a delete with nothing selected is refused and that reopening the list still
 * shows the kept book. settingsEntries checks that other rows start their screens and that the
 * update check ends in a toast.
 */
package com.alretec.reader.activity.user;

import static com.alretec.reader.activity.user.UserTests.click;
import static com.alretec.reader.activity.user.UserTests.next;
import static com.alretec.reader.activity.user.UserTests.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.alretec.reader.R;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.models.BookInfoMod;

import com.tencent.tinker.loader.app.TestTinkerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** J12: the settings screen's auto-buy list: books bought chapter by chapter automatically. */
@RunWith(RobolectricTestRunner.class)
public class MySettingAutoBuyBookTest {

    /** Two shelf books whose next chapters are bought automatically (as the reader's buy dialog sets it). */
    private static void autoBuyBooks() {
        List<BaseBook> books = new ArrayList<>();
        for (int id : new int[]{1001, 1002}) {
            BaseBook b = new BaseBook();
            b.setId(id);
            b.setTitle("book" + id);
            b.setBookType("0");
            books.add(b);
        }
        // The shelf entries must exist before their auto-buy status is updated. The books are
        // given type "0", the same value passed to updateBookAutoBuyStatus here and to
        // isAutoBuyBook in the test.
        BookInfoMod.getInstance().addBookToShelf(books, false);
        BookInfoMod.getInstance().updateBookAutoBuyStatus(1001, "0", "1");
        BookInfoMod.getInstance().updateBookAutoBuyStatus(1002, "0", "1");
    }

    /**
     * Each call builds fresh settings and list screens. A second call therefore shows what the
     * store holds now, not what an earlier screen kept in memory.
     */
    private static MySettingAutoBuyBook open() {
        MySettingActivity settings = UserTests.launch(MySettingActivity.class,
                host -> host.startActivity(new Intent(host, MySettingActivity.class)));
        click(settings, R.id.setting_auto_buy);
        return next(settings, MySettingAutoBuyBook.class);
    }

    @Test
    public void turnOffAutoBuy() {
        autoBuyBooks();
        MySettingAutoBuyBook screen = open();
        ListView list = screen.findViewById(R.id.mysetting_allbuy_listview);
        Button delete = screen.findViewById(R.id.deleteAutoBuy_BTN);
        // Both books are listed and the button already counts two, so every entry starts out
        // selected for deletion.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("删除(2)", delete.getText().toString());

        // The id is read before the click and the delete, because deleting shifts positions and
        // row 0 later holds a different book.
        int kept = ((BaseBook) list.getAdapter().getItem(0)).getId();
        shadowOf(list).performItemClick(0);   // keep the first one
        assertEquals("删除(1)", delete.getText().toString());
        click(screen, R.id.deleteAutoBuy_BTN);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(BookInfoMod.getInstance().isAutoBuyBook(kept, "0"));
        // The ids 1001 and 1002 add up to 2003, so 2003 minus the kept id gives the other book.
        // For example, kept 1001 gives 1002, which must no longer be auto-buy.
        assertFalse(BookInfoMod.getInstance().isAutoBuyBook(2003 - kept, "0"));

        // The first click selects all rows and the second clears them, so the delete below runs
        // with nothing selected.
        click(screen, R.id.buySelectAll_BTN); // "全选"
        click(screen, R.id.buySelectAll_BTN); // "取消": nothing selected
        click(screen, R.id.deleteAutoBuy_BTN);
        // Running the main looper delivers the toast that the refused delete posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未选择删除项", toast());
        // Reopening still shows one book, which proves the refused delete removed nothing from the
        // store.
        assertEquals(1, open().<ListView>findViewById(R.id.mysetting_allbuy_listview).getAdapter().getCount());
    }

    /** The settings list's other entries open their screens. */
    @Test
    public void settingsEntries() {
        MySettingActivity settings = UserTests.launch(MySettingActivity.class,
                host -> host.startActivity(new Intent(host, MySettingActivity.class)));
        click(settings, R.id.setting_eye_protect);
        assertEquals(com.alretec.reader.activity.read.EyeProtectSetting.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        click(settings, R.id.setting_clear_data);
        assertEquals(com.alretec.reader.activity.ClearDataActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The toast comes only after the server answers, so the test waits until the latest toast
        // equals the last_edition string.
        click(settings, R.id.setting_check_update);   // the server's version is this one
        TestTinkerApplication.idleUntil(() -> settings.getString(R.string.last_edition).equals(toast()));
    }
}
