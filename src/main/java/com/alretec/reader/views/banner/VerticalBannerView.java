/*
 * Flips through the adapter's rows on ViewFlipper's own timer. setAdapter links the adapter back
 * to this view and builds one child per row, and notifyDataChanged rebuilds all of them. At each
 * change the next row slides up from below while the current one slides up out of the top.
 */
package com.alretec.reader.views.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

/**
 * Text-line flipper: shows the rows of its adapter one at a time, each sliding up out of view
 * every few seconds.
 */
public class VerticalBannerView extends ViewFlipper {

    /**
     * Each row shows for 3000 ms, and each slide takes 500 ms.
     */
    private static final int FLIP_INTERVAL = 3000;
    private static final int ANIM_DURATION = 500;

    private Adapter adapter;

    /**
     * Rows of a VerticalBannerView; call notifyDataChanged after the data changes.
     */
    public abstract static class Adapter {
        /**
         * Set by setAdapter; until then notifyDataChanged does nothing.
         */
        private VerticalBannerView view;

        public abstract int getCount();

        public abstract View getView(VerticalBannerView parent, int position);

        public void notifyDataChanged() {
            if (view != null) {
                view.fillViews();
            }
        }
    }

    public VerticalBannerView(Context context) {
        this(context, null);
    }

    public VerticalBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(FLIP_INTERVAL);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.view = this;
        fillViews();
    }

    @Override
    public void startFlipping() {
        // A single row has nothing to flip to.
        if (getChildCount() > 1) {
            // Counts the rows at the time of the call, so a later rebuild to two or more rows does
            // not start flipping.
            super.startFlipping();
        }
    }

    /**
     * Discards all rows and asks the adapter for new views, so no view is reused between rebuilds;
     * it needs an adapter to be set.
     */
    private void fillViews() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(this, i));
        }
    }

    private static Animation slide(float fromY, float toY) {
        // Offsets are fractions of the view's own height: 1 to 0 comes in from one height below,
        // and 0 to -1 leaves one height above.
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, fromY,
                Animation.RELATIVE_TO_SELF, toY);
        anim.setDuration(ANIM_DURATION);
        return anim;
    }
}
