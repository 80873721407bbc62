/*
 * Backs a draggable shelf grid of BaseBook items, binding each cell's cover, badges and selection
 * check from the item list held by BaseDragGridAdapter. Selection state lives on the books
 * themselves through isSelect, and each method that changes it redraws the grid and then posts a
 * message to the handler so its owner can react. Edit and select modes are plain flags; select
 * mode swaps the badges for a check icon while binding. Moves and removals from the drag base
 * class edit the list in place and report the group's new order to the selection listener once a
 * group index is set.
 */
package com.alretec.reader.adapter.shelf2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.callback2.BookListCallback;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.models.FreeDownloadMod;
import com.alretec.reader.skin.manager.SkinManager;
import com.alretec.reader.util.Logger;
import com.alretec.reader.views.BookView;
import com.alretec.reader.views.ShelfGroupGridView;

import org.lannodor.drag.BaseDragGridAdapter;

import java.util.List;

public class ShelfGridAdapter extends BaseDragGridAdapter<BaseBook> {
    private static final String TAG = "ShelfAdapter";
    private LayoutInflater inflater;
    private Handler handler;
    private boolean editMode = false;
    private boolean selectMode = false;
    private BookListCallback selectionListener;
    /**
     * Stays -1 until setGroupIndex is called; moveItem and removeItemAt report to
     * selectionListener only when it is zero or more.
     */
    private int groupIndex = -1;
    /**
     * getView reads suppressBinding from this grid on every call, so an adapter that draws cells
     * needs a non-null grid.
     */
    private ShelfGroupGridView gridView;
    private View.OnLongClickListener longClickListener;
    private View.OnClickListener clickListener;

    public ShelfGridAdapter(Context context, Handler handler, ShelfGroupGridView gridview) {
        super(context, 3);
        // May be null, in which case notifySelectionChanged sends nothing.
        this.handler = handler;
        this.gridView = gridview;
        this.inflater = LayoutInflater.from(context);
    }

    public boolean getEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean getSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Builds an adapter with no handler and no grid, so selection changes post no message.
     */
    public ShelfGridAdapter(Context context) {
        this(context, null, null);
    }

    /**
     * A null or empty list goes to clear() instead of set(list).
     */
    public void setBooks(List<BaseBook> list) {
        if (list != null && list.size() != 0) {
            super.set(list);
        } else {
            clear();
        }


    }

    /**
     * Marks every book selected, then redraws and notifies; with a null item list nothing happens,
     * not even the notification.
     */
    public void selectAll() {
        if(getItems() != null) {
            for (int i = 0; i < getItems().size(); i++) {
                if (!getItems().get(i).isSelect()) {
                    getItems().get(i).setSelect(true);
                }
            }
            notifyDataSetChanged();
            notifySelectionChanged();
        }

    }

    public void deselectAll() {
        if(getItems() != null) {
            for (int i = 0; i < getItems().size(); i++) {
                if (getItems().get(i).isSelect()) {
                    getItems().get(i).setSelect(false);
                }
            }
            notifyDataSetChanged();
            notifySelectionChanged();
        }
    }

    /**
     * Posts a message carrying only the what code 2015042316, so the receiver must match on that
     * value and gets no selection data with it; without a handler nothing is sent.
     */
    public void notifySelectionChanged() {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = 2015042316;
            handler.sendMessage(msg);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.debug(TAG, "getView:====" + position);
        GridViewHolder holder = null;
        // A fresh cell looks up its child views once and keeps them in a GridViewHolder tag, so
        // recycled cells skip the lookups.
        if (convertView == null) {
            holder = new GridViewHolder();
            convertView = inflater.inflate(R.layout.gridview_item, null);
            holder.book = (BookView) convertView.findViewById(R.id.book);
            holder.newBadge = (TextView) convertView.findViewById(R.id.new_book);
            holder.freeBadge = (TextView) convertView.findViewById(R.id.free_book);
            holder.timeFreeBadge = (TextView) convertView.findViewById(R.id.time_free_book);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.book_container);
            holder.checkIcon = (TextView) convertView.findViewById(R.id.check_icon);
            convertView.setTag(holder);
        } else if (!gridView.suppressBinding) {
            holder = (GridViewHolder) convertView.getTag();
        }


        // bindItem runs only when the grid allows it, which also keeps the null holder from the
        // suppressed branch from being used; a cell inflated during suppression is returned
        // unbound.
        if (!gridView.suppressBinding) {
            bindItem(position, holder);
        }

        if (gridView.suppressBinding) {

        }
        return convertView;
    }

    private void bindItem(int position, GridViewHolder holder) {

        // A position at or past the list size leaves the cell as it is.
        if (position < getItems().size()) {
            BaseBook book = getItems().get(position);

            holder.container.setVisibility(View.VISIBLE);

            // The background is read from the current skin at bind time, so a skin change shows on
            // the next redraw.
            holder.book.setBackground(SkinManager.getInstance().getBackgroundDrawable());

            // A book whose type is empty or anything other than "1" binds its image link with a
            // false flag; type "1" binds no link, only the title, with a true flag.
            if ((book != null && !"1".equals(book.getBookType())) || TextUtils.isEmpty(book.getBookType())) {
                holder.book.bindCover(book.getImage_link(), book.getTitle(), false);
            } else if (book != null && "1".equals(book.getBookType())) {
                holder.book.bindCover(null, book.getTitle(), true);
            }

            // The position is stored as a string tag so the shared listeners can read which book
            // the view holds; the click listener is attached only together with a long-click
            // listener.
            if (longClickListener != null) {
                holder.book.setTag(position + "");
                holder.book.setOnLongClickListener(longClickListener);
                holder.book.setOnClickListener(clickListener);
            }

            bindBadges(book, holder, 0, position);
        }


    }

    public void setLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    private void bindBadges(BaseBook book, GridViewHolder holder, int type, int position) {

        // Outside select mode the badges follow the book; in select mode only the check icon
        // shows, drawn checked or unchecked from isSelect.
        if (!getSelectMode()) {

            if (holder.newBadge != null) {
                // An is_new value of 1 shows the new badge; any other value hides it.
                if (book.getIs_new() == 1) {// 新书
                    holder.newBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.newBadge.setVisibility(View.GONE);
                }
            }

            holder.checkIcon.setVisibility(View.GONE);

            // Permanent-free status wins: a book free in FreeDownloadMod or marked given shows
            // only the free badge, even if it is also time-free.
            if (FreeDownloadMod.getInstance().isFree(book.getId()) || book.getGived()) {// 永久免费
                holder.freeBadge.setVisibility(View.VISIBLE);
                holder.timeFreeBadge.setVisibility(View.GONE);
            } else {
                if (book.isTimeFree()) {// 限时免费
                    holder.freeBadge.setVisibility(View.GONE);
                    holder.timeFreeBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.freeBadge.setVisibility(View.GONE);
                    holder.timeFreeBadge.setVisibility(View.GONE);
                }
            }
        } else {
            if (book.isSelect()) {
                holder.checkIcon.setBackgroundResource(R.drawable.shelf_check);
            } else {
                holder.checkIcon.setBackgroundResource(R.drawable.shelf_uncheck);
            }

            holder.checkIcon.setVisibility(View.VISIBLE);

            // All three badges are hidden so a recycled cell does not carry them over from normal
            // mode.
            holder.newBadge.setVisibility(View.GONE);
            holder.freeBadge.setVisibility(View.GONE);
            holder.timeFreeBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Flips the selected flag of the book at position; a position outside the list flips nothing
     * but still redraws and sends the selection message.
     */
    public void toggleSelection(int position) {
        if(getItems() != null) {
            for (int i = 0; i < getItems().size(); i++) {
                if (position == i) {
                    if (getItems().get(i).isSelect()) {
                        getItems().get(i).setSelect(false);
                    } else {
                        getItems().get(i).setSelect(true);
                    }
                }
            }
            notifyDataSetChanged();
            notifySelectionChanged();
        }
    }

    /**
     * Only sets, never clears, the flag at position, so unlike toggleSelection a second call keeps
     * the book selected.
     */
    public void selectItem(int position) {
        if(getItems() != null) {
            for (int i = 0; i < getItems().size(); i++) {
                if (position == i) {
                    getItems().get(i).setSelect(true);
                }
            }
            notifyDataSetChanged();
            notifySelectionChanged();
        }
    }

    /**
     * Same effect as deselectAll: clears every selected flag, then redraws and notifies.
     */
    public void clearSelection() {
        if(getItems() != null) {
            for (int i = 0; i < getItems().size(); i++) {
                if (getItems().get(i).isSelect()) {
                    getItems().get(i).setSelect(false);
                }
            }
            notifyDataSetChanged();
            notifySelectionChanged();
        }
    }

    @Override
    public void moveItem(int oldPosition, int newPosition) {
        // Removing first shortens the list by one, so inserting at newPosition lands the book at
        // that final index. Example: [A, B, C] moving 0 to 2 removes A to give [B, C], then adds
        // at 2 to give [B, C, A].
        List<BaseBook> list = getItems();
        // newPosition must be below the current size; otherwise the list stays as it is.
        if (list != null && newPosition < list.size()) {
            BaseBook item = list.remove(oldPosition);
            getItems().add(newPosition, item);
            notifyDataSetChanged();
        }

        // This report sits outside the guard above, so the listener is called even when no move
        // was made.
        if (selectionListener != null && groupIndex >= 0) {
            selectionListener.onBooksLoaded(groupIndex, getItems());
        }
    }

    public void setSelectionListener(BookListCallback selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setGroupIndex(int idx) {
        groupIndex = idx;
    }

    @Override
    public void removeItemAt(int itemPosition) {
        List<BaseBook> list = getItems();
        // itemPosition must be below the size, and the listener hears of it only after an actual
        // removal, unlike moveItem.
        if (list != null && itemPosition < list.size()) {
            BaseBook item = list.remove(itemPosition);
            notifyDataSetChanged();
            if (selectionListener != null && groupIndex >= 0) {
                selectionListener.onBooksLoaded(groupIndex, list);
            }
        }
    }

    /**
     * Caches one cell's child views; getView stores an instance as the cell's tag.
     */
    static class GridViewHolder {
        RelativeLayout container;
        BookView book;
        TextView newBadge;
        TextView freeBadge;
        TextView timeFreeBadge;
        TextView checkIcon;

        /**
         * Looks up a child by id through a SparseArray kept in the parent's tag, creating the
         * array on first use and calling findViewById only on a cache miss; the result is cast to
         * whatever view type the caller expects.
         */
        public static <T extends View> T findCachedView(View parentView, int id) {
            SparseArray<View> viewHolder = (SparseArray<View>) parentView.getTag();
            if (viewHolder == null) {
                viewHolder = new SparseArray<View>();
                parentView.setTag(viewHolder);
            }
            View childView = viewHolder.get(id);
            if (childView == null) {
                childView = parentView.findViewById(id);
                viewHolder.put(id, childView);
            }
            return (T) childView;
        }
    }

}
