package com.alretec.reader.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.alretec.reader.app.MainApplication;

/**
 * Eye protection: a screen-wide overlay window that tints the screen with the colour of a warm
 * light (temperature in K, at the intensity in %) and darkens it (darkness in %). The overlay is
 * taken down while the app is in the background and put back when it returns.
 */
public class EyeProtectManager {

    private static final int DEFAULT_TEMP = 1500;
    private static final int DEFAULT_INTENSITY = 10;
    private static final int DEFAULT_DIM = 5;

    private static EyeProtectManager instance;

    private Context context;
    private OverlayView overlay;
    private boolean showing;
    private boolean appInBackground;
    private int filterColor;
    private int intensity = DEFAULT_INTENSITY;
    private int darkness = DEFAULT_DIM;

    /**
     * Created lazily on first use. The lock keeps threads from making two instances.
     */
    public static synchronized EyeProtectManager getInstance() {
        if (instance == null) {
            instance = new EyeProtectManager();
        }
        return instance;
    }

    /**
     * An overlay window over other apps needs the user's permission from Android 6 on.
     */
    public static boolean needsFloatingWindowPermission() {
        Context context = MainApplication.getContext();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null
                && !Settings.canDrawOverlays(context);
    }

    /**
     * Reads the stored settings (the same preference keys as the settings screen).
     */
    public void init(Context context) {
        // The application context is kept so the overlay outlives the calling activity. attach
        // does nothing until this has been set.
        this.context = context.getApplicationContext();
        SharedPreferences prefs = MainApplication.getSharePrefer();
        // The stored value is a temperature in kelvin. setGreen turns it into the tint colour.
        setGreen(prefs.getInt("eye_protect_temp", DEFAULT_TEMP));
        intensity = prefs.getInt("eye_protect_intensity", DEFAULT_INTENSITY);
        darkness = prefs.getInt("eye_protect_dim", DEFAULT_DIM);
    }

    public void showOverlays() {
        showing = true;
        attach();
    }

    public void hideOverlays() {
        showing = false;
        detach();
    }

    /**
     * Going to the background keeps the showing flag. Coming back re-adds the overlay only if it
     * was requested.
     */
    public void setAppInBackground(boolean inBackground) {
        appInBackground = inBackground;
        if (inBackground) {
            detach();
        } else if (showing) {
            attach();
        }
    }

    /**
     * Sets the tint colour from a colour temperature in kelvin (1000 K is deep orange).
     */
    public void setGreen(int temperature) {
        filterColor = colorOfTemperature(temperature);
        refresh();
    }

    public void setIntensity(int percent) {
        intensity = percent;
        refresh();
    }

    public void setDarkness(int percent) {
        darkness = percent;
        refresh();
    }

    private void refresh() {
        if (overlay != null) {
            overlay.invalidate();
        }
    }

    private void attach() {
        // There is at most one overlay, none in the background and none before init.
        if (overlay != null || appInBackground || context == null) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        OverlayView view = new OverlayView(context);
        try {
            windowManager().addView(view, params);
            // Set only after the add succeeds. After a failure overlay stays null, so a later
            // attach tries again.
            overlay = view;
        } catch (RuntimeException e) {
            // no permission to draw over other apps: the settings popup asks the user for it
        }
    }

    private void detach() {
        if (overlay != null) {
            windowManager().removeView(overlay);
            overlay = null;
        }
    }

    private WindowManager windowManager() {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Approximate colour of a black body at the temperature (1000 K to 40000 K).
     */
    private static int colorOfTemperature(int kelvin) {
        // The input is clamped to 1000..40000 K. Example: the default 1500 K gives t = 15, red
        // 255, green 99.47 * ln 15 - 161.12 = 108, and blue 0, so rgb(255, 108, 0).
        double t = Math.max(1000, Math.min(40000, kelvin)) / 100.0;
        double red = t <= 66 ? 255 : 329.698727446 * Math.pow(t - 60, -0.1332047592);
        double green = t <= 66 ? 99.4708025861 * Math.log(t) - 161.1195681661
                : 288.1221695283 * Math.pow(t - 60, -0.0755148492);
        double blue = t >= 66 ? 255 : t <= 19 ? 0 : 138.5177312231 * Math.log(t - 10) - 305.0447927307;
        return Color.rgb(clamp(red), clamp(green), clamp(blue));
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, value));
    }

    private class OverlayView extends View {
        OverlayView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Percentages map to alpha 0..255: darkness 5 gives 12 and intensity 10 gives 25.
            // Values over 100 clamp to 255. The darkening is drawn first and the tint over it.
            canvas.drawColor(Color.argb(clamp(2.55 * darkness), 0, 0, 0));
            // The tint keeps its RGB and takes the intensity as its alpha.
            canvas.drawColor((filterColor & 0x00ffffff) | (clamp(2.55 * intensity) << 24));
        }
    }
}
