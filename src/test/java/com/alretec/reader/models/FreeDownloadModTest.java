package com.alretec.reader.models;

import static com.alretec.reader.frgt.user.StoreFlow.quiet;
import static com.alretec.reader.frgt.user.StoreFlow.requests;
import static com.alretec.reader.frgt.user.StoreFlow.settle;
import static com.alretec.reader.frgt.user.StoreFlow.waitFor;
import static com.tencent.tinker.loader.app.TestTinkerApplication.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import com.alretec.reader.R;
import com.alretec.reader.frgt.user.BookShelfGridFragment;
import com.alretec.reader.frgt.user.ShelfTests;
import com.alretec.reader.frgt.user.StoreFlow;
import com.alretec.reader.util.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * J10: the gifted book of a channel build, as the shelf service starts it after the preset shelf
 * is read: checked, downloaded, opened with the password of the book, reported and marked free.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeDownloadModTest {

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100000 blocks with 80000 free, room for the book's download.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 80000, 80000);
        // the start makes the device mark the check sends along
        InviteCodeMod.getInstance().createKhaos();
    }

    @After
    public void tearDown() {
        StoreFlow.closeAll();
    }

    private static List<Integer> notices() {
        // The ids of the books the server was told about, in order.
        return server().data().state("free_notices", java.util.ArrayList::new);
    }

    private static String read(File f) {
        try {
            // A missing file reads as "", so waits and asserts fail rather than throw.
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), Charset.forName("GBK")) : "";
        } catch (java.io.IOException e) {
            return "";
        }
    }

    private static void delete(File f) {
        // listFiles is null for a plain file or a missing one; children go first because a
        // directory must be empty to be deleted.
        File[] inside = f.listFiles();
        for (File i : inside == null ? new File[0] : inside) {
            delete(i);
        }
        f.delete();
    }

    /** Writes the preset shelf a channel build carries in its package, with one web novel on it. */
    private static void presetShelfOfOneBook() throws java.io.IOException {
        // The zip stands in for the app's package: sourceDir points at it, so the app reads the
        // entry from there.
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "channel.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/metabookinfo.json"));
            zip.write("{\"status\":1,\"data\":{\"yc\":[{\"id\":1001,\"url_id\":5001,\"title\":\"青石街的灯\"}],\"ts\":[]}}"
                    .getBytes("UTF-8"));
        }
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
    }

    @Test
    public void theGiftedBookIsFetchedOpenedAndReported() throws Exception {
        // nothing of the book is on the device yet
        delete(new File(AppConstants.FILE_CACHE_DIR_PATH + "/wtzwReader/file/1001"));
        presetShelfOfOneBook();
        // the start opens the shelf, whose shelf task puts the preset book on it and starts the gift
        StoreFlow.main();
        // Robolectric only records the start, so the shelf task is run here by hand.
        ShelfTests.runStartedShelfTask();
        // One notice means the gift was reported.
        waitFor(() -> notices().size() == 1);
        assertEquals(Integer.valueOf(1001), notices().get(0));
        FreeDownloadMod mod = FreeDownloadMod.getInstance();
        assertTrue(mod.isFree(1001));
        // Another id is not free.
        assertFalse(mod.isFree(1002));
        // the shelf marks the book as free for good
        GridView grid = BookShelfGridFragment.getInstance().getShelfGridView();
        // Waits until the first cell is laid out with its free mark showing.
        waitFor(() -> grid.getChildCount() > 0 && grid.getChildAt(0).findViewById(R.id.tv_shelf_item_free).isShown());
        assertEquals(1001, BookShelfGridFragment.getInstance().getGridAdapter().getItems().get(0).getBook().getId());
        File chapter = new File(AppConstants.FILE_CACHE_DIR_PATH + "/wtzwReader/file/1001/1.txt");
        // opened (after the report) with the password of this book: the chapter reads as text (GBK,
        // as the app keeps book files)
        File zip = new File(AppConstants.FILE_CACHE_DIR_PATH + "/wtzwReader/file/1001.zip");
        // The zip is deleted once it has been opened.
        waitFor(() -> !zip.exists());
        assertTrue(read(chapter).contains("青石街的尽头有一盏旧灯"));

        // a later start finds the work done and asks nothing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        int asked = server().requests().size();
        mod.startAutoRunning();
        settle();
        // No request at all: the book is settled.
        assertEquals(asked, server().requests().size());
    }

    /** A book the server does not give is settled for good: no download, no later check. */
    @Test
    public void aRefusedBookIsNotAskedForAgain() {
        // An instance of its own, apart from the shared one the other test uses.
        FreeDownloadMod mod = new FreeDownloadMod();
        mod.setFreeBookId(1002);
        mod.startAutoRunning();
        waitFor(() -> requests("a=apiCheckDownloadBook").size() == 1);
        // The answer must be handled before asserting that nothing followed it.
        quiet();
        assertFalse(mod.isFree(1002));
        assertTrue(requests("a=apiDownloadBook").isEmpty());
        // Past the 30 s spacing, so this run is not merged with the earlier one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        mod.startAutoRunning();
        settle();
        // Still one check: the refused book is not asked for again.
        assertEquals(1, requests("a=apiCheckDownloadBook").size());
        assertTrue(notices().isEmpty());
    }

    /** Runs closer than 30 s apart are one run. */
    @Test
    public void runsAreThirtySecondsApart() {
        FreeDownloadMod mod = new FreeDownloadMod();
        mod.setFreeBookId(1002);
        mod.startAutoRunning();
        // The second call falls within 30 s of the first and counts as the same run.
        mod.startAutoRunning();
        waitFor(() -> requests("a=apiCheckDownloadBook").size() == 1);
        // Gives a second check time to be sent, were one made.
        settle();
        assertEquals(1, requests("a=apiCheckDownloadBook").size());
    }
}
