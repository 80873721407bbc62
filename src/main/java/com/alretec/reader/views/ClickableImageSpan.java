/*
 * Routes taps on image spans of a TextView to their onSpanClicked. attachTo installs one shared
 * touch listener, which maps the touch point to a text offset and checks whether it falls inside
 * an image span's drawable. A press on a span is claimed on DOWN, and the click fires on UP.
 */
package com.alretec.reader.views;

import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * An image in a text that can be tapped. A TextView passes its taps on to these spans once
 * attachTo has been called on it; taps elsewhere on the text go on as usual.
 */
public abstract class ClickableImageSpan extends ImageSpan {

    public ClickableImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

    public abstract void onSpanClicked(View view);

    /**
     * Makes taps on the ClickableImageSpans of the text of this view call onSpanClicked.
     */
    public static void attachTo(TextView textView) {
        // Replaces any touch listener already set on the view.
        textView.setOnTouchListener(TOUCH_LISTENER);
    }

    private static final View.OnTouchListener TOUCH_LISTENER = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getActionMasked();
            // Moves and other actions return false and reach the TextView as usual.
            if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) {
                return false;
            }
            ClickableImageSpan span = findSpan((TextView) v, event);
            if (span == null) {
                return false;
            }
            if (action == MotionEvent.ACTION_UP) {
                span.onSpanClicked(v);
            }
            // Claiming the DOWN over a span keeps the TextView's own handling away from that
            // press.
            return true;
        }
    };

    private static ClickableImageSpan findSpan(TextView textView, MotionEvent event) {
        Layout layout = textView.getLayout();
        // Without a layout yet, or with plain unstyled text, there is no span to hit.
        if (layout == null || !(textView.getText() instanceof Spanned)) {
            return null;
        }
        // Converts view coordinates to layout coordinates by removing the padding and adding the
        // scroll.
        int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
        int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
        int line = layout.getLineForVertical(y);
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        Spanned text = (Spanned) textView.getText();
        // The offset may land on either side of the image character, so spans touching
        // offset-1..offset+1 are checked. The x must then lie within the drawable's width from the
        // span's start: a span starting at 40 px with a 32 px drawable takes x from 40 to 72.
        for (ClickableImageSpan span : text.getSpans(Math.max(0, offset - 1), offset + 1, ClickableImageSpan.class)) {
            float start = layout.getPrimaryHorizontal(text.getSpanStart(span));
            float end = start + span.getDrawable().getBounds().width();
            if (x >= Math.min(start, end) && x <= Math.max(start, end)) {
                return span;
            }
        }
        return null;
    }
}
