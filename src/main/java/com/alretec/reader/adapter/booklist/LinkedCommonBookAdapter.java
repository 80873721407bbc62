/*
 * Keeps book items like CommonBookAdapter, but setItems and appendItems call notifyDataSetChanged
 * on the notifier adapter instead of on this one.
 */
package com.alretec.reader.adapter.booklist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.alretec.reader.entities.CommonBookItem;

import java.util.ArrayList;

/**
 * Book adapter whose data changes are announced through another adapter.
 */
public class LinkedCommonBookAdapter extends CommonBookAdapter {

    private RecyclerView.Adapter notifier;

    public LinkedCommonBookAdapter(Context context) {
        super(context);
    }

    /**
     * Must be called before setItems or appendItems, since both call the notifier without a null
     * check.
     */
    public void setNotifier(RecyclerView.Adapter notifier) {
        this.notifier = notifier;
    }

    @Override
    public void setItems(ArrayList<CommonBookItem> items) {
        this.items = items;
        notifier.notifyDataSetChanged();
    }

    public void appendItems(ArrayList<CommonBookItem> items) {
        // Needs items set first, because it adds to the existing list.
        this.items.addAll(items);
        notifier.notifyDataSetChanged();
    }
}
