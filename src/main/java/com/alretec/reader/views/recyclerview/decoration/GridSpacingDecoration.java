package com.alretec.reader.views.recyclerview.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spreads a fixed spacing across grid columns so that every column gets the same width.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    /**
     * 自定义padding
     * @param spanCount 每行显示的个数
     * @param spacing 边距大小
     * @param includeEdge 是否包含边缘间距
     */
    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        // Assumes row-major layout with one span per item, so the column is the position modulo
        // spanCount.
        int column = position % spanCount; // item column

        if (includeEdge) {
            // With spanCount 3 and spacing 30, left/right are 30/10, 20/20, 10/30, so every column
            // loses 40 and neighbouring gaps add up to 30.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // Without edges, the same case gives 0/20, 10/10, 20/0, so outer edges get nothing and
            // inner gaps are still 20.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            // Only rows after the first get top spacing, so the grid has no gap above its first
            // row.
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
