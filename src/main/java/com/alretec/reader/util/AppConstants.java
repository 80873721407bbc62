package com.alretec.reader.util;

import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;

/**
 * Paths, the HTTP base, and the delays the screens share. Every storage root below is the external
 * storage directory; callers append "/wtzwReader/..." or "/Android/data/...".
 */
public class AppConstants {

    /**
     * Read once, when the class is first used. A later change to storage does not reach these
     * fields.
     */
    public static String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * The fields below are copies of one value; reassigning ROOT_DIR does not move them.
     */
    public static String BASE_DIR = ROOT_DIR;
    public static String ROOT_PATH = ROOT_DIR;
    public static String SDCARD_PATH = ROOT_DIR;
    public static String EXTERNAL_STORAGE_ROOT = ROOT_DIR;
    public static String FILE_CACHE_DIR_PATH = ROOT_DIR;
    public static String appDataDir = ROOT_DIR;
    public static String storageDir = ROOT_DIR;
    /**
     * A fixed subpath under the storage root.
     */
    public static String APK_DIR = ROOT_DIR + "/Android/data/com.wtzw.reader/apk";

    /** Base URL of the HTTP client (a setting: the start and tests point it at the stub server). */
    public static String HTTP_BASE_URL = "https://reader.example/";

    /**
     * Built once from the platform release and the device model.
     */
    public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; "
            + Build.MODEL + ")";

    /** Screen width in pixels. */
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

    // Delays and durations, in ms.
    public static final int ANIM_DURATION = 300;
    public static final int DIALOG_ANIM_DURATION = 300;
    public static final int DIALOG_HIDE_DELAY = 300;
    public static final int DISMISS_DELAY = 300;
    public static final int DELAY_DURATION = 300;
    public static final int DELETE_POPUP_HIDE_DELAY = 300;
    public static final int HIDE_MENU_DELAY = 300;
    public static final int MENU_ANIM_DELAY = 300;
    public static final int POPUP_HIDE_DELAY = 300;
    public static final int POST_DELAY_MS = 500;
    public static final int RECENT_RECORD_LOAD_DELAY = 500;
    public static final int SYSTEM_UI_DELAY = 200;
    public static final int UNBIND_HIDE_DELAY_MS = 1000;
    public static final int CLICK_THROTTLE_INTERVAL = 1000;
    public static final int FINISH_DELAY = 1500;
}
