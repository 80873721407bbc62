/*
 * Places children left to right and starts a new row when the next child, margins included, would
 * pass the available width. It stops once maxLines rows are used. onMeasure and onLayout walk the
 * children with the same wrap rule, so the measured rows match the laid-out rows when the parent
 * grants the measured width. Rows are top-aligned and separated by lineSpacing. Children after the
 * last allowed row are neither measured nor given a layout call.
 */
package com.alretec.reader.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.alretec.reader.R;
import com.alretec.reader.util.Logger;

public class FlowLayout extends ViewGroup {

	private int lineSpacing;

	private int maxLines;

	private static final int DEFAULT_SPACING = 10;

	private static final int DEFAULT_MAX_LINES = 1;

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		lineSpacing = DEFAULT_SPACING;

		maxLines = DEFAULT_MAX_LINES;
		// 采用自定义属性
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);

		// Indexes 0 and 1 of the FlowLayout styleable give the spacing and the row limit. Without
		// those attributes the spacing stays 10 px and one row is allowed.
		lineSpacing = a.getDimensionPixelSize(0, DEFAULT_SPACING);

		maxLines = a.getInt(1, DEFAULT_MAX_LINES);

		a.recycle();
	}

	public FlowLayout(Context context) {

		this(context, null);
	}

	public FlowLayout(Context context, AttributeSet attrs) {

		this(context, attrs, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int paddingLeft = getPaddingLeft();

		int paddingRight = getPaddingRight();

		int paddingTop = getPaddingTop();

		int paddingBottom = getPaddingBottom();

		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);

		int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

		int width = paddingLeft + paddingRight;

		int height = paddingTop;

		int rowHeight = 0;

		int lines = 1;

		int count = getChildCount();

		for (int i = 0; i < count; i++) {

			if (lines > this.maxLines) {

				break;
			}

			View child = getChildAt(i);

			if (child.getVisibility() == View.GONE) {

				continue;
			}

			int childWidth = 0;

			int childHeight = 0;

			LayoutParams childParams = child.getLayoutParams();

			if (childParams instanceof MarginLayoutParams) {

				// Passing height as the height already used makes each child measure against the
				// space the rows above have taken.
				measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, height);

				MarginLayoutParams marginParams = (MarginLayoutParams) childParams;

				childWidth = marginParams.leftMargin + marginParams.rightMargin;

				childHeight = marginParams.topMargin + marginParams.bottomMargin;

			} else {

				measureChild(child, widthMeasureSpec, heightMeasureSpec);
			}

			childWidth += child.getMeasuredWidth();

			childHeight += child.getMeasuredHeight();

			// Example: width 300, padding 10 on each side, children 100 wide. The running width
			// goes 20, 120, 220, and the third child gives 320 > 300, so it opens row two; with
			// one row allowed, it ends the loop instead. A first child wider than the space also
			// opens a new row, leaving an empty first row behind it.
			boolean needRow = width + childWidth > sizeWidth;

			if (needRow) {

				lines += 1;

				if (lines > this.maxLines) {

					break;
				}

				width = paddingLeft + paddingRight;

				height += rowHeight + lineSpacing;

				rowHeight = 0;
			}

			if (childHeight > rowHeight) {

				rowHeight = childHeight;
			}

			width += childWidth;
		}

		height += rowHeight;

		height += paddingBottom;

		// Width is always the full offered size. Height is the offered size only in EXACTLY mode;
		// otherwise it is the summed rows and spacing plus padding.
		setMeasuredDimension(sizeWidth, modeHeight == MeasureSpec.EXACTLY ? sizeHeight : height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int paddingLeft = getPaddingLeft();

		int paddingRight = getPaddingRight();

		int paddingTop = getPaddingTop();

		// Width here and occupied width both leave out padding, which matches onMeasure's check
		// where both sides counted it.
		int usefulWidth = r - l - paddingLeft - paddingRight;

		Logger.info("FlowLayout usefulWidth：" + usefulWidth + "___startY：" + paddingTop);

		int startX = paddingLeft;

		int startY = paddingTop;

		int rowHeight = 0;

		int occupiedWidth = 0;

		int lines = 1;

		int count = getChildCount();

		for (int i = 0; i < count; i++) {

			if (lines > this.maxLines) {

				break;
			}

			View child = getChildAt(i);

			if (child.getVisibility() == View.GONE) {

				continue;
			}

			int childWidth = child.getMeasuredWidth();

			int childHeight = child.getMeasuredHeight();

			int childRight = 0;

			int childBottom = 0;

			int childLeft = 0;

			int childTop = 0;

			int childFullWidth = 0;

			int childFullHeight = 0;

			LayoutParams childParams = child.getLayoutParams();

			if (childParams instanceof MarginLayoutParams) {

				MarginLayoutParams marginParams = (MarginLayoutParams) childParams;

				childFullWidth = marginParams.leftMargin + marginParams.rightMargin;

				childFullHeight = marginParams.topMargin + marginParams.bottomMargin;

				childLeft = startX + marginParams.leftMargin;

				childTop = startY + marginParams.topMargin;

				childRight = childLeft + childWidth;

				childBottom = childTop + childHeight;

			} else {

				childRight = startX + childWidth;

				childBottom = startY + childHeight;

				childFullWidth = childFullHeight = 0;

				childLeft = startX;

				childTop = startY;
			}

			childFullWidth += childWidth;

			childFullHeight += childHeight;

			boolean needRow = occupiedWidth + childFullWidth > usefulWidth;

			if (needRow) {

				lines += 1;

				if (lines > this.maxLines) {

					break;
				}

				startY += rowHeight + lineSpacing;

				occupiedWidth = 0;

				rowHeight = 0;

				// A wrapped child moves to the left padding of the new row. That row's top lies
				// below the previous row's tallest child, margins included, plus lineSpacing.
				if (childParams instanceof MarginLayoutParams) {

					MarginLayoutParams marginParams = (MarginLayoutParams) childParams;

					childLeft = paddingLeft + marginParams.leftMargin;

					childTop = startY + marginParams.topMargin;

					childRight = childLeft + childWidth;

					childBottom = childTop + childHeight;

					startX = paddingLeft;

				} else {

					childRight = paddingLeft + childWidth;

					childBottom = startY + childHeight;

					childLeft = paddingLeft;

					childTop = startY;

					startX = paddingLeft;
				}
			}

			Logger.info("layout：" + childLeft + "___width：" + childWidth + "___right-left：" + (childRight - childLeft));

			child.layout(childLeft, childTop, childRight, childBottom);

			// Row height tracks the tallest child including its vertical margins, so the next row
			// clears them.
			if (childFullHeight > rowHeight) {

				rowHeight = childFullHeight;
			}

			occupiedWidth += childFullWidth;

			startX += childFullWidth;
		}
	}

	public int getMaxLines() {

		return this.maxLines;
	}

}
