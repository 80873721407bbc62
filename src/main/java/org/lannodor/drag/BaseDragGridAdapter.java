/*
 * Holds a grid's items in one list and maps each item to an integer id from an increasing counter,
 * so getItemId follows an item when moveItem or a caller reorders the list. Every change through
 * set, clear, add, remove, moveItem, removeItemAt or setColumnCount calls notifyDataSetChanged so
 * the grid redraws. isShiftable returns true for every position here.
 */
package org.lannodor.drag;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter base for ShelfGridView: keeps the items in a list and gives each item a stable id, so
 * the grid can find a cell again after the items have been reordered.
 */
public abstract class BaseDragGridAdapter<T> extends BaseAdapter implements DragAdapter {

    private final Context context;
    private final List<T> items = new ArrayList<T>();
    /**
     * Keyed by the item itself, so lookups rely on the items' equals and hashCode; an item already
     * present keeps its first id.
     */
    private final HashMap<Object, Integer> stableIds = new HashMap<Object, Integer>();
    /**
     * Never reset, not even by set or clear, so no id value is given out twice.
     */
    private int nextStableId = 0;
    private int columnCount;

    protected BaseDragGridAdapter(Context context, int columnCount) {
        this.context = context;
        this.columnCount = columnCount;
    }

    protected BaseDragGridAdapter(Context context, List<T> items, int columnCount) {
        this(context, columnCount);
        if (items != null) {
            this.items.addAll(items);
            addAllStableIds(items);
        }
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * Positions without an item (such as a trailing extra cell) get -1.
     */
    @Override
    public long getItemId(int position) {
        // For example, with three items position 3 gives -1, as does an item whose id has been
        // removed.
        if (position < 0 || position >= items.size()) {
            return -1;
        }
        Integer id = stableIds.get(items.get(position));
        return id == null ? -1 : id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * The live list: callers may reorder it in place.
     */
    public List<T> getItems() {
        return items;
    }

    public List<T> getData() {
        return items;
    }

    public void set(List<T> newItems) {
        items.clear();
        stableIds.clear();
        if (newItems != null) {
            items.addAll(newItems);
            addAllStableIds(newItems);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        stableIds.clear();
        notifyDataSetChanged();
    }

    public void add(T item) {
        addStableId(item);
        items.add(item);
        notifyDataSetChanged();
    }

    public void remove(T item) {
        items.remove(item);
        removeStableId(item);
        notifyDataSetChanged();
    }

    protected void addStableId(Object item) {
        if (!stableIds.containsKey(item)) {
            stableIds.put(item, nextStableId++);
        }
    }

    protected void addAllStableIds(List<?> list) {
        for (Object item : list) {
            addStableId(item);
        }
    }

    protected void removeStableId(Object item) {
        stableIds.remove(item);
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        // The move applies only when toPosition is below the count; the item is taken out and
        // reinserted, so [A, B, C] with moveItem(0, 2) becomes [B, C, A] and each item keeps its
        // id.
        if (toPosition < getCount()) {
            items.add(toPosition, items.remove(fromPosition));
            notifyDataSetChanged();
        }
    }

    @Override
    public void removeItemAt(int position) {
        // Only the upper bound is checked; the removed item's id is dropped along with it.
        if (position < items.size()) {
            removeStableId(items.remove(position));
            notifyDataSetChanged();
        }
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        notifyDataSetChanged();
    }

    @Override
    public boolean isShiftable(int position) {
        return true;
    }
}
