package org.lannodor.drag;

/**
 * What ShelfGridView needs from its adapter to reorder and remove cells while dragging.
 */
public interface DragAdapter {

    /**
     * Positions are list indices. The item at fromPosition ends up at toPosition.
     */
    void moveItem(int fromPosition, int toPosition);

    void removeItemAt(int position);

    int getColumnCount();

    /**
     * Whether the cell at this position may be shifted aside or take part in a reorder.
     */
    boolean isShiftable(int position);
}
