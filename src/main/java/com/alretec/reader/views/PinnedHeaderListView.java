/*
 * Keeps one header view outside the list's children: it is measured with the list's specs, laid
 * out at the top, and drawn after the rows in dispatchDraw so that it covers them. For each
 * position the adapter decides whether the header is hidden, pinned or pushed, and fills it
 * through configurePinnedHeader with an alpha. Every layout runs updatePinnedHeaders again for the
 * first visible row.
 */
package com.alretec.reader.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the header of the first visible group pinned at its top; the next group
 * pushes it up and fades it out. The adapter must implement PinnedHeaderAdapter and its scroll
 * listener calls updatePinnedHeaders.
 */
public class PinnedHeaderListView extends ListView {

    /**
     * An adapter that does not implement this gets no header.
     */
    public interface PinnedHeaderAdapter {
        /** 0 no header, 1 header pinned, 2 header pushed up by the next group. */
        int getPinnedHeaderState(int position);

        void configurePinnedHeader(View header, int position, int alpha);
    }

    /**
     * Full opacity, used as the alpha passed to configurePinnedHeader.
     */
    private static final int MAX_ALPHA = 255;

    private PinnedHeaderAdapter pinnedAdapter;
    private View headerView;
    /**
     * Set by updatePinnedHeaders; dispatchDraw draws the header only while this is true.
     */
    private boolean headerVisible;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A null view turns the header off; any other view sets the fading edge length to 0. Both
     * cases request a layout so that onMeasure and onLayout handle the new header.
     */
    public void setPinnedHeader(View view) {
        headerView = view;
        if (headerView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        pinnedAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
            // Layout can shift the rows, so the header state is worked out again for the new first
            // visible row.
            updatePinnedHeaders(getFirstVisiblePosition());
        }
    }

    public void updatePinnedHeaders(int position) {
        if (headerView == null || pinnedAdapter == null) {
            return;
        }
        int width = headerView.getMeasuredWidth();
        int height = headerView.getMeasuredHeight();
        switch (pinnedAdapter.getPinnedHeaderState(position)) {
            case 1:
                pinnedAdapter.configurePinnedHeader(headerView, position, MAX_ALPHA);
                // The header is laid out again only when it has moved.
                if (headerView.getTop() != 0) {
                    headerView.layout(0, 0, width, height);
                }
                headerVisible = true;
                break;
            case 2: {
                View firstView = getChildAt(0);
                int bottom = firstView != null ? firstView.getBottom() : height;
                // Once the first row's bottom rises above the header's height, the header slides
                // up by the difference and fades in the same proportion: height 40 and bottom 25
                // give y = -15 and alpha 255 * 25 / 40 = 159. Math.max keeps the division valid
                // for a header that is not yet measured (height 0).
                int y = bottom < height ? bottom - height : 0;
                int alpha = MAX_ALPHA * (height + y) / Math.max(1, height);
                pinnedAdapter.configurePinnedHeader(headerView, position, alpha);
                if (headerView.getTop() != y) {
                    headerView.layout(0, y, width, height + y);
                }
                headerVisible = true;
                break;
            }
            default:
                headerVisible = false;
                break;
        }
        // Redraws so dispatchDraw shows the new position or alpha, or hides the header.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            drawChild(canvas, headerView, getDrawingTime());
        }
    }
}
