package com.alneria.download;

import static com.tencent.tinker.loader.app.TestTinkerApplication.idleUntil;
import static com.tencent.tinker.loader.app.TestTinkerApplication.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app and font download engine, as the adapters start it and the service hears it: a file
 * downloads whole; a partial file left by an earlier run is resumed with a range request; a
 * partial file the server's file no longer extends is started over; a missing file is an error.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    /**
     * Each task's end, in order. download() reads the entry at the count it saw before starting.
     */
    private final List<String> ends = new ArrayList<>();

    @Test
    public void downloadsCompleteAndResume() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registered before any task starts, so no end broadcast is missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new TaskReceiver(new Ends()),
                new IntentFilter(DownloadManager.ACTION));
        byte[] whole = Files.readAllBytes(server().data().dataFile("splash.png").toPath());
        String url = server().baseUrl() + "files/splash.png";
        File dir = new File(app.getFilesDir(), "fonts");

        File first = new File(dir, "first.png");
        // The success entry carries the full file length, not just the bytes fetched in this run.
        assertEquals("success " + whole.length, download(url, first));
        assertArrayEquals(whole, Files.readAllBytes(first.toPath()));

        // an earlier run stopped after 100 bytes (marked here so that the resumed file shows them)
        File resumed = new File(dir, "resumed.png");
        byte[] head = new byte[100];
        Arrays.fill(head, (byte) 'x');
        // The partial file sits next to the target with ".tmp" added to its name. The engine
        // treats it as the bytes of an earlier run.
        Files.write(new File(resumed + ".tmp").toPath(), head);
        assertEquals("success " + whole.length, download(url, resumed));
        // Expected: 100 'x' bytes, then the server's bytes from offset 100, with the same total
        // length.
        byte[] expected = whole.clone();
        System.arraycopy(head, 0, expected, 0, head.length);
        assertArrayEquals(expected, Files.readAllBytes(resumed.toPath()));

        // the partial file is longer than the file is now: the server refuses the range, it starts over
        File changed = new File(dir, "changed.png");
        Files.write(new File(changed + ".tmp").toPath(), new byte[whole.length + 10]);
        assertEquals("success " + whole.length, download(url, changed));
        assertArrayEquals(whole, Files.readAllBytes(changed.toPath()));

        File missing = new File(dir, "missing.png");
        assertEquals("error HTTP 404", download(server().baseUrl() + "files/missing.png", missing));
        // A failed download leaves no file at the target path.
        assertFalse(missing.exists());
    }

    private String download(String url, File target) {
        int before = ends.size();
        DownloadManager.getInstance().addTask(url, target.getPath(), null);
        DownloadManager.getInstance().start();
        // Waits on the recorded ends, because the outcome only arrives through the local
        // broadcast.
        idleUntil(() -> ends.size() > before);
        return ends.get(before);
    }

    /** Records how each task ended, as the broadcasts tell it. */
    private class Ends implements DownloadListener {
        public void onSuccess(DownloadTask task) {
            ends.add("success " + task.getDownloadedSize());
        }

        public void onError(DownloadTask task, String errorMsg) {
            ends.add("error " + errorMsg);
        }

        public void onCancel(DownloadTask task) {
            ends.add("cancel");
        }

        public void onStart(DownloadTask task) {
        }

        public void onWait(DownloadTask task) {
        }

        public void onUpdateProgress(DownloadTask task) {
        }

        public void onTaskList(List<DownloadTask> taskList) {
        }
    }
}
