/*
 * Reads and writes the comic reader's settings, and classifies and deletes cached comic files.
 * Read mode and screen-close time live in the default SharedPreferences of the Context passed in.
 * Eye protection and brightness are read from the app-wide preferences that
 * MainApplication.getSharePrefer() returns. Every method is static and keeps no state, and each
 * settings getter falls back to a default when nothing was saved.
 */
package com.alretec.reader.comic.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.alretec.reader.app.MainApplication;
import com.alretec.reader.comic.util.ComicCacheConfig.ReadMode;
import com.alretec.reader.util.DensityUtil;
import com.alretec.reader.util.FileUtils;

import java.io.File;
import java.util.Locale;

/**
 * 漫画阅读设置（翻页模式、关屏时间、亮度、护眼）与漫画缓存文件的工具方法
 */
public class ComicFileUtil {

    private static final String KEY_READ_MODE = "comic_read_mode";
    private static final String KEY_SCREEN_CLOSE_TIME = "comic_screen_close_time";

    /**
     * 关屏时间标识：1、3、5、7 分别为5分钟、15分钟、30分钟、系统默认
     */
    private static final int DEFAULT_SCREEN_CLOSE_TIME = 7;

    /**
     * Checked against the lowercased file name, so a name ending in ".JPG" also counts.
     */
    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".webp", ".gif", ".bmp"};

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static ReadMode getReadMode(Context context) {
        String mode = prefs(context).getString(KEY_READ_MODE, ReadMode.SCROLL_MODE.name());
        // Any other stored value, including a missing or unknown one, yields SCROLL_MODE.
        return ReadMode.PAGE_MODE.name().equals(mode) ? ReadMode.PAGE_MODE : ReadMode.SCROLL_MODE;
    }

    public static void saveReadMode(Context context, ReadMode mode) {
        prefs(context).edit().putString(KEY_READ_MODE, mode.name()).apply();
    }

    /**
     * 左右翻页只在竖屏下可用
     */
    public static boolean isLeftRightModeOn(Context context) {
        // Depends only on orientation, not on the saved read mode.
        return isPortrait(context);
    }

    public static int getScreenCloseTime(Context context) {
        return prefs(context).getInt(KEY_SCREEN_CLOSE_TIME, DEFAULT_SCREEN_CLOSE_TIME);
    }

    public static void saveScreenCloseTime(Context context, int time) {
        prefs(context).edit().putInt(KEY_SCREEN_CLOSE_TIME, time).apply();
    }

    public static boolean isPortrait(Context context) {
        // Anything not reported as landscape, including an undefined orientation, counts as
        // portrait.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 图片文件，或缓存中不带扩展名的页文件 章节id_页序号
     */
    public static boolean isComicFile(String path) {
        if (path == null) {
            return false;
        }
        String name = new File(path).getName().toLowerCase(Locale.US);
        for (String extension : IMAGE_EXTENSIONS) {
            // The length check rejects a name that is only an extension: ".jpg" is not a page,
            // while "a.jpg" is.
            if (name.endsWith(extension) && name.length() > extension.length()) {
                return true;
            }
        }
        // Matches extensionless cache pages: no dot, then an underscore and digits. For example
        // "1203_0" matches, while "1203_a" and "cover" do not.
        return name.matches("[^.]+_[0-9]+");
    }

    /**
     * 删除漫画缓存（文件或整个目录）
     */
    public static void deleteComicFile(File file) {
        if (file != null) {
            FileUtils.deleteRecursively(file.getAbsolutePath());
        }
    }

    public static void deleteDirectory(File directory) {
        // Same as deleteComicFile, so a null directory is ignored.
        deleteComicFile(directory);
    }

    public static boolean isEyeProtectEnabled() {
        return MainApplication.getSharePrefer().getBoolean("is_eye_protect", false);
    }

    /**
     * 亮度条进度 = 保存的亮度 - 5（0..250）；未保存时取系统亮度
     */
    public static int getBrightnessProgress() {
        int brightness = MainApplication.getSharePrefer().getInt("COMIC_BRIGHT_VALUE", DensityUtil.getSystemBrightness());
        // Stored 100 gives progress 95, stored 3 clamps to 0, and stored 300 clamps to 250.
        return Math.max(0, Math.min(250, brightness - 5));
    }
}
