/*
 * Downloads comic chapter packages on one background thread, unzips each into its cache directory,
 * and records each chapter's status in tb_comic_chapters. enqueue marks chapters as downloading
 * (2), submits one save of them all, then submits one download per chapter not already queued. The
 * shared queued set is the switch that pause clears, and download checks it before starting. Tasks
 * run one at a time in submission order, so the first save lands before any result. Status 1 means
 * downloaded; 0 follows a failure or deleteCache.
 */
package com.alretec.reader.db;

import android.content.ContentValues;

import com.alretec.reader.app.MainApplication;
import com.alretec.reader.bookinfo.ComicChapter;
import com.alretec.reader.comic.util.ComicCacheConfig;
import com.alretec.reader.util.FileUtils;
import com.alretec.reader.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 漫画章节的下载缓存：章节图片包下载后解压到 ComicCacheConfig.cacheDir/漫画id/章节id/，
 * 章节及其下载状态存于 tb_comic_chapters
 */
public class ComicCacheHelper {
    private static final String TAG = "ComicCacheHelper";

    private static ComicCacheHelper instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final OkHttpClient client = new OkHttpClient();
    /** 排队待下载的章节（漫画id/章节id）；暂停即移出 */
    private final Set<String> queued = Collections.synchronizedSet(new HashSet<String>());

    public static synchronized ComicCacheHelper getInstance() {
        if (instance == null) {
            instance = new ComicCacheHelper();
        }
        return instance;
    }

    private ComicCacheHelper() {
    }

    /**
     * 章节标为下载中，按顺序在后台逐个下载
     */
    public void enqueue(ArrayList<ComicChapter> chapters) {
        if (chapters == null || chapters.isEmpty()) {
            return;
        }
        // Copies the list, so later changes to the caller's list do not reach the tasks. The
        // chapter objects themselves are shared, and their status is changed in place.
        final ArrayList<ComicChapter> list = new ArrayList<ComicChapter>(chapters);
        for (ComicChapter chapter : list) {
            chapter.setStatus(2);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                saveChapters(list);
            }
        });
        for (final ComicChapter chapter : list) {
            // A chapter already in the set is not submitted again, so enqueueing it twice
            // downloads it once.
            if (!queued.add(key(chapter))) {
                continue;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    download(chapter);
                }
            });
        }
    }

    /**
     * 暂停：尚未开始的章节不再下载，状态仍为下载中（2），再次 enqueue 即继续
     */
    public void pause(ArrayList<ComicChapter> chapters) {
        for (ComicChapter chapter : chapters) {
            // Removes only the key. A download that is already running goes on and saves its
            // result.
            queued.remove(key(chapter));
        }
    }

    public boolean isQueued(ComicChapter chapter) {
        return queued.contains(key(chapter));
    }

    private static String key(ComicChapter chapter) {
        return chapter.getComicId() + "/" + chapter.getChapterId();
    }

    private void download(ComicChapter chapter) {
        // Skipped if the chapter was paused after it was submitted. Nothing is saved, so its row
        // keeps status 2.
        if (!queued.contains(key(chapter))) {
            return;
        }
        File chapterDir = new File(ComicCacheConfig.cacheDir + chapter.getComicId() + "/" + chapter.getChapterId());
        try {
            if (chapter.getZip() == null) {
                throw new IOException("no package");
            }
            Request request = new Request.Builder().url(chapter.getZip()).build();
            Response response = client.newCall(request).execute();
            try {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                // Empties the directory first, so files from an earlier package cannot mix with
                // the new one.
                FileUtils.deleteRecursively(chapterDir.getAbsolutePath());
                unzip(response.body().byteStream(), chapterDir);
            } finally {
                // Closed whether or not unzipping succeeded.
                response.close();
            }
            // Records the size FileUtils reports for the unpacked directory, as text.
            chapter.setFileSize(String.valueOf(FileUtils.getDirectorySize(chapterDir)));
            chapter.setStatus(1);
        } catch (Exception e) {
            Logger.error(TAG, "download " + chapter.getChapterId() + " failed: " + e);
            // Any failure, such as a missing zip link, a non-2xx response or a bad entry, removes
            // partial files and marks the chapter as not downloaded.
            FileUtils.deleteRecursively(chapterDir.getAbsolutePath());
            chapter.setStatus(0);
        }
        ArrayList<ComicChapter> one = new ArrayList<ComicChapter>();
        one.add(chapter);
        saveChapters(one);
        // The row is saved before the key is removed, so isQueued stays true until the result is
        // written.
        queued.remove(key(chapter));
    }

    private static void unzip(InputStream in, File dir) throws IOException {
        // The trailing separator makes the prefix test exact. With root "/c/12/", an entry that
        // resolves to "/c/123/x" or to "../x" is rejected.
        String root = dir.getCanonicalPath() + File.separator;
        ZipInputStream zip = new ZipInputStream(in);
        byte[] buffer = new byte[8192];
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            File out = new File(dir, entry.getName());
            if (!out.getCanonicalPath().startsWith(root)) {
                throw new IOException("bad entry " + entry.getName());
            }
            if (entry.isDirectory()) {
                out.mkdirs();
                continue;
            }
            // Creates the parent folders for entries whose directory entry is absent or comes
            // later.
            out.getParentFile().mkdirs();
            OutputStream os = new FileOutputStream(out);
            try {
                int n;
                while ((n = zip.read(buffer)) > 0) {
                    os.write(buffer, 0, n);
                }
            } finally {
                os.close();
            }
        }
    }

    /**
     * 保存章节（含下载状态），已有的同一章节被覆盖
     */
    public void saveChapters(ArrayList<ComicChapter> chapters) {
        if (chapters == null || chapters.isEmpty()) {
            return;
        }
        DataProvider dataProvider = MainApplication.DataProvider;
        // One transaction for the whole list. If any row throws, endTransaction runs without
        // success being set, so none of the rows are committed.
        dataProvider.beginTransaction();
        try {
            for (ComicChapter chapter : chapters) {
                ContentValues values = new ContentValues();
                values.put("id", chapter.getChapterId());
                values.put("comic_id", chapter.getComicId());
                values.put("title", chapter.getTitle());
                values.put("free_status", chapter.getFreeStatus());
                values.put("charge_type", chapter.getChargeType());
                values.put("size", chapter.getSize());
                values.put("file_size", chapter.getFileSize());
                values.put("zip", chapter.getZip());
                values.put("status", chapter.getStatus());
                // replace removes any row with the same (comic_id, id) key and inserts this one,
                // so saving again overwrites and never duplicates.
                dataProvider.replace(DbSchema.TABLE_COMIC_CHAPTERS, null, values);
            }
            dataProvider.setTransactionSuccessful();
        } finally {
            dataProvider.endTransaction();
        }
    }

    /**
     * 删除漫画已下载的章节文件，章节标为未下载
     */
    public void deleteCache(int comicId) {
        // Removes the whole comic folder, then sets status 0 on all of its rows, keeping titles
        // and links for later downloads.
        FileUtils.deleteRecursively(ComicCacheConfig.cacheDir + comicId);
        ContentValues values = new ContentValues();
        values.put("status", 0);
        MainApplication.DataProvider.update(DbSchema.TABLE_COMIC_CHAPTERS, values, "comic_id = ?",
                new String[]{String.valueOf(comicId)});
    }
}
