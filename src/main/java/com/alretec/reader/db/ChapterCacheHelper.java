/*
 * Lazily created singleton that deletes every cached chapter row of one comic from
 * tb_comic_chapters.
 */
package com.alretec.reader.db;

import com.alretec.reader.app.MainApplication;

/**
 * 漫画目录缓存（tb_comic_chapters 中的章节行）
 */
public class ChapterCacheHelper {

    private static ChapterCacheHelper instance;

    public static synchronized ChapterCacheHelper getInstance() {
        if (instance == null) {
            instance = new ChapterCacheHelper();
        }
        return instance;
    }

    private ChapterCacheHelper() {
    }

    public void deleteCache(int comicId) {
        // Deletes the rows outright, whereas ComicCacheHelper.deleteCache keeps them and resets
        // their status.
        MainApplication.DataProvider.delete(DbSchema.TABLE_COMIC_CHAPTERS, "comic_id = ?",
                new String[]{String.valueOf(comicId)});
    }
}
