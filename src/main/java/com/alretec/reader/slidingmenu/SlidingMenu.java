package com.alretec.reader.slidingmenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A left menu that lies behind the content; the content slides to the right to show it, by
 * toggle/showMenu or by a horizontal drag (see CustomViewAbove).
 */
public class SlidingMenu extends FrameLayout {

    /** Width of the content left in view while the menu is open, in dp. */
    private static final int BEHIND_OFFSET_DP = 60;

    private final FrameLayout viewBehind;
    private final CustomViewAbove viewAbove;

    public SlidingMenu(Context context) {
        super(context);
        viewBehind = new FrameLayout(context);
        viewAbove = new CustomViewAbove(context, this);
        // Added first so it is drawn under the content.
        addView(viewBehind, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(viewAbove, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setContent(View content) {
        // The content layer holds only the latest content view.
        viewAbove.removeAllViews();
        viewAbove.addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View menu) {
        // The menu layer likewise holds only the latest menu view.
        viewBehind.removeAllViews();
        viewBehind.addView(menu, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public CustomViewAbove getViewAbove() {
        return viewAbove;
    }

    public boolean isMenuShowing() {
        return viewAbove.isMenuOpen();
    }

    public void showMenu() {
        viewAbove.setMenuOpen(true);
    }

    public void showContent() {
        viewAbove.setMenuOpen(false);
    }

    public void toggle() {
        viewAbove.setMenuOpen(!viewAbove.isMenuOpen());
    }

    /** Drags that start on this view (a banner, the shelf header) are left to it. */
    public void addIgnoredView(View view) {
        viewAbove.addIgnoredView(view);
    }

    int getMenuWidth() {
        // Never negative, and 0 before layout. For example, a width of 1080 at density 3 leaves 60
        // dp = 180 px of content in view, giving 900.
        return Math.max(0, getWidth() - Math.round(BEHIND_OFFSET_DP * getResources().getDisplayMetrics().density));
    }
}
