package com.alretec.reader.views.draweetext;

import android.graphics.drawable.Drawable;
import android.text.Html;

/**
 * Shows HTML text (font colours, inline images) in a DraweeTextView; the images load through
 * Fresco.
 */
public class DraweeTextRenderer {

    public static void render(final DraweeTextView view, String html) {
        // The old images are dropped first, so they stop loading into and redrawing this view.
        view.clearImages();
        view.setText(Html.fromHtml(html, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                return view.loadImage(source);
            }
        }, null));
    }

    /**
     * Same as render.
     */
    public static void setText(DraweeTextView view, String html) {
        render(view, html);
    }
}
