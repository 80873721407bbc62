/*
 * Shows FansEntity.FansItemEntity rows in a RecyclerView, each with an avatar, a name and a bio.
 * setItems replaces the backing list and appendItems adds a page to it, and each call redraws the
 * whole list. onBindViewHolder fills one recycled FansViewHolder from the item at its position
 * and, when a listener is set, passes clicks on the row to it together with that item.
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
import com.alretec.reader.bbs.model.FansEntity;
import com.alretec.reader.views.Base2345ImageView;

import java.util.List;

public class FansAdapter extends RecyclerView.Adapter<FansAdapter.FansViewHolder> {

    /**
     * The list is held by reference, so appendItems adds into the same list that was given to
     * setItems, and the caller's list grows too.
     */
    protected List<FansEntity.FansItemEntity> items;
    private Context context;
    private FansItemClickListener itemClickListener;

    public interface FansItemClickListener {

        void onItemClick(View view, FansEntity.FansItemEntity fansEntity);
    }

    class FansViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.id_fans_ic_fans_photo) Base2345ImageView mFansPhoto;
        @BindView(R.id.id_fans_nickname) TextView mFansNickname;
        @BindView(R.id.id_fans_bio) TextView mFansBio;

        public FansViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public FansAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<FansEntity.FansItemEntity> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * This needs an earlier setItems call with a non-null list that accepts addAll, or it throws.
     */
    public void appendItems(List<FansEntity.FansItemEntity> items) {
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    public void setOnItemClickListener(FansItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public FansViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_user_fans_dialog, parent, false);
        return new FansViewHolder(view);

    }

    @Override
    public void onBindViewHolder(FansViewHolder holder, int position) {

        // With no data or a position past the end, the row keeps whatever it showed last.
        if (items == null || items.size() == 0 || holder == null || position >= items.size()) return;
        final FansEntity.FansItemEntity item = items.get(position);
        if (item == null) return;
        // An empty avatar is still set, as an empty URI, so a recycled row does not keep the
        // previous user's photo.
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
            // A missing bio shows the user_no_bio string instead of a blank line.
            holder.mFansBio.setText(context.getResources().getString(R.string.user_no_bio));
        }
        // Each bind captures its own item. The field is checked again at click time because
        // setOnItemClickListener may have cleared it after binding.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
