/*
 * Runs the shelf grid inside MainActivity under Robolectric, with the database, preferences and
 * test server prepared by ShelfTests before each test. Books are added to the database through
 * BookInfoMod before the shelf opens, and the grid is read back through the fragment's adapter
 * items, where type 1 is a group and type 0 a book. Gestures are dispatched as MotionEvents to the
 * fragment's DragLayer or to the pull-to-refresh grid, with idle pauses so the delayed work behind
 * long presses, drags and redraws runs. The controller field is set only when a test opens the
 * shelf, and tearDown closes the activity only then.
 */
package com.alretec.reader.frgt.user;

import static com.tencent.tinker.loader.app.TestTinkerApplication.idleUntil;
import static com.tencent.tinker.loader.app.TestTinkerApplication.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alretec.reader.MainActivity;
import com.alretec.reader.R;
import com.alretec.reader.activity.BrowserFrgtActivity;
import com.alretec.reader.activity.localfile.ImportLocalFileActivity;
import com.alretec.reader.activity.shelf.ShelfNewGroupActivity;
import com.alretec.reader.activity.user.UserTests;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.comic.ComicFlow;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.ShelfInfo;
import com.alretec.reader.fragment.shelf.CenterSlidingMenuFragment;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.models.ChapterInfoMod;
import com.alretec.reader.models.GroupMod;
import com.alretec.reader.pulltorefresh.shelf.PullToRefreshGridView;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.views.DragLayer;
import com.alretec.reader.search.SearchActivity;
import com.alretec.reader.views.popup.popupwindondialog.ShelfMorePopup;
import com.alretec.reader.webview.BookWebView;
import com.alretec.reader.webview.JsToJava;
import com.google.gson.JsonObject;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.ReaderRobot;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** The shelf as tab 0 of MainActivity shows it, on the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BookShelfGridFragmentTest {

    /**
     * Set by openShelfAndCheckForUpdates; tearDown pauses, stops and destroys the activity through
     * it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The fragment instance the shelf opened, taken from its static getInstance after the activity
     * is created.
     */
    private BookShelfGridFragment shelf;

    @Before
    public void setUp() throws Exception {
        // Every test starts from the state ShelfTests.freshStart leaves, before the test adds any
        // books.
        ShelfTests.freshStart();
    }

    @After
    public void tearDown() {
        // Null when the test failed before opening the shelf, so there is nothing to close.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * A shelf book whose cover is a file served by the test server. The type string is "0" for the
     * web books, "1" for the local book and "2" for 2001 in these tests.
     */
    static BaseBook book(int id, String type, String title) {
        BaseBook b = new BaseBook();
        b.setId(id);
        b.setBookType(type);
        b.setTitle(title);
        b.setImage_link(server().baseUrl() + "files/cover.png");
        return b;
    }

    /**
     * The shelf with its update check run a moment ago: the check's answer redraws the shelf from
     * the database whenever it lands, which would drop a selection or end a pull made before it.
     */
    private void openShelf() {
        MainApplication.getSharePrefer().edit().putLong("firstIsNewTime", System.currentTimeMillis()).commit();
        // The stamp just written tells the shelf its update check has just run.
        openShelfAndCheckForUpdates();
    }

    private void openShelfAndCheckForUpdates() {
        // Opens without touching the firstIsNewTime stamp, so whatever the preferences hold
        // decides whether the update check runs. theUpdateCheckMarksFreeBooksAndFetchesNewChapters
        // relies on that.
        controller = ShelfTests.openShelf();
        activity = controller.get();
        shelf = BookShelfGridFragment.getInstance();
    }

    /** Three books, two of them grouped: the shelf shows the group first, then the other book. */
    private void openShelfWithAGroup() {
        BookInfoMod.getInstance().addBookToShelf(book(1001, "0", "青石街的灯"), false);
        BookInfoMod.getInstance().addBookToShelf(book(1002, "0", "星海航线"), false);
        BookInfoMod.getInstance().addBookToShelf(book(1003, "0", "雨巷来信"), false);
        BookInfoMod.getInstance().moveToGroup(0, 1);
        openShelf();
    }

    private static String toast() {
        return ShelfTests.toast();
    }

    private static void idle(long ms) {
        ShelfTests.idle(ms);
    }

    /**
     * getChildAt counts only the views on screen, so the first visible position is subtracted.
     * With the grid scrolled so position 3 is first, position 5 is child 2.
     */
    private View cell(int position) {
        android.widget.GridView grid = shelf.getShelfGridView();
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private View tapTarget(int position) {
        View target = cell(position).findViewById(R.id.rl_shelf_item_check);
        // Book and group cells carry rl_shelf_item_check. The add cell has none, so its own parent
        // layout is returned instead.
        return target != null ? target : cell(position).findViewById(R.id.rl_shelf_add_parent);
    }

    @Test
    public void showsBooksGroupsAndTheAddCell() {
        openShelfWithAGroup();

        List<ShelfInfo> items = shelf.getGridAdapter().getItems();
        // The adapter holds two items, the group and the ungrouped book, but the grid has three
        // children because the add cell comes after the items.
        assertEquals(2, items.size());
        assertEquals(3, shelf.getShelfGridView().getChildCount());
        TextView groupTitle = cell(0).findViewById(R.id.tv_shelf_group_title);
        assertNotNull(groupTitle);
        assertEquals(View.VISIBLE, cell(0).findViewById(R.id.bv_shelf_group_book_1).getVisibility());
        assertNotNull(cell(2).findViewById(R.id.liv_shelf_add));
        TextView title = activity.findViewById(R.id.shelf_title_center);
        assertEquals("书架", title.getText().toString());
    }

    @Test
    public void tappingABookOpensTheReaderAndOnceItClosesTheNextBookOpens() {
        BookInfoMod.getInstance().addBookToShelf(book(1001, "0", "青石街的灯"), false);
        BookInfoMod.getInstance().addBookToShelf(book(1002, "0", "星海航线"), false);
        openShelf();
        // The id is read from the adapter rather than assumed, since the shelf's order decides
        // which book sits at position 0.
        int first = shelf.getGridAdapter().getItems().get(0).getBook().getId();
        tapTarget(0).performClick();
        idle(1000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(FBReader.class.getName(), next.getComponent().getClassName());
        assertEquals("action.fromShelf", next.getAction());
        assertEquals(first, ((BaseBook) next.getSerializableExtra("book")).getId());

        // The reader is opened on the started book and closed again, which lets the shelf reorder
        // itself.
        new ReaderRobot().open((BaseBook) next.getSerializableExtra("book"), next.getAction()).close();
        idle(1000);
        // If the opened book is still first, the other book is at 1, otherwise at 0. For example,
        // first = 1002 staying at 0 gives 1, and the tap then opens 1001.
        int second = shelf.getGridAdapter().getItems().get(0).getBook().getId() == first ? 1 : 0;
        // Cleared before the second tap so the second book opens.
        CommonMethod.resetLastCallTime();
        tapTarget(second).performClick();
        idle(1000);
        next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(first == 1001 ? 1002 : 1001, ((BaseBook) next.getSerializableExtra("book")).getId());
    }

    @Test
    public void theAddCellOpensItsPopAndTheStoreTab() {
        openShelf();
        // With no books on the shelf, position 0 is the add cell.
        tapTarget(0).performClick();
        idle(500);
        assertTrue(shelf.getAddBooksPop().isShowing());
        activity.findViewById(R.id.shelf_listview_bookstore_llayout).performClick();
        idle(2000);
        assertEquals(CenterSlidingMenuFragment.TAB_STORE, CenterSlidingMenuFragment.getInstance().getCurrentTabIndex());
    }

    @Test
    public void longPressStartsEditModeWithTheBottomBar() {
        BookInfoMod.getInstance().addBookToShelf(book(1001, "0", "青石街的灯"), false);
        BookInfoMod.getInstance().addBookToShelf(book(1002, "0", "星海航线"), false);
        openShelf();
        // Position 1 is a book. Its long press enters edit mode with that book already selected,
        // so the delete button counts 1.
        tapTarget(1).performLongClick();
        idle(1000);
        assertTrue(shelf.getGridAdapter().getEditMode());
        assertTrue(shelf.getBottomPop().isShowing());
        TextView del = activity.findViewById(R.id.shelf_editor_del);
        assertEquals("删除(1)", del.getText().toString());
        assertEquals("完成", ((TextView) activity.findViewById(R.id.shelf_title_completion_tv)).getText().toString());
    }

    @Test
    public void aMissingLocalFileLeavesTheShelfAndStorageIsChecked() {
        BaseBook local = book(7001, "1", "旧笔记");
        // The path under external storage names a file that is never created.
        local.setBookPath(Environment.getExternalStorageDirectory() + "/gone.txt");
        BookInfoMod.getInstance().addBookToShelf(local, true);
        BookInfoMod.getInstance().addBookToShelf(book(1001, "0", "青石街的灯"), false);
        openShelf();

        // Books are shown newest first, so 1001 is at 0 and the local book at 1. While storage is
        // unmounted, tapping 1001 gives the empty-space toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        tapTarget(0).performClick();
        assertEquals(activity.getString(R.string.empty_space_tip), toast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With 10 of 1000 blocks free the tap gives the low-space toast instead. 800 free then
        // clears the check for the taps that follow.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 10, 10);
        tapTarget(0).performClick();
        assertEquals(activity.getString(R.string.file_space_tip), toast());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 800, 800);

        // Tapping the local book whose file is missing shows the deleted toast, takes it off the
        // shelf and starts no reader.
        tapTarget(1).performClick();
        idle(1000);
        assertEquals("该书已删除！", toast());
        assertEquals(1, shelf.getGridAdapter().getItems().size());
        assertEquals(1001, shelf.getGridAdapter().getItems().get(0).getBook().getId());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theAddPopOpensLocalImport() {
        openShelf();
        tapTarget(0).performClick();
        idle(500);
        activity.findViewById(R.id.shelf_listview_import_llayout).performClick();
        idle(1000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImportLocalFileActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void deleteRemovesTheSelectedBooksAndTheirFilesOnlyWhenAsked() throws Exception {
        BookInfoMod.getInstance().addBookToShelf(book(1001, "0", "青石街的灯"), false);
        BookInfoMod.getInstance().addBookToShelf(book(1002, "0", "星海航线"), false);
        BookInfoMod.getInstance().addBookToShelf(book(1003, "0", "雨巷来信"), false);
        // A chapter file is made for 1002, whose plain delete must keep it, and for 1001, whose
        // delete with files must remove it.
        File kept = chapterFile(1002);
        File dropped = chapterFile(1001);
        openShelf();
        // shelf order: 1003, 1002, 1001
        tapTarget(1).performLongClick();
        idle(1000);
        activity.findViewById(R.id.shelf_editor_del).performClick();
        idle(500);
        assertTrue(shelf.getDelBookPop().isShowing());
        activity.findViewById(R.id.del_book_confirm).performClick();
        idle(500);
        // The delete finishes in the background, so the test polls the database before checking
        // that the file was kept.
        idleUntil(() -> !BookInfoMod.getInstance().isBookInDB("1002", "0"));
        assertTrue(kept.exists());

        // Still in edit mode: once 1002 has gone, 1001 has moved to position 1, and a tap selects
        // it.
        tapTarget(1).performClick();
        activity.findViewById(R.id.shelf_editor_del).performClick();
        idle(500);
        ((CheckBox) activity.findViewById(R.id.del_file_check)).setChecked(true);
        activity.findViewById(R.id.del_book_confirm).performClick();
        idleUntil(() -> !dropped.exists());
        assertEquals(1, shelf.getGridAdapter().getItems().size());
        assertEquals(1003, shelf.getGridAdapter().getItems().get(0).getBook().getId());
        assertTrue(BookInfoMod.getInstance().isBookInDB("1003", "0"));
    }

    private static File chapterFile(int bookId) throws Exception {
        // The file sits under BASE_DIR in the book's own folder. createNewFile must return true,
        // so the file must not exist when the test starts.
        File f = new File(AppConstants.BASE_DIR + "/wtzwReader/file/" + bookId + "/1.txt");
        f.getParentFile().mkdirs();
        assertTrue(f.createNewFile());
        return f;
    }

    @Test
    public void selectionCountersFollowTheSelection() {
        BookInfoMod.getInstance().addBookToShelf(book(1001, "0", "青石街的灯"), false);
        BookInfoMod.getInstance().addBookToShelf(book(1002, "0", "星海航线"), false);
        BookInfoMod.getInstance().addBookToShelf(book(1003, "0", "雨巷来信"), false);
        openShelf();
        TextView del = activity.findViewById(R.id.shelf_editor_del);
        TextView all = activity.findViewById(R.id.shelf_editor_select_all);
        TextView move = activity.findViewById(R.id.shelf_editor_mobile_to_group);
        tapTarget(0).performLongClick();
        idle(1000);
        // The long press on 0 selected one book, and this tap adds a second. The delete count
        // reads 2, the select-all button offers to clear, and move is enabled.
        tapTarget(2).performClick();
        idle(0);
        assertEquals("删除(2)", del.getText().toString());
        assertEquals("取消全选", all.getText().toString());
        assertTrue(move.isEnabled());
        // with books selected the button clears the selection, then selects all
        all.performClick();
        idle(0);
        assertEquals("删除(0)", del.getText().toString());
        assertEquals("全选", all.getText().toString());
        assertFalse(move.isEnabled());
        // From none selected the button selects all three. The next press clears again, so the
        // delete tap with nothing selected only shows the toast and opens no pop.
        all.performClick();
        idle(0);
        assertEquals("删除(3)", del.getText().toString());
        all.performClick();
        idle(0);
        del.performClick();
        assertEquals(activity.getString(R.string.toast_text_select_at_least_one_book), toast());
        assertFalse(shelf.getDelBookPop().isShowing());
    }

    @Test
    public void moveToGroupAndNewGroup() {
        BookInfoMod.getInstance().addBookToShelf(book(1001, "0", "青石街的灯"), false);
        BookInfoMod.getInstance().addBookToShelf(book(1002, "0", "星海航线"), false);
        BookInfoMod.getInstance().addBookToShelf(book(1003, "0", "雨巷来信"), false);
        BookInfoMod.getInstance().addBookToShelf(book(2001, "2", "城市植物笔记"), false);
        BookInfoMod.getInstance().moveToGroup(2, 3);
        openShelf();
        // shelf: 2001, 1003, group(1002, 1001)? -> whatever moveToGroup made; find the group
        int group = indexOfGroup();
        // The first non-group item: position 1 when the group is first, else 0.
        int bookPos = group == 0 ? 1 : 0;
        tapTarget(bookPos).performLongClick();
        idle(1000);
        activity.findViewById(R.id.shelf_editor_mobile_to_group).performClick();
        idle(500);
        assertTrue(shelf.getGroupPop().isShowing());
        GridView groups = activity.findViewById(R.id.shelf_book_group_grid);
        // The move pop lists the one group on the shelf, and clicking it moves the selected book
        // in. That leaves the group with 3 books and one book beside it.
        assertEquals(1, groups.getAdapter().getCount());
        groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
        idle(1000);
        List<ShelfInfo> items = shelf.getGridAdapter().getItems();
        assertEquals(2, items.size());
        assertEquals(3, items.get(indexOfGroup()).getGroup().getBooks().size());

        // the last book into a new group named by the user
        // still editing: a tap selects the last book
        int last = indexOfGroup() == 0 ? 1 : 0;
        tapTarget(last).performClick();
        idle(1000);
        activity.findViewById(R.id.shelf_editor_mobile_to_group).performClick();
        idle(500);
        activity.findViewById(R.id.shelf_book_group_create_new_tips).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShelfNewGroupActivity.class.getName(), next.getComponent().getClassName());
        ShelfNewGroupActivity newGroup = Robolectric.buildActivity(ShelfNewGroupActivity.class, next).setup().get();
        EditText name = newGroup.findViewById(R.id.new_group_edit);
        // Reusing the name of the group already there is refused with a toast, and the screen
        // stays open.
        name.setText(items.get(indexOfGroup()).getGroup().getName());
        newGroup.findViewById(R.id.btn_confirm).performClick();
        assertEquals("分组名已经存在", toast());
        name.setText("收藏");
        newGroup.findViewById(R.id.btn_confirm).performClick();
        idle(1000);
        assertTrue(newGroup.isFinishing());
        items = shelf.getGridAdapter().getItems();
        assertEquals(2, items.size());
        // After 收藏 is created, the shelf still holds two items, the new group first and then the
        // older one.
        assertEquals("收藏", items.get(0).getGroup().getName());
    }

    /** With every book in a group, the ungrouped entry of the move pop shows no covers, even in a reused row. */
    @Test
    public void theEmptyUngroupedEntryOfTheMovePopShowsNoCovers() {
        BookInfoMod.getInstance().addBookToShelf(book(1001, "0", "青石街的灯"), false);
        BookInfoMod.getInstance().addBookToShelf(book(1002, "0", "星海航线"), false);
        BookInfoMod.getInstance().addBookToShelf(book(1003, "0", "雨巷来信"), false);
        BookInfoMod.getInstance().addBookToShelf(book(2001, "2", "城市植物笔记"), false);
        // The two moves leave every book on the shelf in a group, so position 0 is a group cell
        // and opens its panel.
        BookInfoMod.getInstance().moveToGroup(0, 1);
        BookInfoMod.getInstance().moveToGroup(1, 2);
        openShelf();
        tapTarget(0).performClick();
        idle(1000);
        GridView books = activity.findViewById(R.id.group_panel_grid);
        // A long press on a book inside the panel starts edit mode and selects it, which is what
        // enables the move pop.
        books.getChildAt(0).findViewById(R.id.book).performLongClick();
        idle(1000);
        activity.findViewById(R.id.shelf_editor_mobile_to_group).performClick();
        idle(500);
        assertTrue(shelf.getGroupPop().isShowing());
        GridView groups = activity.findViewById(R.id.shelf_book_group_grid);
        // The pop lists two entries, the ungrouped entry at index 0 and one group.
        assertEquals(2, groups.getAdapter().getCount());
        // The view built for entry 1 is passed back as the convert view for entry 0. Entry 0 must
        // then show the ungrouped title and hide both cover containers, even though the reused
        // view had covers.
        View reused = groups.getAdapter().getView(0, groups.getAdapter().getView(1, null, groups), groups);
        assertEquals(activity.getString(R.string.shelf_book_unorgnized_book),
                ((TextView) reused.findViewById(R.id.group_title)).getText().toString());
        assertFalse(reused.findViewById(R.id.first_book_container).getVisibility() == View.VISIBLE);
        assertFalse(reused.findViewById(R.id.second_book_container).getVisibility() == View.VISIBLE);
    }

    /**
     * Returns the first group's position, or -1 when the shelf has no group.
     */
    private int indexOfGroup() {
        List<ShelfInfo> items = shelf.getGridAdapter().getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == 1) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void theTitleBarOpensMenuSearchAndTheMorePop() {
        BookInfoMod.getInstance().addBookToShelf(book(1001, "0", "青石街的灯"), false);
        openShelf();
        // The title's left control opens the sliding menu, and showContent closes it again before
        // the search button is tried.
        activity.findViewById(R.id.shelf_title_left_layout).performClick();
        idle(1000);
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        activity.showContent();
        idle(1000);

        activity.findViewById(R.id.shelf_title_search_ibtn).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.shelf_title_more_ibtn).performClick();
        ShelfMorePopup more = shelf.getPopupDialog();
        assertTrue(more.isShowing());
        ListView list = more.getContentView().findViewById(R.id.shelf_more_list);
        // The more pop has four rows. Row 1 asks a guest to log in, row 2 opens local import, row
        // 3 turns on eye protection, and row 0 enters edit mode with the bottom bar.
        assertEquals(4, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        idle(0);
        assertEquals(activity.getString(R.string.menu_record_need_login), toast());
        list.performItemClick(null, 2, 2);
        idle(0);
        assertEquals(ImportLocalFileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(null, 3, 3);
        idle(0);
        assertTrue(MainApplication.getSharePrefer().getBoolean("is_eye_protect", false));
        list.performItemClick(null, 0, 0);
        idle(1000);
        assertTrue(shelf.getGridAdapter().getEditMode());
        assertTrue(shelf.getBottomPop().isShowing());
        // The completion text leaves edit mode and hides the bottom bar.
        activity.findViewById(R.id.shelf_title_completion_tv).performClick();
        idle(1000);
        assertFalse(shelf.getGridAdapter().getEditMode());
        assertFalse(shelf.getBottomPop().isShowing());
    }

    @Test
    public void theGroupPanelOpensRenamesAndOpensABook() {
        openShelfWithAGroup();
        String old = shelf.getGridAdapter().getItems().get(0).getGroup().getName();
        tapTarget(0).performClick();
        idle(1000);
        View panel = activity.findViewById(R.id.shelf_group_container);
        assertEquals(View.VISIBLE, panel.getVisibility());
        GridView books = activity.findViewById(R.id.group_panel_grid);
        assertEquals(2, books.getAdapter().getCount());
        EditText name = activity.findViewById(R.id.group_panel_name_edit);
        assertEquals(old, name.getText().toString());

        // The name field keeps only its first 10 characters, so 12 typed characters come back as
        // 一二三四五六七八九十.
        name.setText("一二三四五六七八九十十一");
        assertEquals("一二三四五六七八九十", name.getText().toString());
        name.setText("科幻");
        View title = activity.findViewById(R.id.group_panel_title);
        // A touch ending on the panel title closes the panel and saves the edited name to both the
        // adapter's group and the shelf cell.
        title.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 1, 0));
        idle(1000);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("科幻", shelf.getGridAdapter().getItems().get(0).getGroup().getName());
        assertEquals("科幻", ((TextView) cell(0).findViewById(R.id.tv_shelf_group_title)).getText().toString());

        tapTarget(0).performClick();
        idle(1000);
        // The panel stays bound to the same grid object when it reopens, so its first child is the
        // first book in the group.
        books.getChildAt(0).findViewById(R.id.book).performClick();
        idle(1500);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FBReader.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aBookDraggedOutOfTheGroupPanelGoesBackOnTheShelf() {
        openShelfWithAGroup();
        tapTarget(0).performClick();
        idle(1000);
        GridView books = activity.findViewById(R.id.group_panel_grid);
        View first = books.getChildAt(0).findViewById(R.id.book);
        int dragged = shelf.getGridAdapter().getItems().get(0).getGroup().getBooks().get(0).getId();
        // press, hold, then lift the finger above the panel's grid
        DragLayer layer = shelf.getDragLayer();
        // Screen coordinates are taken for the book and the layer, so touch() can turn each point
        // into layer-local coordinates.
        int[] at = new int[2], origin = new int[2];
        first.getLocationOnScreen(at);
        layer.getLocationOnScreen(origin);
        long t = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, t, at[0] + 10, at[1] + 10, origin));
        // The down event goes to the layer first, then the long press starts the drag, so the
        // layer is dragging before any move.
        first.performLongClick();
        idle(500);
        assertTrue(layer.isDragging2());
        // The finger moves up 40 pixels every 50 ms until it is at y 40, above the panel's grid,
        // where the up event drops the book.
        for (int y = at[1] + 10; y > 40; y -= 40) {
            idle(50);
            layer.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, t, at[0] + 10, y, origin));
        }
        layer.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, t, at[0] + 10, 40, origin));
        idle(1500);

        List<ShelfInfo> items = shelf.getGridAdapter().getItems();
        assertEquals(View.GONE, activity.findViewById(R.id.shelf_group_container).getVisibility());
        // The book leaves the group, so the shelf holds the group with one book, the dragged book
        // and the third book. The database agrees with 3 shelf entries.
        assertEquals(3, items.size());
        assertEquals(1, items.get(indexOfGroup()).getGroup().getBooks().size());
        assertEquals(3, BookInfoMod.getInstance().getShelfInfos().size());
        boolean onShelf = false;
        for (ShelfInfo item : items) {
            onShelf |= item.getType() == 0 && item.getBook().getId() == dragged;
        }
        assertTrue(onShelf);
    }

    /** A touch at a point of the screen, as the drag layer receives it. */
    private static MotionEvent touch(int action, long down, int x, int y, int[] layer) {
        // Both the down time and the event time are passed, so every event of one gesture shares a
        // down time. Subtracting the layer's origin turns a screen point (50, 300) on a layer at
        // (0, 100) into (50, 200).
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        e.offsetLocation(-layer[0], -layer[1]);
        return e;
    }

    @Test
    public void pullingDownRefreshesTheShelf() {
        BookInfoMod.getInstance().addBookToShelf(book(1001, "0", "青石街的灯"), false);
        openShelf();
        PullToRefreshGridView pull = activity.findViewById(R.id.shelf_gv);
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 40, 0));
        // The finger goes from y 40 to 640 in 20-pixel steps, each 20 ms apart in event time,
        // which pulls the header far enough to start a refresh.
        for (int y = 60; y <= 640; y += 20) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 640, 0));
        idle(500);
        assertTrue(pull.isRefreshing());
        assertTrue(pull.getHeaderLayout().getLastUpdatedLabel().length() > 0);
        // the refresh ends once the shelf has redrawn (2 s later)
        idleUntil(() -> !pull.isRefreshing());
    }

    @Test
    public void theEntryIconOpensItsLink() {
        openShelf();
        // The entry icon shows only once the shelf's entry answer has arrived. Its tag carries the
        // link read from the server's shelf file.
        idleUntil(() -> activity.findViewById(R.id.shelf_entry).getVisibility() == View.VISIBLE);
        View entry = activity.findViewById(R.id.shelf_entry);
        String link = server().data().file("shelf").getAsJsonObject("entry").getAsJsonObject("shelf").get("link").getAsString();
        assertEquals(link, entry.getTag(R.id.tag_url));
        entry.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        // The started intent either carries the link as its data or, when it has no data, a url
        // with an encoded c=award in its extras.
        assertTrue(next.getDataString() != null ? next.getDataString().startsWith(link) : next.toUri(0).contains("c%3Daward"));
    }

    @Test
    public void theTaskCheckLightsTheMenuDotAndStandsInForAMissingEntry() {
        // With the shelf entry taken out of the server's file, the icon falls back to the task
        // entry's link once the task check lights the menu dot.
        server().data().file("shelf").getAsJsonObject("entry").remove("shelf");
        openShelf();
        View dot = activity.findViewById(R.id.iv_left_menu_top_welfare_center_remind);
        idleUntil(() -> dot.getVisibility() == View.VISIBLE);
        View entry = activity.findViewById(R.id.shelf_entry);
        idleUntil(() -> entry.getVisibility() == View.VISIBLE);
        assertEquals(server().data().file("shelf").getAsJsonObject("task_entry").get("link").getAsString(), entry.getTag(R.id.tag_url));
    }

    @Test
    public void theUpdateCheckMarksFreeBooksAndFetchesNewChapters() {
        BookInfoMod.getInstance().addBookToShelf(book(1001, "0", "青石街的灯"), false);
        BookInfoMod.getInstance().addBookToShelf(book(1002, "0", "星海航线"), false);
        // No stamp is written here, so the update check runs on opening and brings chapter 3 of
        // 1001.
        openShelfAndCheckForUpdates();
        idleUntil(() -> "3".equals(ChapterInfoMod.getInstance().getLatestChapterId(1001, "0")));
        // Only the first cell shows the deadline label, and its book is marked free for a time.
        // The check also writes the firstIsNewTime stamp.
        idleUntil(() -> cell(0).findViewById(R.id.tv_shelf_item_deadline).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cell(1).findViewById(R.id.tv_shelf_item_deadline).getVisibility());
        assertTrue(MainApplication.getSharePrefer().getLong("firstIsNewTime", 0) > 0);
        assertTrue(shelf.getGridAdapter().getItems().get(0).getBook().isTimeFree());
    }

    @Test
    public void theShelfAdsAreStoredWithTheirStamp() {
        openShelf();
        // The ads are stored along with the stamp from the server's answer, which is polled until
        // it reads 1500000000.
        idleUntil(() -> "1500000000".equals(BookInfoMod.getInstance().getBookShelfADModified()));
        assertEquals(1, BookInfoMod.getInstance().getBookShelfADs().size());
        // a reload with the stamp is answered "not modified" and keeps them
        Intent again = new Intent("com.alretec.reader.frgt.shelf.user.BookShelfGridFrgt.RECEIVER").putExtra("what", 20160526);
        int before = server().requests().size();
        activity.sendBroadcast(again);
        idleUntil(() -> server().requests().size() > before);
        idle(500);
        assertEquals(1, BookInfoMod.getInstance().getBookShelfADs().size());
    }

    /** The check-in banner shows in the pull header with its figures, and goes once checked in from it. */
    @Test
    public void theCheckInBannerShowsInTheHeaderUntilCheckedInFromIt() {
        JsonObject user = UserTests.signIn(100001);
        openShelf();
        View header = ((PullToRefreshGridView) activity.findViewById(R.id.shelf_gv)).getHeaderLayout();
        // The banner text is the check-in string filled with the signed-in reader's currencyToday,
        // currencyUpcomingDays and currencyUpcomingReward from the server.
        String line = StoreFlow.string(R.string.shelf_banner_checkin, user.get("currencyToday").getAsInt(),
                user.get("currencyUpcomingDays").getAsInt(), user.get("currencyUpcomingReward").getAsInt());
        idleUntil(() -> ComicFlow.withText(header, line) != null);
        StoreFlow.tap(ComicFlow.withText(header, line));
        BrowserFrgtActivity page = StoreFlow.follow(activity, BrowserFrgtActivity.class);
        assertTrue(page.getIntent().getBooleanExtra("is_from_shelf_banner", false));
        // the page checks the user in through its bridge; then back
        ((JsToJava) shadowOf(page.getWebView()).getJavascriptInterface(BookWebView.JS_INTERFACE_NAME)).updateCurrency(20, 1);
        CommonMethod.resetLastCallTime();
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(500);
        assertTrue(page.isFinishing());
        assertFalse(ComicFlow.texts(header).contains(line));
        // The page was opened through StoreFlow.follow, so StoreFlow.closeAll runs here, as in the
        // store tests' tearDown.
        StoreFlow.closeAll();
    }

    @Test
    public void backClosesTheGroupPanelThenTheBottomBarThenAsksTwiceToExit() {
        openShelfWithAGroup();
        tapTarget(0).performClick();
        idle(1000);
        View panel = activity.findViewById(R.id.shelf_group_container);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The first back closes the open group panel and does nothing else.
        back();
        assertEquals(View.GONE, panel.getVisibility());

        tapTarget(1).performLongClick();
        idle(1000);
        assertTrue(shelf.getBottomPop().isShowing());
        back();
        assertFalse(shelf.getBottomPop().isShowing());

        // With the panel and bar gone, the first back only toasts exit_press_again, and the second
        // finishes the activity.
        back();
        assertEquals(activity.getString(R.string.exit_press_again), toast());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    private void back() {
        // Each back goes through onKeyDown, then waits a second for the panel or bar to close.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(1000);
    }

    @Test
    public void theMenuKeyTogglesTheLeftMenu() {
        openShelf();
        // Two menu key presses open and then close the sliding menu.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle(1000);
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle(1000);
        assertFalse(activity.getSlidingMenu().isMenuShowing());
    }

    /** The main screen's start (MainHandler.refreshShelf) gives the books of before the login to the user. */
    @Test
    public void theStartGivesTheBooksOfBeforeTheLoginToTheSignedInUser() {
        BookInfoMod.getInstance().addBookToShelf(book(1001, "0", "青石街的灯"), false);
        UserTests.signIn(100001);
        openShelf();
        idleUntil(() -> {
            // The book was added before sign-in. The shelf's start must give its Book_Info row
            // PassID 100001, and each poll closes its cursor in finally.
            Cursor c = MainApplication.DataProvider.rawQuery(
                    "select PassID from Book_Info where BookID = ?", new String[]{"1001"});
            try {
                return c.moveToFirst() && "100001".equals(c.getString(0));
            } finally {
                c.close();
            }
        });
    }

    @Test
    public void droppingABookOnABookMakesAGroupAndOnAGroupMovesItIn() {
        BookInfoMod.getInstance().addBookToShelf(book(1001, "0", "青石街的灯"), false);
        BookInfoMod.getInstance().addBookToShelf(book(1002, "0", "星海航线"), false);
        BookInfoMod.getInstance().addBookToShelf(book(1003, "0", "雨巷来信"), false);
        openShelf();
        // Dropping 1003 (position 0) onto 1002 makes a new group of two, stored by name in
        // GroupMod.
        drag(0, 1);
        List<ShelfInfo> items = shelf.getGridAdapter().getItems();
        assertEquals(2, items.size());
        assertEquals(2, items.get(indexOfGroup()).getGroup().getBooks().size());
        assertTrue(GroupMod.getInstance().checkGroupExists(items.get(indexOfGroup()).getGroup().getName()));

        // The remaining book is dragged onto the group, leaving one shelf item with all three
        // books.
        drag(indexOfGroup() == 0 ? 1 : 0, indexOfGroup());
        items = shelf.getGridAdapter().getItems();
        assertEquals(1, items.size());
        assertEquals(3, items.get(0).getGroup().getBooks().size());
        assertEquals(1, BookInfoMod.getInstance().getShelfInfos().size());
    }

    @Test
    public void aBookDraggedOntoABookAndBackIsNotGrouped() {
        BookInfoMod.getInstance().addBookToShelf(book(1001, "0", "青石街的灯"), false);
        BookInfoMod.getInstance().addBookToShelf(book(1002, "0", "星海航线"), false);
        BookInfoMod.getInstance().addBookToShelf(book(1003, "0", "雨巷来信"), false);
        openShelf();
        // The book hovers over position 1, then comes back to position 0 before the drop, so no
        // group is made and every database entry stays type 0.
        drag(0, 1, 0);
        assertEquals(3, shelf.getGridAdapter().getItems().size());
        for (ShelfInfo item : BookInfoMod.getInstance().getShelfInfos()) {
            assertEquals(0, item.getType());
        }
    }

    /**
     * Long press on one cell, a slow drag onto the centre of another, after a hold one move back
     * onto the cell given last if any, and the drop.
     */
    private void drag(int fromPosition, int toPosition, int... back) {
        DragLayer layer = shelf.getDragLayer();
        int[] from = centre(layer, tapTarget(fromPosition));
        int[] to = centre(layer, tapTarget(toPosition));
        // With no back position given, end is the same array as to, so the reference check below
        // skips the extra move.
        int[] end = back.length > 0 ? centre(layer, tapTarget(back[0])) : to;
        long t = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        // The 800 ms hold after the down event starts the drag without a separate long click.
        idle(800);
        assertTrue(layer.isDragging2());
        // Twenty moves 100 ms apart go in straight steps from the start to the target. At i = 10
        // the point is halfway: from (50, 100) to (250, 300) gives (150, 200).
        for (int i = 1; i <= 20; i++) {
            idle(100);
            layer.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    from[0] + (to[0] - from[0]) * i / 20, from[1] + (to[1] - from[1]) * i / 20, 0));
        }
        // The second-long hold over the target lets it react before the finger leaves or moves
        // back.
        idle(1000);
        if (end != to) {
            layer.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, end[0], end[1], 0));
            idle(1000);
        }
        layer.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, end[0], end[1], 0));
        // The 2-second idle lets the drop's regrouping and the shelf's redraw finish before the
        // test reads the adapter.
        idle(2000);
    }

    private static int[] centre(View parent, View v) {
        int[] p = new int[2], c = new int[2];
        parent.getLocationInWindow(p);
        v.getLocationInWindow(c);
        // Both views are measured in window coordinates, so their difference places v inside
        // parent. A parent at (0, 80) and a 100×140 view at (120, 200) give (170, 190).
        return new int[]{c[0] - p[0] + v.getWidth() / 2, c[1] - p[1] + v.getHeight() / 2};
    }
}
