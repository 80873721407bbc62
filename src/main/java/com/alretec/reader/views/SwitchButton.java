/*
 * Draws a switch whose state lives only in checked: setChecked stores the state and redraws when
 * it changes, and onDraw picks the track colour and the thumb's side from it. Being clickable lets
 * the view receive the taps that reach its click listener.
 */
package com.alretec.reader.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.alretec.reader.R;

/**
 * On/off switch: a rounded track with a round thumb at the left (off) or right (on). Clicks go
 * to the click listener, which sets the new state with setChecked.
 */
public class SwitchButton extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setChecked(boolean checked) {
        // Setting the same value does nothing, not even a redraw.
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // With wrap_content the size is 48dp by 28dp, or 96 by 56 px at density 2; an exact spec
        // overrides it, and an at-most spec caps it.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float radius = height / 2;
        track.set(0, 0, getWidth(), height);
        paint.setColor(getResources().getColor(checked ? R.color.switch_button_on : R.color.switch_button_off));
        canvas.drawRoundRect(track, radius, radius, paint);
        // The thumb's centre sits one radius in from the chosen end, and its radius is 80% of half
        // the track's height: a height of 56 gives a radius of 28 and a thumb radius of 22.4.
        float thumbRadius = radius * 0.8f;
        paint.setColor(getResources().getColor(R.color.switch_button_thumb));
        canvas.drawCircle(checked ? getWidth() - radius : radius, radius, thumbRadius, paint);
    }
}
