/*
 * Draws the item cells inside one section as a grid. The parent adapter calls setColorRes and then
 * setItems. setItems stores the items and the section's list type, then refreshes. bindItem tints
 * each cell with the colour, fills its text and image, and attaches a click handler. The handler
 * uses the mode to choose between opening a link and opening the classify list screen.
 */
package com.alretec.reader.adapter.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alretec.reader.R;
import com.alretec.reader.activity.booklist.BookClassifyListActivity;
import com.alretec.reader.entities.ClassifyEntity;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.views.Base2345ImageView;

import java.util.ArrayList;

public class ClassifyGridItemAdapter extends RecyclerView.Adapter {
    private ArrayList<ClassifyEntity.ClassifyItem> items;
    private Context context;
    /**
     * Holds the parent entity's list type. It is compared with the three MODE constants below, and
     * any other value leaves clicks with no navigation.
     */
    private int mode;
    private static final int MODE_LINK = 0;
    private static final int MODE_LIST = 1;
    private static final int MODE_TAG_LIST = 2;

    /**
     * Used until the parent adapter sets a section colour.
     */
    private int colorRes = R.color.m_yellow;

    public ClassifyGridItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept by reference. The mode applies to every item and is read at click time, not
     * at bind time.
     */
    public void setItems(ArrayList<ClassifyEntity.ClassifyItem> items, int mode) {
        this.items = items;
        this.mode = mode;
        notifyDataSetChanged();
    }

    /**
     * Does not refresh by itself. The next notifyDataSetChanged, for example from setItems,
     * applies the colour.
     */
    public void setColorRes(int colorRes) {
        this.colorRes = colorRes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createItemHolder(parent, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public ViewHolder createItemHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_classify_item, parent, false);
        return new ViewHolder(view);
    }

    public void bindItem(ViewHolder holder, int position) {
        // A null or empty list leaves the holder as it is.
        if (items == null || items.size() == 0) return;
        final ClassifyEntity.ClassifyItem item = items.get(position);
        if (item == null) return;
        // The casts require the cell background to be a StateListDrawable whose current state is a
        // ColorDrawable. mutate keeps the colour change on this cell's drawable instead of on the
        // drawable state other cells share.
        if (Build.VERSION.SDK_INT >= 11) {
            // tint the background's current state drawable with the section colour
            ((ColorDrawable) ((StateListDrawable) holder.layout.getBackground().mutate()).getCurrent()).setColor(context.getResources().getColor(colorRes));
        }
        holder.title.setText(item.getTitle());
        holder.word.setText(item.getSubTitle());
        holder.image.setImageURI(item.getImage());
        // A new handler is set on every bind, so a recycled holder never keeps an earlier item's
        // handler.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == MODE_LINK) {
                    CommonMethod.openUrl(context, item.getLink());
                } else if (mode == MODE_LIST) {
                    Intent intent = new Intent(context, BookClassifyListActivity.class);
                    // The list and tag-list modes open the same screen with the same id and title.
                    // Only this flag tells them apart.
                    intent.putExtra("CLASSIFY_LIST_BY_TAG", false);
                    intent.putExtra("classify_list_id", item.getLink());
                    intent.putExtra("classify_list_title", item.getTitle());
                    context.startActivity(intent);
                } else if (mode == MODE_TAG_LIST) {
                    Intent intent = new Intent(context, BookClassifyListActivity.class);
                    intent.putExtra("CLASSIFY_LIST_BY_TAG", true);
                    intent.putExtra("classify_list_id", item.getLink());
                    intent.putExtra("classify_list_title", item.getTitle());
                    context.startActivity(intent);
                }
                // The event is reported only when the item has a non-empty statistics value, and
                // only after navigation has started.
                if (!TextUtils.isEmpty(item.getStatistics())) {
                    CommonMethod.reportEvent(view.getContext(), item.getStatistics());
                }
            }
        });
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image)
        Base2345ImageView image;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.layout)
        LinearLayout layout;
        @BindView(R.id.word)
        TextView word;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
