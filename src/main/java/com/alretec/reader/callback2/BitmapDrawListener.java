package com.alretec.reader.callback2;

import android.graphics.Bitmap;

/**
 * Lets the reader view report size changes and hand over page bitmaps.
 */
public interface BitmapDrawListener
{
    void onSizeChanged(int newWidth, int newHeight);

    void drawPage(Bitmap bitmap, int startX, int startY, int startLeft, int startTop, int width, int height, ReaderPageListener listener);

    /** An item of the grid moves from one position to another (told before the adapter reorders). */
    void onItemMoved(int from, int to);

}
