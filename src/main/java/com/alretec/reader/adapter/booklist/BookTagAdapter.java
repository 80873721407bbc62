/*
 * Lists tags as clickable text views and reports which tag was tapped. Binding a row stores the
 * tag's id and name on its text view under two key ids and makes this adapter the click listener.
 * onClick reads both values back from the tapped view, so no position lookup is needed. Clicks
 * pass through CommonMethod.checkThrottle before reaching the TagClickListener.
 */
package com.alretec.reader.adapter.booklist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alretec.reader.entities.response.TagResponse;
import com.alretec.reader.util.CommonMethod;

import java.util.ArrayList;

public class BookTagAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    /**
     * Null until setTags is called; getItemCount returns 0 meanwhile.
     */
    private ArrayList<TagResponse.Tag> tags;
    private TagClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTagViewHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTagViewHolder(parent, viewType);
    }

    public BookTagAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // The click is forwarded only when checkThrottle(500L) returns false; otherwise it is
        // dropped.
        if (!CommonMethod.checkThrottle(500L)) {
            if (listener != null) {
                // These keys must match the ones used in bindTagViewHolder, or getTag returns null
                // and the listener receives null values.
                String id = (String) v.getTag(2131623949);
                String name = (String) v.getTag(2131623953);
                listener.onTagClick(id, name);
            }
        }
    }

    public interface TagClickListener {
        void onTagClick(String id, String name);
    }

    public void setTags(ArrayList<TagResponse.Tag> tags) {
        this.tags = tags;
        notifyDataSetChanged();
    }

    public void setListener(TagClickListener listener) {
        this.listener = listener;
    }

    public ViewHolder createTagViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(2130903411, parent, false);
        return new ViewHolder(view);
    }

    public void bindTagViewHolder(ViewHolder holder, int position) {
        // Out-of-range positions and null tags leave the row untouched, including the id and name
        // stored on it by an earlier bind.
        if (tags != null && tags.size() != 0 && holder != null) {
            if (position < tags.size()) {
                TagResponse.Tag tag = tags.get(position);
                if (tag != null) {
                    holder.tag_name.setText(tag.getName());
                    holder.tag_name.setTag(2131623949, tag.getId());
                    holder.tag_name.setTag(2131623953, tag.getName());
                    holder.tag_name.setOnClickListener(this);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return tags != null ? tags.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(2131625432)
        TextView tag_name;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
