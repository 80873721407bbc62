/*
 * Binds a list of FeedbackDetail rows to item_feedback views for a list widget: getView reuses a
 * recycled row when it is given one, fills in the content and time, and shows the reply only when
 * the adapter was built with showReply and the reply is not empty. setListData swaps the backing
 * list without calling notifyDataSetChanged, so the caller has to do that before the change shows.
 */
package com.alretec.reader.feedback;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alretec.reader.R;

import java.util.ArrayList;

/**
 * 我的反馈列表：每行为反馈内容、时间，showReply 时再显示客服回复
 */
public class FeedbackAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<FeedbackDetail> list;
    private boolean showReply;

    public FeedbackAdapter(Context context, ArrayList<FeedbackDetail> list, boolean showReply) {
        this.context = context;
        this.list = list;
        this.showReply = showReply;
    }

    public void setListData(ArrayList<FeedbackDetail> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list shows empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public FeedbackDetail getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the row's place in the current list and
        // change after setListData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the list widget adds the row itself; passing parent
            // still lets the row's root layout params take effect.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_feedback, parent, false);
        }
        FeedbackDetail detail = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_feedback_content)).setText(detail.getContent());
        ((TextView) convertView.findViewById(R.id.tv_feedback_time)).setText(detail.getTime());
        TextView replyView = (TextView) convertView.findViewById(R.id.tv_feedback_reply);
        // The else branch matters because rows are recycled: without GONE, a reused row would keep
        // the reply of an earlier item.
        if (showReply && !TextUtils.isEmpty(detail.getReply())) {
            replyView.setVisibility(View.VISIBLE);
            // The reply is stored as HTML, so it is rendered as styled text.
            replyView.setText(Html.fromHtml(detail.getReply()));
        } else {
            replyView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
