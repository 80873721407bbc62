package com.zendevan.library.util;

import android.graphics.Bitmap;

public class BitmapUtils {

    /** The bytes the bitmap's pixels take. */
    public static long getSize(Bitmap bitmap) {
        // Multiplied as long so large bitmaps cannot overflow int. Null gives 0.
        return bitmap == null ? 0L : (long) bitmap.getRowBytes() * bitmap.getHeight();
    }
}
