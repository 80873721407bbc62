/*
 * Draws a drawable divider after each child of a RecyclerView and reserves room for it through
 * item offsets. The constructor picks one of two divider drawables by the alignment argument and
 * checks the orientation through setOrientation. onDraw then passes to drawVertical or
 * drawHorizontal, which paint the divider along each child's bottom or right edge. The drawFirst
 * and drawLast flags let the first and last adapter items skip their divider, and getItemOffsets
 * applies the same last-item rule in vertical mode so the spacing matches what is painted.
 */
package com.alretec.reader.views.recyclerview.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alretec.reader.R;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = LinearLayoutManager.HORIZONTAL;
    public static final int VERTICAL = LinearLayoutManager.VERTICAL;

    public static final int ALIGN_START = 0;
    public static final int ALIGN_END = 1;

    private Drawable divider;
    private int orientation;
    private boolean drawLast;
    private boolean drawFirst;

    /**
     * Defaults to drawFirst true and drawLast false, so the final adapter item gets neither a
     * divider nor bottom space in vertical mode.
     */
    public DividerDecoration(Context context, int orientation, int dividerAlign) {
        this(context, orientation, true, false, dividerAlign);
    }

    public DividerDecoration(Context context, int orientation, boolean drawFirst, boolean drawLast, int dividerAlign) {
        // Any alignment value other than ALIGN_START or ALIGN_END falls through to the end-aligned
        // drawable instead of throwing.
        if (dividerAlign == ALIGN_START) {
        	divider = context.getResources().getDrawable(R.drawable.ic_divider_horizontal_start);
        } else if (dividerAlign == ALIGN_END) {
        	divider = context.getResources().getDrawable(R.drawable.ic_divider_horizontal_end);
        } else {
        	divider = context.getResources().getDrawable(R.drawable.ic_divider_horizontal_end);
        }
        // Runs before the flags are stored, so an orientation other than HORIZONTAL or VERTICAL
        // throws IllegalArgumentException and construction stops there.
        setOrientation(orientation);
        this.drawFirst = drawFirst;
        this.drawLast = drawLast;
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * Spans the divider across the parent's width inside its left and right padding, starting
     * right below each child's bottom margin.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // A child is skipped when it is visible index 0 while drawFirst is false and the first
        // visible child is adapter position 0, or when drawLast is false and it holds the
        // adapter's last item. For example, with 10 items and drawLast false, the child at adapter
        // position 9 gets no line.
        for (int i = 0; i < childCount; i++) {
            //drawFirst为false时不在第一个item画分割线
            if((i != 0 || drawFirst || parent.getChildViewHolder(parent.getChildAt(0)).getAdapterPosition() != 0)
                    && (drawLast || parent.getChildViewHolder(parent.getChildAt(i)).getAdapterPosition() != parent.getAdapter().getItemCount() - 1)) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int top = child.getBottom() + params.bottomMargin;
                // The height is the drawable's intrinsic height, the same amount getItemOffsets
                // reserves below each item.
                final int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Only the first-item rule applies here, so in horizontal mode the last child always
            // gets a divider.
            if(i != 0 || drawFirst || parent.getChildViewHolder(parent.getChildAt(0)).getAdapterPosition() != 0) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The divider starts at the child's right edge plus its right margin and fills the
                // parent's height inside its vertical padding.
                final int left = child.getRight() + params.rightMargin;
                final int right = left + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // The adapter count identifies the last position. With drawLast false in vertical mode,
        // that item reserves no bottom space.
        int count = parent.getAdapter().getItemCount();
        if (orientation == VERTICAL) {
            if (!drawLast && itemPosition == count - 1) {
                outRect.set(0, 0, 0, 0);
            } else {
                outRect.set(0, 0, 0, divider.getIntrinsicHeight());
            }
        } else {
            // Horizontal mode always reserves the drawable's intrinsic width on the right,
            // whatever the flags say.
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
