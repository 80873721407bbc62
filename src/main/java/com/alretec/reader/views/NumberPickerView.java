/*
 * Draws a list of strings as a wheel whose position is one float offset in pixels, row i being
 * centred when offset equals i times the row height. Dragging moves the offset directly; a release
 * either flings through a Scroller or snaps, and computeScroll copies the scroller position each
 * frame. The listener is called only from onScrollEnd, once the wheel rests on a different row.
 */
package com.alretec.reader.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.alretec.reader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text values: three rows, the middle one is the selected value. A drag or fling
 * scrolls the values and the wheel settles on the nearest row; the listener then hears the old
 * and new index.
 */
public class NumberPickerView extends View {

    /**
     * Rows in view; the height is split into this many rows, so the middle one sits at the centre.
     */
    private static final int SHOWN_COUNT = 3;

    public interface OnValueChangedListener {
        void onValueChanged(NumberPickerView picker, int oldVal, int newVal);
    }

    private final List<String> displayedValues = new ArrayList<String>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Scroller scroller;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private OnValueChangedListener onValueChangedListener;
    /**
     * Index last settled on; it changes only in onScrollEnd and updateDisplayedValues.
     */
    private int currentIndex;
    /** Scroll position in pixels: the selected row is at offset / rowHeight. */
    private float offset;
    private float lastY;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(getResources().getColor(R.color.number_picker_divider));
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        onValueChangedListener = listener;
    }

    /**
     * Replaces the values (the list is copied) and selects the first one.
     */
    public void updateDisplayedValues(List<String> values) {
        // Stops a running fling or snap so it cannot settle and report an index on the new list.
        scroller.forceFinished(true);
        displayedValues.clear();
        displayedValues.addAll(values);
        currentIndex = 0;
        offset = 0;
        invalidate();
    }

    public List<String> getDisplayedValues() {
        return displayedValues;
    }

    public String getContentByCurrValue() {
        return displayedValues.isEmpty() ? "" : displayedValues.get(currentIndex);
    }

    private float rowHeight() {
        // At least 1 px, so divisions by it stay finite before the view has a height; a height of
        // 132 gives 44 px rows.
        return Math.max(1f, getHeight() / (float) SHOWN_COUNT);
    }

    private float maxOffset() {
        return Math.max(0, displayedValues.size() - 1) * rowHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 80 dp by 132 dp (three 44 dp rows); resolveSize keeps an exact size from the
        // parent or caps the request at an at-most limit.
        setMeasuredDimension(resolveSize((int) (80 * density), widthMeasureSpec),
                resolveSize((int) (SHOWN_COUNT * 44 * density), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Re-derives the offset from the selected index for the new row height: index 2 with 44 px
        // rows gives 88.
        offset = currentIndex * rowHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowHeight = rowHeight();
        float centerY = getHeight() / 2f;
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        // Starts two rows above the centred row: offset 100 with 44 px rows gives 2 - 1 - 1 = 0.
        // The loop draws up to index first + 5, enough rows to cover partly shown rows at both
        // edges.
        int first = (int) Math.floor(offset / rowHeight) - SHOWN_COUNT / 2 - 1;
        for (int i = Math.max(0, first); i <= first + SHOWN_COUNT + 2 && i < displayedValues.size(); i++) {
            float distance = i * rowHeight - offset;
            boolean selected = Math.abs(distance) < rowHeight / 2;
            textPaint.setColor(getResources().getColor(selected ? R.color.number_picker_selected
                    : R.color.number_picker_normal));
            textPaint.setTextSize((selected ? 18 : 14) * scaledDensity);
            // Ascent is negative, so subtracting half of descent plus ascent centres the glyphs on
            // the row's middle.
            float baseline = centerY + distance - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(displayedValues.get(i), getWidth() / 2f, baseline, textPaint);
        }
        canvas.drawLine(0, centerY - rowHeight / 2, getWidth(), centerY - rowHeight / 2, linePaint);
        canvas.drawLine(0, centerY + rowHeight / 2, getWidth(), centerY + rowHeight / 2, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An empty picker does not take touches, so they fall through to the parent.
        if (displayedValues.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger down lowers the offset and brings earlier values to the
                // middle; the clamp stops at the first and last rows.
                offset = Math.max(0, Math.min(maxOffset(), offset - (event.getY() - lastY)));
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    // The velocity is negated because the offset grows as the finger moves up; the
                    // fling stays within 0..maxOffset, and computeScroll then drives it.
                    scroller.fling(0, Math.round(offset), 0, -velocity, 0, 0, 0, Math.round(maxOffset()));
                    invalidate();
                } else {
                    onScrollEnd();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // When the scroller finishes, onScrollEnd either starts a snap, which comes back here, or
        // settles.
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            invalidate();
            if (scroller.isFinished()) {
                onScrollEnd();
            }
        }
    }

    /**
     * Moves to the nearest row, then reports the row once the wheel is at rest on it.
     */
    private void onScrollEnd() {
        float rowHeight = rowHeight();
        // Nearest row, clamped to the list: offset 100 with 44 px rows gives round(2.27) = 2 and a
        // distance of 88 - 100 = -12. A 150 ms snap runs first, and the next call finds distance 0
        // and reports.
        int target = Math.max(0, Math.min(displayedValues.size() - 1, Math.round(offset / rowHeight)));
        int distance = Math.round(target * rowHeight - offset);
        if (distance != 0) {
            scroller.startScroll(0, Math.round(offset), 0, distance, 150);
            invalidate();
            return;
        }
        // Sets the exact float position, since the scroller moves in whole pixels.
        offset = target * rowHeight;
        invalidate();
        if (target != currentIndex) {
            int oldIndex = currentIndex;
            currentIndex = target;
            if (onValueChangedListener != null) {
                onValueChangedListener.onValueChanged(this, oldIndex, target);
            }
        }
    }
}
