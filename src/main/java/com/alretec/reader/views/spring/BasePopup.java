package com.alretec.reader.views.spring;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alretec.reader.util.AppConstants;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

/**
 * A popup placed in a layout as a view: it inflates its own layout into itself (initView) and
 * slides its content up from the bottom on a spring. End value 0 of the spring is shown, 1 hidden.
 * The root layout stays gone while the popup is hidden, so it does not take any touch.
 */
public abstract class BasePopup extends FrameLayout {

    protected RelativeLayout rootLayout;
    protected LinearLayout contentLayout;
    protected View maskView;
    protected TextView outsideView;
    protected TextView titleView;
    protected Handler handler;
    protected Spring springAnimation;

    public BasePopup(Context context) {
        super(context);
        setup();
    }

    public BasePopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public BasePopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        initView();
        if (rootLayout != null) {
            // Starts hidden, to match the spring's start value of 1.
            rootLayout.setVisibility(GONE);
        }
        springAnimation = SpringSystem.create().createSpring();
        // Tension 60, friction 9 in Origami units; the spring may overshoot before it settles.
        springAnimation.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(60, 9));
        // Starts at the hidden end, so the first show slides the content in.
        springAnimation.setCurrentValue(1.0);
        springAnimation.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (float) spring.getCurrentValue();
                if (contentLayout != null) {
                    // At value 1 the content sits one full height down (400 px tall, 400 px down);
                    // at 0 it is in place.
                    contentLayout.setTranslationY(value * contentLayout.getHeight());
                }
                if (maskView != null) {
                    // Clamped to 0..1, since the spring can overshoot past either end.
                    maskView.setAlpha(Math.max(0f, Math.min(1f, 1f - value)));
                }
            }
        });
    }

    /**
     * Inflates the layout into this view and sets the fields above.
     */
    protected abstract void initView();

    /**
     * Sets the click listeners; called by the host before each show.
     */
    protected void bindListeners() {
    }

    /**
     * A tap on the mask or on the area outside the content closes the popup.
     */
    protected void bindCommonListeners() {
        OnClickListener closeListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        // Only views that initView set get the listener.
        if (maskView != null) {
            maskView.setOnClickListener(closeListener);
        }
        if (outsideView != null) {
            outsideView.setOnClickListener(closeListener);
        }
    }

    public void show() {
        if (rootLayout == null) {
            return;
        }
        // The root is shown before the spring starts, so the slide can be seen.
        rootLayout.setVisibility(VISIBLE);
        if (maskView != null) {
            maskView.setVisibility(VISIBLE);
        }
        springAnimation.setEndValue(0.0);
    }

    /**
     * The content slides out; the root is hidden AppConstants.DISMISS_DELAY later.
     */
    public void dismiss() {
        springAnimation.setEndValue(1.0);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // A show during the delay sets the end value back to 0, so the late task leaves
                // the root visible.
                if (springAnimation.getEndValue() == 1.0 && rootLayout != null) {
                    rootLayout.setVisibility(GONE);
                }
            }
        }, AppConstants.DISMISS_DELAY);
    }

    /**
     * Showing from show() until dismiss() is called.
     */
    public boolean isShowing() {
        // False once dismiss is called, even while the content is still sliding out.
        return rootLayout != null && rootLayout.getVisibility() == VISIBLE && springAnimation.getEndValue() == 0.0;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
