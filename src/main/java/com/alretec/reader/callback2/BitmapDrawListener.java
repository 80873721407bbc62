package com.alretec.reader.callback2;

import android.graphics.Bitmap;

/**
 * Lets the reader view report size changes and hand over page bitmaps.
 */
public interface BitmapDrawListener
{
    void onSizeChanged(int newWidth, int newHeight);

    void drawPage(Bitmap bitmap, int orientation, int buttonAlpha, int mode, int action, int x, int y, ReaderPageListener listener);

}
