/*
 * Shows the skin's shelf-add image and, on request, stacks a second fixed drawable over it;
 * isPressed reports that same request instead of touch state.
 */
package com.alretec.reader.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alretec.reader.skin.manager.SkinManager;
import com.alretec.reader.util.DensityUtil;

/**
 * 在imageview的顶部叠加一个layer
 */
public class LayerImageView extends ImageView {

    public LayerImageView(Context context) {
        super(context);
    }

    public LayerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    private boolean selected = false;

    /**
     * With show true, the skin's image is the bottom layer and the fixed drawable sits on top,
     * inset 4 dp on the left, top and right and not at the bottom. With false, only the skin image
     * is set. Each call builds new drawables, so it picks up the current skin.
     */
    public void setBookShelfAddViewDrawable(boolean show) {
        selected = show;
        
        if(show)
        {
            Drawable[] arrayDrawable = new Drawable[2];
            arrayDrawable[0] = getResources().getDrawable(SkinManager.getInstance().getShelfAddDrawableId());
            arrayDrawable[1] = getResources().getDrawable(2130837848);
            LayerDrawable layerDrawable = new LayerDrawable(arrayDrawable);
            int paddingX = DensityUtil.dpToPx(getContext(), 4f);
            layerDrawable.setLayerInset(1, paddingX,
                    paddingX, paddingX, 0);
            setImageDrawable(layerDrawable);
        }else {
            
            setImageDrawable( getResources().getDrawable(SkinManager.getInstance().getShelfAddDrawableId()));
        }
    }

    /**
     * Returns the flag from the last setBookShelfAddViewDrawable call, false before any call,
     * whatever the finger is doing.
     */
    @Override
    public boolean isPressed() {
       
      return selected ;

    }
}
