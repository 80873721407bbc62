/*
 * Shows a list of books, one row per CommonBookItem, with cover, title, cleaned-up description,
 * author, word count, up to two tags and an optional rank. The caller sets items and can switch on
 * rank display, HTML parsing of title and author, or author highlighting; all rows are then filled
 * in bindBookViewHolder. A row click calls the BookClickListener with the row position and book
 * id, which BookBlockAdapter relies on, and LinkedCommonBookAdapter extends this class.
 */
package com.alretec.reader.adapter.booklist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alretec.reader.entities.CommonBookItem;
import com.alretec.reader.util.DensityUtil;
import com.alretec.reader.views.Base2345ImageView;

import java.util.ArrayList;

public class CommonBookAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Protected; LinkedCommonBookAdapter assigns and appends to it directly.
     */
    protected ArrayList<CommonBookItem> items;
    private BookClickListener listener;
    /**
     * The three flags are read only at bind time, so rows already on screen keep their look until
     * they are bound again.
     */
    private boolean showRank = false;
    private boolean useHtml = false;
    private boolean authorHighlight = false;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBookViewHolder((BookViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBookViewHolder(parent, viewType);
    }

    public CommonBookAdapter(Context context) {
        this.context = context;
    }

    public void setItems(ArrayList<CommonBookItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void enableRank() {
        showRank = true;
    }

    public void enableHtml() {
        useHtml = true;
    }

    public void setListener(BookClickListener listener) {
        this.listener = listener;
    }

    public BookViewHolder createBookViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(2130903140, parent, false);
        return new BookViewHolder(view);
    }

    public void bindBookViewHolder(BookViewHolder holder, final int position) {
        if (items != null && items.size() != 0 && holder != null) {
            if (position < items.size()) {
                final CommonBookItem item = items.get(position);
                if (item != null) {
                    holder.icon.setImageURI(item.getImage_link());
                    if (useHtml) {
                        // With useHtml the title is parsed as HTML, so markup in it renders as
                        // styling rather than as literal tags.
                        holder.title.setText(Html.fromHtml(item.getTitle()));
                    } else {
                        holder.title.setText(item.getTitle());
                    }
                    String desc = item.getComment();
                    if (!TextUtils.isEmpty(desc)) {
                        desc = desc.replace("\n", "");
                        desc = desc.replace("　", "");
                        holder.comment.setText(desc.trim());
                    } else {
                        holder.comment.setText("");
                    }
                    // Both branches set a color, so a recycled row never keeps the color from its
                    // previous item.
                    if (isAuthorHighlight()) {
                        holder.author.setTextColor(context.getResources().getColor(2131492933));
                    } else {
                        holder.author.setTextColor(context.getResources().getColor(2131492991));
                    }
                    if (!TextUtils.isEmpty(item.getAuthor())) {
                        if (useHtml) {
                            holder.author.setText(Html.fromHtml(item.getAuthor()));
                        } else {
                            holder.author.setText(item.getAuthor());
                        }
                    } else {
                        // A null or empty author shows a fixed string resource instead.
                        holder.author.setText(context.getResources().getString(2131165533));
                    }
                    // Word count, shown in units of ten thousand from 10000 on
                    long word = Long.parseLong(item.getWord());
                    // getWord must hold a decimal integer, because Long.parseLong throws
                    // otherwise. The division is integer, so 25999 shows as 2 with the
                    // ten-thousand suffix, while 9999 shows in full.
                    if (word < 10000) {
                        holder.word.setText(word + "字");
                    } else {
                        holder.word.setText(word / 10000 + "万字");
                    }
                    String tags = item.getPtags();
                    String[] ptags = null;
                    // Tags arrive as one comma-separated string and only the first two pieces are
                    // shown; "a,b,c", for example, puts a in tag_one and b in tag_two.
                    if (!TextUtils.isEmpty(tags)) {
                        ptags = tags.split(",");
                    }
                    if (!TextUtils.isEmpty(tags) && ptags != null) {
                        int count = ptags.length;
                        int normal_padding = DensityUtil.dipToPx(context, 3f);
                        int vertical_padding = DensityUtil.dipToPx(context, 1f);
                        // A single tag goes into tag_two but takes the first tag's background and
                        // color, and tag_one is hidden.
                        if (count == 1) {
                            holder.tag_one.setVisibility(View.GONE);
                            holder.tag_two.setVisibility(View.VISIBLE);
                            holder.tag_two.setText(ptags[0]);
                            holder.tag_two.setBackgroundResource(2130838177);
                            holder.tag_two.setTextColor(context.getResources().getColor(2131492992));
                            holder.tag_two.setPadding(normal_padding, 0, normal_padding, vertical_padding);
                        } else if (count > 1) {
                            holder.tag_one.setVisibility(View.VISIBLE);
                            holder.tag_two.setVisibility(View.VISIBLE);
                            holder.tag_one.setText(ptags[0]);
                            holder.tag_two.setText(ptags[1]);
                            holder.tag_one.setBackgroundResource(2130838177);
                            holder.tag_one.setTextColor(context.getResources().getColor(2131492992));
                            holder.tag_two.setBackgroundResource(2130838178);
                            holder.tag_two.setTextColor(context.getResources().getColor(2131492993));
                            holder.tag_one.setPadding(normal_padding, 0, normal_padding, vertical_padding);
                            holder.tag_two.setPadding(normal_padding, 0, normal_padding, vertical_padding);
                        } else {
                            holder.tag_one.setVisibility(View.GONE);
                            holder.tag_two.setVisibility(View.GONE);
                        }
                    } else {
                        holder.tag_one.setVisibility(View.GONE);
                        holder.tag_two.setVisibility(View.GONE);
                    }
                    if (listener != null) {
                        // The handler captures the bound position and item, so it reports the
                        // values from the latest bind of this row.
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onBookClick(position, item.getId());
                            }
                        });
                    }
                    if (showRank) {
                        holder.rank.setVisibility(View.VISIBLE);
                        // Ranks are 1-based: position 0 shows 1, and position 9 (rank 10) is the
                        // last to get the top-ten style.
                        holder.rank.setText(position + 1 + "");
                        // The first ten ranks get their own color and background
                        if ((position + 1) <= 10) {
                            holder.rank.setTextColor(context.getResources().getColor(2131492967));
                            holder.rank.setBackgroundResource(2130837881);
                        } else {
                            holder.rank.setTextColor(context.getResources().getColor(2131492933));
                            holder.rank.setBackgroundResource(2130837882);
                        }
                    }
                }
            }
        }
    }

    public boolean isAuthorHighlight() {
        return authorHighlight;
    }

    /**
     * Read on every bind to choose the author text color, so set it before rows are bound or they
     * keep the old color until rebound.
     */
    public void setAuthorHighlight(boolean authorHighlight) {
        this.authorHighlight = authorHighlight;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    class BookViewHolder extends RecyclerView.ViewHolder {

        @BindView(2131624054)
        Base2345ImageView icon;

        @BindView(2131624055)
        TextView title;

        @BindView(2131624540)
        TextView comment;

        @BindView(2131624541)
        TextView author;

        @BindView(2131624542)
        TextView word;

        @BindView(2131624543)
        TextView tag_one;

        @BindView(2131624544)
        TextView tag_two;

        @BindView(2131624545)
        Base2345ImageView status;

        @BindView(2131624539)
        TextView rank;

        public BookViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * BookBlockAdapter implements this to hear clicks from its nested book lists.
     */
    public interface BookClickListener {
        void onBookClick(int position, String id);
    }
}
