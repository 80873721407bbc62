/*
 * Gives an ImageButton press feedback by scaling and fading it each time its pressed state
 * changes.
 */
package com.alretec.reader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Image button that shrinks a little and dims while pressed.
 */
public class ThumbnailImageButton extends ImageButton {

    public ThumbnailImageButton(Context context) {
        super(context);
    }

    public ThumbnailImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // On release, scale and alpha go back to 1, overwriting any values set elsewhere.
        float scale = pressed ? 0.9f : 1f;
        setScaleX(scale);
        setScaleY(scale);
        setAlpha(pressed ? 0.7f : 1f);
    }
}
