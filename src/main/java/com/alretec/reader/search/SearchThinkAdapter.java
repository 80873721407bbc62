/*
 * Feeds a ListView of search suggestions and also builds a separate strip of matching books. Each
 * row is inflated once with a ViewHolder. bindItem then picks an icon and tag from the entity's
 * type code, highlights the current keyword in its title or name, and attaches an
 * ItemClickListener. That listener reports an analytics event and asks SearchActivity to open a
 * suggestion, or opens a URL itself. updateData swaps in a new list and keyword, while setMode
 * only changes which event names book rows report. bindBookList fills a given LinearLayout
 * directly, showing the first book and revealing the rest when its footer is clicked.
 */
package com.alretec.reader.search;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.search.model.SearchInfoEntity;
import com.alretec.reader.views.Base2345ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.geometerplus.android.fbreader.FBReader;

public class SearchThinkAdapter extends BaseAdapter {
    private static final String TAG = "SearchThinkAdapter";
    private SearchActivity activity;
    private List<SearchInfoEntity> entities;
    private String keyword;
    /**
     * Set through setMode; when it is 1, a clicked book suggestion reports events under the
     * addbook prefix instead of the search prefix, while authors always use the search prefix.
     */
    private int mode = 0;

    /**
     * One instance per bound row; it captures the entity, its position and the list size at bind
     * time, so each click reports the rank the row had when it was bound.
     */
    class ItemClickListener implements View.OnClickListener {
        private SearchInfoEntity entity;
        private boolean isSuggest;
        /**
         * Number of author (type 3) and book (type 4) entries in the adapter's list when this
         * listener was created; used to turn position into a rank within that group.
         */
        private int matchCount = 0;
        private int position;
        private int total;

        ItemClickListener(SearchInfoEntity entity, int position, int total,
                boolean isSuggest) {
            this.entity = entity;
            this.position = position;
            this.total = total;
            this.isSuggest = isSuggest;
            // Counts the author and book entries in the current suggestion list.
            if (SearchThinkAdapter.this.entities != null) {
                for (SearchInfoEntity entity2 : SearchThinkAdapter.this.entities) {
                    if (entity2.getType() == 3 || entity2.getType() == 4) {
                        this.matchCount++;
                    }
                }
            }
        }

        /**
         * Dispatches on the type codes set by SearchThinkInfo.dealData: 2 category, 1 activity, 3
         * author, 4 book. Categories and activities report one event whose name depends on
         * isSuggest; authors and books report events only when isSuggest is true.
         */
        public void onClick(View view) {
            int type = this.entity.getType();
            if (type == 2) {
                // A category with an empty URL does nothing, not even the event.
                if (!TextUtils.isEmpty(this.entity.getUrl())) {
                    if (this.isSuggest) {
                        CommonMethod.reportEvent(SearchThinkAdapter.this.activity, "search_lianxiang_fenlei");
                    } else {
                        CommonMethod.reportEvent(SearchThinkAdapter.this.activity, "search_resultlist_fenlei");
                    }
                    SearchThinkAdapter.this.activity.openSuggestion(this.entity.getUrl(), this.entity.getTitle());
                }
            } else if (type == 1) {
                if (this.isSuggest) {
                    CommonMethod.reportEvent(SearchThinkAdapter.this.activity, "search_lianxiang_huodong");
                } else {
                    CommonMethod.reportEvent(SearchThinkAdapter.this.activity, "search_resultlist_huodong");
                }
                // Activities open their URL through CommonMethod rather than through
                // SearchActivity.
                CommonMethod.openUrlWithOptions(SearchThinkAdapter.this.activity, this.entity.getUrl(), true, false);
            } else {
                if (type == 4) {
                    // Books and authors pass an empty URL, so SearchActivity receives only the
                    // text: the title for books, the name for authors.
                    SearchThinkAdapter.this.activity.openSuggestion("", this.entity.getTitle());
                    if (this.isSuggest) {
                        if (SearchThinkAdapter.this.mode == 1) {
                            // The suffix is matchCount followed by the 1-based rank among authors
                            // and books, which dealData places last. Example: 2 activities, 1
                            // category and 3 books give total 6 and matchCount 3; the row at
                            // position 4 yields 5 - 6 + 3 = 2, so the event ends in _3_2.
                            CommonMethod.reportEvent(SearchThinkAdapter.this.activity, "addbook_lianxiang_result_" + this.matchCount + "_" + ((this.position + 1) - this.total + this.matchCount));
                            CommonMethod.reportEvent(SearchThinkAdapter.this.activity, "addbook_lianxiang_resulttotal");
                        } else {
                            CommonMethod.reportEvent(SearchThinkAdapter.this.activity, "search_lianxiang_result_" + this.matchCount + "_" + ((this.position + 1) - this.total + this.matchCount));
                            CommonMethod.reportEvent(SearchThinkAdapter.this.activity, "search_lianxiang_resulttotal");
                        }
                    }
                } else if (type == 3) {
                    SearchThinkAdapter.this.activity.openSuggestion("", this.entity.getName());
                    if (this.isSuggest) {
                        CommonMethod.reportEvent(SearchThinkAdapter.this.activity, "search_lianxiang_result_" + this.matchCount + "_" + ((this.position + 1) - this.total + this.matchCount));
                        CommonMethod.reportEvent(SearchThinkAdapter.this.activity, "search_lianxiang_resulttotal");
                    }
                }
            }
        }
    }

    /**
     * Caches a row's child views in the row's tag so getView can rebind a recycled row without
     * calling findViewById again.
     */
    public static class ViewHolder {
        LinearLayout container;
        ImageView icon;
        TextView tagView;
        TextView titleView;
    }

    public SearchThinkAdapter(SearchActivity activity, List<SearchInfoEntity> entities) {
        this.activity = activity;
        this.entities = entities;
    }

    public int getCount() {
        // A null list reads as empty, and getItem returns null in that case instead of throwing.
        return this.entities != null ? this.entities.size() : 0;
    }

    public Object getItem(int i) {
        return this.entities != null ? this.entities.get(i) : null;
    }

    public long getItemId(int i) {
        return 0;
    }

    /**
     * Keeps the caller's list object itself and stores the keyword that highlightKeyword applies
     * to every row bound afterwards.
     */
    public void updateData(List<SearchInfoEntity> list, String keyword) {
        this.keyword = keyword;
        this.entities = list;
        notifyDataSetChanged();
    }

    public void clearData() {
        // Empties the list object the adapter was given, so the caller's list is cleared as well.
        this.entities.clear();
        notifyDataSetChanged();
    }

    /**
     * Reuses the convertView when present; its tag holds the ViewHolder set when it was first
     * inflated. Rows bound here always count as suggestions, so clicks report the lianxiang
     * events.
     */
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflateItemView(viewHolder);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        bindItem(viewHolder, this.entities.get(i), this.entities.size(), i, true);
        return view;
    }

    public View inflateItemView(ViewHolder holder) {
        // Inflated without a parent, so the root layout params from the XML are not applied. A
        // null holder just gets the view back.
        View view = LayoutInflater.from(this.activity).inflate(R.layout.search_think_item_style_biz, null);
        if (holder != null) {
            holder.container = (LinearLayout) view.findViewById(R.id.ll_search_think_root);
            holder.icon = (ImageView) view.findViewById(R.id.iv_search_think_icon);
            holder.titleView = (TextView) view.findViewById(R.id.tv_search_think_title);
            holder.tagView = (TextView) view.findViewById(R.id.tv_search_think_tag);
        }
        return view;
    }

    public void setMode(int i) {
        this.mode = i;
    }

    /**
     * A null entity leaves the row as it was. A type outside 1 to 4 keeps the previous icon and
     * tag but still sets the title and click listener. A new listener is built on every bind so a
     * recycled row never keeps its old entity.
     */
    public void bindItem(ViewHolder holder, SearchInfoEntity entity, int total, int position, boolean isSuggest) {
        int type;
        if (entity != null) {
            type = entity.getType();
            if (type == 1) {
                holder.icon.setImageResource(R.drawable.ic_mearchthink_activity_biz);
                // Types 1 and 2 show a text tag; authors and books hide it.
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setText("活动");
                holder.tagView.setBackgroundResource(R.drawable.search_think_activity_biz);
            } else if (type == 4) {
                holder.icon.setImageResource(R.drawable.ic_mearchthink_book_biz);
                holder.tagView.setVisibility(View.GONE);
            } else if (type == 3) {
                holder.icon.setImageResource(R.drawable.ic_mearchthink_zuozhe_biz);
                holder.tagView.setVisibility(View.GONE);
            } else if (type == 2) {
                holder.icon.setImageResource(R.drawable.ic_mearchthink_fenlei_biz);
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setText("分类");
                holder.tagView.setBackgroundResource(R.drawable.search_think_fenlei_biz);
            }
            // Authors carry their text in name; every other type uses title.
            if (type == 3) {
                highlightKeyword(this.activity, holder.titleView, entity.getName(), this.keyword);
            } else {
                highlightKeyword(this.activity, holder.titleView, entity.getTitle(), this.keyword);
            }
            holder.container.setOnClickListener(new ItemClickListener(entity, position, total, isSuggest));
        }
    }

    /**
     * Colours only the first occurrence of keyword, found case-sensitively by indexOf. Example:
     * text "abcab" with keyword "ab" colours characters 0 to 2 only. A null or empty text returns
     * without setting the view; a null or empty keyword, or one not found, sets the plain text.
     */
    public void highlightKeyword(Context context, TextView textView, String text, String keyword) {
        if (!TextUtils.isEmpty(text)) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.search_keyword_flag_color_biz));
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
            if (keyword == null || keyword.equals("")) {
                textView.setText(text);
                return;
            }
            int indexOf = text.indexOf(keyword);
            if (indexOf != -1) {
                // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge is not
                // coloured.
                spannableStringBuilder.setSpan(foregroundColorSpan, indexOf, indexOf + keyword.length(), 33);
                textView.setText(spannableStringBuilder);
            } else {
                textView.setText(text);
            }
        }
    }

    /**
     * Rebuilds the container from scratch on each call and also replaces the adapter's keyword, so
     * list rows bound later highlight the same text. Each book view is inflated, tagged with its
     * index as order_N and mapped to its book, so the read button can find both. A null or empty
     * list leaves the container empty.
     */
    public void bindBookList(LinearLayout container, List<BaseBook> suggestResultList, String keyword) {
        this.keyword = keyword;
        container.removeAllViews();
        if (suggestResultList != null && suggestResultList.size() > 0) {
            LayoutInflater layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Collects every book view except the first; the footer click makes them visible.
            final List<View> list = new ArrayList();
            final Map<View, BaseBook> hashMap = new HashMap();
            for (int i = 0; i < suggestResultList.size(); i++) {
                final View bookView = layoutInflater.inflate(R.layout.search_think_book_list_child_view_biz, null);
                BaseBook baseBook = suggestResultList.get(i);
                // The order tag lets the read click tell the first book (order_0) from the rest
                // for analytics.
                bookView.setTag(R.id.search_think_order, "order_" + i);
                hashMap.put(bookView, baseBook);
                TextView textView = (TextView) bookView.findViewById(R.id.tv_search_think_title);
                highlightKeyword(this.activity, textView, baseBook.getTitle(), this.keyword);
                ((Base2345ImageView) bookView.findViewById(R.id.iv_search_think_icon)).setImageURI(baseBook.getImage_link());
                baseBook.getImage();
                // Only the first book is shown until the footer is clicked.
                if (i > 0) {
                    bookView.setVisibility(View.GONE);
                    list.add(bookView);
                }
                bookView.findViewById(R.id.iv_read).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        String order = bookView.getTag(R.id.search_think_order).toString();
                        // The first book reports an extra event before the total one; all others
                        // report only the total.
                        if (order == null || !order.equals("order_0")) {
                            CommonMethod.reportEvent(SearchThinkAdapter.this.activity, "search_lianxiang_readtotal");
                        } else {
                            CommonMethod.reportEvent(SearchThinkAdapter.this.activity, "search_lianxiang_read1");
                            CommonMethod.reportEvent(SearchThinkAdapter.this.activity, "search_lianxiang_readtotal");
                        }
                        BaseBook baseBook = hashMap.get(bookView);
                        // Looks up the stored copy of this book by id and type, and when one is
                        // found copies its chapter ID onto the book before it is opened.
                        BaseBook bookInfo = BookInfoMod.getInstance().getBookInfo(baseBook.getId(), baseBook.getBookType());
                        if (bookInfo != null) {
                            baseBook.setChapterID(bookInfo.getChapterID());
                        }
                        // Book type "4" (comic) opens the comic reader instead of FBReader.
                        if ("4".equals(baseBook.getBookType())) {
                            CommonMethod.openComicWithBook(SearchThinkAdapter.this.activity, baseBook);
                            return;
                        }
                        Intent intent = new Intent(SearchThinkAdapter.this.activity, FBReader.class);
                        intent.putExtra("book", baseBook);
                        intent.setAction("action.fromShelf");
                        SearchThinkAdapter.this.activity.startActivity(intent);
                    }
                });
                container.addView(bookView);
            }
            final View footView = layoutInflater.inflate(R.layout.search_think_book_list_child_view_foot_biz, null);
            // With more than one book the footer title carries the full count, so 3 books show
            // (3), and clicking it reveals the hidden books.
            if (suggestResultList.size() > 1) {
                ((TextView) footView.findViewById(R.id.tv_suggest_book_list_foot_title)).setText("查看更多（" + suggestResultList.size() + "）");
                footView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        CommonMethod.reportEvent(SearchThinkAdapter.this.activity, "search_lianxiang_readmore");
                        if (list != null) {
                            for (View view2 : list) {
                                view2.setVisibility(View.VISIBLE);
                                footView.findViewById(R.id.tv_suggest_book_list_foot_title).setVisibility(View.GONE);
                                footView.findViewById(R.id.book_split_line_spece).setVisibility(View.GONE);
                                // Hides the separator under the last revealed book together with
                                // the footer's title and separator, so the expanded list ends
                                // without a trailing line.
                                list.get(list.size() - 1).findViewById(R.id.book_split_line_spece).setVisibility(View.GONE);
                            }
                        }
                    }
                });
            } else {
                // A single book gets no expand action: the footer's title and separator are
                // hidden, and so is the separator in the only book view at child 0.
                footView.findViewById(R.id.tv_suggest_book_list_foot_title).setVisibility(View.GONE);
                footView.findViewById(R.id.book_split_line_spece).setVisibility(View.GONE);
                container.getChildAt(0).findViewById(R.id.book_split_line_spece).setVisibility(View.GONE);
            }
            container.addView(footView);
        }
        // Notifies the adapter's observers even though the books live in the container, not in the
        // adapter's list.
        notifyDataSetChanged();
    }
}
