package com.facebook.fresco.processor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * Blurs the image: it is scaled down by the sampling factor, box-blurred three times with the
 * radius (close to a gaussian blur) and drawn back at full size. The listener hears when an
 * image is done, on Fresco's worker thread.
 */
public class BlurPostprocessor extends BasePostprocessor {

    public interface OnProcessCompletedListener {
        void onProcessCompleted();
    }

    private final int radius;
    private final int sampling;
    private OnProcessCompletedListener listener;

    /**
     * context is not kept.
     */
    public BlurPostprocessor(Context context, int radius, int sampling) {
        this.radius = radius;
        this.sampling = sampling;
    }

    public void setOnProcessCompleterdListener(OnProcessCompletedListener listener) {
        this.listener = listener;
    }

    @Override
    public void process(Bitmap dest, Bitmap source) {
        // Integer division; max(1) keeps the image at least 1x1. E.g. 1000x600 with sampling 4
        // gives 250x150. sampling must be positive or this divides by zero.
        int width = Math.max(1, source.getWidth() / sampling);
        int height = Math.max(1, source.getHeight() / sampling);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // Each pair of calls transposes twice, so after every pass pixels is back in row-major
        // order.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, radius);
            // buffer holds the transposed image, so its rows are the original columns and width
            // and height swap.
            boxBlur(buffer, pixels, height, width, radius);
        }
        Bitmap blurred = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        // Stretched back to dest's full size; the bitmap filter flag smooths the upscale.
        new Canvas(dest).drawBitmap(blurred, null, new Rect(0, 0, dest.getWidth(), dest.getHeight()),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        if (listener != null) {
            listener.onProcessCompleted();
        }
    }

    /**
     * One box-blur pass along the rows of in (width w, height h); the result is written
     * transposed, so two calls blur both directions.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r) {
        // The window is 2r+1 pixels; r = 0 copies the image unchanged. Pixels past either end
        // repeat the border pixel.
        int size = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                // Primes the sums with the window centred on x = 0, clamped to the row.
                int p = in[y * w + Math.max(0, Math.min(w - 1, i))];
                // Alpha is taken with >>> so it stays 0..255 despite the sign bit.
                a += p >>> 24; red += (p >> 16) & 0xff; green += (p >> 8) & 0xff; blue += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                // Each channel is averaged by integer division, so it rounds down.
                out[x * h + y] = ((a / size) << 24) | ((red / size) << 16) | ((green / size) << 8) | (blue / size);
                // Slides the window: adds the pixel entering at x+r+1 and drops the one leaving at
                // x-r, both clamped to the row.
                int add = in[y * w + Math.min(w - 1, x + r + 1)];
                int sub = in[y * w + Math.max(0, x - r)];
                a += (add >>> 24) - (sub >>> 24);
                red += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
                green += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
                blue += (add & 0xff) - (sub & 0xff);
            }
        }
    }

    @Override
    public String getName() {
        return "BlurPostprocessor";
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        // The key holds radius and sampling, so results with other settings are not served from
        // the cache.
        return new SimpleCacheKey("blur;radius=" + radius + ";sampling=" + sampling);
    }
}
