/*
 * RecyclerView adapter listing books, either recently read or search results depending on mode,
 * with each row showing a cover, title and author. setItems and appendItems copy data into an
 * internal list and then call notifyDataSetChanged on the parent adapter rather than this one, so
 * setParentAdapter must come first or those calls throw NullPointerException. Binding fills each
 * CommentViewHolder from the list. A click reports analytics events named by mode and row, then
 * passes the position and item to the OnItemClickListener.
 */
package com.alretec.reader.search;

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
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.views.Base2345ImageView;

import java.util.LinkedList;
import java.util.List;

public class BookCommentSearchAdapter extends RecyclerView.Adapter {
    /**
     * Mode values are read by the click handler: 0 reports recent-reading events, and any other
     * value reports search-result events.
     */
    public static final int MODE_RECENT = 0;
    public static final int MODE_RESULT = 1;
    protected List<CommonBookItem> items;
    private Context context;
    /**
     * Once enableHighlight is called, titles and non-empty authors are parsed as HTML, so their
     * markup is rendered, and nothing here switches it off again.
     */
    private boolean highlightKeyword = false;
    private OnItemClickListener itemClickListener;
    private int mode = MODE_RECENT;
    private boolean nightMode = false;
    private RecyclerView.Adapter parentAdapter;

    public BookCommentSearchAdapter(Context context2) {
        this.context = context2;
        this.items = new LinkedList<>();
    }

    public void setItems(List<CommonBookItem> items2) {
        // Null or empty input clears the list; in both branches the parent is notified.
        if (items2 == null || items2.isEmpty()) {
            this.items.clear();
        } else {
            this.items.clear();
            this.items.addAll(items2);
        }
        this.parentAdapter.notifyDataSetChanged();
    }

    public void appendItems(List<CommonBookItem> items2) {
        // Null or empty input changes nothing and sends no notification.
        if (items2 != null && !items2.isEmpty()) {
            this.items.addAll(items2);
            this.parentAdapter.notifyDataSetChanged();
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener2) {
        this.itemClickListener = itemClickListener2;
    }

    public void enableHighlight() {
        this.highlightKeyword = true;
    }

    public void setNightMode(boolean nightMode2) {
        this.nightMode = nightMode2;
    }

    public boolean isNightMode() {
        return this.nightMode;
    }

    public void setParentAdapter(RecyclerView.Adapter parentAdapter2) {
        this.parentAdapter = parentAdapter2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every row uses the same layout; viewType is passed along but never used to choose one.
        return createCommentViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCommentViewHolder((CommentViewHolder) holder, position);
    }

    public CommentViewHolder createCommentViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        return new CommentViewHolder(LayoutInflater.from(this.context).inflate(2130903272, parent, false));
    }

    public void bindCommentViewHolder(CommentViewHolder holder, final int position) {
        // For an empty list, a null holder or a position past the end, nothing is set, so a
        // recycled row keeps what it showed before.
        if (this.items != null && this.items.size() != 0 && holder != null && position < this.items.size()) {
            final CommonBookItem headBookItem = this.items.get(position);
            if (headBookItem != null) {
                holder.bookCover.setImageURI(headBookItem.getImage_link());
                if (this.highlightKeyword) {
                    holder.bookName.setText(Html.fromHtml(headBookItem.getTitle()));
                } else {
                    holder.bookName.setText(headBookItem.getTitle());
                }
                // The author colour is set on every bind, so recycled rows pick up the current
                // night-mode setting.
                if (isNightMode()) {
                    holder.bookAuthor.setTextColor(this.context.getResources().getColor(2131492933));
                } else {
                    holder.bookAuthor.setTextColor(this.context.getResources().getColor(2131492991));
                }
                if (!TextUtils.isEmpty(headBookItem.getAuthor())) {
                    if (this.highlightKeyword) {
                        holder.bookAuthor.setText(Html.fromHtml(headBookItem.getAuthor()));
                    } else {
                        holder.bookAuthor.setText(headBookItem.getAuthor());
                    }
                } else {
                    // A null or empty author falls back to a string resource.
                    holder.bookAuthor.setText(this.context.getResources().getString(2131165533));
                }
                // The click handler captures this row's position and item as bound, so a list
                // change without rebinding leaves the old values in the click.
                if (this.itemClickListener != null) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (BookCommentSearchAdapter.this.mode == 0) {
                                CommonMethod.reportEvent(BookCommentSearchAdapter.this.context, "addbook_recentread_totalck");
                                // The event suffix is the 1-based row, so position 2 reports
                                // addbook_recentread_3 after the total event.
                                CommonMethod.reportEvent(BookCommentSearchAdapter.this.context, "addbook_recentread_" + (position + 1));
                            } else {
                                CommonMethod.reportEvent(BookCommentSearchAdapter.this.context, "addbook_resultlist_resulttotal");
                                CommonMethod.reportEvent(BookCommentSearchAdapter.this.context, "addbook_resultlist_" + (position + 1));
                            }
                            BookCommentSearchAdapter.this.itemClickListener.onItemClick(position, headBookItem);
                        }
                    });
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    public void setMode(int mode2) {
        this.mode = mode2;
    }

    public interface OnItemClickListener {
        void onItemClick(int i, CommonBookItem commonBookItem);
    }

    /**
     * As an inner class, a holder can only be created through an adapter instance;
     * ButterKnife.bind fills the three annotated fields through the matching ViewBinder.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        @BindView(2131624957)
        TextView bookAuthor;
        @BindView(2131624955)
        Base2345ImageView bookCover;
        @BindView(2131624956)
        TextView bookName;

        public CommentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
