/*
 * Shows one text tab for each ViewPager page and keeps the tabs and the pager in step in both
 * directions: tapping a tab sets the pager's current item, and the pager's page-change callbacks
 * feed currentPosition, currentPositionOffset and selectedPosition back into this view.
 * setViewPager must be called first, because notifyDataSetChanged reads the pager to rebuild the
 * tabs. The scroll callback moves the strip and redraws it, and the select callback recolours the
 * titles. onDraw paints the underline, indicator and dividers from the tabs' current bounds, so
 * each setter only stores a value and then restyles or invalidates.
 */
package com.alretec.reader.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab row for a ViewPager: one tab per page title sharing the width, a sliding indicator under the
 * current page, an underline along the bottom and dividers between the tabs.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Holds the tab TextViews; a child's index equals its page position, which onDraw and the
     * scroll callback rely on.
     */
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    /**
     * The page at the left of the swipe and the fraction (0 to 1) swiped toward the next page;
     * only the indicator's position uses them.
     */
    private int currentPosition;
    private float currentPositionOffset;
    /**
     * The page whose title gets selectedTextColor; it changes only on a page selection or a
     * rebuild, not mid-swipe.
     */
    private int selectedPosition;
    /**
     * Each tab's click listener reads this at click time, so a change also applies to tabs that
     * already exist.
     */
    private boolean tabsClickable = true;

    private int textSize;
    private int textColor = 0xff666666;
    private int selectedTextColor = 0xffff6c00;
    private int indicatorColor = 0xffff6c00;
    private int underlineColor = 0x1a000000;
    private int dividerColor = 0x1a000000;
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerWidth;
    private final int dividerPadding;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the container to the strip's width so the weighted tabs share
        // it; a ViewGroup skips onDraw unless drawing is enabled, so without that no indicator
        // would appear.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        // Defaults are 14sp text, a 3dp indicator, a 1dp underline and divider, and dividers inset
        // 12dp at top and bottom; at density 2 that gives a 6px indicator and a 24px inset.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        indicatorHeight = (int) (3 * density);
        underlineHeight = (int) density;
        dividerWidth = (int) density;
        dividerPadding = (int) (12 * density);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentPositionOffset = positionOffset;
                View tab = tabsContainer.getChildAt(position);
                if (tab != null) {
                    // Keeps the swipe point about a third of the way in from the strip's left
                    // edge: a tab at 200px, 100px wide, with offset 0.5 in a strip 600px wide
                    // scrolls to 200 + 50 - 200 = 50.
                    smoothScrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - getWidth() / 3, 0);
                }
                // Redraws so the indicator follows the swipe.
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
                updateTabStyles();
            }
        });
        // Builds the tabs for the adapter attached at this moment; notifyDataSetChanged must be
        // called again when the pages change.
        notifyDataSetChanged();
    }

    /**
     * Rebuilds every tab from the pager's adapter and needs the pager to be set already. A null
     * adapter leaves no tabs, and onDraw then draws nothing.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Each listener keeps its own copy of the index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabsClickable) {
                        pager.setCurrentItem(position);
                    }
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the container's width,
            // whatever the length of its title.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Both positions restart at the pager's current item so the indicator and the coloured
        // title match it after a rebuild.
        currentPosition = selectedPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // The text size is stored in pixels, so the unit passed here must be PX.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        if (isInEditMode() || count == 0) {
            return;
        }
        int height = getHeight();
        // The indicator's bounds start as the current tab's own edges.
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        if (currentPositionOffset > 0f && currentPosition < count - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // Mid-swipe, each edge is blended linearly toward the next tab: with the current tab
            // at 0..100, the next at 100..200 and offset 0.25, left becomes 25 and right 125. The
            // last tab has no next tab, so it keeps its own bounds.
            left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
        }
        // The underline is drawn first so the indicator, drawn after it on the same bottom edge,
        // covers it.
        paint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
        paint.setColor(dividerColor);
        // Draws one divider at the right edge of each tab except the last, so count - 1 dividers
        // in all.
        for (int i = 0; i < count - 1; i++) {
            float x = tabsContainer.getChildAt(i).getRight();
            canvas.drawRect(x, dividerPadding, x + dividerWidth, height - dividerPadding, paint);
        }
    }

    /** Whether a tap on a tab switches the page (the pager's own swiping is switched apart). */
    public void setScrollbleOrClick(boolean enable) {
        tabsClickable = enable;
    }

    /**
     * The size is in pixels, not sp, and is applied to every existing tab at once.
     */
    public void setTextSize(int textSizePx) {
        textSize = textSizePx;
        updateTabStyles();
    }

    /**
     * Takes a colour resource id, not a colour value; text colours restyle every tab, while the
     * drawn colours below only need a redraw.
     */
    public void setTextColorResource(int resId) {
        textColor = getResources().getColor(resId);
        updateTabStyles();
    }

    public void setSelectedTextColorResource(int resId) {
        selectedTextColor = getResources().getColor(resId);
        updateTabStyles();
    }

    public void setIndicatorColorResource(int resId) {
        indicatorColor = getResources().getColor(resId);
        invalidate();
    }

    public void setUnderlineColorResource(int resId) {
        underlineColor = getResources().getColor(resId);
        invalidate();
    }

    public void setDividerColorResource(int resId) {
        dividerColor = getResources().getColor(resId);
        invalidate();
    }

    /**
     * These sizes are in pixels and take effect at the next draw.
     */
    public void setIndicatorHeight(int heightPx) {
        indicatorHeight = heightPx;
        invalidate();
    }

    public void setUnderlineHeight(int heightPx) {
        underlineHeight = heightPx;
        invalidate();
    }

    public void setDividerWidth(int widthPx) {
        dividerWidth = widthPx;
        invalidate();
    }
}
