/*
 * Converts dp to pixels, reads screen and status bar sizes, and positions, resizes and pads views.
 * It also controls the reader window's brightness. The dp helpers multiply by the display density:
 * one rounds and one truncates, and several short methods only forward to them. Brightness has two
 * separate parts. setBrightness and useSystemBrightness change the window's override, while
 * BrightnessOptions stores the reader's day and night levels as integers in the app's shared
 * preferences and reads them again on each call.
 */
package com.alretec.reader.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alretec.reader.app.MainApplication;

/**
 * Pixel sizes, view geometry and the reader's screen brightness.
 */
public class DensityUtil {

    /** dp to px, rounded. */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values: 10 dp at density 2.75 gives 27.5
        // + 0.5, which is 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPx(Context context, float dp) { return dpToPx(context, dp); }

    public static int dip2px(Context context, float dp) { return dpToPx(context, dp); }

    public static int dp2px(Context context, float dp) { return dpToPx(context, dp); }

    /** dp to px, truncated (as an offset). */
    public static int dpToPxOffset(Context context, int dp) {
        // Truncates instead, so the same 10 dp at 2.75 gives 27.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The system status bar height in px, 0 when the platform does not say. */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimen, and that case returns 0
        // instead of calling a lookup that would throw.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** Text size (px) scaled by the system font scale. */
    public static float scaleSize(float textSize) {
        // Reads the system configuration, so no context is needed; 14 at font scale 1.15 gives
        // 16.1.
        return textSize * Resources.getSystem().getConfiguration().fontScale;
    }

    public static int[] getLocationOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    public static int[] getViewLocation(View view) { return getLocationOnScreen(view); }

    /** The view's bounds on screen. */
    public static Rect getViewRect(View view) {
        int[] location = getLocationOnScreen(view);
        // Built from the on-screen position plus the current width and height, so it only holds
        // real bounds after layout.
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    public static void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view without LayoutParams gets a new set with MATCH_PARENT width; only the height
        // comes from the argument.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        lp.height = height;
        view.setLayoutParams(lp);
    }

    public static void setHeight(View view, int height) { setViewHeight(view, height); }

    public static void setStatusBarHeight(View view, int height) { setViewHeight(view, height); }

    public static void setPaddingTop(View view, int top) {
        view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void setTopPadding(View view, int top) { setPaddingTop(view, top); }

    /** Window brightness from a level of 0..255. */
    public static void setBrightness(Activity activity, int level) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Maps 0..255 onto the window's 0..1 range, so 128 is about 0.5. A level of 0 gives the
        // darkest override, not the system value.
        lp.screenBrightness = level / 255f;
        activity.getWindow().setAttributes(lp);
    }

    /** The window follows the system brightness again. */
    public static void useSystemBrightness(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        activity.getWindow().setAttributes(lp);
    }

    public static void resetBrightness(Activity activity) { useSystemBrightness(activity); }

    public static void setSystemBrightness(Activity activity) { useSystemBrightness(activity); }

    /** The system brightness level, 0..255. */
    public static int getSystemBrightness(Context context) {
        // Uses 125 when the setting cannot be read.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 125);
    }

    public static int getSystemBrightness() { return getSystemBrightness(MainApplication.getContext()); }

    private static BrightnessOptions brightnessOptions;

    /** The reader's day and night brightness levels (0 = follow the system). */
    public static synchronized BrightnessOptions getBrightnessOptions() {
        // Built lazily; synchronized, so concurrent first calls share one object.
        if (brightnessOptions == null) {
            brightnessOptions = new BrightnessOptions();
        }
        return brightnessOptions;
    }

    public static BrightnessOptions getBrightnessConfig() { return getBrightnessOptions(); }

    public static BrightnessOptions getInstance() { return getBrightnessOptions(); }

    public static class BrightnessOptions {
        public final BrightnessOption dayBrightness = new BrightnessOption("reader_day_brightness");
        public final BrightnessOption nightBrightness = new BrightnessOption("reader_night_brightness");
        /**
         * These aliases point to the same objects as the day and night fields, so writing through
         * either name changes the same preference key.
         */
        public final BrightnessOption brightnessOption = dayBrightness;
        public final BrightnessOption nightBrightnessOption = nightBrightness;
    }

    /** One brightness level kept in the app's preferences. */
    public static class BrightnessOption {
        private final String key;

        BrightnessOption(String key) {
            this.key = key;
        }

        public int getValue() {
            // Reads the stored level on each call and returns 0 when none was ever written.
            return prefs().getInt(key, 0);
        }

        public void setValue(int value) {
            // apply() writes to disk in the background, but the preferences return the new value
            // at once.
            prefs().edit().putInt(key, value).apply();
        }

        private static SharedPreferences prefs() {
            return MainApplication.getSharePrefer();
        }
    }
}
