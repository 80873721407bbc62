/*
 * Downloads the stub server's splash.png with MultiThreadDownloader over three threads into the
 * app's files directory. The last listener event is recorded in a one-element array, and the test
 * waits until one is recorded. It then checks that the download finished at the target path and
 * that the saved bytes match the server's file exactly. Because the file's length leaves a
 * remainder of 2 when divided by 3, the last block must take those extra bytes for the file to
 * match.
 */
package com.alretec.reader.api;

import static com.tencent.tinker.loader.app.TestTinkerApplication.idleUntil;
import static com.tencent.tinker.loader.app.TestTinkerApplication.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The ranged download: the file is cut into inclusive byte ranges, one per thread; every block
 * reports done and the last one takes the remainder of the division.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiThreadDownloaderTest {

    @Test
    public void threeRangesMakeTheWholeFile() throws Exception {
        // The expected bytes are read straight from the server's data file, not downloaded.
        byte[] whole = Files.readAllBytes(server().data().dataFile("splash.png").toPath());
        // 287 bytes: blocks of 95, 95 and 97
        assertEquals(2, whole.length % 3);
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "splash.png");
        // A one-element array lets the anonymous listener store a result, since a captured local
        // must stay effectively final. It stays null until a final event such as finish, error,
        // cancel or interrupt arrives.
        String[] end = new String[1];
        new MultiThreadDownloader(server().baseUrl() + "files/splash.png", target.getPath(), false, 3,
                new DownloadListener() {
                    // Progress callbacks are ignored, because only the final outcome is checked.
                    public void onDownloadBefore(long downloaded, long total) {
                    }

                    public void onDownloadError() {
                        end[0] = "error";
                    }

                    public void onDownloadCancel() {
                        end[0] = "cancel";
                    }

                    public void onDownloadFinish(String path) {
                        end[0] = "finish " + path;
                    }

                    public void onDownloadIng(long downloaded) {
                    }

                    public void onDownloadInrupter() {
                        end[0] = "interrupted";
                    }
                }).start();
        idleUntil(() -> end[0] != null);
        assertEquals("finish " + target.getPath(), end[0]);
        // A block with a wrong range, or a missing remainder, would show up here as a length or
        // content mismatch.
        assertArrayEquals(whole, Files.readAllBytes(target.toPath()));
    }
}
