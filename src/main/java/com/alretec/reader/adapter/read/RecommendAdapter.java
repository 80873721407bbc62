/*
 * Feeds a list of recommended books, where each row shows a cover image loaded from a URI and a
 * title. The title color is read from BookOverPopup once, at construction, and applied only when a
 * row is first inflated. The item list is held by reference: setItems replaces it and clearItems
 * empties it in place.
 */
package com.alretec.reader.adapter.read;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.entities.RecommendAuthorGuessEntity;
import com.alretec.reader.util.Logger;
import com.alretec.reader.views.Base2345ImageView;

import java.util.List;

import org.geometerplus.android.fbreader.BookOverPopup;

public class RecommendAdapter extends BaseAdapter {
    private static final String TAG = "LastPageRecommendAdapter";
    private Context context;
    private List<RecommendAuthorGuessEntity.RecommendItemEntity> items;

    private int backgroundColor;

    public RecommendAdapter(Context context, List<RecommendAuthorGuessEntity.RecommendItemEntity> items) {
        this.context = context;
        this.items = items;
        // Read once, so later changes to the popup's mode color do not reach this adapter.
        this.backgroundColor = BookOverPopup.getBackgroundModeColor();
    }

    @Override
    public int getCount() {
        // No null check here, so the list passed to the constructor or to setItems must not be
        // null.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.book_read_last_page_recommend_item, null);
            holder = new RecommendViewHolder();
            holder.cover = (Base2345ImageView)convertView.findViewById(R.id.book_read_last_page_recommend_item_cover);
            holder.titleView = (TextView)convertView.findViewById(R.id.book_read_last_page_recommend_item_title);
            // Set only on inflate, since every row uses the same color and recycled views already
            // carry it.
            holder.titleView.setTextColor(backgroundColor);
            convertView.setTag(holder);
        } else {
            holder = (RecommendViewHolder)convertView.getTag();
        }
        // Logs the image URI on every bind, including rebinds of recycled rows.
        Logger.info(TAG, "imageUri———" +  items.get(position).getImage());
        holder.cover.setImageURI(items.get(position).getImage());
        holder.titleView.setText(items.get(position).getTitle());
        return convertView;
    }

    private static class RecommendViewHolder {
        Base2345ImageView cover;
        TextView titleView;
    }

    public void setItems(List<RecommendAuthorGuessEntity.RecommendItemEntity> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    public void clearItems() {
       // Clears the list object held here, which is the one the caller handed in. A null or empty
       // list skips both the clear and the redraw.
       if (items != null && items.size() > 0) {
           items.clear();
           this.notifyDataSetChanged();
       }
    }
}
