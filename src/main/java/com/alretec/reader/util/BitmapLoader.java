package com.alretec.reader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

public class BitmapLoader {

    /** Decodes a drawable resource, sampled down by powers of two while it stays at least w x h. */
    public static Bitmap decodeBitmap(Context context, int resId, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the size; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        int sample = 1;
        // For a 2000x1000 source with w=400 and h=200, sample goes 2 then 4, decoding 500x250. A w
        // or h of 0 or less keeps the full size.
        while (w > 0 && h > 0 && options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    public static Drawable loadDrawable(Context context, InputStream in) {
        // The caller still owns the stream and closes it.
        return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
    }

    /** The bitmap scaled to this width, keeping its aspect ratio. */
    public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        // Height is kept at least 1. For example, 1000x5 scaled to 50 wide gives 0.25, which is
        // raised to 1.
        int height = Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
