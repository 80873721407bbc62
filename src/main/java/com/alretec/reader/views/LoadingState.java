package com.alretec.reader.views;

/**
 * Whether the loading overlay (UIUtil.addLoadingView) is up. UIUtil sets it when it adds and
 * removes the overlay.
 */
public class LoadingState {

    private static volatile boolean showing;

    public static void setShowing(boolean isShowing) {
        showing = isShowing;
    }

    public static boolean isShowing() {
        return showing;
    }

    public static boolean isLoading() {
        return showing;
    }
}
