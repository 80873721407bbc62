/*
 * Checks the program's start and its foreground/background timer. The first test reads what
 * MainApplication.onCreate left: constants, database version, screen-off time and the temp path.
 * It then sends a Fresco fetch and waits to see it in the stub server's request log. The second
 * signs in a reader with history and drives MainActivity through its lifecycle. It checks that a
 * quick pause and resume uploads nothing, while a stop makes exactly one history upload containing
 * book 1003.
 */
package com.alretec.reader.app;

import static com.tencent.tinker.loader.app.TestTinkerApplication.idleUntil;
import static com.tencent.tinker.loader.app.TestTinkerApplication.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.alretec.reader.MainActivity;
import com.alretec.reader.SignedIn;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.geometerplus.fbreader.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The program's start (MainApplication.onCreate) and its foreground/background timer. */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void theStartSetsUpEachPartTheAppUses() {
        // the main process ran the whole start
        assertEquals("com.wtzw.reader", MainApplication.PACKAGE_NAME);
        assertEquals(450, MainApplication.INNER_VERSION_CODE);
        assertEquals("unknown", MainApplication.UMENG_CHANNEL);
        assertEquals(9, MainApplication.DataProvider.getDatabase().getVersion());
        assertEquals(60_000, MainApplication.getSystemScreenOffTime());
        assertFalse(Paths.TempDirectoryOption.getValue().isEmpty());
        // images come through Fresco's OkHttp pipeline
        Fresco.getImagePipeline().fetchEncodedImage(
                ImageRequest.fromUri(Uri.parse(server().baseUrl() + "files/cover.png")), null);
        // The request log shows the fetch reached the stub server, so images do go through the
        // network pipeline that the start set up.
        idleUntil(() -> server().requests().contains("GET /files/cover.png"));
    }

    @Test
    public void twoSecondsInTheBackgroundUploadTheReadingHistoryAQuickReturnDoesNot() {
        // The returned object is the server's record, so the upload is checked in its history
        // array.
        JsonObject reader = SignedIn.readerWithHistory();

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // another screen of the app comes up within 2 s: still in the foreground
        main.pause();
        main.resume();
        long start = System.currentTimeMillis();
        // The test waits 2.5 s of real time, past the 2 s limit, so a timer that wrongly kept
        // running would have uploaded by now.
        idleUntil(() -> System.currentTimeMillis() - start > 2500);
        assertEquals(0, uploads());

        // Only stopping counts as going home. The upload then arrives asynchronously, so the test
        // waits for it.
        main.pause().stop(); // home
        idleUntil(() -> uploads() == 1);
        boolean uploaded = false;
        for (JsonElement e : reader.getAsJsonArray("history")) {
            uploaded |= e.getAsJsonObject().get("bookId").getAsInt() == 1003;
        }
        assertTrue(uploaded);
        main.start().resume();
        // The activity is destroyed at the end so its timer and state do not reach later tests.
        main.pause().stop().destroy();
    }

    private static int uploads() {
        // Uploads are counted by their query text in every request logged so far.
        return (int) server().requests().stream().filter(r -> r.contains("c=history&a=upload")).count();
    }
}
