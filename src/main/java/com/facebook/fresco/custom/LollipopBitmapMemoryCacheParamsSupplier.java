package com.facebook.fresco.custom;

import android.app.ActivityManager;

import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

/**
 * Bitmap memory cache sizes for Fresco from the app's memory class: a quarter of it (at least
 * 4 MB, 6 MB below 64 MB), with at most 56 cached bitmaps.
 */
public class LollipopBitmapMemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {

    private static final int MAX_CACHE_ENTRIES = 56;

    private final ActivityManager activityManager;

    public LollipopBitmapMemoryCacheParamsSupplier(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    @Override
    public MemoryCacheParams get() {
        // Only the total size and entry count bind; the eviction queue limits and the per-entry
        // size are left at Integer.MAX_VALUE.
        return new MemoryCacheParams(getMaxCacheSize(), MAX_CACHE_ENTRIES, Integer.MAX_VALUE,
                Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    private int getMaxCacheSize() {
        int maxMemory = Math.min(activityManager.getMemoryClass() * ByteConstants.MB, Integer.MAX_VALUE);
        if (maxMemory < 32 * ByteConstants.MB) {
            return 4 * ByteConstants.MB;
        } else if (maxMemory < 64 * ByteConstants.MB) {
            return 6 * ByteConstants.MB;
        }
        // E.g. a memory class of 192 MB gives 48 MB, 48 MB gives 6 MB, and 24 MB gives 4 MB.
        return maxMemory / 4;
    }
}
