package com.alretec.reader.comic.util;

import com.alretec.reader.util.AppConstants;

/**
 * 漫画缓存配置：章节图片解压到 cacheDir + 漫画id + "/" + 章节id + "/"，
 * 每页文件名为 章节id + "_" + 页序号（从0开始）
 */
public class ComicCacheConfig {

    /**
     * 漫画缓存根目录，以"/"结尾（一个设置：测试可指向别处）
     */
    public static String cacheDir = AppConstants.BASE_DIR + "/wtzwReader/comic/";

    /**
     * 翻页模式：上下滚动 / 左右翻页
     */
    public enum ReadMode {
        /**
         * Stored by name in preferences. A renamed constant makes saved settings fall back to
         * SCROLL_MODE.
         */
        SCROLL_MODE, PAGE_MODE
    }
}
