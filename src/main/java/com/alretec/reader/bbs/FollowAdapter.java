/*
 * Shows the accounts a user follows as FollowEntity.FollowItemEntity rows in a RecyclerView, with
 * an avatar, a nickname and a bio. The owner calls setItems with the first page and appendItems
 * with each later page, and each call redraws the whole list. onBindViewHolder fills a recycled
 * FollowViewHolder from the item at its position and passes row clicks, with that item, to the
 * listener.
 */
package com.alretec.reader.bbs;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alretec.reader.R;
import com.alretec.reader.bbs.model.FollowEntity;
import com.alretec.reader.views.Base2345ImageView;

import java.util.List;

public class FollowAdapter extends RecyclerView.Adapter<FollowAdapter.FollowViewHolder> {

    /**
     * The list is held by reference, so appendItems adds into the very list that was given to
     * setItems.
     */
    protected List<FollowEntity.FollowItemEntity> items;
    private Context context;
    private FollowAdapter.FollowItemClickListener itemClickListener;

    public interface FollowItemClickListener {
        void onItemClick(View view, FollowEntity.FollowItemEntity itemEntity);
    }

    class FollowViewHolder extends RecyclerView.ViewHolder {
        /**
         * These numeric ids must match the ones looked up in
         * FollowAdapter$FollowViewHolder$$ViewBinder.
         */
        @BindView(2131624941) Base2345ImageView mFansPhoto;
        @BindView(2131624942) TextView mFansNickname;
        @BindView(2131624943) TextView mFansBio;

        public FollowViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public FollowAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<FollowEntity.FollowItemEntity> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * This requires that setItems was first given a non-null list that accepts addAll, or it
     * throws.
     */
    public void appendItems(List<FollowEntity.FollowItemEntity> items) {
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    public void setOnItemClickListener(FollowAdapter.FollowItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public FollowAdapter.FollowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params, and
        // the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_user_follow_dialog, parent, false);
        return new FollowAdapter.FollowViewHolder(view);

    }

    @Override
    public void onBindViewHolder(FollowAdapter.FollowViewHolder holder, int position) {

        // With no data or a position past the end, the recycled row keeps its old content.
        if (items == null || items.size() == 0 || holder == null || position >= items.size()) return;
        final FollowEntity.FollowItemEntity item = items.get(position);
        if (item == null) return;
        // An empty avatar still sets an empty URI, so a reused row drops the previous photo.
        if (TextUtils.isEmpty(item.getUserAvatar())) {
            holder.mFansPhoto.setImageURI("");
        } else {
            holder.mFansPhoto.setImageURI(item.getUserAvatar());
        }
        if (!TextUtils.isEmpty(item.getName())) {
            holder.mFansNickname.setText(item.getName());
        } else {
            holder.mFansNickname.setText("");
        }
        if (!TextUtils.isEmpty(item.getBio())) {
            holder.mFansBio.setText(item.getBio());
        } else {
            // A missing bio shows the user_no_bio string instead of leaving the line blank.
            holder.mFansBio.setText(context.getResources().getString(R.string.user_no_bio));
        }
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The field is checked again at click time because the listener may have been
                    // cleared after this row was bound.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, item);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
