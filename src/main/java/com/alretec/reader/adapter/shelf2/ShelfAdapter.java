/*
 * Backs a drag-and-drop shelf grid that shows single books, groups that preview up to four books,
 * and one trailing "+" cell after the data. getView picks a view type per position, inflates or
 * reuses a holder, and binds data only while the ShelfGridView controller is not measuring.
 * Selection changes follow one order: mark books selected, persist the whole list through
 * BookInfoMod, redraw, then post a refresh message to the Handler. Drag callbacks (moveItem,
 * removeItemAt, mergeIntoGroup) change the list held by the base adapter and keep its stable ids
 * in step. editMode and skin are shared state read at bind time, so a change shows only on the
 * next redraw.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.ShelfInfo;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.models.FreeDownloadMod;
import com.alretec.reader.skin.manager.SkinManager;
import com.alretec.reader.util.Logger;
import com.alretec.reader.views.BookView;
import com.alretec.reader.views.LayerImageView;

import org.lannodor.drag.BaseDragGridAdapter;
import org.lannodor.drag.ShelfGridView;

import java.util.ArrayList;
import java.util.List;

public class ShelfAdapter extends BaseDragGridAdapter<ShelfInfo> {

    private static final String TAG = "ShelfAdapter";

    /**
     * Returned by getViewTypeCount. It must stay equal to the number of TYPE_ constants, because
     * Android adapters require each view type to lie in the range 0 to count minus 1.
     */
    final int VIEW_TYPE_COUNT = 3;


    /**
     * A single book entry, which is a ShelfInfo whose getType() is 0. It is also the fallback type
     * for unknown entries.
     */
    final int TYPE_ITEM = 0;

    /**
     * A group entry, which is a ShelfInfo whose getType() is 1, drawn as a grid of up to four
     * covers.
     */
    final int TYPE_GROUP = 1;

    /**
     * The extra "+" cell that getCount() appends after the last data entry.
     */
    final int TYPE_ADD = 2;

    private boolean allSelected = false;

    /**
     * Read by bindAddItem and bindBookState. The setter does not redraw, so callers must trigger
     * notifyDataSetChanged before the new mode is visible.
     */
    private boolean editMode = false;

    /**
     * May be null. sendRefreshMessage checks for null before posting.
     */
    private Handler handler;

    private LayoutInflater inflater;

    /**
     * The grid that owns this adapter. While its measuring flag is true, getView skips binding,
     * and clearSelection asks it to leave edit mode.
     */
    private ShelfGridView controller;

    /**
     * One instance is shared by every cell. Each cell's clickable layout carries its position as a
     * String tag, which lets that single listener tell the cells apart.
     */
    private View.OnClickListener clickListener;

    private View.OnLongClickListener longClickListener;

    /**
     * Compared with 1 in updateCheckbox, where 1 shows the dayModeImage. updateData overwrites
     * this from preferences with a default of 2. For example, if no "skin" key is stored, skin
     * becomes 2 and the image is hidden.
     */
    private int skin = 1;


    public boolean getEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean getAllSelected() {
        return allSelected;
    }

    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
    }


    /**
     * The handler may be null. deliverHandlerDrop becomes the controller, and getView then binds
     * rows only when it is non-null and not measuring.
     */
    public ShelfAdapter(Context context, List<ShelfInfo> dataList, Handler handler, ShelfGridView deliverHandlerDrop) {
        super(context, dataList, 3);
        this.handler = handler;
        inflater = LayoutInflater.from(context);
        controller = deliverHandlerDrop;
    }

    public void updateData(List<ShelfInfo> dataList) {
        // The skin is reloaded on every data update, so a value passed to setSkin lasts only until
        // the next updateData call.
        skin = MainApplication.getSharePrefer().getInt("skin", 2);
        // A null or empty list goes to clear() and skips the explicit notifyDataSetChanged of the
        // other branch.
        if (dataList == null || dataList.size() == 0) {
            clear();
        } else {
            super.set(dataList);
            notifyDataSetChanged();
        }

    }

    /**
     * Only book entries (type 0) are marked, and groups are left untouched. The state is persisted
     * before the redraw, so a reload shows the same selection, and the handler is notified last.
     */
    public void selectAll() {
        if (getItems() != null) {
            for (int i = 0; i < getItems().size(); i++) {
                ShelfInfo shelfInfo = getItems().get(i);
                if (shelfInfo.getType() == 0 && !shelfInfo.getBook().isSelect()) {
                    shelfInfo.getBook().setSelect(true);
                }
            }
            BookInfoMod.getInstance().saveShelfInfos(getItems());
            notifyDataSetChanged();
            sendRefreshMessage();
        }
    }

    /**
     * The mirror of selectAll: it unmarks book entries, persists, redraws and notifies in the same
     * order, but never leaves edit mode.
     */
    public void deselectAll() {
        if (getItems() != null) {
            for (int i = 0; i < getItems().size(); i++) {
                ShelfInfo shelfInfo = getItems().get(i);
                if (shelfInfo.getType() == 0 && shelfInfo.getBook().isSelect()) {
                    shelfInfo.getBook().setSelect(false);
                }
            }
            BookInfoMod.getInstance().saveShelfInfos(getItems());
            notifyDataSetChanged();
            sendRefreshMessage();
        }
    }

    /**
     * Tells the handler that the shelf selection has changed.
     */
    public void sendRefreshMessage() {
        if (handler != null) {
            // obtainMessage reuses a pooled Message. The receiver distinguishes this message only
            // by its what code.
            Message msg = handler.obtainMessage();
            msg.what = 2015030617;
            handler.sendMessage(msg);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With a null list, every position falls back to TYPE_ITEM, and so does any entry whose
        // type is neither 0 nor 1.
        if (getItems() != null) {
            // Position getItems().size() is the trailing "+" cell that getCount() adds, so it must be
            // tested before getItems().get(), which would be out of range there.
            if (getItems().size() == position) {
                return TYPE_ADD;
            }
            ShelfInfo info = getItems().get(position);
            if (info.getType() == 0) {
                return TYPE_ITEM;
            } else if (info.getType() == 1) {
                return TYPE_GROUP;
            }
        }
        return TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getCount() {
        // One more than the data size, for the "+" cell. For example, 5 entries give a count of 6
        // and position 5 is TYPE_ADD. A null list still reports 1.
        if (getItems() != null) {
            Logger.debug("count", (getItems().size() + 1) + "");
            return getItems().size() + 1;
        }
        return 1;
    }

    /**
     * 获取书架未添加"+"，按钮前的道具大小
     */
    public int getShelfCount() {
        // It returns 0 for a null list, while getCount returns 1 in that case.
        return getItems() != null ? getItems().size() : 0;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // Only the holder that matches viewType is ever set. The other two stay null, and
        // updateCheckbox relies on that.
        BookHolder bookHolder = null;
        GroupHolder groupHolder = null;
        AddHolder addHolder = null;
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_ITEM:
                // A new view is inflated and its holder is created even while the controller is
                // measuring. Binding alone is skipped in that case.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.layout_shelf_item, null);
                    bookHolder = new BookHolder();
                    bookHolder.dayModeImage = (ImageView) convertView.findViewById(R.id.iv_shelf_item_check);
                    bookHolder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_shelf_item_parent);
                    bookHolder.bookView = (BookView) convertView.findViewById(R.id.bv_shelf_item);
                    bookHolder.newLabel = (TextView) convertView.findViewById(R.id.tv_shelf_item_new);
                    bookHolder.freeLabel = (TextView) convertView.findViewById(R.id.tv_shelf_item_free);
                    bookHolder.timeFreeLabel = (TextView) convertView.findViewById(R.id.tv_shelf_item_deadline);
                    bookHolder.bookLayout = (RelativeLayout) convertView.findViewById(R.id.rl_shelf_item_book);
                    bookHolder.selectBox = (TextView) convertView.findViewById(R.id.tv_shelf_item_checkbox);
                    bookHolder.clickLayout = (RelativeLayout) convertView.findViewById(R.id.rl_shelf_item_check);
                    // Each view type stores its holder under its own tag key, and mergeIntoGroup
                    // later reads the group holder back from the tag_ditem_group key.
                    convertView.setTag(R.id.tag_ditem, bookHolder);
                } else if (controller != null && !controller.measuring) {
                    bookHolder = (BookHolder) convertView.getTag(R.id.tag_ditem);
                    Logger.verbose("adapter", "TYPE_ITEM "
                            + position);
                }
                break;
            case TYPE_GROUP:

                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.layout_shelf_group, null);
                    groupHolder = new GroupHolder();
                    groupHolder.dayModeImage = (ImageView) convertView.findViewById(R.id.iv_shelf_item_check);
                    groupHolder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_shelf_item_parent);
                    groupHolder.bookLayout = (RelativeLayout) convertView.findViewById(R.id.rl_shelf_item_book);
                    groupHolder.bookTable = (TableLayout) convertView.findViewById(R.id.tl_shelf_group);
                    groupHolder.bookView1 = (BookView) convertView.findViewById(R.id.bv_shelf_group_book_1);
                    groupHolder.bookLayout1 = (RelativeLayout) convertView.findViewById(R.id.rl_shelf_group_book_1);
                    groupHolder.bookView2 = (BookView) convertView.findViewById(R.id.bv_shelf_group_book_2);
                    groupHolder.bookLayout2 = (RelativeLayout) convertView.findViewById(R.id.rl_shelf_group_book_2);
                    groupHolder.bookView3 = (BookView) convertView.findViewById(R.id.bv_shelf_group_book_3);
                    groupHolder.bookLayout3 = (RelativeLayout) convertView.findViewById(R.id.rl_shelf_group_book_3);
                    groupHolder.bookView4 = (BookView) convertView.findViewById(R.id.bv_shelf_group_book_4);
                    groupHolder.bookLayout4 = (RelativeLayout) convertView.findViewById(R.id.rl_shelf_group_book_4);
                    groupHolder.groupName = (TextView) convertView.findViewById(R.id.tv_shelf_group_title);
                    groupHolder.clickLayout = (RelativeLayout) convertView.findViewById(R.id.rl_shelf_item_check);
                    convertView.setTag(R.id.tag_ditem_group, groupHolder);
                } else if (controller != null && !controller.measuring) {
                    groupHolder = (GroupHolder) convertView.getTag(R.id.tag_ditem_group);
                    Logger.verbose("adapter", "TYPE_GROUP "
                            + position);
                }
                break;
            case TYPE_ADD:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.layout_shelf_add, null);
                    addHolder = new AddHolder();
                    addHolder.addLayout = (RelativeLayout) convertView.findViewById(R.id.rl_shelf_add_parent);
                    addHolder.addImage = (LayerImageView) convertView.findViewById(R.id.liv_shelf_add);
                    // Recycled views are re-bound only while controller.measuring is false; otherwise the
                    // holder stays null and the convertView comes back showing its previous
                    // content.
                    convertView.setTag(R.id.tag_ditem_add, addHolder);
                } else if (controller != null && !controller.measuring) {
                    addHolder = (AddHolder) convertView.getTag(R.id.tag_ditem_add);
                    // The position tag is also set again after bindAddItem below, which covers the
                    // newly inflated case.
                    addHolder.addLayout.setTag(position + "");
                    Logger.verbose("adapter", "TYPE_ADD "
                            + position);
                }
                break;
        }
        // Second pass: bind data. Holders are null for a recycled view while controller.measuring is true,
        // and the bind methods skip a null holder.
        switch (viewType) {
            case TYPE_ITEM:
                if (controller != null && !controller.measuring) {
                    bindBookItem(position, bookHolder);
                }
                break;
            case TYPE_GROUP:
                if (controller != null && !controller.measuring) {
                    bindGroupItem(position, groupHolder);
                }
                break;
            case TYPE_ADD:
                if (controller != null && !controller.measuring) {
                    bindAddItem(position, addHolder);
                    // The tag and listeners are reset on every bind because a recycled "+" view
                    // may have been created for another position.
                    addHolder.addLayout.setTag(position + "");
                    addHolder.addLayout.setOnClickListener(clickListener);
                    addHolder.addLayout.setOnLongClickListener(longClickListener);
                }
                break;
        }
        if (controller != null && !controller.measuring) {

        }
        // This runs even while measuring, so a newly inflated book or group cell gets its
        // dayModeImage visibility although its other content is unbound.
        updateCheckbox(bookHolder, groupHolder, viewType);

        return convertView;
    }

    /**
     * 绑定书籍项
     */
    private void bindBookItem(int position, BookHolder bookHolder) {
        // A null holder is a recycled view that getView did not re-read, and it is left exactly as
        // it was.
        if (bookHolder != null) {
            // The background is reset on every bind so that a recycled cell picks up the current
            // skin.
            bookHolder.parentLayout.setBackgroundResource(SkinManager.getInstance().getShelfItemBackground());
            // This guards against the "+" position, which has no ShelfInfo. The listeners below
            // are still attached there.
            if (position < getItems().size()) {
                ShelfInfo info = getItem(position);
                BaseBook baseBook = info.getBook();
                bookHolder.bookLayout.setVisibility(View.VISIBLE);
                bookHolder.bookView.setBackground(SkinManager.getInstance().getBookBackground());
                // A bookType of "1" draws a cover from the title alone, with no image link and the
                // flag true. Any other or empty bookType loads the cover from getImage_link().
                if (baseBook != null && !"1".equals(baseBook.getBookType()) || TextUtils.isEmpty(baseBook.getBookType())) {
                    bookHolder.bookView.setCover(baseBook.getImage_link(), baseBook.getTitle(), false);
                } else if (baseBook != null && "1".equals(baseBook.getBookType())) {
                    bookHolder.bookView.setCover(null, baseBook.getTitle(), true);
                }

                bindBookState(baseBook, bookHolder, position);

            }
            if (bookHolder != null && bookHolder.clickLayout != null) {
                bookHolder.clickLayout.setTag(position + "");
                bookHolder.clickLayout.setOnClickListener(clickListener);
                bookHolder.clickLayout.setOnLongClickListener(longClickListener);
            }
        }
    }

    /**
     * 绑定分类项
     */
    private void bindGroupItem(int position, GroupHolder groupHolder) {
        // Like bindBookItem, this leaves a recycled view untouched when no holder was read for it.
        if (groupHolder != null) {
            groupHolder.parentLayout.setBackgroundResource(SkinManager.getInstance().getShelfItemBackground());
            if (position < getItems().size()) {
                ShelfInfo info = getItem(position);
                if (groupHolder.groupName != null) {
                    groupHolder.groupName.setText(info.getGroup().getName());
                }
                if (info != null && info.getGroup() != null) {
                    List<BaseBook> bookList = info.getGroup().getBooks();
                    if (bookList != null) {
                        // The group cell has exactly four cover slots. Books past the fourth are
                        // not drawn, and slots without a book are hidden.
                        for (int i = 0; i < 4; i++) {
                            if (i < bookList.size()) {
                                BaseBook book = bookList.get(i);
                                bindGroupBook(book, groupHolder, i);
                            } else {
                                // For example, a group of 2 books binds slots 0 and 1 and sends
                                // slots 2 and 3 here.
                                hideGroupSlot(groupHolder, i);
                            }
                        }
                    }
                }
            }
            if (groupHolder != null && groupHolder.clickLayout != null) {
                groupHolder.clickLayout.setTag(position + "");
                groupHolder.clickLayout.setOnClickListener(clickListener);
                groupHolder.clickLayout.setOnLongClickListener(longClickListener);
            }
        }
    }

    /**
     * Here position is a slot index from 0 to 3, not a grid position. INVISIBLE keeps the slot's
     * space, so the four-slot layout does not shift.
     */
    private void hideGroupSlot(GroupHolder groupHolder, int position) {
        if (groupHolder != null) {
            switch (position) {
                case 0:
                    break;
                case 1:
                    groupHolder.bookLayout2.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    groupHolder.bookLayout3.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    groupHolder.bookLayout4.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    /**
     * 绑定添加项
     */
    private void bindAddItem(int position, AddHolder addHolder) {
        if (addHolder != null) {
            // The "+" image is hidden in edit mode and shown otherwise. INVISIBLE keeps the cell's
            // size in the grid.
            if (position == getItems().size()) {
                if (!getEditMode()) {
                    addHolder.addImage.setVisibility(View.VISIBLE);
                } else {
                    addHolder.addImage.setVisibility(View.INVISIBLE);
                }
            }
            addHolder.addImage.setBookShelfAddViewDrawable(false);
        }
    }

    /**
     * Here position is the slot index from 0 to 3, and any other value binds nothing. Each case
     * makes its slot visible again, which undoes an earlier hideGroupSlot on a recycled view, and
     * then applies the same cover rule as bindBookItem.
     */
    private void bindGroupBook(BaseBook book, GroupHolder groupHolder, int position) {
        switch (position) {
            case 0:
                groupHolder.bookLayout1.setVisibility(View.VISIBLE);
                groupHolder.bookView1.setBackground(SkinManager.getInstance().getBookBackground());
                if ((book != null && !"1".equals(book.getBookType())) || TextUtils.isEmpty(book.getBookType())) {
                    groupHolder.bookView1.setCover(book.getImage_link(), book.getTitle(), false);
                } else if (book != null && "1".equals(book.getBookType())) {
                    groupHolder.bookView1.setCover(null, book.getTitle(), true);
                }

                break;
            case 1:
                groupHolder.bookLayout2.setVisibility(View.VISIBLE);
                groupHolder.bookView2.setBackground(SkinManager.getInstance().getBookBackground());
                if ((book != null && !"1".equals(book.getBookType())) || TextUtils.isEmpty(book.getBookType())) {
                    groupHolder.bookView2.setCover(book.getImage_link(), book.getTitle(), false);
                } else if (book != null && "1".equals(book.getBookType())) {
                    groupHolder.bookView2.setCover(null, book.getTitle(), true);
                }
                break;
            case 2:
                groupHolder.bookLayout3.setVisibility(View.VISIBLE);
                groupHolder.bookView3.setBackground(SkinManager.getInstance().getBookBackground());
                if ((book != null && !"1".equals(book.getBookType())) || TextUtils.isEmpty(book.getBookType())) {
                    groupHolder.bookView3.setCover(book.getImage_link(), book.getTitle(), false);
                } else if (book != null && "1".equals(book.getBookType())) {
                    groupHolder.bookView3.setCover(null, book.getTitle(), true);
                }
                break;
            case 3:
                groupHolder.bookLayout4.setVisibility(View.VISIBLE);
                groupHolder.bookView4.setBackground(SkinManager.getInstance().getBookBackground());
                if ((book != null && !"1".equals(book.getBookType())) || TextUtils.isEmpty(book.getBookType())) {
                    groupHolder.bookView4.setCover(book.getImage_link(), book.getTitle(), false);
                } else if (book != null && "1".equals(book.getBookType())) {
                    groupHolder.bookView4.setCover(null, book.getTitle(), true);
                }
                break;
        }
    }

    /**
     * The third parameter receives getView's viewType, not a grid position. The "+" cell is never
     * changed here.
     */
    private void updateCheckbox(BookHolder bookHolder, GroupHolder groupHolder, int position) {
        if (position == TYPE_ITEM) {
            if (bookHolder != null && bookHolder.dayModeImage != null) {
                if (skin == 1) {
                    bookHolder.dayModeImage.setVisibility(View.VISIBLE);
                } else {
                    bookHolder.dayModeImage.setVisibility(View.GONE);
                }
            }
        } else if (position == TYPE_GROUP) {
            if (groupHolder != null && groupHolder.dayModeImage != null) {
                if (skin == 1) {
                    groupHolder.dayModeImage.setVisibility(View.VISIBLE);
                } else {
                    groupHolder.dayModeImage.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * This takes effect at the next getView. A later updateData replaces the value with the stored
     * preference.
     */
    public void setSkin(int skin) {
        this.skin = skin;
    }

    /**
     * This is only called for positions inside the list, from bindBookItem.
     */
    private void bindBookState(BaseBook baseBook, BookHolder bookHolder, int position) {
        // In normal mode the labels are shown and the checkbox is hidden. In edit mode only the
        // checkbox shows, with a background that matches isSelect().
        if (!getEditMode()) {
            if (bookHolder.newLabel != null) {
                // Only an is_new value of exactly 1 shows the "new" label.
                if (baseBook.getIs_new() == 1) {
                    bookHolder.newLabel.setVisibility(View.VISIBLE);
                } else {
                    bookHolder.newLabel.setVisibility(View.GONE);
                }
            }
            bookHolder.selectBox.setVisibility(View.GONE);

            // The plain free label takes priority. The time-limited label shows only when the book
            // is neither free through FreeDownloadMod nor gived, but isTimeFree() holds.
            if (FreeDownloadMod.getInstance().isFree(baseBook.getId()) || baseBook.getGived()) {
                bookHolder.freeLabel.setVisibility(View.VISIBLE);
                bookHolder.timeFreeLabel.setVisibility(View.GONE);
            } else if (baseBook.isTimeFree()) {
                bookHolder.freeLabel.setVisibility(View.GONE);
                bookHolder.timeFreeLabel.setVisibility(View.VISIBLE);
            } else {
                bookHolder.freeLabel.setVisibility(View.GONE);
                bookHolder.timeFreeLabel.setVisibility(View.GONE);
            }
        } else {
            if (baseBook.isSelect()) {
                bookHolder.selectBox.setBackgroundResource(R.drawable.checkbox_select);
            } else {
                bookHolder.selectBox.setBackgroundResource(R.drawable.checkbox_noselect);
            }
            bookHolder.selectBox.setVisibility(View.VISIBLE);
            bookHolder.newLabel.setVisibility(View.GONE);
            bookHolder.freeLabel.setVisibility(View.GONE);
            bookHolder.timeFreeLabel.setVisibility(View.GONE);
        }

    }

    /**
     * This flips one book's selection. If position is out of range or points at a group, nothing
     * changes, but the list is still persisted, redrawn and announced. For example,
     * toggleSelect(2) on a selected book at index 2 unselects it.
     */
    public void toggleSelect(int position) {
        if (getItems() != null) {
            for (int i = 0; i < getItems().size(); i++) {
                ShelfInfo shelfInfo = getItems().get(i);
                if (position == i && shelfInfo.getType() == 0) {
                    shelfInfo.getBook().setSelect(!shelfInfo.getBook().isSelect());
                }
            }
            BookInfoMod.getInstance().saveShelfInfos(getItems());
            notifyDataSetChanged();
            sendRefreshMessage();
        }
    }

    /**
     * Unlike toggleSelect, this only ever sets the flag to true, so a repeated call leaves the
     * book selected.
     */
    public void selectItem(int position) {
        if (getItems() != null) {
            for (int i = 0; i < getItems().size(); i++) {
                ShelfInfo shelfInfo = getItems().get(i);
                if (position == i && shelfInfo.getType() == 0 && !shelfInfo.getBook().isSelect()) {
                    shelfInfo.getBook().setSelect(true);
                }
            }
            BookInfoMod.getInstance().saveShelfInfos(getItems());
            notifyDataSetChanged();
            sendRefreshMessage();
        }
    }

    /**
     * Unlike deselectAll, this also calls controller.exitEditMode() when controller.isEditModeActive() holds. Controller
     * must not be null here, even when the list is null.
     */
    public void clearSelection() {
        if (getItems() != null) {
            for (int i = 0; i < getItems().size(); i++) {
                ShelfInfo shelfInfo = getItems().get(i);
                if (shelfInfo.getType() == 0 && shelfInfo.getBook().isSelect()) {
                    shelfInfo.getBook().setSelect(false);
                }
            }
            BookInfoMod.getInstance().saveShelfInfos(getItems());
            notifyDataSetChanged();
            sendRefreshMessage();
        }
        // The selection is cleared and persisted before edit mode ends.
        if (controller.isEditModeActive()) {
            controller.exitEditMode();
        }

    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        // Drops that target the "+" cell or beyond are ignored. The remove-then-insert order
        // shifts the entries in between. For example, moving index 1 to 3 in [A,B,C,D,E] gives
        // [A,C,D,B,E].
        if (toPosition < getItems().size()) {
            ShelfInfo info = getItems().remove(fromPosition);
            getItems().add(toPosition, info);
            notifyDataSetChanged();
            // The reordered entries are copied into a new list before BookInfoMod stores them.
            List<ShelfInfo> infos = new ArrayList<ShelfInfo>();
            for (int i = 0; i < getItems().size(); i++) {
                ShelfInfo item = getItem(i);
                infos.add(item);
            }
            BookInfoMod.getInstance().saveShelfInfos(infos);
        }
    }

    public void notifyChanged(boolean isLast, int fromPosition) {
        notifyDataSetChanged();
    }

    @Override
    public void removeItemAt(int position) {
        // Positions at or past the list size, including the "+" cell, are ignored. Unlike
        // moveItem, the removal is not persisted here.
        if (position < getItems().size()) {
            ShelfInfo shelfInfo = getItems().remove(position);
            // The stable id is dropped together with the entry so the base adapter keeps no id for
            // an item that is no longer in the list.
            removeStableId(shelfInfo);
            notifyDataSetChanged();
        }
    }

    public void mergeIntoGroup(int fromPosition, int toPosition, View parentView) {
        // Negative positions or a missing view cancel the merge.
        if (fromPosition > -1 && toPosition > -1 && parentView != null) {
            GroupHolder groupHolder = (GroupHolder) parentView.getTag(R.id.tag_ditem_group);
            // The target group is looked up in BookInfoMod's stored list, so its positions must
            // match getItems() for the same indices.
            List<ShelfInfo> shelfInfos = BookInfoMod.getInstance().getShelfInfos();
            List<BaseBook> bookList = null;
            if (shelfInfos != null && shelfInfos.size() > 0) {
                if (shelfInfos.get(toPosition).getGroup() != null) {
                    bookList = shelfInfos.get(toPosition).getGroup().getBooks();
                    if (bookList != null) {
                        // The dragged book is inserted at the front. For example, a group
                        // [W,X,Y,Z] becomes [B,W,X,Y,Z], and only B, W, X and Y are drawn.
                        bookList.add(0, shelfInfos.get(fromPosition).getBook());
                    }
                }
            }
            if (bookList != null) {
                // The group cell is redrawn straight through its holder instead of through
                // notifyDataSetChanged.
                for (int i = 0; i < 4; i++) {
                    if (i < bookList.size()) {
                        BaseBook book = bookList.get(i);
                        bindGroupBook(book, groupHolder, i);
                    } else {
                        hideGroupSlot(groupHolder, i);
                    }
                }
            }
            parentView.invalidate();
            // The entry is replaced with the stored ShelfInfo, which holds the updated group,
            // before it is passed to addStableId.
            ShelfInfo toShelfInfo = shelfInfos.get(toPosition);
            removeStableId(getItems().remove(toPosition));
            getItems().add(toPosition, toShelfInfo);
            addStableId(toShelfInfo);
        }
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public View.OnLongClickListener getLongClickListener() {
        return longClickListener;
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * This returns true as soon as one book entry (type 0) is found. A list that holds only
     * groups, or is null, gives false.
     */
    public boolean hasBooks() {
        if (getItems() != null) {
            for (int i = 0; i < getItems().size(); i++) {
                ShelfInfo info = getItems().get(i);
                if (info.getType() == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Views found once per inflated book cell, so that recycling skips repeated findViewById
     * calls.
     */
    static class BookHolder {
        RelativeLayout clickLayout;
        RelativeLayout parentLayout;
        RelativeLayout bookLayout;
        BookView bookView;
        TextView newLabel;
        TextView freeLabel;
        TextView timeFreeLabel;
        TextView selectBox;
        GridView gridView;
        TextView textView;
        ImageView dayModeImage;

        /**
         * This caches child views in a SparseArray kept in the view's plain tag, which is separate
         * from the keyed tags that getView uses. The first lookup of an id calls findViewById, and
         * later lookups hit the cache. A plain tag holding any other type causes a
         * ClassCastException on the cast.
         */
        public static <T extends View> T findCachedView(View view, int id) {
            SparseArray<View> viewHolder;
            Object tag = view.getTag();
            if (tag == null) {
                viewHolder = new SparseArray<View>();
                view.setTag(viewHolder);
            } else {
                viewHolder = (SparseArray<View>) tag;
            }

            View childView = viewHolder.get(id);
            if (childView == null) {
                childView = view.findViewById(id);
                viewHolder.put(id, childView);
            }
            return (T) childView;
        }
    }

    /**
     * The four layout and BookView pairs are slots 0 to 3, as indexed by bindGroupBook and
     * hideGroupSlot.
     */
    static class GroupHolder {
        RelativeLayout clickLayout;
        RelativeLayout parentLayout;
        RelativeLayout bookLayout;
        TableLayout bookTable;
        TextView groupName;
        RelativeLayout bookLayout1;
        BookView bookView1;
        RelativeLayout bookLayout2;
        BookView bookView2;
        RelativeLayout bookLayout3;
        BookView bookView3;
        RelativeLayout bookLayout4;
        BookView bookView4;
        ImageView dayModeImage;
    }

    /**
     * addLayout receives the position tag and the shared listeners, and addImage is the "+"
     * drawable that edit mode hides.
     */
    static class AddHolder {
        RelativeLayout addLayout;
        LayerImageView addImage;
    }
}
