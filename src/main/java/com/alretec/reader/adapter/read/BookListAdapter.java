/*
 * Supplies the rows for a list of books. Each row is inflated from a layout only once, and its
 * subviews are cached in a holder stored as the view's tag. On every call, the book at that
 * position fills in the title, author, an optional latest-chapter line and the cover. The list may
 * be null, may be given at construction, and may be swapped later with setBooks, which also asks
 * the attached list to redraw.
 */
package com.alretec.reader.adapter.read;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.views.BookView;

import java.util.ArrayList;
import java.util.List;

public class BookListAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;

    /**
     * Starts as an empty list, but both constructors overwrite it, and the one-argument
     * constructor passes null. Every reader therefore checks for null before using it.
     */
    private List<BaseBook> books = new ArrayList<>();

    public BookListAdapter(Context context, List<BaseBook> books) {
        this.context = context;
        this.books = books;
    }

    public BookListAdapter(Context context) {
        this(context, null);
    }

    /**
     * Keeps the caller's list itself rather than a copy. Later changes the caller makes to it only
     * show after another notifyDataSetChanged.
     */
    public void setBooks(List<BaseBook> books) {
        this.books = books;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give 0 rows.
        return (books != null && books.size() > 0) ? books.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookListViewHolder holder;
        // Only a fresh view is inflated and has its subviews looked up. A recycled view reuses the
        // holder kept in its tag, so that tag must always hold a BookListViewHolder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.book_list_item, null);

            holder = new BookListViewHolder();

            holder.container = (LinearLayout) convertView.findViewById(R.id.book_item_container);
            holder.cover = (BookView) convertView.findViewById(R.id.book_view);
            holder.titleView = (TextView) convertView.findViewById(R.id.book_title);
            holder.authorView = (TextView) convertView.findViewById(R.id.book_author);
            holder.latestChapterView = (TextView) convertView.findViewById(R.id.book_latest_chapter);
            holder.actionButton = (Button) convertView.findViewById(R.id.book_item_action_button);
            convertView.setTag(holder);
        } else {
            holder = (BookListViewHolder) convertView.getTag();
        }
        // Guards against a list that has shrunk or become null. In that case the recycled row
        // keeps whatever it showed before.
        if (books != null && books.size() > 0 && position < books.size()) {
            bindBook(holder, books.get(position), position);
        }
        return convertView;
    }

    private void bindBook(BookListViewHolder holder, BaseBook book, final int position) {
        if (book != null) {
            holder.titleView.setText(book.getTitle());
            holder.authorView.setText("作者：" + book.getAuthor());
            // The VISIBLE call in this branch is needed because a recycled row may have hidden the
            // latest-chapter line for an earlier book that had no chapter text.
            if (!TextUtils.isEmpty(book.getLatest_chapter())) {
                holder.latestChapterView.setText("最新章节：" + book.getLatest_chapter());
                holder.latestChapterView.setVisibility(View.VISIBLE);
            } else {
                holder.latestChapterView.setVisibility(View.GONE);
            }
            holder.cover.setCover(book.getImage_link(), book.getTitle(), false);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    class BookListViewHolder {
        LinearLayout container;     // book_item_container
        BookView cover;
        TextView titleView;
        TextView authorView;
        TextView latestChapterView;
        Button actionButton;
    }
}
