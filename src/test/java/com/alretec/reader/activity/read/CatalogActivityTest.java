/*
 * Tests the reader's catalog screen, which openCatalog opens each time from the chapter entry of
 * the reader menu. One test reads the chapter list the server supplies and picks a chapter, which
 * finishes the catalog and moves the reader. The other test adds a bookmark, moves on one chapter
 * and returns through the bookmark list. It then reopens the catalog and deletes that bookmark
 * through the list's context menu. The robot carries one reader per test and is closed afterwards.
 */
package com.alretec.reader.activity.read;

import static org.geometerplus.android.fbreader.ReaderRobot.book;
import static org.geometerplus.android.fbreader.ReaderRobot.idle;
import static org.geometerplus.android.fbreader.ReaderRobot.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alretec.reader.R;

import org.geometerplus.android.fbreader.ReaderRobot;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The reader's catalog screen: its chapter list from the server and the book's bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class CatalogActivityTest {

    private final ReaderRobot robot = new ReaderRobot();

    @After
    public void tearDown() {
        robot.close();
    }

    @Test
    public void chapterPickedInTheCatalogOpens() {
        robot.open(book(1001, "0"), "action.fromShelf");
        CatalogActivity catalog = openCatalog();
        assertEquals("《青石街的灯》", ((TextView) catalog.findViewById(R.id.title_bar_center)).getText().toString());
        ListView chapters = catalog.findViewById(R.id.reader_catalog_list_view);
        // Three chapters: row 0 is labelled free, and row 2 has an empty label.
        assertEquals(3, chapters.getAdapter().getCount());
        assertEquals("免费", label(chapters, 0, R.id.book_read_chapter_vip_label));
        assertEquals("", label(chapters, 2, R.id.book_read_chapter_vip_label));
        assertEquals("第三章 第一位客人", label(chapters, 2, R.id.book_read_chapter_title_label));

        // Row 1 is the chapter with id 2; the catalog finishes at once while the reader loads that
        // chapter.
        chapters.performItemClick(null, 1, 1);
        assertTrue(catalog.isFinishing());
        idleUntil(() -> "2".equals(robot.chapterId()));
        assertEquals("阿明把外婆留下的工具箱搬到街口，挂上了一块写着修灯的木牌。", robot.text());
    }

    @Test
    public void bookmarkPickedInTheCatalogGoesBackToItsChapter() {
        robot.open(book(1001, "0"), "action.fromShelf");
        // The bookmark is added in chapter 1, and the tv_right click then moves the reader to
        // chapter 2, so going back through the bookmark can be seen.
        robot.menuItem("添加书签");
        robot.tapMenu();
        robot.click(R.id.tv_right);
        idleUntil(() -> "2".equals(robot.chapterId()));

        CatalogActivity catalog = openCatalog();
        ListView bookmarks = catalog.findViewById(R.id.reader_bookmark_list_view);
        assertEquals(1, bookmarks.getAdapter().getCount());
        // The bookmark's title starts with the text at the place where it was made.
        assertTrue(label(bookmarks, 0, R.id.book_read_bookmark_title).startsWith("青石街的尽头有一盏旧灯"));
        bookmarks.performItemClick(null, 0, 0);
        idleUntil(() -> "1".equals(robot.chapterId()));
        assertTrue(robot.app().isSameBookmark());

        // deleted from the list's context menu
        catalog = openCatalog();
        ListView again = catalog.findViewById(R.id.reader_bookmark_list_view);
        View row = again.getAdapter().getView(0, null, again);
        // The delete item must report which row it came from, so getMenuInfo is overridden to
        // return adapter info for position 0.
        MenuItem delete = new RoboMenuItem(R.id.bookmarks_view_delete) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(row, 0, 0);
            }
        };
        // Activity passes FEATURE_CONTEXT_MENU selections to onContextItemSelected, as a long
        // press on the row would.
        assertTrue(catalog.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, delete));
        assertEquals(0, again.getAdapter().getCount());
        assertEquals(View.VISIBLE, catalog.findViewById(R.id.reader_bookmark_empty_view_layout).getVisibility());
        // The app's own bookmark list is emptied as well, not only the adapter.
        assertTrue(robot.app().getBookmarkList().isEmpty());
    }

    private CatalogActivity openCatalog() {
        // Opens the menu, picks the chapter entry and builds the catalog from the recorded intent;
        // idle lets its lists fill.
        robot.tapMenu();
        robot.click(R.id.st_chapter_tv);
        Intent intent = robot.nextStarted();
        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, intent).setup().get();
        idle(100);
        return catalog;
    }

    /**
     * Builds a fresh row view for the position and reads one of its text views.
     */
    private static String label(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
