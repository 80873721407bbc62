/*
 * Turns a list of BaseBook into rows showing title, author and a check box. The adapter keeps the
 * list it is given, not a copy, so later changes to that list appear once the list view is
 * refreshed.
 */
package com.alretec.reader.adapter.user;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.entities.BaseBook;

import java.util.ArrayList;

/**
 * The books bought automatically; a book whose isAutoBuyNext is "1" shows as selected.
 */
public class AutoBuyBookAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<BaseBook> books;

    public AutoBuyBookAdapter(Activity activity, ArrayList<BaseBook> books) {
        this.activity = activity;
        this.books = books;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list view asks getItem and getView for nothing.
        return books == null ? 0 : books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and a new one is inflated only when none is offered.
        // attachToRoot is false because the list view adds the row itself.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_auto_buy_book, parent, false);
        }
        // Every field, including the check box, is set on each call, since a reused row still
        // shows the last book's values. Only the exact string "1" checks the box; null or "0"
        // leaves it clear.
        BaseBook book = books.get(position);
        ((TextView) convertView.findViewById(R.id.auto_buy_book_title)).setText(book.getTitle());
        ((TextView) convertView.findViewById(R.id.auto_buy_book_author)).setText(book.getAuthor());
        ((CheckBox) convertView.findViewById(R.id.auto_buy_book_check)).setChecked("1".equals(book.getIsAutoBuyNext()));
        return convertView;
    }
}
