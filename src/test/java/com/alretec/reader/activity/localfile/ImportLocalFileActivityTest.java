/*
 * Drives local book import against six files that the test lays out with set sizes, types and
 * ages. setUp writes those files under the emulated external storage. openFromShelf goes through
 * the shelf's add cell and its import entry, then builds the import screen from the intent that
 * was started. The tests check which files the scan tab keeps and how it groups them by age; the
 * folder tab's listing, entering, select-all and going up; and the flat list screen's own filter.
 * Each import is finished by running the shelf service task and reading the shelf grid.
 */
package com.alretec.reader.activity.localfile;

import static com.alretec.reader.frgt.user.ShelfTests.idle;
import static com.alretec.reader.frgt.user.ShelfTests.toast;
import static com.tencent.tinker.loader.app.TestTinkerApplication.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alretec.reader.MainActivity;
import com.alretec.reader.R;
import com.alretec.reader.entities.ShelfInfo;
import com.alretec.reader.frgt.localfile.FolderImportFragment;
import com.alretec.reader.frgt.user.BookShelfGridFragment;
import com.alretec.reader.frgt.user.ShelfTests;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.models.FileInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Local import as the shelf's "+" pop opens it: the scan tab, the folder tab, and the flat list. */
@RunWith(RobolectricTestRunner.class)
public class ImportLocalFileActivityTest {

    /**
     * Milliseconds in one day, held as a long so that 60 * DAY, about 5.18 billion, is computed in
     * long arithmetic instead of overflowing int.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private ActivityController<MainActivity> main;
    private File root;

    /**
     * Six files: three book files aged 0, 10 and 60 days, one of them with an upper-case
     * extension, a two-byte text file, a picture and a hidden text file, so each filter has a case
     * to keep or drop.
     */
    @Before
    public void setUp() throws Exception {
        ShelfTests.freshStart();
        root = Environment.getExternalStorageDirectory();
        book("new.txt", 0);
        tiny("tiny.txt");
        book("sub/old.epub", 10 * DAY);
        book("sub/deep/older.MOBI", 60 * DAY);
        book("pic.jpg", 0);
        book(".hidden.txt", 0);
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    /** A book file of 2400 bytes (the scan leaves out files under 2000). */
    private void book(String name, long age) throws IOException {
        File f = new File(root, name);
        // Creates sub and sub/deep for the nested names; for a top-level name the parent is root,
        // which already exists.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), ("第一章 开始\n" + "正文。".repeat(400)).getBytes("GBK"));
        // Backdates the file so the scan sorts it into an older age group; an age of 0 keeps it
        // current.
        f.setLastModified(System.currentTimeMillis() - age);
    }

    private void tiny(String name) throws IOException {
        Files.write(new File(root, name).toPath(), "短".getBytes("GBK"));
    }

    /** The shelf's "+" cell, its import entry, and the screen that opens. */
    private ImportLocalFileActivity openFromShelf() {
        main = ShelfTests.openShelf();
        MainActivity activity = main.get();
        BookShelfGridFragment shelf = BookShelfGridFragment.getInstance();
        // Child 0 of the shelf grid holds the add cell.
        shelf.getShelfGridView().getChildAt(0).findViewById(R.id.rl_shelf_add_parent).performClick();
        // idle lets the pop open before its import entry is clicked.
        idle(500);
        activity.findViewById(R.id.shelf_listview_import_llayout).performClick();
        idle(500);
        // Robolectric only records started activities, so the import screen is built by hand from
        // the recorded intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(ImportLocalFileActivity.class, next).setup().get();
    }

    @Test
    public void theScanFindsBookFilesGroupedByAgeAndPutsTheChosenOnTheShelf() {
        ImportLocalFileActivity screen = openFromShelf();
        ListView list = screen.findViewById(R.id.datedfile_view);
        // Three rows are expected: new.txt, old.epub and older.MOBI, with tiny.txt, pic.jpg and
        // .hidden.txt left out.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        List<String> names = new ArrayList<>();
        List<Integer> ages = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            FileInfo info = (FileInfo) list.getAdapter().getItem(i);
            names.add(info.fileName);
            ages.add(info.getDateType());
        }
        assertEquals(List.of("new.txt", "old.epub", "older.MOBI"), names);
        // Date types 1, 2 and 3 follow the ages of 0, 10 and 60 days.
        assertEquals(List.of(1, 2, 3), ages);
        // Position 1 is the 10-day-old file, and its row carries the header of its group.
        TextView header = list.getAdapter().getView(1, null, list).findViewById(R.id.header_text);
        assertEquals("一个月以内", header.getText().toString());

        Button add = screen.findViewById(R.id.add_to_shelf);
        // Clicking with nothing chosen only shows a toast.
        add.performClick();
        assertEquals("请选择导入的图书", toast());
        // Choosing row 0 puts the count of chosen files into the button label.
        list.performItemClick(null, 0, 0);
        assertEquals("放入书架(1)", add.getText().toString());
        add.performClick();
        // The import is awaited through its toast, and the chosen row is then marked as being on
        // the shelf.
        idleUntil(() -> "已导入书架".equals(toast()));
        assertTrue(((FileInfo) list.getAdapter().getItem(0)).isInLocalShelf);

        // the shelf hears of it through the shelf service
        ShelfTests.runStartedShelfTask();
        List<ShelfInfo> items = BookShelfGridFragment.getInstance().getGridAdapter().getItems();
        assertEquals(1, items.size());
        // The title is the file name without its extension, and the local book gets type 1.
        assertEquals("new", items.get(0).getBook().getTitle());
        assertEquals("1", items.get(0).getBook().getBookType());
    }

    @Test
    public void theFolderTabBrowsesSelectsAllImportsAndGoesUp() {
        ImportLocalFileActivity screen = openFromShelf();
        ((ViewPager) screen.findViewById(R.id.vp_container)).setCurrentItem(1);
        idle(0);
        View tab = null;
        // The folder tab's view comes from whichever FolderImportFragment the manager holds; if
        // there is none, tab stays null and the next line fails.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof FolderImportFragment) {
                tab = f.getView();
            }
        }
        ListView list = tab.findViewById(R.id.datedfile_view);
        TextView path = tab.findViewById(R.id.current_path);
        Button add = tab.findViewById(R.id.add_to_shelf);
        // folders first, then the books; no picture, no hidden file
        List<String> names = names(list);
        // The message prints the whole list if the ordering check fails.
        assertTrue(names.toString(), names.indexOf("sub") >= 0 && names.indexOf("sub") < names.indexOf("new.txt"));
        assertFalse(names.contains("pic.jpg") || names.contains(".hidden.txt"));
        // Entering sub shows its two entries: old.epub and the folder deep.
        list.performItemClick(null, names.indexOf("sub"), 0);
        assertTrue(path.getText().toString().endsWith("sub"));
        assertEquals(2, list.getAdapter().getCount());
        // Select all counts one, the single book in sub; the folder is not counted.
        tab.findViewById(R.id.selectall).performClick();
        assertEquals("放入书架(1)", add.getText().toString());
        add.performClick();
        idleUntil(() -> "已导入书架".equals(toast()));
        // The database maps the paths it holds for the sub folder, and old.epub's path must be
        // among them.
        assertTrue(BookInfoMod.getInstance().getBookPathInDB(screen, root + "/sub").containsKey(root + "/sub/old.epub"));
        ShelfTests.runStartedShelfTask();
        assertEquals("old", BookShelfGridFragment.getInstance().getGridAdapter().getItems().get(0).getBook().getTitle());

        // Going up from sub lists the root again, in the same order as before.
        tab.findViewById(R.id.up_folder).performClick();
        assertEquals(names, names(list));
    }

    /**
     * Reads each row's file name in adapter order.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((FileInfo) list.getAdapter().getItem(i)).fileName);
        }
        return names;
    }

    /** The flat list screen, as its intent names the folder (nothing in the app starts it). */
    @Test
    public void theFlatListImportsTheSelectedFiles() {
        // The shelf is opened first so that BookShelfGridFragment has an instance to read at the
        // end.
        main = ShelfTests.openShelf();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanningLocalFileActivity.class)
                .putExtra("cur_path", root.getAbsolutePath());
        ScanningLocalFileActivity screen = Robolectric.buildActivity(ScanningLocalFileActivity.class, intent).setup().get();
        // Order is not checked, and tiny.txt is listed here although the scan tab leaves it out.
        ListView list = screen.findViewById(R.id.local_list_view);
        // the book files of the folder itself, no folders
        assertEquals(java.util.Set.of("new.txt", "tiny.txt"), new java.util.HashSet<>(names(list)));
        // Importing with nothing chosen only shows a toast.
        screen.findViewById(R.id.tv_import).performClick();
        assertEquals("请选择导入的图书", toast());
        screen.findViewById(R.id.tv_choseall).performClick();
        screen.findViewById(R.id.tv_import).performClick();
        // Row 0 being marked shows that the import has finished.
        idleUntil(() -> ((FileInfo) list.getAdapter().getItem(0)).isInLocalShelf);
        ShelfTests.runStartedShelfTask();
        // Both root files, tiny.txt included, end up on the shelf.
        assertEquals(2, BookShelfGridFragment.getInstance().getGridAdapter().getItems().size());
    }
}
