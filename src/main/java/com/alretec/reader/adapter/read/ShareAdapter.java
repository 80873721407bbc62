/*
 * Fills a share dialog with one icon and one label per share target. Each CustomShare's id string
 * selects the pair: ids "1" to "4" map to fixed drawable and string resources. Any other id, or an
 * empty one, leaves the row unchanged, so a recycled row keeps the previous target's icon and
 * label.
 */
package com.alretec.reader.adapter.read;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.entities.CustomShare;

import java.util.List;

public class ShareAdapter extends BaseAdapter {

    private Context context;
    private List<CustomShare> shares;

    public ShareAdapter(Context context, List<CustomShare> shares) {
        this.context = context;
        this.shares = shares;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give 0 rows.
        return (shares != null && shares.size() > 0) ? shares.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // With a non-empty list, an out-of-range position is passed straight to the list.
        return (shares != null && shares.size() > 0) ? shares.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.share_dlg_item, null);
            holder = new ShareViewHolder();
            holder.iconView = (ImageView)convertView.findViewById(R.id.share_dlg_item_icon);
            holder.labelView = (TextView)convertView.findViewById(R.id.share_dlg_item_label);
            convertView.setTag(holder);
        } else {
            holder = (ShareViewHolder)convertView.getTag();
        }
        // Reads the list without a null check, relying on getCount returning 0 when the list is
        // null.
        bindShare(holder, shares.get(position));
        return convertView;
    }

    private void bindShare(ShareViewHolder holder, CustomShare share) {
        // A null or empty share id skips binding entirely.
        if (!TextUtils.isEmpty(share.getShareid())) {
            // The ids are compared as strings, so "01" or " 1" match no branch.
            if (share.getShareid().equals("1")) {
                holder.iconView.setImageResource(R.drawable.share_icon_wechat_friend);
                holder.labelView.setText(R.string.action_share_moments);
            } else if (share.getShareid().equals("2")) {
                holder.iconView.setImageResource(R.drawable.share_icon_wechat);
                holder.labelView.setText(R.string.action_share_wechat);
            } else if (share.getShareid().equals("3")) {
                holder.iconView.setImageResource(R.drawable.share_icon_qq);
                holder.labelView.setText(R.string.action_share_qq);
            } else if (share.getShareid().equals("4")) {
                holder.iconView.setImageResource(R.drawable.share_icon_sina);
                holder.labelView.setText(R.string.action_share_sina);
            }
        }

    }

    class ShareViewHolder {
        ImageView iconView;
        TextView labelView;
    }
}
