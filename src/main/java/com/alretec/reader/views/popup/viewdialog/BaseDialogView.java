/*
 * Provides the shared show, hide and tap-outside behaviour for picker dialogs built on a
 * FrameLayout. Each constructor calls the abstract initViews and then initListeners. A subclass
 * inflates its layout and assigns maskLayout, contentLayout and overlayView in the first, and
 * wires its listeners in the second. showDialog animates the overlay and content in and makes the
 * mask visible. hideDialog plays the reverse animations and hides the mask only after a delay.
 * Subclasses send their results through the injected Handler, which getHandler returns.
 */
package com.alretec.reader.views.popup.viewdialog;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.views.popup.PopupView;

public abstract class BaseDialogView extends FrameLayout implements PopupView {

    /**
     * Subclasses assign these in initViews. showDialog, hideDialog and isShowing tolerate null,
     * but setupTouchDismiss calls overlayView directly.
     */
    protected RelativeLayout         maskLayout;
    protected LinearLayout           contentLayout;
    protected TextView               overlayView;
    /**
     * Set only through setHandler and may stay null, so subclasses check it before sending.
     */
    protected Handler                handler;


    public BaseDialogView(Context context) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Both hooks run inside the super-constructor chain, before any subclass field
        // initializer, so subclass fields they assign must carry no initializer of their own.
        initViews();
        initListeners();
    }

    public BaseDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams(new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        initViews();
        initListeners();
    }

    public BaseDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        initListeners();
    }


    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Overrides View.getHandler, so callers get the injected handler (null until setHandler) and
     * not the view's own.
     */
    @Override
    public Handler getHandler() {
        return handler;
    }

    protected void setupTouchDismiss() {
        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (contentLayout == null) {
                    return false;
                }
                // Compares the touch y from the overlay's event with the content's top edge. With
                // the top at 600, a release at 450 hides the dialog and a release at 700 does not.
                final int contentViewTop = contentLayout.getTop();
                final int actionY = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP && actionY < contentViewTop) {
                    hideDialog();
                }
                // Returns true for every event once content exists, so the overlay consumes all
                // touches, not only dismissing ones.
                return true;
            }
        };
        overlayView.setOnTouchListener(listener);
    }
    protected abstract void initViews();

    protected abstract void initListeners();

    protected void showDialog() {
        if (getContext()==null) {
            return;
        }
        Animation show = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_show);
        if (overlayView != null) {
            overlayView.clearAnimation();
            // Fill-after keeps the show animations' end state. hideDialog turns it off so the hide
            // animations' end state is not kept.
            show.setFillAfter(true);
            overlayView.startAnimation(show);
        }
        if (contentLayout != null) {
            Animation animation= AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
            contentLayout.clearAnimation();
            animation.setFillAfter(true);
            contentLayout.startAnimation(animation);
        }
        if (maskLayout!=null) {
            maskLayout.setVisibility(View.VISIBLE);
        }

    }

    protected void hideDialog() {
        if (getContext()!=null) {
            Animation show = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_hide);
            if (overlayView != null) {
                overlayView.clearAnimation();
                show.setFillAfter(false);
                overlayView.startAnimation(show);
            }
            if (contentLayout != null) {
                Animation animation= AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out);
                contentLayout.clearAnimation();
                animation.setFillAfter(false);
                contentLayout.startAnimation(animation);
            }
        }
        // The mask stays visible through the delay so the hide animations can play. This Handler
        // uses the calling thread's looper, and the mask is hidden only if it is still showing
        // then.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (maskLayout!=null&&isShowing()) {
                    maskLayout.setVisibility(View.GONE);
                }
            }
        }, AppConstants.DIALOG_HIDE_DELAY);
    }

    @Override
    public void show() {
        showDialog();
    }

    @Override
    public void hide() {
        hideDialog();
    }

    /**
     * Mask visibility is the only showing state; animations never change it.
     */
    public boolean isShowing() {
        return (maskLayout!=null&&maskLayout.getVisibility()==View.VISIBLE);
    }
}
