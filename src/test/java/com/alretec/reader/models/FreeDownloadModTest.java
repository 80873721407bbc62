package com.alretec.reader.models;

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

import com.alretec.reader.util.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * J10: the gifted book of a channel build, as the shelf service starts it after the preset shelf
 * is read: checked, downloaded, opened with the password of the book, and reported.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeDownloadModTest {

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 80000, 80000);
        // the start makes the device mark the check sends along
        InviteCodeMod.getInstance().createKhaos();
    }

    private static List<Integer> notices() {
        return server().data().state("free_notices", java.util.ArrayList::new);
    }

    private static String read(File f) {
        try {
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), Charset.forName("GBK")) : "";
        } catch (java.io.IOException e) {
            return "";
        }
    }

    private static void delete(File f) {
        File[] inside = f.listFiles();
        for (File i : inside == null ? new File[0] : inside) {
            delete(i);
        }
        f.delete();
    }

    @Test
    public void theGiftedBookIsFetchedOpenedAndReported() {
        // nothing of the book is on the device yet
        delete(new File(AppConstants.FILE_CACHE_DIR_PATH + "/wtzwReader/file/1001"));
        FreeDownloadMod mod = FreeDownloadMod.getInstance();
        mod.setFreeBookId(1001);
        mod.startAutoRunning();
        waitFor(() -> notices().size() == 1);
        assertEquals(Integer.valueOf(1001), notices().get(0));
        assertTrue(mod.isFree(1001));
        assertFalse(mod.isFree(1002));
        File chapter = new File(AppConstants.FILE_CACHE_DIR_PATH + "/wtzwReader/file/1001/1.txt");
        // opened (after the report) with the password of this book: the chapter reads as text (GBK,
        // as the app keeps book files)
        File zip = new File(AppConstants.FILE_CACHE_DIR_PATH + "/wtzwReader/file/1001.zip");
        waitFor(() -> !zip.exists());
        assertTrue(read(chapter).contains("青石街的尽头有一盏旧灯"));

        // a later start finds the work done and asks nothing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        int asked = server().requests().size();
        mod.startAutoRunning();
        settle();
        assertEquals(asked, server().requests().size());
    }

    /** A book the server does not give is settled for good: no download, no later check. */
    @Test
    public void aRefusedBookIsNotAskedForAgain() {
        FreeDownloadMod mod = new FreeDownloadMod();
        mod.setFreeBookId(1002);
        mod.startAutoRunning();
        waitFor(() -> requests("a=apiCheckDownloadBook").size() == 1);
        settle();
        assertFalse(mod.isFree(1002));
        assertTrue(requests("a=apiDownloadBook").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        mod.startAutoRunning();
        settle();
        assertEquals(1, requests("a=apiCheckDownloadBook").size());
        assertTrue(notices().isEmpty());
    }

    /** Runs closer than 30 s apart are one run. */
    @Test
    public void runsAreThirtySecondsApart() {
        FreeDownloadMod mod = new FreeDownloadMod();
        mod.setFreeBookId(1002);
        mod.startAutoRunning();
        mod.startAutoRunning();
        waitFor(() -> requests("a=apiCheckDownloadBook").size() == 1);
        settle();
        assertEquals(1, requests("a=apiCheckDownloadBook").size());
    }
}
