/*
 * Keeps two debug flags in one lazily built instance; the constructor sets both to false and
 * ignores the context, so both getters return false.
 */
package com.alretec.reader.util;

import android.content.Context;

/**
 * Debug switches of a build. A release build has both off.
 */
public class DebugConfig {

    private static DebugConfig instance;

    private final boolean hotfixDebug;
    private final boolean logDebug;

    private DebugConfig(Context context) {
        this.hotfixDebug = false;
        this.logDebug = false;
    }

    /**
     * Synchronized, so concurrent first calls build only one instance.
     */
    public static synchronized DebugConfig getInstance(Context context) {
        if (instance == null) {
            instance = new DebugConfig(context);
        }
        return instance;
    }

    public boolean isHotfixDebug() {
        return hotfixDebug;
    }

    public boolean isLogDebug() {
        return logDebug;
    }
}
