/*
 * Maps each comic id to its own cache directory for images viewed online, and deletes that
 * directory; one lazily created instance serves all callers.
 */
package com.alretec.reader.db;

import com.alretec.reader.app.MainApplication;
import com.alretec.reader.util.FileUtils;

import java.io.File;

/**
 * 在线看漫画时缓存的图片，每部漫画一个目录
 */
public class ImageCacheHelper {

    private static ImageCacheHelper instance;

    public static synchronized ImageCacheHelper getInstance() {
        if (instance == null) {
            instance = new ImageCacheHelper();
        }
        return instance;
    }

    private ImageCacheHelper() {
    }

    /**
     * Only builds the path and creates nothing on disk; for comicId 42 it is the app cache dir
     * plus "comic_images/42".
     */
    public File getCacheDir(int comicId) {
        return new File(MainApplication.getContext().getCacheDir(), "comic_images/" + comicId);
    }

    public void deleteCache(int comicId) {
        FileUtils.deleteRecursively(getCacheDir(comicId).getAbsolutePath());
    }
}
