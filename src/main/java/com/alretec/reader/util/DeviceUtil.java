/*
 * Tells whether external storage is mounted read-write and whether it has a given amount of free
 * space. Many of the methods are only other names for the same mount check, and one forwards the
 * login check to CommonMethod.
 */
package com.alretec.reader.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * External storage checks.
 */
public class DeviceUtil {

    /** Whether the external storage is mounted read-write. */
    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isStorageMounted() { return isStorageAvailable(); }

    public static boolean isStorageReady() { return isStorageAvailable(); }

    public static boolean isSdCardAvailable() { return isStorageAvailable(); }

    public static boolean isSdCardMounted() { return isStorageAvailable(); }

    public static boolean isExternalStorageAvailable() { return isStorageAvailable(); }

    public static boolean hasExternalStorage() { return isStorageAvailable(); }

    public static boolean hasSDCard() { return isStorageAvailable(); }

    public static boolean hasSdcard() { return isStorageAvailable(); }

    /** Whether the external storage is mounted and has more than this many bytes free. */
    public static boolean hasEnoughSpace(long bytes) {
        // StatFs is built only when storage is mounted; in any other state the method returns
        // false first.
        if (!isStorageAvailable()) {
            return false;
        }
        StatFs stat = new StatFs(getExternalStoragePath());
        // The comparison is strictly greater, so free space exactly equal to the request returns
        // false.
        return stat.getAvailableBytes() > bytes;
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean isLoggedIn() { return CommonMethod.isLogin(); }
}
