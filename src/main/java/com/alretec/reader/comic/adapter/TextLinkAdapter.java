/*
 * Feeds a vertical banner with one single-line TextView per text link. A tap first reports the
 * link's statistics key when it has one. It then opens the link as an in-app deep link when
 * CommonMethod.isReaderScheme accepts it, or as a plain URL otherwise.
 */
package com.alretec.reader.comic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.comic.entity.ComicChannelEntity;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.views.banner.VerticalBannerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 漫画频道的文字链接：逐条上下翻动，点击时上报统计并打开链接
 */
public class TextLinkAdapter extends VerticalBannerView.Adapter {

    private Context context;
    private List<ComicChannelEntity.TextLink> links = new ArrayList<ComicChannelEntity.TextLink>();

    public TextLinkAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list is stored as empty, so getCount returns zero instead of failing;
     * notifyDataChanged asks the banner to rebuild its views.
     */
    public void setLinks(List<ComicChannelEntity.TextLink> links) {
        this.links = links != null ? links : new ArrayList<ComicChannelEntity.TextLink>();
        notifyDataChanged();
    }

    @Override
    public int getCount() {
        return links.size();
    }

    /**
     * A new view is built on every call, and the padding of 30 is in pixels, which is the unit
     * setPadding takes.
     */
    @Override
    public View getView(VerticalBannerView parent, int position) {
        final ComicChannelEntity.TextLink link = links.get(position);
        TextView textView = new TextView(parent.getContext());
        textView.setText(link.getTitle());
        textView.setSingleLine();
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(30, 0, 30, 0);
        textView.setTextColor(context.getResources().getColor(R.color.comic_text));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(link.getStatistics())) {
                    CommonMethod.reportEvent(context, link.getStatistics());
                }
                if (CommonMethod.isReaderScheme(link.getLink())) {
                    CommonMethod.openDeepLink(context, link.getLink());
                } else {
                    CommonMethod.openUrl(context, link.getLink());
                }
            }
        });
        return textView;
    }
}
