package org.lannodor.drag;

import android.graphics.Rect;
import android.view.View;

/**
 * Hit zones of a drop target cell while an item is dragged over it. The cell (in the grid's
 * coordinates) is cut into three columns: the left quarter is zone 2, the right quarter zone 4.
 * The middle half is cut into three rows: the centre is zone 1 (merge into a group), the top
 * quarter zone 3 and the bottom quarter zone 5.
 */
public class DragZoneChecker {

    public static final int ZONE_MERGE = 1;
    public static final int ZONE_LEFT = 2;
    public static final int ZONE_TOP = 3;
    public static final int ZONE_RIGHT = 4;
    public static final int ZONE_BOTTOM = 5;

    /**
     * x and y are in the coordinates of the target's parent (the grid); a point outside the
     * target is in no zone.
     */
    public static boolean isInZone(int x, int y, View target, int zone) {
        if (target == null) {
            return false;
        }
        return getZone(x, y, target.getLeft(), target.getTop(), target.getRight(), target.getBottom()) == zone;
    }

    /**
     * The zone of the point in the rectangle, or 0 when the point is outside it.
     */
    public static int getZone(int x, int y, int left, int top, int right, int bottom) {
        // Right and bottom edges are exclusive, as in Rect.contains.
        if (x < left || x >= right || y < top || y >= bottom) {
            return 0;
        }
        // Integer quarters. A 100x120 cell gives 25 and 30: x 0 to 24 is left, x 75 to 99 is
        // right. Between those, y 0 to 29 is top, y 90 to 119 is bottom, and the rest is merge.
        int quarterWidth = (right - left) / 4;
        int quarterHeight = (bottom - top) / 4;
        // Columns are tested before rows, so the corners count as left or right.
        if (x < left + quarterWidth) {
            return ZONE_LEFT;
        }
        if (x >= right - quarterWidth) {
            return ZONE_RIGHT;
        }
        if (y < top + quarterHeight) {
            return ZONE_TOP;
        }
        if (y >= bottom - quarterHeight) {
            return ZONE_BOTTOM;
        }
        return ZONE_MERGE;
    }

    /**
     * Whether the point lies on the cover's visible screen rectangle moved down by offsetY (the
     * negative screen top of the grid turns screen into grid coordinates).
     */
    public static boolean isInBounds(int x, int y, View cover, int offsetY) {
        if (cover == null) {
            return false;
        }
        Rect rect = new Rect();
        // Only the visible part counts, so a cover partly scrolled off screen matches only where
        // it shows.
        cover.getGlobalVisibleRect(rect);
        rect.offset(0, offsetY);
        return rect.contains(x, y);
    }
}
