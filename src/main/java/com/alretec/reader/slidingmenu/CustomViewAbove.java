/*
 * Moves the content layer horizontally over the menu. setMenuOpen animates translationX to the
 * menu width or back to zero, and touch handling moves the same translation by hand.
 * onInterceptTouchEvent records the down point and decides whether the gesture is tracked. It
 * takes the gesture from the children once the move turns mostly horizontal past the touch slop,
 * or at once while the menu is open. onTouchEvent then follows the finger within 0..menu width
 * and, on release, settles open or closed through setMenuOpen; both methods share the tracking,
 * dragging and down fields, which are set again on each ACTION_DOWN.
 */
package com.alretec.reader.slidingmenu;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.alretec.reader.slidingmenu.app.SlidingMenuState;

import java.util.ArrayList;
import java.util.List;

/**
 * The content layer of a SlidingMenu. It moves right by the menu width when the menu opens; a
 * horizontal drag moves it while SlidingMenuState.canScroll is true, and a tap on the content
 * left in view closes the menu.
 */
public class CustomViewAbove extends FrameLayout {

    private static final int ANIMATION_MS = 250;

    private final SlidingMenu slidingMenu;
    private final List<View> ignoredViews = new ArrayList<>();
    private final int touchSlop;
    private boolean menuOpen;
    private boolean dragging;
    private boolean tracking;
    private float downX;
    private float downY;
    /**
     * Translation at ACTION_DOWN, so a drag moves the layer from where it was: open at 600 and a
     * finger moved 100 px left gives 500.
     */
    private float downTranslation;

    CustomViewAbove(Context context, SlidingMenu slidingMenu) {
        super(context);
        this.slidingMenu = slidingMenu;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean isMenuOpen() {
        return menuOpen;
    }

    void setMenuOpen(boolean open) {
        menuOpen = open;
        // A running animation is cancelled first, so the new one starts from the current
        // translation instead of competing with the old one.
        animate().cancel();
        animate().translationX(open ? slidingMenu.getMenuWidth() : 0).setDuration(ANIMATION_MS).start();
    }

    void addIgnoredView(View view) {
        if (!ignoredViews.contains(view)) {
            ignoredViews.add(view);
        }
    }

    private boolean isInIgnoredView(MotionEvent ev) {
        Rect rect = new Rect();
        for (View view : ignoredViews) {
            if (view.getGlobalVisibleRect(rect) && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A gesture that starts inside an ignored view, or while canScroll is false, stays
                // untracked until the next ACTION_DOWN, so it can neither drag nor close the menu.
                tracking = SlidingMenuState.canScroll && !isInIgnoredView(ev);
                dragging = false;
                downX = ev.getRawX();
                downY = ev.getRawY();
                downTranslation = getTranslationX();
                // while the menu is open, every touch on the content belongs to the menu
                return tracking && menuOpen;
            case MotionEvent.ACTION_MOVE:
                if (tracking && startsDrag(ev)) {
                    dragging = true;
                }
                // Once dragging is true, this and every later event of the gesture are
                // intercepted, and the children receive a cancel.
                return dragging;
            default:
                return dragging;
        }
    }

    private boolean startsDrag(MotionEvent ev) {
        float dx = ev.getRawX() - downX;
        // A drag starts only when the horizontal move passes the touch slop and is larger than the
        // vertical move; dx 20 with dy 25 stays with the child as a vertical scroll.
        return Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getRawY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!tracking) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startsDrag(ev)) {
                    dragging = true;
                }
                if (dragging) {
                    // Clamped to 0..menu width: with width 600, down at 600 and the finger moved
                    // +80, the result is 680, held at 600.
                    float x = downTranslation + ev.getRawX() - downX;
                    setTranslationX(Math.max(0, Math.min(slidingMenu.getMenuWidth(), x)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Past half the menu width the layer opens, otherwise it closes: of 600, 301
                    // opens and 300 closes. A tap on open content without a drag closes the menu.
                    setMenuOpen(getTranslationX() > slidingMenu.getMenuWidth() / 2f);
                } else if (menuOpen) {
                    setMenuOpen(false);
                }
                dragging = false;
                tracking = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // On cancel the layer animates back to the open or closed state it had before the
                // drag.
                setMenuOpen(menuOpen);
                dragging = false;
                tracking = false;
                return true;
            default:
                return true;
        }
    }
}
