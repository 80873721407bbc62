/*
 * Feeds a RecyclerView list of comic channel modules, each drawn as one of two row layouts picked
 * by the module's own type value. Type 0 gives the horizontal holder with three item slots; type 1
 * gives the vertical holder with five richer slots. setModules copies the caller's list into the
 * adapter's own list and asks the delegate adapter, not this one, to refresh. onBindViewHolder
 * fills a row's fixed slots from the module's items, hides slots that have no item, stores each
 * item as the slot view's tag, and shows the foot view only on the final row. When a slot is
 * clicked, the view holders read its tag back and pass it to the registered OnItemClickListener.
 */
package com.alretec.reader.comic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alretec.reader.R;
import com.alretec.reader.comic.entity.ComicChannelEntity;
import com.alretec.reader.util.DensityUtil;
import com.alretec.reader.views.Base2345ImageView;

import java.util.ArrayList;
import java.util.List;

public class ComicChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used both to inflate rows and, while binding, to read colors and compute padding.
     */
    private Context context;

    /**
     * These view type codes are compared against Module.getType(), so they must match the values
     * the module data carries.
     */
    private final int typeHorizontal = 0;
    private final int typeVertical = 1;
    private OnItemClickListener onItemClickListener;
    /**
     * The adapter's own copy of the caller's list. The constructor starts it empty, so a fresh
     * adapter reports zero rows.
     */
    private List<ComicChannelEntity.Module> modules;
    /**
     * The adapter that is refreshed when the modules change. Nothing here notifies this adapter
     * itself, so the rows only redraw through this delegate.
     */
    private RecyclerView.Adapter delegateAdapter;

    public ComicChannelAdapter(Context context) {
        this.context = context;
        modules = new ArrayList<>();
    }

    /**
     * 设置数据
     */
    public void setModules(List<ComicChannelEntity.Module> modules) {
        if (this.modules == null) {
            this.modules = new ArrayList<>();
        }
        // The list is cleared and refilled rather than replaced, so later edits to the caller's
        // list do not reach the adapter.
        this.modules.clear();
        // A null argument clears the rows and notifies the delegate adapter if one is set.
        if (null != modules) {
            // With a non-null list the delegate is notified without a check, so setDelegateAdapter
            // must be called before any non-null setModules.
            this.modules.addAll(modules);
            delegateAdapter.notifyDataSetChanged();
        } else if (null != delegateAdapter) {
            delegateAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the adapter that setModules notifies after it changes the rows.
     */
    public void setDelegateAdapter(RecyclerView.Adapter adapter) {
        delegateAdapter = adapter;
    }

    /**
     * 设置点击回调
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // The listener is read at click time, so setting it after rows are bound still takes
        // effect; null turns the callbacks off.
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Inflates the layout for the view type chosen by getItemViewType, passing the parent without
     * attaching to it so RecyclerView can add the view itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case typeHorizontal:
                view = LayoutInflater.from(context).inflate(R.layout.block_classify_module_item, parent, false);
                holder = new HorizontalViewHolder(view);
                break;
            case typeVertical:
                view = LayoutInflater.from(context).inflate(R.layout.block_classify_module_item_vertical, parent, false);
                holder = new VerticalViewHolder(view);
                break;
        }
        return holder;
    }


    /**
     * Binds only when the module at the position is non-null, and dispatches on the holder's class
     * rather than the view type. A null module leaves the recycled row showing whatever it held
     * before.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (null != modules && 0 < modules.size()) {
            ComicChannelEntity.Module module = modules.get(position);
            if (null != module) {
                if (holder instanceof HorizontalViewHolder) {
                    // isLastPosition is true only for index getItemCount() - 1. With 4 modules,
                    // position 3 shows the foot view and positions 0 to 2 hide it.
                    boolean isLastPosition = (position == (getItemCount() - 1)) ? true : false;
                    bindHorizontal((HorizontalViewHolder) holder, module, isLastPosition);
                } else if (holder instanceof VerticalViewHolder) {
                    boolean isLastPosition = (position == (getItemCount() - 1)) ? true : false;
                    bindVertical((VerticalViewHolder) holder, module, isLastPosition);
                }
            }
        }

    }

    /**
     * Fills the three fixed slots from the module's first three items. A slot shows only if the
     * list has that index and the item there is non-null; otherwise it is hidden, and items past
     * the third are ignored. The more view is always hidden. If getLists() returns null, only the
     * title and more are touched, so the slots and foot view keep their recycled state.
     */
    private void bindHorizontal(HorizontalViewHolder holder, ComicChannelEntity.Module module, boolean isLast) {
        holder.title.setText(module.getTitle());
        holder.more.setVisibility(View.GONE);
        ArrayList<ComicChannelEntity.ModuleItem> list = module.getLists();
        if (null != list) {
            // Example: a list of 2 items shows item1Ly and item2Ly and hides item3Ly, since 3 <= 2
            // is false.
            int size = list.size();
            // The views inside each slot are looked up by id on every bind instead of being held
            // in the holder, so each slot layout must contain R.id.image and R.id.title.
            Base2345ImageView item1_image = (Base2345ImageView) holder.item1Ly.findViewById(R.id.image);
            TextView item1_title = (TextView) holder.item1Ly.findViewById(R.id.title);
            if (1 <= size) {
                ComicChannelEntity.ModuleItem item = list.get(0);
                if (null != item) {
                    item1_image.setImageURI(item.getImage_link());
                    item1_title.setText(item.getTitle());
                    // The tag is refreshed whenever the slot is shown. A hidden slot keeps a stale
                    // tag, but it is GONE and so cannot be clicked.
                    holder.item1Ly.setTag(item);
                    holder.item1Ly.setVisibility(View.VISIBLE);
                } else {
                    holder.item1Ly.setVisibility(View.GONE);
                }
            } else {
                holder.item1Ly.setVisibility(View.GONE);
            }
            Base2345ImageView item2_image = (Base2345ImageView) holder.item2Ly.findViewById(R.id.image);
            TextView item2_title = (TextView) holder.item2Ly.findViewById(R.id.title);
            if (2 <= size) {
                ComicChannelEntity.ModuleItem item = list.get(1);
                if (null != item) {
                    item2_image.setImageURI(item.getImage_link());
                    item2_title.setText(item.getTitle());
                    holder.item2Ly.setTag(item);
                    holder.item2Ly.setVisibility(View.VISIBLE);
                } else {
                    holder.item2Ly.setVisibility(View.GONE);
                }
            } else {
                holder.item2Ly.setVisibility(View.GONE);
            }
            Base2345ImageView item3_image = (Base2345ImageView) holder.item3Ly.findViewById(R.id.image);
            TextView item3_title = (TextView) holder.item3Ly.findViewById(R.id.title);
            if (3 <= size) {
                ComicChannelEntity.ModuleItem item = list.get(2);
                if (null != item) {
                    item3_image.setImageURI(item.getImage_link());
                    item3_title.setText(item.getTitle());
                    holder.item3Ly.setTag(item);
                    holder.item3Ly.setVisibility(View.VISIBLE);
                } else {
                    holder.item3Ly.setVisibility(View.GONE);
                }
            } else {
                holder.item3Ly.setVisibility(View.GONE);
            }

            // The foot view appears only below the final row, as decided in onBindViewHolder.
            if (isLast) {
                holder.footView.setVisibility(View.VISIBLE);
            } else {
                holder.footView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies the same slot rule as bindHorizontal but to five slots, and each slot also gets a
     * comment paragraph, an author-and-chapter line and a category label. The padding values are
     * computed once per bind and reused for every category label.
     */
    private void bindVertical(VerticalViewHolder holder, ComicChannelEntity.Module module, boolean isLast) {
        holder.title.setText(module.getTitle());
        ArrayList<ComicChannelEntity.ModuleItem> list = module.getLists();
        if (null != list) {
            int size = list.size();
            // Side and bottom padding for the category label, obtained from DensityUtil.dpToPx
            // with 3 and 1 for this context.
            int padding = DensityUtil.dpToPx(context, 3.0F);
            int paddingBottom = DensityUtil.dpToPx(context, 1.0F);
            Base2345ImageView item1_image = (Base2345ImageView) holder.item1Rl.findViewById(R.id.item_image);
            TextView item1_title = (TextView) holder.item1Rl.findViewById(R.id.item_title);
            TextView item1_paragraph = (TextView) holder.item1Rl.findViewById(R.id.paragraph);
            TextView item1_info = (TextView) holder.item1Rl.findViewById(R.id.info);
            TextView item1_category = (TextView) holder.item1Rl.findViewById(R.id.category);
            if (1 <= size) {
                ComicChannelEntity.ModuleItem item = list.get(0);
                if (null != item) {
                    item1_image.setImageURI(item.getImage_link());
                    item1_title.setText(item.getTitle());
                    item1_paragraph.setText(item.getComment());
                    String authorName = item.getAuthor();
                    String lastChapter = item.getLast_chapter();
                    // Author and last chapter are cut to their first 5 characters. For example, an
                    // 8-character author keeps characters 0 to 4, while a null or shorter value
                    // passes through unchanged.
                    if (!TextUtils.isEmpty(authorName) && 5 < authorName.length()) {
                        authorName = authorName.substring(0, 5);
                    }
                    if (!TextUtils.isEmpty(lastChapter) && 5 < lastChapter.length()) {
                        lastChapter = lastChapter.substring(0, 5);
                    }
                    // The info line is built as HTML so that two colors can sit in one TextView.
                    // The author takes the color_FF9100 resource, and the chapter is shown in grey
                    // after a fixed label.
                    item1_info.setText(Html.fromHtml("<font color='" + context.getResources().getColor(R.color.color_FF9100) + "'>" + authorName + "</font> <font color='#999999'>更新至" + lastChapter + "</font>"));
                    item1_category.setText(item.getCategory());
                    // Padding is set again on every bind, so a recycled label always ends up with
                    // the same insets.
                    item1_category.setPadding(padding, 0, padding, paddingBottom);
                    holder.item1Rl.setTag(item);
                    holder.item1Rl.setVisibility(View.VISIBLE);
                } else {
                    holder.item1Rl.setVisibility(View.GONE);
                }
            } else {
                holder.item1Rl.setVisibility(View.GONE);
            }
            Base2345ImageView item2_image = (Base2345ImageView) holder.item2Rl.findViewById(R.id.item_image);
            TextView item2_title = (TextView) holder.item2Rl.findViewById(R.id.item_title);
            TextView item2_paragraph = (TextView) holder.item2Rl.findViewById(R.id.paragraph);
            TextView item2_info = (TextView) holder.item2Rl.findViewById(R.id.info);
            TextView item2_category = (TextView) holder.item2Rl.findViewById(R.id.category);
            if (2 <= size) {
                ComicChannelEntity.ModuleItem item = list.get(1);
                if (null != item) {
                    item2_image.setImageURI(item.getImage_link());
                    item2_title.setText(item.getTitle());
                    item2_paragraph.setText(item.getComment());
                    String authorName = item.getAuthor();
                    String lastChapter = item.getLast_chapter();
                    if (!TextUtils.isEmpty(authorName) && 5 < authorName.length()) {
                        authorName = authorName.substring(0, 5);
                    }
                    if (!TextUtils.isEmpty(lastChapter) && 5 < lastChapter.length()) {
                        lastChapter = lastChapter.substring(0, 5);
                    }
                    item2_info.setText(Html.fromHtml("<font color='" + context.getResources().getColor(R.color.color_FF9100) + "'>" + authorName + "</font> <font color='#999999'>更新至" + lastChapter + "</font>"));
                    item2_category.setText(item.getCategory());
                    item2_category.setPadding(padding, 0, padding, paddingBottom);
                    holder.item2Rl.setTag(item);
                    holder.item2Rl.setVisibility(View.VISIBLE);
                } else {
                    holder.item2Rl.setVisibility(View.GONE);
                }
            } else {
                holder.item2Rl.setVisibility(View.GONE);
            }
            Base2345ImageView item3_image = (Base2345ImageView) holder.item3Rl.findViewById(R.id.item_image);
            TextView item3_title = (TextView) holder.item3Rl.findViewById(R.id.item_title);
            TextView item3_paragraph = (TextView) holder.item3Rl.findViewById(R.id.paragraph);
            TextView item3_info = (TextView) holder.item3Rl.findViewById(R.id.info);
            TextView item3_category = (TextView) holder.item3Rl.findViewById(R.id.category);
            if (3 <= size) {
                ComicChannelEntity.ModuleItem item = list.get(2);
                if (null != item) {
                    item3_image.setImageURI(item.getImage_link());
                    item3_title.setText(item.getTitle());
                    item3_paragraph.setText(item.getComment());
                    String authorName = item.getAuthor();
                    String lastChapter = item.getLast_chapter();
                    if (!TextUtils.isEmpty(authorName) && 5 < authorName.length()) {
                        authorName = authorName.substring(0, 5);
                    }
                    if (!TextUtils.isEmpty(lastChapter) && 5 < lastChapter.length()) {
                        lastChapter = lastChapter.substring(0, 5);
                    }
                    item3_info.setText(Html.fromHtml("<font color='" + context.getResources().getColor(R.color.color_FF9100) + "'>" + authorName + "</font> <font color='#999999'>更新至" + lastChapter + "</font>"));
                    item3_category.setText(item.getCategory());
                    item3_category.setPadding(padding, 0, padding, paddingBottom);
                    holder.item3Rl.setTag(item);
                    holder.item3Rl.setVisibility(View.VISIBLE);
                } else {
                    holder.item3Rl.setVisibility(View.GONE);
                }
            } else {
                holder.item3Rl.setVisibility(View.GONE);
            }
            Base2345ImageView item4_image = (Base2345ImageView) holder.item4Rl.findViewById(R.id.item_image);
            TextView item4_title = (TextView) holder.item4Rl.findViewById(R.id.item_title);
            TextView item4_paragraph = (TextView) holder.item4Rl.findViewById(R.id.paragraph);
            TextView item4_info = (TextView) holder.item4Rl.findViewById(R.id.info);
            TextView item4_category = (TextView) holder.item4Rl.findViewById(R.id.category);
            if (4 <= size) {
                ComicChannelEntity.ModuleItem item = list.get(3);
                if (null != item) {
                    item4_image.setImageURI(item.getImage_link());
                    item4_title.setText(item.getTitle());
                    item4_paragraph.setText(item.getComment());
                    String authorName = item.getAuthor();
                    String lastChapter = item.getLast_chapter();
                    if (!TextUtils.isEmpty(authorName) && 5 < authorName.length()) {
                        authorName = authorName.substring(0, 5);
                    }
                    if (!TextUtils.isEmpty(lastChapter) && 5 < lastChapter.length()) {
                        lastChapter = lastChapter.substring(0, 5);
                    }
                    item4_info.setText(Html.fromHtml("<font color='" + context.getResources().getColor(R.color.color_FF9100) + "'>" + authorName + "</font> <font color='#999999'>更新至" + lastChapter + "</font>"));
                    item4_category.setText(item.getCategory());
                    item4_category.setPadding(padding, 0, padding, paddingBottom);
                    holder.item4Rl.setTag(item);
                    holder.item4Rl.setVisibility(View.VISIBLE);
                } else {
                    holder.item4Rl.setVisibility(View.GONE);
                }
            } else {
                holder.item4Rl.setVisibility(View.GONE);
            }
            Base2345ImageView item5_image = (Base2345ImageView) holder.item5Rl.findViewById(R.id.item_image);
            TextView item5_title = (TextView) holder.item5Rl.findViewById(R.id.item_title);
            TextView item5_paragraph = (TextView) holder.item5Rl.findViewById(R.id.paragraph);
            TextView item5_info = (TextView) holder.item5Rl.findViewById(R.id.info);
            TextView item5_category = (TextView) holder.item5Rl.findViewById(R.id.category);
            // Slot five needs at least 5 items; with 4 items, only the first four slots are shown.
            if (5 <= size) {
                ComicChannelEntity.ModuleItem item = list.get(4);
                if (null != item) {
                    item5_image.setImageURI(item.getImage_link());
                    item5_title.setText(item.getTitle());
                    item5_paragraph.setText(item.getComment());
                    String authorName = item.getAuthor();
                    String lastChapter = item.getLast_chapter();
                    if (!TextUtils.isEmpty(authorName) && 5 < authorName.length()) {
                        authorName = authorName.substring(0, 5);
                    }
                    if (!TextUtils.isEmpty(lastChapter) && 5 < lastChapter.length()) {
                        lastChapter = lastChapter.substring(0, 5);
                    }
                    item5_info.setText(Html.fromHtml("<font color='" + context.getResources().getColor(R.color.color_FF9100) + "'>" + authorName + "</font> <font color='#999999'>更新至" + lastChapter + "</font>"));
                    item5_category.setText(item.getCategory());
                    item5_category.setPadding(padding, 0, padding, paddingBottom);
                    holder.item5Rl.setTag(item);
                    holder.item5Rl.setVisibility(View.VISIBLE);
                } else {
                    holder.item5Rl.setVisibility(View.GONE);
                }
            } else {
                holder.item5Rl.setVisibility(View.GONE);
            }
            // more is hidden for vertical rows too, here after the slots rather than before them
            // as in bindHorizontal. A null item list leaves it as it was.
            holder.more.setVisibility(View.GONE);
            if (isLast) {
                holder.footView.setVisibility(View.VISIBLE);
            } else {
                holder.footView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Uses the module's own type value directly as the view type, so the module data decides which
     * layout onCreateViewHolder inflates.
     */
    @Override
    public int getItemViewType(int position) {
        if (null != modules) {
            ComicChannelEntity.Module module = modules.get(position);
            if (null != module) {
                return module.getType();
            }
        }
        // A null module falls back to the horizontal view type; binding skips it.
        return typeHorizontal;
    }


    @Override
    public int getItemCount() {
        // The row count equals the module count, since each module is one row however many items
        // it holds.
        return null == modules ? 0 : modules.size();
    }


    /**
     * Callbacks for slot taps and more taps. Each receives the tapped view's tag cast to the given
     * type, which is null if that view was never tagged.
     */
    public interface OnItemClickListener {
        void onItemClick(ComicChannelEntity.ModuleItem entity);


        void onMoreClick(ComicChannelEntity.ModuleMore entity);
    }


    /**
     * Holds the title, five item slots, more and foot views of a vertical row, looked up by
     * ButterKnife.bind in the constructor. As an inner class, it reaches the adapter's
     * onItemClickListener.
     */
    public class VerticalViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.title)
        TextView title;

        @BindView(R.id.item1_rl)
        RelativeLayout item1Rl;

        @BindView(R.id.item2_rl)
        RelativeLayout item2Rl;

        @BindView(R.id.item3_rl)
        RelativeLayout item3Rl;

        @BindView(R.id.item4_rl)
        RelativeLayout item4Rl;

        @BindView(R.id.item5_rl)
        RelativeLayout item5Rl;

        @BindView(R.id.more)
        LinearLayout more;

        @BindView(R.id.foot_view)
        TextView footView;

        public VerticalViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * One handler serves all five slots; the clicked slot's tag, set in bindVertical,
         * identifies which item was picked.
         */
        @OnClick({R.id.item1_rl, R.id.item2_rl, R.id.item3_rl, R.id.item4_rl, R.id.item5_rl})
        public void onClickItem(View view) {
            if (null != onItemClickListener) {
                onItemClickListener.onItemClick((ComicChannelEntity.ModuleItem) view.getTag());
            }
        }


        /**
         * Forwards the more view's tag as a ModuleMore; the cast fails if some other kind of
         * object was stored as that tag.
         */
        @OnClick({R.id.more})
        public void onClickMore(View view) {
            if (null != onItemClickListener) {
                onItemClickListener.onMoreClick((ComicChannelEntity.ModuleMore) view.getTag());
            }
        }

    }


    /**
     * The horizontal counterpart with three slots. Here more is a TextView rather than the
     * LinearLayout of the vertical holder, and both holders find it by the same id.
     */
    public class HorizontalViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.title)
        TextView title;

        @BindView(R.id.more)
        TextView more;

        @BindView(R.id.item1_ly)
        LinearLayout item1Ly;

        @BindView(R.id.item2_ly)
        LinearLayout item2Ly;

        @BindView(R.id.item3_ly)
        LinearLayout item3Ly;

        @BindView(R.id.foot_view)
        TextView footView;

        public HorizontalViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * Passes on the ModuleItem that bindHorizontal stored as the tapped slot's tag.
         */
        @OnClick({R.id.item1_ly, R.id.item2_ly, R.id.item3_ly})
        public void onClickItem(View view) {
            if (null != onItemClickListener) {
                onItemClickListener.onItemClick((ComicChannelEntity.ModuleItem) view.getTag());
            }
        }


        /**
         * Forwards the same way as the vertical holder's onClickMore, and can only be reached
         * while more is visible, which bindHorizontal turns off on every bind.
         */
        @OnClick({R.id.more})
        public void onClickMore(View view) {
            if (null != onItemClickListener) {
                onItemClickListener.onMoreClick((ComicChannelEntity.ModuleMore) view.getTag());
            }
        }

    }

}
