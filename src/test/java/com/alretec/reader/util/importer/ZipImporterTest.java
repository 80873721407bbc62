/*
 * Tests that book packages served by the stub server end up on the shelf and in the folder where
 * the reader looks for chapters. Packages arrive three ways: through the detail page's download
 * button, through the batch folder that ShelfService imports, or by calling ZipImporter and
 * TushuImporter directly. The direct calls report through a callback that appends events to heard,
 * and importAndWait clears heard before each import. Each test starts from ShelfTests.freshStart,
 * and tearDown closes the store flows and the main activity if one was opened.
 */
package com.alretec.reader.util.importer;

import static com.alretec.reader.frgt.user.ShelfTests.idle;
import static com.tencent.tinker.loader.app.TestTinkerApplication.idleUntil;
import static com.tencent.tinker.loader.app.TestTinkerApplication.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.alretec.reader.MainActivity;
import com.alretec.reader.R;
import com.alretec.reader.activity.booklist.BookDetailActivity;
import com.alretec.reader.activity.booklist.BookDetailActivityTest;
import com.alretec.reader.frgt.user.BookShelfGridFragment;
import com.alretec.reader.frgt.user.ShelfTests;
import com.alretec.reader.frgt.user.StoreFlow;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.models.TushuInfoMod;
import com.alretec.reader.service.ShelfService;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Book packages the stub server zips, imported to the shelf: where the reader reads a book's
 * chapters (BASE_DIR/wtzwReader/file/ID) is where the importers put them.
 */
@RunWith(RobolectricTestRunner.class)
public class ZipImporterTest {

    /**
     * Only the batch folder test sets this, so tearDown takes it through pause, stop and destroy
     * only when it is non-null.
     */
    private ActivityController<MainActivity> main;
    /**
     * Callback events in arrival order, such as "error " plus the message, "success" and "finish";
     * cleared before each import so it holds one import's events.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ShelfTests.freshStart();
    }

    @After
    public void tearDown() {
        StoreFlow.closeAll();
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    /**
     * For example, bookDir(1001) is BASE_DIR + "/wtzwReader/file/1001", the folder that holds that
     * book's chapter texts.
     */
    private static File bookDir(int id) {
        return new File(AppConstants.BASE_DIR + "/wtzwReader/file/" + id);
    }

    /** The detail page of a book, as the store opens it, and its "download to shelf" button. */
    public static void downloadToShelf(String id, String type) {
        BookDetailActivity detail = BookDetailActivityTest.open(id, type);
        TextView button = detail.findViewById(R.id.download_to_shelf);
        StoreFlow.tap(button);
        // Runs the looper until the button shows its done text, so callers can check the database
        // and files right after this returns.
        idleUntil(() -> "已下载到书架".equals(button.getText().toString()));
    }

    @Test
    public void aDownloadedBookLandsWhereTheReaderReadsIt() {
        // The assertions expect store entry 5001 of type "0" to be saved as book 1001.
        downloadToShelf("5001", "0");
        assertTrue(BookInfoMod.getInstance().isBookInDB("1001", "0"));
        // the chapter list and texts are where the reader looks; the package itself is gone
        assertEquals(3, FileUtils.loadChapterInfo(RuntimeEnvironment.getApplication(), 1001, "0").size());
        assertTrue(new File(bookDir(1001), "3.txt").isFile());
        // The import keeps the chapter texts but deletes the unpacked info.json and the downloaded
        // zip.
        assertFalse(new File(bookDir(1001), "info.json").exists());
        assertFalse(new File(AppConstants.BASE_DIR + "/wtzwReader/file/1001.zip").exists());

        // A type "2" book is checked through TushuInfoMod and its has_chapter flag rather than the
        // chapter list.
        downloadToShelf("2001", "2");
        assertTrue(BookInfoMod.getInstance().isBookInDB("2001", "2"));
        assertEquals(1, TushuInfoMod.getInstance().getTushuInfo(2001).getHas_chapter());
        assertTrue(new File(bookDir(2001), "2.txt").isFile());
    }

    /** The server's package of book ID, the way the batch folder keeps them (no name prefix). */
    private static void packageInBatchFolder(int id) throws IOException {
        // A synchronous OkHttp call; the whole package body is read into memory before it is
        // unzipped.
        Request request = new Request.Builder().url(server().baseUrl() + "app/index.php?c=book&a=getChapterPackage&book_id=" + id).build();
        File zip = new File(AppConstants.SDCARD_PATH + "/wtzwReader/file/zs/" + id + ".zip");
        // The result of mkdirs is ignored because the folder may already exist.
        zip.getParentFile().mkdirs();
        try (Response response = new OkHttpClient().newCall(request).execute();
             ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(response.body().bytes()));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Each entry is renamed without the ID prefix, e.g. for 1002 "1002_2.txt" becomes
            // "2.txt"; transferTo copies only the current entry, because ZipInputStream stops at
            // the entry's end.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                out.putNextEntry(new ZipEntry(e.getName().replace(id + "_", "")));
                in.transferTo(out);
            }
        }
    }

    @Test
    public void theBatchFolderIsImportedWhileTheShelfSaysSo() throws Exception {
        packageInBatchFolder(1002);
        main = ShelfTests.openShelf();
        TextView title = main.get().findViewById(R.id.shelf_title_center);
        // every title shown: the import may start and end within one run of the main looper
        List<String> titles = new ArrayList<>();
        title.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                titles.add(s.toString());
            }
        });
        // the task the main screen's shelf refresh starts
        Intent task = new Intent(RuntimeEnvironment.getApplication(), ShelfService.class)
                .setAction("com.alretec.reader.frgt.shelf.user.BookShelfGridFrgt.RECEIVER").putExtra("task_type", 2014015);
        // Calls the service's onStartCommand directly with flags 0 and start ID 1, without a
        // running service.
        Robolectric.buildService(ShelfService.class, task).create().startCommand(0, 1);
        // The wait ends only after the import title has been seen and the shelf title is back.
        idleUntil(() -> titles.contains("正在导入...") && "书架".equals(title.getText().toString()));
        // The imported book must be the first item in the shelf grid.
        assertEquals("星海航线", BookShelfGridFragment.getInstance().getGridAdapter().getItems().get(0).getBook().getTitle());
        assertTrue(new File(bookDir(1002), "2.txt").isFile());
        // Both the extracted folder and the zip are removed from the batch folder after the
        // import.
        assertFalse(new File(AppConstants.SDCARD_PATH + "/wtzwReader/file/zs/1002").exists());
        assertFalse(new File(AppConstants.SDCARD_PATH + "/wtzwReader/file/zs/1002.zip").exists());
    }

    /**
     * Records finish whatever its flag is, so waits on "finish" end after both a failed and a
     * successful import; start is not recorded.
     */
    private final ImportCallback callback = new ImportCallback() {
        public void error(String message) {
            heard.add("error " + message);
        }

        public void finish(boolean done) {
            heard.add("finish");
        }

        public void start() {
        }

        public void success() {
            heard.add("success");
        }
    };

    private void importAndWait(String path) {
        heard.clear();
        // The empty second argument is passed the same way in every direct import here.
        new ZipImporter(RuntimeEnvironment.getApplication(), callback).importZip(path, "");
        idleUntil(() -> heard.contains("finish"));
    }

    @Test
    public void packagesThatAreNotBooksOrAreOnTheShelfAreRefused() throws Exception {
        File dir = new File(AppConstants.BASE_DIR + "/wtzwReader/file/");
        dir.mkdirs();
        File notZip = new File(dir, "1001.txt");
        // createNewFile returns false when the file is left over from an earlier run, so isFile
        // keeps the check true.
        assertTrue(notZip.createNewFile() || notZip.isFile());
        importAndWait(notZip.getPath());
        // A file without a .zip extension is refused with a format error.
        assertEquals("error 文件格式错误", heard.get(0));

        File named = new File(dir, "book.zip");
        assertTrue(named.createNewFile() || named.isFile());
        importAndWait(named.getPath());
        // An empty .zip whose name is not a book ID fails with an empty message.
        assertEquals("error ", heard.get(0));

        downloadToShelf("5001", "0");
        // Book 1001 is already on the shelf, so importing its package again must be refused.
        packageInBatchFolder(1001);
        importAndWait(AppConstants.SDCARD_PATH + "/wtzwReader/file/zs/1001.zip");
        assertEquals("error 小说已经存在", heard.get(0));
        idle(0);
    }

    /** A zip named like book ID whose only entry is NAME, holding a cut-off info.json text. */
    private static String packageWith(int id, String name) throws IOException {
        // The zip is written to the reader's file folder, not the batch folder.
        File zip = new File(AppConstants.BASE_DIR + "/wtzwReader/file/" + id + ".zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(name));
            // Only the opening of a JSON object is written and it is never closed, so parsing it
            // fails.
            out.write("{\"id\": ".getBytes("UTF-8"));
        }
        return zip.getPath();
    }

    @Test
    public void aPackageWithoutOrWithBrokenInfoIsAnErrorNotASuccess() throws Exception {
        // Without info.json the error names a parse failure; with a broken info.json the message
        // is empty. Either way "finish" follows and no "success" is heard.
        importAndWait(packageWith(7001, "1.txt"));
        assertEquals(List.of("error 小说信息解析错误", "finish"), heard);
        importAndWait(packageWith(7002, "info.json"));
        assertEquals(List.of("error ", "finish"), heard);

        heard.clear();
        // TushuImporter must report the same two errors as ZipImporter.
        new TushuImporter(RuntimeEnvironment.getApplication(), callback).importTushu(packageWith(7003, "1.txt"), "", 2009);
        idleUntil(() -> heard.contains("finish"));
        assertEquals(List.of("error 小说信息解析错误", "finish"), heard);
        heard.clear();
        new TushuImporter(RuntimeEnvironment.getApplication(), callback).importTushu(packageWith(7004, "info.json"), "", 2009);
        idleUntil(() -> heard.contains("finish"));
        assertEquals(List.of("error ", "finish"), heard);
    }
}
