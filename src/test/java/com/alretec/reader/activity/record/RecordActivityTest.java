/*
 * Tests the record screen and its cloud shelf for a reader signed in on the test server. setUp
 * signs in, keeps the returned user object and switches reading history on; open then goes from
 * the shelf's More pop to the record screen. Tests put local records on the device and wait for
 * the recent tab's adapter to list them together with the server's history. The screen is then
 * compared with the user object that the server changes. The cloud tab is checked for listing,
 * adding a book to the shelf and deleting the whole shelf.
 */
package com.alretec.reader.activity.record;

import static com.alretec.reader.frgt.user.ShelfTests.idle;
import static com.alretec.reader.frgt.user.ShelfTests.toast;
import static com.tencent.tinker.loader.app.TestTinkerApplication.idleUntil;
import static com.tencent.tinker.loader.app.TestTinkerApplication.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alretec.reader.MainActivity;
import com.alretec.reader.R;
import com.alretec.reader.activity.user.UserTests;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.frgt.cloudshelf.CloudShelfFragment;
import com.alretec.reader.frgt.cloudshelf.RecentReadingFragment;
import com.alretec.reader.frgt.user.BookShelfGridFragment;
import com.alretec.reader.frgt.user.ShelfTests;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.models.RecentRecordMod;
import com.alretec.reader.models.TushuInfoMod;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The reading record and the cloud shelf, as the shelf's More pop opens them for a signed-in reader. */
@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    /**
     * The user id signed in for every test.
     */
    private static final int READER = 100001;
    private ActivityController<MainActivity> main;
    /**
     * The signed-in user's data on the test server, read for history, shelf and currency.
     */
    private JsonObject user;

    @Before
    public void setUp() throws Exception {
        ShelfTests.freshStart();
        user = UserTests.signIn(READER);
        // Switches reading history on before any screen reads it.
        MainApplication.getSharePrefer().edit().putString("reading_history_on_off", "1").commit();
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    /** The shelf's More pop, item 1 (reading record). */
    private RecordActivity open() {
        main = ShelfTests.openShelf();
        MainActivity activity = main.get();
        activity.findViewById(R.id.shelf_title_more_ibtn).performClick();
        ListView more = BookShelfGridFragment.getInstance().getPopupDialog().getContentView().findViewById(R.id.shelf_more_list);
        // Position 1 of the More list opens the record screen.
        more.performItemClick(null, 1, 1);
        idle(0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), next.getComponent().getClassName());
        RecordActivity screen = Robolectric.buildActivity(RecordActivity.class, next).setup().get();
        idle(1000); // the record list is set up a moment after the screen opens
        return screen;
    }

    /**
     * Returns the first attached fragment of the type, failing the test if none is attached.
     */
    private static <T extends Fragment> T tab(RecordActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * A book record of type 0 with a chapter name, enough for a recent record.
     */
    static BaseBook book(int id, String title) {
        BaseBook b = new BaseBook();
        b.setId(id);
        b.setBookType("0");
        b.setTitle(title);
        b.setChapterName("第一章");
        return b;
    }

    private JsonArray history() {
        // Read under the server's data lock and deep-copied, so later server changes do not alter
        // the result.
        synchronized (server().data()) {
            return user.getAsJsonArray("history").deepCopy();
        }
    }

    private static void confirmDialog() {
        // Confirms the latest alert, then lets its work run.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void localRecordsGoUpThenTheServerHistoryShowsAndABookGoesOnTheShelf() {
        // One local record for 1001 is added; with the server's own 1002 the merged list holds
        // two, and the server history grows to two.
        RecentRecordMod.getInstance().insertRecentRecord(book(1001, "青石街的灯"));
        idleUntil(() -> RecentRecordMod.getInstance().loadRecentRecords().size() == 1);
        RecordActivity screen = open();
        RecentReadingFragment recent = tab(screen, RecentReadingFragment.class);
        idleUntil(() -> recent.getAdapter() != null && recent.getAdapter().getRecords() != null
                && recent.getAdapter().getRecords().size() == 2);
        assertEquals(2, history().size());
        View page = recent.getView();
        assertEquals("共2本", ((TextView) page.findViewById(R.id.tv_bookcount)).getText().toString());

        // the server's own record (1002) is not on the shelf yet: add it
        ListView list = page.findViewById(R.id.recent_check_listview);
        // 1002 may come first or second, and its view is at row + 1 because list position 0 sits
        // above the records; for example, records[0] = 1002 gives view 1.
        int row = recent.getAdapter().getRecords().get(0).getBookId() == 1002 ? 0 : 1;
        View item = list.getAdapter().getView(row + 1, null, list);
        Button add = item.findViewById(R.id.add_to_shelf);
        assertEquals("加入书架", add.getText().toString());
        add.performClick();
        // Adding shows a toast and writes 1002 with type 0 to the database.
        assertEquals("已加入书架", toast());
        assertTrue(BookInfoMod.getInstance().isBookInDB("1002", "0"));
        // the first book added earns the task's reward once
        idleUntil(() -> !MainApplication.getSharePrefer().getBoolean("firstAddShelf", true));
        // The reward raises the user's currency total on the server to 20.
        assertEquals(20, user.get("currency_total").getAsInt());

        // Reading the book opens the reader screen.
        item.findViewById(R.id.read_book).performClick();
        Intent reader = shadowOf(screen).getNextStartedActivity();
        assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
    }

    @Test
    public void manageDeletesTheSelectedRecordOnTheServerAndHere() {
        // Only the server's own record is present.
        RecordActivity screen = open();
        RecentReadingFragment recent = tab(screen, RecentReadingFragment.class);
        idleUntil(() -> recent.getAdapter() != null && recent.getAdapter().getRecords() != null
                && recent.getAdapter().getRecords().size() == 1);
        View page = recent.getView();
        // The title bar's right button switches to manage mode.
        screen.getTitleBarView().getLayoutRight().performClick();
        assertEquals("完成", screen.getTitleBarView().getBtnRight().getText().toString());
        Button delete = page.findViewById(R.id.btn_delete);
        delete.performClick();
        assertEquals("请先选择图书", toast());
        ListView list = page.findViewById(R.id.recent_check_listview);
        // List position 1 is the first record, after the row at 0; selecting it puts (1) on the
        // delete button.
        list.performItemClick(null, 1, 0);
        assertTrue(delete.getText().toString().endsWith("(1)"));
        delete.performClick();
        // After confirming, the record leaves both the server history and the list, the empty view
        // shows and the right button returns to its manage label.
        confirmDialog();
        idleUntil(() -> recent.getAdapter().getRecords().isEmpty());
        assertEquals(0, history().size());
        assertEquals(View.VISIBLE, page.findViewById(R.id.linearLayout_reading_null).getVisibility());
        assertEquals("管理", screen.getTitleBarView().getBtnRight().getText().toString());
    }

    /** A registered reader whose sign-in lapsed (islogin off) opens the record from the left menu. */
    @Test
    public void aSignedOutReaderDeletesARecordOnTheDevice() {
        // islogin is cleared while the user stays registered, and the deletion is then checked in
        // the local record store.
        MainApplication.getSharePrefer().edit().putBoolean("islogin", false).commit();
        RecentRecordMod.getInstance().insertRecentRecord(book(1001, "青石街的灯"));
        idleUntil(() -> RecentRecordMod.getInstance().loadRecentRecords().size() == 1);
        main = ShelfTests.openShelf();
        // The left menu's recent reading entry opens the same record screen.
        main.get().findViewById(R.id.ll_left_menu_top_recent_reading).performClick();
        idle(0);
        RecordActivity screen = Robolectric.buildActivity(RecordActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        idle(1000);
        RecentReadingFragment recent = tab(screen, RecentReadingFragment.class);
        idleUntil(() -> recent.getAdapter() != null && recent.getAdapter().getRecords() != null
                && recent.getAdapter().getRecords().size() == 1);
        View page = recent.getView();
        screen.getTitleBarView().getLayoutRight().performClick();
        ((ListView) page.findViewById(R.id.recent_check_listview)).performItemClick(null, 1, 0);
        page.findViewById(R.id.btn_delete).performClick();
        confirmDialog();
        // Checked straight after the dialog's idle, with no waiting.
        assertTrue(recent.getAdapter().getRecords().isEmpty());
        assertTrue(RecentRecordMod.getInstance().loadRecentRecords().isEmpty());
    }

    @Test
    public void theHistoryComesInPagesOfTwenty() {
        // 24 local records plus the server's one make 25: the first page holds 20, the count shows
        // all 25, and one load-more brings the last 5.
        for (int i = 0; i < 24; i++) {
            RecentRecordMod.getInstance().insertRecentRecord(book(9000 + i, "书" + i));
        }
        idleUntil(() -> RecentRecordMod.getInstance().loadRecentRecords().size() == 24);
        RecordActivity screen = open();
        RecentReadingFragment recent = tab(screen, RecentReadingFragment.class);
        idleUntil(() -> recent.getAdapter() != null && recent.getAdapter().getRecords() != null
                && recent.getAdapter().getRecords().size() == 20);
        assertEquals("共25本", ((TextView) recent.getView().findViewById(R.id.tv_bookcount)).getText().toString());
        // onLoadMore is called directly instead of scrolling.
        recent.onLoadMore();
        idleUntil(() -> recent.getAdapter().getRecords().size() == 25);
        // All 24 local records reached the server history.
        assertEquals(25, history().size());
    }

    @Test
    public void theCloudShelfListsAddsAndDeletes() {
        RecordActivity screen = open();
        // TAB_CLOUD selects the cloud shelf page; idle lets its fragment attach.
        screen.getViewPager().setCurrentItem(RecordActivity.TAB_CLOUD);
        idle(0);
        CloudShelfFragment cloud = tab(screen, CloudShelfFragment.class);
        View page = cloud.getView();
        ListView list = page.findViewById(R.id.download_listview);
        // Four rows are a header plus three books, matching the shown count of 3.
        idleUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals("共3本", ((TextView) page.findViewById(R.id.tv_book_count)).getText().toString());

        // the tushu (row 2 after the header) goes on the shelf with its tushu data
        View tushuRow = list.getAdapter().getView(2, null, list);
        assertEquals("城市植物笔记", ((TextView) tushuRow.findViewById(R.id.book_title_text)).getText().toString());
        // Adding the tushu book 2001 stores it with type 2 and saves its tushu data as well.
        tushuRow.findViewById(R.id.add_to_shelf).performClick();
        assertTrue(BookInfoMod.getInstance().isBookInDB("2001", "2"));
        assertTrue(TushuInfoMod.getInstance().getTushuInfo(2001) != null);

        // In manage mode the top control selects the books and turns into a cancel button.
        screen.getTitleBarView().getLayoutRight().performClick();
        page.findViewById(R.id.bt_book_top_control).performClick();
        assertEquals("取消", ((Button) page.findViewById(R.id.bt_book_top_control)).getText().toString());
        // Deleting and confirming empties all three of the server's shelf arrays, yc, ts and dm,
        // and shows the empty view.
        page.findViewById(R.id.bt_delete_shelf_book).performClick();
        confirmDialog();
        idleUntil(() -> page.findViewById(R.id.ll_download_book_empty).getVisibility() == View.VISIBLE);
        JsonObject shelf = user.getAsJsonObject("shelf");
        assertEquals(0, shelf.getAsJsonArray("yc").size() + shelf.getAsJsonArray("ts").size() + shelf.getAsJsonArray("dm").size());

        // the empty shelf's button leads to the store
        page.findViewById(R.id.bt_shelf_empty).performClick();
        assertTrue(screen.isFinishing());
    }
}
