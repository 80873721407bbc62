/*
 * Draws a pill-shaped outline with a 1dp stroke before the normal text drawing, and scales the
 * view down while it is pressed.
 */
package com.alretec.reader.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text button drawn inside a rounded frame of colour mColor; it shrinks a little while pressed.
 */
public class ThumbnailTextView extends TextView {

    private static final float PRESSED_SCALE = 0.95f;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frame = new RectF();

    public ThumbnailTextView(Context context) {
        this(context, null);
    }

    public ThumbnailTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        // Colour 0 is fully transparent, so no frame shows until setmColor is called.
        framePaint.setColor(0);
    }

    public void setmColor(int color) {
        framePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the whole stroke inside the view; a radius of half
        // the height makes the ends fully round.
        float inset = framePaint.getStrokeWidth() / 2;
        frame.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float radius = frame.height() / 2;
        canvas.drawRoundRect(frame, radius, radius, framePaint);
        // The frame is drawn first so the text is drawn over it.
        super.onDraw(canvas);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        setScaleX(pressed ? PRESSED_SCALE : 1f);
        setScaleY(pressed ? PRESSED_SCALE : 1f);
    }
}
