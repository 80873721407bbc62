/*
 * Lists book groups as rows, each with the group's name and up to four cover slots filled from the
 * group's first books. getView reuses a ListViewHolder per row, sets the row's colours, then fills
 * slots through bindBook and hides the unused ones through hideSlot. Groups come from the
 * constructor, setGroups or updateGroups; the first two keep the caller's list reference, and the
 * last refills the held list in place.
 */
package com.alretec.reader.adapter.shelf2;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.BookGroup;
import com.alretec.reader.skin.manager.SkinManager;
import com.alretec.reader.util.Logger;
import com.alretec.reader.views.BookView;

import java.util.ArrayList;
import java.util.List;

public class ShelfListAdapter extends BaseAdapter {
    private static final String TAG = "ShelfAdapter";
    private Context context;
    private LayoutInflater inflater;
    private List<BookGroup> groups = new ArrayList<BookGroup>();
    /**
     * When set, row 0 uses the shelf_first title and item colours instead of the regular ones.
     */
    private boolean highlightFirst = false;

    public ShelfListAdapter(Context context, List<BookGroup> groups, Handler handler, boolean highlightFirst) {
        this.context = context;
        // A null argument keeps the empty list created with the field, so getCount returns 0.
        if (groups != null) {
            this.groups = groups;
        }
        this.highlightFirst = highlightFirst;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Builds an adapter with no groups and no first-row highlighting.
     */
    public ShelfListAdapter(Context context) {
        this(context, null, null, false);
    }

    /**
     * Does nothing while the current list is null, so an adapter given a null list through
     * setGroups never picks up groups here; setGroups assigns directly instead.
     */
    public void updateGroups(List<BookGroup> groupList) {
        if (groups != null) {
            // Clears and refills the held list rather than replacing it, so a list passed to the
            // constructor or setGroups is changed too.
            groups.clear();
            groups.addAll(groupList);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.debug(TAG, "getView:====" + position);
        ListViewHolder holder;
        // A fresh row looks up its title, table and four slot views once and keeps them in the
        // row's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item, null);
            holder = new ListViewHolder();
            holder.table = (TableLayout) convertView.findViewById(R.id.table);
            holder.firstBook = (BookView) convertView.findViewById(R.id.first_book);
            holder.firstContainer = (RelativeLayout) convertView.findViewById(R.id.first_book_container);
            holder.secondBook = (BookView) convertView.findViewById(R.id.second_book);
            holder.secondContainer = (RelativeLayout) convertView.findViewById(R.id.second_book_container);
            holder.thirdBook = (BookView) convertView.findViewById(R.id.third_book);
            holder.thirdContainer = (RelativeLayout) convertView.findViewById(R.id.third_book_container);
            holder.fourthBook = (BookView) convertView.findViewById(R.id.fourth_book);
            holder.fourthContainer = (RelativeLayout) convertView.findViewById(R.id.fourth_book_container);
            holder.title = (TextView) convertView.findViewById(R.id.group_title);
            convertView.setTag(holder);
        } else {
            holder = (ListViewHolder) convertView.getTag();
        }

        // Both branches set both colours every time because a recycled view may have been the
        // highlighted first row before.
        if (position == 0 && highlightFirst) {
            holder.title.setBackgroundColor(context.getResources().getColor(R.color.shelf_first_title_bg));
            holder.table.setBackgroundColor(context.getResources().getColor(R.color.shelf_first_item_bg));
        } else {
            holder.title.setBackgroundColor(context.getResources().getColor(R.color.shelf_title_bg));
            holder.table.setBackgroundColor(context.getResources().getColor(R.color.shelf_item_bg));
        }

        holder.title.setText(groups.get(position).getName());
        if (groups != null) {
            List<BaseBook> books = groups.get(position).getBooks();
            // Four or more books fill all four slots; bindBook has no case past 3, so only the
            // first four books ever show.
            if (books != null && books.size() >= 4) {
                for (int i = 0; i < books.size() && i <= 4; i++) {
                    bindBook(groups.get(position).getBooks().get(i), holder, i);
                }
            } else if (books != null && books.size() == 1) {
                for (int i = 0; i < books.size(); i++) {
                    bindBook(groups.get(position).getBooks().get(i), holder, i);
                }
                for (int i = 1; i < 4; i++) {
                    hideSlot(holder, i);
                }
            } else if (books != null && books.size() == 2) {
                for (int i = 0; i < books.size(); i++) {
                    bindBook(groups.get(position).getBooks().get(i), holder, i);
                }
                for (int i = 2; i < 4; i++) {
                    hideSlot(holder, i);
                }
            } else if (books != null && books.size() == 3) {
                for (int i = 0; i < books.size(); i++) {
                    bindBook(groups.get(position).getBooks().get(i), holder, i);
                }
                for (int i = 3; i < 4; i++) {
                    hideSlot(holder, i);
                }
            } else {
                for (int i = 0; i < 4; i++) {
                    hideSlot(holder, i);
                }
            }
        }
        return convertView;
    }

    /**
     * Each case makes its container visible before binding, because hideSlot may have hidden it
     * while this recycled row showed a smaller group. The cover rule matches the grid: type "1"
     * binds only the title with a true flag, and any other or empty type binds the image link with
     * a false flag.
     */
    private void bindBook(BaseBook book, ListViewHolder holder, int position) {
        switch (position) {
            case 0:
                holder.firstContainer.setVisibility(View.VISIBLE);

                holder.firstBook.setBackground(SkinManager.getInstance().getBackgroundDrawable());

                if ((book != null && !"1".equals(book.getBookType())) || TextUtils.isEmpty(book.getBookType())) {
                    holder.firstBook.bindCover(book.getImage_link(), book.getTitle(), false);
                } else if (book != null && "1".equals(book.getBookType())) {
                    holder.firstBook.bindCover(null, book.getTitle(), true);
                }
                break;
            case 1:
                holder.secondContainer.setVisibility(View.VISIBLE);

                holder.secondBook.setBackground(SkinManager.getInstance().getBackgroundDrawable());
                if ((book != null && !"1".equals(book.getBookType())) || TextUtils.isEmpty(book.getBookType())) {
                    holder.secondBook.bindCover(book.getImage_link(), book.getTitle(), false);
                } else if (book != null && "1".equals(book.getBookType())) {
                    holder.secondBook.bindCover(null, book.getTitle(), true);
                }

                break;

            case 2:
                holder.thirdContainer.setVisibility(View.VISIBLE);

                holder.thirdBook.setBackground(SkinManager.getInstance().getBackgroundDrawable());

                if ((book != null && !"1".equals(book.getBookType())) || TextUtils.isEmpty(book.getBookType())) {
                    holder.thirdBook.bindCover(book.getImage_link(), book.getTitle(), false);
                } else if (book != null && "1".equals(book.getBookType())) {
                    holder.thirdBook.bindCover(null, book.getTitle(), true);
                }
                break;

            case 3:
                holder.fourthContainer.setVisibility(View.VISIBLE);

                holder.fourthBook.setBackground(SkinManager.getInstance().getBackgroundDrawable());

                if ((book != null && !"1".equals(book.getBookType())) || TextUtils.isEmpty(book.getBookType())) {
                    holder.fourthBook.bindCover(book.getImage_link(), book.getTitle(), false);
                } else if (book != null && "1".equals(book.getBookType())) {
                    holder.fourthBook.bindCover(null, book.getTitle(), true);
                }
                break;
        }

    }

    /**
     * Slot 0 is hidden only for a row without books, such as the ungrouped-books entry when every
     * book is in a group. INVISIBLE keeps the slot's space so the remaining covers stay in place.
     */
    private void hideSlot(ListViewHolder holder, int position) {
        if (holder != null) {
            switch (position) {
                case 0:
                    holder.firstContainer.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    holder.secondContainer.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    holder.thirdContainer.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    holder.fourthContainer.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    public List<BookGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<BookGroup> groups) {
        // No redraw is requested here, so the list shows the new groups only after
        // notifyDataSetChanged.
        this.groups = groups;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is not asked for a row then.
        return (groups != null && groups.size() > 0) ? groups.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list instead of calling get.
        return (groups != null && groups.size() > 0) ? groups.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Holds one row's views: the table that takes the row background, four slots each pairing a
     * BookView with the container whose visibility bindBook and hideSlot toggle, and the group
     * title.
     */
    static class ListViewHolder {
        TableLayout table;

        BookView firstBook;
        RelativeLayout firstContainer;

        BookView secondBook;
        RelativeLayout secondContainer;

        BookView thirdBook;
        RelativeLayout thirdContainer;

        BookView fourthBook;
        RelativeLayout fourthContainer;

        TextView title;
    }

}
