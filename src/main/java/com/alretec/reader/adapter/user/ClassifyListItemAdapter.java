/*
 * Shows a list of image-only item cells. Clicks are passed to an outside listener instead of being
 * handled here. The owner sets the listener and list type, then calls setItems. bindItem loads
 * each image and, when a listener is present, forwards the clicked item together with the list
 * type.
 */
package com.alretec.reader.adapter.user;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alretec.reader.R;
import com.alretec.reader.entities.ClassifyEntity;
import com.alretec.reader.views.Base2345ImageView;

import java.util.ArrayList;

public class ClassifyListItemAdapter extends RecyclerView.Adapter {
    private ArrayList<ClassifyEntity.ClassifyItem> items;
    private Context context;
    private OnItemClickListener listener;
    /**
     * Passed unchanged to the listener with every click. The value is read when the click happens,
     * so a later setListType changes what earlier-bound cells report.
     */
    private int listType;

    /**
     * Lets the owner decide what a click does. It receives the item and the list type current at
     * click time.
     */
    public interface OnItemClickListener {
        void onItemClick(ClassifyEntity.ClassifyItem item, int type);
    }

    public ClassifyListItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * Affects only cells bound after this call. Cells that are already bound keep whatever handler
     * they had.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setListType(int type) {
        this.listType = type;
    }

    /**
     * The list is kept by reference, and a null list counts as zero items.
     */
    public void setItems(ArrayList<ClassifyEntity.ClassifyItem> items) {
        this.items = items;
        notifyDataSetChanged();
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
        View view = LayoutInflater.from(context).inflate(R.layout.layout_classify_list_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * A null or empty list, or a null item, returns before any view is changed.
     */
    public void bindItem(ViewHolder holder, int position) {
        if (this.items == null || this.items.size() == 0) return;
        final ClassifyEntity.ClassifyItem item = this.items.get(position);
        if (item == null) return;
        holder.image.setImageURI(item.getImage());
        // Without a listener no handler is attached. A recycled holder then keeps a handler set
        // during an earlier bind.
        if (this.listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item, listType);
                }
            });
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image)
        Base2345ImageView image;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
