/*
 * Feeds a RecyclerView a discovery page: one banner header row followed by the entries of several
 * panels, flattened into a single list with a separator entry between panels. setData stores the
 * panels and banners, flattens them, records which entries to hide, and refreshes the list, so
 * these steps run together. Adapter position 0 is the header; every other position is mapped
 * through adjustPosition to skip hidden entries and then reduced by one to index items. Clicks on
 * rows and banner pages are passed to the optional listener.
 */
package com.alretec.reader.adapter.user;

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
import com.alretec.reader.entities.DiscoveryEntity;
import com.alretec.reader.entities.DiscoveryItemEntity;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.views.Base2345ImageView;
import com.alretec.reader.views.banner.ConvenientBanner;
import com.alretec.reader.views.banner.holder.BannerHolderCreator;
import com.alretec.reader.views.banner.holder.BannerItemHolder;
import com.alretec.reader.views.banner.listener.BannerPageChangeListener;

import java.util.ArrayList;

public class DiscoveryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types; TYPE_EMPTY doubles as the type stored on separator entities, and TYPE_ITEM is
     * the entity type checked when hiding entries.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_EMPTY = 2;

    private Context context;
    private ArrayList<DiscoveryItemEntity> items;
    private ArrayList<DiscoveryItemEntity> bannerItems;
    private ArrayList<DiscoveryEntity.Panel> panels;
    /**
     * Indices into items, not adapter positions, of hidden entries, added in ascending order;
     * adjustPosition depends on that order.
     */
    private ArrayList<Integer> skipPositions = new ArrayList<>();

    private OnDiscoveryClickListener listener;

    public interface OnDiscoveryClickListener {

        void onItemClick(View view, DiscoveryItemEntity item);

        void onBannerItemClick(DiscoveryItemEntity item);

        /**
         * Called after each bind of a non-empty banner, with the number of banner pages.
         */
        void onBannerBound(ConvenientBanner banner, int bannerSize);
    }

    public DiscoveryAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    public void setListener(OnDiscoveryClickListener listener) {
        this.listener = listener;
    }

    public void setData(ArrayList<DiscoveryEntity.Panel> panels, ArrayList<DiscoveryItemEntity> banners) {
        this.panels = panels;
        this.bannerItems = banners;

        // Order matters: skip positions are computed from the freshly flattened list, and the row
        // count they reduce is read on the refresh that follows.
        flattenPanels(panels);
        rebuildSkipPositions();
        notifyDataSetChanged();
    }

    /**
     * 把多个板块的 items 展平成一个统一的 items 列表。
     * 表现形式是：每个板块的所有 items，板块之间插入一个分隔 DiscoveryItemEntity（类型为 TYPE_EMPTY）。
     */
    private void flattenPanels(ArrayList<DiscoveryEntity.Panel> panels) {

        // A null or empty panel list returns before clearing, so items keeps whatever the previous
        // call put there.
        if (panels == null || panels.isEmpty()) {
            return;
        }
        items.clear();

        int size = panels.size();
        for (int i = 0; i < size; i++) {
            DiscoveryEntity.Panel panel = panels.get(i);

            // add items
            if (panel != null && panel.getList() != null && !panel.getList().isEmpty()) {
                int size2 = panel.getList().size();
                for (int j = 0; j < size2; j++) {
                    items.add(panel.getList().get(j));
                }
            }

            // add split item
            if (i != size - 1) {
                DiscoveryItemEntity entity = new DiscoveryItemEntity();
                entity.setType(TYPE_EMPTY);
                items.add(entity);
            }
        }
    }

    /**
     * 当 hasPhoneReward() 为 false 时，记录需要隐藏的入口位置
     */
    private void rebuildSkipPositions() {
        // Cleared each time so the new list never keeps indices from an older one.
        skipPositions.clear();

        if (!CommonMethod.hasPhoneReward()) {

            // 隐藏 link 为 "5" 的入口
            for (int i = 0, l = items.size(); i < l; i++) {
                DiscoveryItemEntity item = items.get(i);
                // Only entries of TYPE_ITEM are tested, so separators, which get no link set here,
                // are never checked.
                if (item.getType() == TYPE_ITEM && item.getLink().equals("5")) {
                    skipPositions.add(new Integer(i));
                }
            }
        }
    }

    /**
     * 调整position，以跳过被隐藏的item
     */
    public int adjustPosition(int position) {
        // Walks the ascending skip list and shifts the position past each hidden index at or
        // before it, counting the header. With skipPositions [2, 3], position 3 passes 2+1<=3 and
        // becomes 4, then passes 3+1<=4 and becomes 5, which getItem turns into items index 4.
        // Position 0 never shifts, so the header stays first.
        for (Integer p : skipPositions) {
            if (p.intValue() + 1 <= position) {
                position++;
            }
        }
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(context).inflate(2130903251, parent, false);
            holder = new VHHeader(v);
        } else if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(context).inflate(2130903246, parent, false);
            holder = new VHItem(v);
        } else if (viewType == TYPE_EMPTY) {
            View v = LayoutInflater.from(context).inflate(2130903245, parent, false);
            holder = new EmptyViewHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        // The raw position i is used for nothing else; every item lookup below goes through the
        // adjusted position.
        int position = adjustPosition(i);

        if (viewHolder instanceof VHHeader) {

            ConvenientBanner banner = ((VHHeader) viewHolder).banner;

            // The header row exists even without banners; it is then hidden instead of removed, so
            // entry positions stay shifted by one.
            if (bannerItems != null && bannerItems.size() != 0) {
                banner.setVisibility(View.VISIBLE);
                banner.setPages(
                        new BannerHolderCreator() {
                            @Override
                            public BannerItemHolder createHolder() {
                                return new BannerItemHolder();
                            }
                        }, bannerItems)
                        // 指示器的两种状态图标
                        .setPageIndicator(new int[]{
                                2130838012,
                                2130838013})
                        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                        .setOnItemClickListener(new BannerPageChangeListener() {
                            @Override
                            public void onItemClick(int i) {
                                // i is taken as an index into bannerItems, the same list handed to
                                // setPages.
                                if (bannerItems != null) {
                                    DiscoveryItemEntity item = bannerItems.get(i);
                                    if (listener != null) {
                                        listener.onBannerItemClick(item);
                                    }
                                }
                            }
                        });
                if (listener != null) {
                    listener.onBannerBound(banner, bannerItems.size());
                }
            }else {
                banner.setVisibility(View.GONE);
            }

        } else if (viewHolder instanceof EmptyViewHolder) {

            // Separator rows show nothing from their entity, so the looked-up item is not used.
            DiscoveryItemEntity item = getItem(position);
            if (item == null) {
                // do nothing
            }

        } else if (viewHolder instanceof VHItem) {
            final DiscoveryItemEntity item = getItem(position);
            if (item != null) {

                // set icon
                ((VHItem) viewHolder).icon.setImageURI(item.getImage());

                // set activity remind icon
                if (item.getTitleSup() != null && !TextUtils.isEmpty(item.getTitleSup())) {
                    ((VHItem) viewHolder).activity_remind_icon.setVisibility(View.VISIBLE);
                    ((VHItem) viewHolder).activity_remind_icon.setImageURI(item.getTitleSup());
                } else {
                    ((VHItem) viewHolder).activity_remind_icon.setVisibility(View.GONE);
                }

                // set title
                ((VHItem) viewHolder).title.setText(item.getTitle());

                // set desc
                ((VHItem) viewHolder).desc.setText(item.getDesc());

                // The click handler captures this row's item, so it is reattached on every bind to
                // follow the entry now shown.
                if (listener != null) {
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onItemClick(v, item);
                        }
                    });
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is checked first, so getItem is never called with index -1; the type is
        // read at the adjusted position, as onBindViewHolder reads the item.
        return isHeader(position) ? TYPE_HEADER : (isEmpty2(adjustPosition(position)) ? TYPE_EMPTY : TYPE_ITEM);
    }

    @Override
    public int getItemCount() {
        // One row for the header plus each entry, minus hidden ones: five entries with one hidden
        // give five rows.
        return items == null ? 1 : (items.size() + 1 - skipPositions.size());
    }

    private boolean isHeader(int position) {
        return position == 0;
    }

    private boolean isEmpty2(int position) {
        DiscoveryItemEntity item = getItem(position);
        return item != null && item.getType() == TYPE_EMPTY;
    }

    private DiscoveryItemEntity getItem(int position) {
        // Adapter positions start with the header at 0, so entry rows read items one index lower.
        return items != null ? items.get(position - 1) : null;
    }

    /**
     * Holds the banner; its field is filled by ButterKnife.bind in the constructor.
     */
    class VHHeader extends RecyclerView.ViewHolder {

        @BindView(R.id.discovery_banner)
        ConvenientBanner banner;

        public VHHeader(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class VHItem extends RecyclerView.ViewHolder {

        @BindView(R.id.discovery_icon)
        Base2345ImageView icon;

        @BindView(R.id.discovery_title)
        TextView title;

        @BindView(R.id.discovery_desc)
        TextView desc;

        @BindView(R.id.activity_remind_icon)
        Base2345ImageView activity_remind_icon;

        public VHItem(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Separator rows have no bound views; their layout alone is shown.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }


}
