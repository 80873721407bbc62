package com.alretec.reader.views.draweetext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * TextView whose inline images are loaded through Fresco; each image is the size of a line of
 * text and is redrawn when it arrives. DraweeTextRenderer fills it from HTML.
 */
public class DraweeTextView extends TextView {

    /**
     * One holder per inline image of the current text, in the order the images were loaded.
     */
    private final List<DraweeHolder<GenericDraweeHierarchy>> holders =
            new ArrayList<DraweeHolder<GenericDraweeHierarchy>>();
    /**
     * An image added while attached is attached at once; otherwise it waits for
     * onAttachedToWindow.
     */
    private boolean attached;

    public DraweeTextView(Context context) {
        super(context);
    }

    public DraweeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraweeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts loading the image at the url and returns the drawable that shows it.
     */
    Drawable loadImage(String url) {
        DraweeHolder<GenericDraweeHierarchy> holder = DraweeHolder.create(
                new GenericDraweeHierarchyBuilder(getResources()).build(), getContext());
        holder.setController(Fresco.newDraweeControllerBuilder().setUri(Uri.parse(url)).build());
        Drawable drawable = holder.getTopLevelDrawable();
        // A square of one line height: a 48 px line gives a 48 x 48 image, whatever the picture's
        // own shape.
        int size = getLineHeight();
        drawable.setBounds(0, 0, size, size);
        // Lets the drawable ask this view to redraw; verifyDrawable and invalidateDrawable below
        // accept it.
        drawable.setCallback(this);
        holders.add(holder);
        if (attached) {
            holder.onAttach();
        }
        return drawable;
    }

    /**
     * Drops the images of the previous text.
     */
    void clearImages() {
        for (DraweeHolder<GenericDraweeHierarchy> holder : holders) {
            holder.onDetach();
            // Cleared, so a dropped image can no longer redraw this view.
            holder.getTopLevelDrawable().setCallback(null);
        }
        holders.clear();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        for (DraweeHolder<GenericDraweeHierarchy> holder : holders) {
            holder.onAttach();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared first, so nothing loaded during the detach is attached again.
        attached = false;
        for (DraweeHolder<GenericDraweeHierarchy> holder : holders) {
            holder.onDetach();
        }
        super.onDetachedFromWindow();
    }

    private boolean isImage(Drawable drawable) {
        for (DraweeHolder<GenericDraweeHierarchy> holder : holders) {
            if (holder.getTopLevelDrawable() == drawable) {
                return true;
            }
        }
        return false;
    }

    /**
     * Without this, the view would ignore redraws and scheduled frames from the image drawables.
     */
    @Override
    protected boolean verifyDrawable(Drawable who) {
        return isImage(who) || super.verifyDrawable(who);
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        if (isImage(drawable)) {
            // the image's bounds are not its place in the text, so the whole view is redrawn
            invalidate();
        } else {
            super.invalidateDrawable(drawable);
        }
    }
}
