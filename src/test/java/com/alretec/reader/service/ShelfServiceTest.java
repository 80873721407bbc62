/*
 * Runs ShelfService tasks inside a Robolectric ServiceController. Each test starts a task as
 * CommonMethod.startShelfTask does, takes the started intent from the shadow application and
 * passes it to startCommand. It then finds the service's answer among sent broadcasts by their
 * what extra. Covered are local shelf lists, the one-time shelf sync for a device account, the
 * cloud sync, importing a pushed package, an app download, and the update task with its
 * notification. The service is created fresh before each test.
 */
package com.alretec.reader.service;

import static com.tencent.tinker.loader.app.TestTinkerApplication.idleUntil;
import static com.tencent.tinker.loader.app.TestTinkerApplication.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.alretec.reader.SignedIn;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.entities.AppRecomEntity;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.ShelfInfo;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.CommonMethod;
import com.alneria.download.DownloadManager;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The shelf service's tasks, as CommonMethod.startShelfTask and the receivers start them. */
@RunWith(RobolectricTestRunner.class)
public class ShelfServiceTest {

    /**
     * Action passed to startShelfTask. The tests read the answers from the broadcasts the service
     * sends.
     */
    private static final String ACTION = "com.alretec.reader.test.SHELF";

    private Application app;
    private ServiceController<ShelfService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Only create is called here; each task is delivered later through withIntent and
        // startCommand.
        service = Robolectric.buildService(ShelfService.class).create();
    }

    @Test
    public void localListsAnswerUnderTheCallersAction() {
        BookInfoMod.getInstance().addBookToShelf(book(1001), false);
        BookInfoMod.getInstance().addBookToShelf(book(1002), false);
        // Tasks 2014002 and 2014004 both answer with the two shelf books, while task 20160000
        // answers with an empty list.
        assertEquals(2, shelf(run(2014002), 2014002).size());
        assertEquals(2, shelf(run(2014004), 2014004).size());
        assertTrue(((List<?>) run(20160000).getSerializableExtra("obj")).isEmpty());
    }

    @Test
    public void aDeviceAccountsShelfIsSyncedOnceOthersOnlyGetTheLocalList() {
        // logged out: the local list, no request
        assertEquals(0, shelf(run(2014003), 2014004).size());
        assertEquals(0, syncs());

        // newUser(true) builds a device account, and book 1001 is added to its yc shelf.
        JsonObject device = server().data().newUser(true);
        device.getAsJsonObject("shelf").getAsJsonArray("yc").add(1001);
        SignedIn.as(device);
        // For a device account, the answer arrives later under code 2014003, carrying the synced
        // book.
        List<ShelfInfo> synced = shelf(awaitBroadcast(2014003, () -> start(2014003)), 2014003);
        assertEquals(1001, synced.get(0).getBook().getId());
        // The per-passid flag is now false. The default of true makes a missing key fail.
        assertFalse(MainApplication.getSharePrefer().getBoolean(device.get("passid").getAsInt() + "_is_sync_user_shelf", true));
        // only once
        assertEquals(1, shelf(run(2014003), 2014004).size());
        assertEquals(1, syncs());

        // an account of its own syncs its shelf elsewhere
        SignedIn.as(server().data().userByPassid(100001));
        // An account of its own also gets the local list, and the sync count stays at 1.
        shelf(run(2014003), 2014004);
        assertEquals(1, syncs());
    }

    @Test
    public void theCloudSyncBringsTheAccountsBooksAndTellsTheCaller() {
        SignedIn.as(server().data().userByPassid(100001));
        awaitBroadcast(20140014, () -> start(20140014));
        boolean novel = false, shortStory = false;
        // Both a type "0" book 1001 and a type "4" book 3001 must appear; null books are skipped.
        for (ShelfInfo info : BookInfoMod.getInstance().getShelfInfos()) {
            BaseBook b = info.getBook();
            novel |= b != null && b.getId() == 1001 && "0".equals(b.getBookType());
            shortStory |= b != null && b.getId() == 3001 && "4".equals(b.getBookType());
        }
        assertTrue(novel && shortStory);
    }

    @Test
    public void aPushedBookPackageIsImportedToTheShelf() throws Exception {
        File zs = new File(AppConstants.SDCARD_PATH + "/wtzwReader/file/zs/");
        zs.mkdirs();
        // what a push leaves there: the book's package, its files under their plain names
        byte[] pkg = new OkHttpClient().newCall(new Request.Builder()
                .url(server().baseUrl() + "app/index.php?c=book&a=getChapterPackage&book_id=1001").build())
                .execute().body().bytes();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(pkg));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(zs, "1001.zip")))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                out.putNextEntry(new ZipEntry(e.getName().replace("1001_", "")));
                // readAllBytes on a ZipInputStream reads only to the end of the current entry.
                out.write(in.readAllBytes());
            }
        }

        app.sendBroadcast(new Intent("com.alretec.reader.PUSH_BOOK").putExtra("push_book_id", 1001));
        shadowOf(Looper.getMainLooper()).idle();
        // The push receiver starts the service with task 2014015 instead of importing directly.
        Intent task = shadowOf(app).getNextStartedService();
        assertEquals(2014015, task.getIntExtra("task_type", 0));
        service.withIntent(task).startCommand(0, 1);
        // The import answers under 2014004, and a 2014020 broadcast must also have been sent.
        idleUntil(() -> last(2014004) != null);
        assertNotNull(last(2014020));
        assertEquals(1001, BookInfoMod.getInstance().getShelfInfos().get(0).getBook().getId());
    }

    @Test
    public void anAppDownloadShowsItsProgressThenInstalls() throws Exception {
        // The entity's id is 7, and the test expects no notification with that id after the
        // install starts.
        AppRecomEntity app = (AppRecomEntity) entity("{\"id\":\"7\",\"appName\":\"书友助手\"}");
        String url = server().baseUrl() + "files/reader-update.apk";
        String path = AppConstants.SDCARD_PATH + "/Android/data/com.wtzw.reader/apk/helper.apk";
        // as the app recommendation list starts it
        DownloadManager.getInstance().addTask(url, path, app);
        DownloadManager.getInstance().start();
        Intent[] install = new Intent[1];
        // The one-element array lets the lambda keep the activity intent it finds.
        idleUntil(() -> (install[0] = shadowOf(this.app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        // The install views the downloaded file at the path given to addTask.
        assertEquals(path, install[0].getData().getPath());
        NotificationManager nm = (NotificationManager) this.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(7));
    }

    @Test
    public void anUpdateRunsOnceAtATimeUntilCancelled() {
        Intent update = new Intent(app, ShelfService.class).putExtra("task_type", 2014007)
                .putExtra("downurl", server().baseUrl() + "files/reader-update.apk").putExtra("filename", "u.apk")
                .putExtra("filesize", "1").putExtra("md5", "-");
        service.withIntent(update).startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The update shows notification 0 at once.
        assertNotNull(shadowOf(nm).getNotification(0));
        service.withIntent(update).startCommand(0, 2);
        // A second start while the update runs only shows a toast.
        assertEquals("版本已经在更新中", ShadowToast.getTextOfLatestToast());
        // leaving the app cancels the update notification
        service.withIntent(new Intent(app, ShelfService.class).putExtra("task_type", 2014011)).startCommand(0, 3);
        // Task 2014011 leaves no notification posted.
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void anUpdateWhoseServerCannotBeReachedEndsAndCanBeStartedAgain() {
        Intent update = new Intent(app, ShelfService.class).putExtra("task_type", 2014007)
                .putExtra("downurl", "http://127.0.0.1:1/reader-update.apk").putExtra("filename", "u.apk")
                .putExtra("filesize", "1").putExtra("md5", "-");
        service.withIntent(update).startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until notification 0 is no longer ongoing, which marks the failed update as ended.
        idleUntil(() -> (shadowOf(nm).getNotification(0).flags & Notification.FLAG_ONGOING_EVENT) == 0);
        ShadowToast.reset();
        service.withIntent(update).startCommand(0, 2);
        // No toast means the update was no longer treated as running, so it could start again.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private static BaseBook book(int id) {
        BaseBook b = new BaseBook();
        b.setId(id);
        b.setBookType("0");
        b.setTitle("book " + id);
        return b;
    }

    private static Object entity(String json) {
        return MainApplication.getGson().fromJson(json, AppRecomEntity.class);
    }

    /** Starts the task as CommonMethod.startShelfTask does, and runs it in the service. */
    private void start(int task) {
        CommonMethod.startShelfTask(app, ACTION, task);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, task);
    }

    /** Runs a task that answers at once and returns its answer. */
    private Intent run(int task) {
        start(task);
        shadowOf(Looper.getMainLooper()).idle();
        // Answers to 2014003 and 2014002 are matched by any code, since their answer code can
        // differ from the task. Other tasks are matched by their own code.
        return last(task == 2014003 || task == 2014002 ? 0 : task);
    }

    private Intent awaitBroadcast(int what, Runnable start) {
        start.run();
        // Polls until an answer with the given code has been sent.
        idleUntil(() -> last(what) != null);
        return last(what);
    }

    /** The last broadcast the service sent (what 0: of any code). */
    private Intent last(int what) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Scans from newest to oldest and skips broadcasts that have no what extra.
        for (int i = sent.size() - 1; i >= 0; i--) {
            Intent b = sent.get(i);
            if (b.hasExtra("what") && (what == 0 || b.getIntExtra("what", 0) == what)) {
                return b;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<ShelfInfo> shelf(Intent answer, int what) {
        // Fails when the answer carries a different code from the one expected.
        assertEquals(what, answer.getIntExtra("what", 0));
        return (List<ShelfInfo>) answer.getSerializableExtra("obj");
    }

    private static int syncs() {
        // Counts every shelf sync request the server has received so far.
        return (int) server().requests().stream().filter(r -> r.contains("c=bookShelf&a=sync")).count();
    }
}
