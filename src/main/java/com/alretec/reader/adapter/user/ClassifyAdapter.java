/*
 * Lays out a classification screen as a RecyclerView. An optional rank row comes first, followed
 * by one section per ClassifyEntity. setData stores both lists and refreshes. getItemCount and
 * getItemViewType then decide where the rank row sits, and onBindViewHolder shifts positions so
 * that each section reads its own entity. Each section's holder owns a nested two-column
 * ClassifyGridItemAdapter that draws the entity's items. The single rank row owns a
 * ClassifyRankItemAdapter that draws the ranks.
 */
package com.alretec.reader.adapter.user;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alretec.reader.R;
import com.alretec.reader.activity.booklist.BookTagListActivity;
import com.alretec.reader.entities.ClassifyEntity;
import com.alretec.reader.entities.RankEntity;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.DensityUtil;
import com.alretec.reader.views.recyclerview.decoration.GridSpacingDecoration;

import java.util.ArrayList;

public class ClassifyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<RankEntity> rankList;
    private ArrayList<ClassifyEntity> classifyList;
    private Context context;

    private final static int VIEW_TYPE_HEADER = 0;
    private final static int VIEW_TYPE_CONTENT = 1;
    private final static int VIEW_TYPE_FOOTER = 2;

    /**
     * These are the only two values getItemViewType returns, and onCreateViewHolder picks a layout
     * by matching them.
     */
    private final static int TYPE_RANK = 0;
    private final static int TYPE_GRID = 1;


    public ClassifyAdapter(Context context) {
        this.context = context;
    }

    /**
     * Both lists are kept by reference and either may be null. The count and type methods treat
     * null like an empty list, so passing null hides that part.
     */
    public void setData(ArrayList<RankEntity> rankList, ArrayList<ClassifyEntity> classifyList) {
        this.rankList = rankList;
        this.classifyList = classifyList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Three ranks and four sections give 1 + 4 = 5 rows. The rank row counts as one however
        // many ranks there are, and zero when the list is null or empty.
        int rank_count = 0;
        int grid_count = 0;
        if (rankList != null) {
            rank_count = rankList.size() > 0 ? 1 : 0;
        } else {
            rank_count = 0;
        }
        if (classifyList != null) {
            grid_count = classifyList.size();
        } else {
            grid_count = 0;
        }
        return grid_count + rank_count;
    }

    /**
     * Any view type other than the two known ones leaves the holder null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_RANK) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_classify_1, parent, false);
            holder = new RankGridViewHolder(view);
        } else if (viewType == TYPE_GRID) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_classify_0, parent, false);
            holder = new GridViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder != null) {
            if (getItemViewType(position) == TYPE_RANK) {
                RankGridViewHolder rankGridViewHolder = (RankGridViewHolder) holder;
                // The rank row passes the whole rank list to its nested adapter, which draws one
                // cell per rank.
                rankGridViewHolder.rankAdapter.setRanks(rankList);
            } else if (classifyList != null) {
                // the rank row, when shown, takes the first position
                int index = rankList != null && rankList.size() > 0 ? position - 1 : position;
                // With three ranks, position 3 maps to index 2. With no ranks it maps to 3. A null
                // entry returns without rebinding, so a recycled holder keeps whatever it showed
                // before.
                if (classifyList.get(index) != null) {
                    final ClassifyEntity classifyEntity = classifyList.get(index);
                    GridViewHolder gridViewHolder = (GridViewHolder) holder;
                    // The icon and colour both come from the section index, not the adapter
                    // position, so they stay the same whether or not the rank row is present.
                    gridViewHolder.icon.setImageResource(getIconRes(index));
                    gridViewHolder.classify.setText(classifyEntity.getTitle());
                    final String more = classifyEntity.getMore();
                    if (!TextUtils.isEmpty(more)) {
                        gridViewHolder.more.setVisibility(View.VISIBLE);
                        // The header becomes clickable only when the entity has a non-empty link.
                        gridViewHolder.classify_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // ignore repeated clicks within 500 ms
                                if (CommonMethod.checkThrottle(500L)) {
                                    return;
                                } else {
                                    // List types 0 and 1 open the link. Type 2 opens the tag list
                                    // screen and ignores the link. Any other type does nothing.
                                    int list_type = classifyEntity.getList_type();
                                    switch (list_type) {
                                        case 0:
                                        case 1:
                                            CommonMethod.openUrl(context, more);
                                            break;
                                        case 2:
                                            Intent intent = new Intent(context, BookTagListActivity.class);
                                            context.startActivity(intent);
                                            break;
                                    }
                                }
                            }
                        });
                    } else {
                        // Holders are recycled, so without this a section with no link would keep
                        // the click handler of a section bound earlier.
                        gridViewHolder.classify_layout.setOnClickListener(null);
                        gridViewHolder.more.setVisibility(View.GONE);
                    }
                    // The colour must be set before setItems: setColorRes does not refresh on its
                    // own, and the notifyDataSetChanged in setItems is what redraws the cells in
                    // the new colour.
                    gridViewHolder.gridAdapter.setColorRes(getColorRes(index));
                    gridViewHolder.gridAdapter.setItems(classifyEntity.getList(), classifyEntity.getList_type());
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The rank row exists only at position 0, and only when there is at least one rank. Every
        // other position is a section.
        if (rankList != null && rankList.size() > 0 && position == 0) {
            return TYPE_RANK;
        } else {
            return TYPE_GRID;
        }
    }

    /**
     * Holds the single rank row. Its grid and adapter are set up once here and reused each time
     * the row is bound.
     */
    class RankGridViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.rank_grid_view)
        RecyclerView rankGridView;
        ClassifyRankItemAdapter rankAdapter;

        public RankGridViewHolder(View view) {
            super(view);
            // Binding must come first, because the lines below use rankGridView.
            ButterKnife.bind(this, view);
            rankAdapter = new ClassifyRankItemAdapter(context);
            GridLayoutManager mLayoutManager = new GridLayoutManager(context, 2);
            rankGridView.setLayoutManager(mLayoutManager);
            // Two columns with 6 dp spacing, converted to pixels for the current screen density.
            rankGridView.addItemDecoration(new GridSpacingDecoration(2, DensityUtil.dip2px(context, 6.0F), false));
            rankGridView.setAdapter(rankAdapter);
        }
    }

    /**
     * Holds one section: header views plus a nested two-column grid whose adapter is created once
     * and refilled on every bind.
     */
    class GridViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.grid_view)
        RecyclerView gridView;
        @BindView(R.id.classify_layout)
        LinearLayout classify_layout;
        @BindView(R.id.icon)
        ImageView icon;
        @BindView(R.id.classify)
        TextView classify;
        @BindView(R.id.more)
        LinearLayout more;
        ClassifyGridItemAdapter gridAdapter;

        public GridViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            gridAdapter = new ClassifyGridItemAdapter(context);
            GridLayoutManager mLayoutManager = new GridLayoutManager(context, 2);
            gridView.setLayoutManager(mLayoutManager);
            gridView.addItemDecoration(new GridSpacingDecoration(2, DensityUtil.dip2px(context, 6.0F), false));
            gridView.setAdapter(gridAdapter);
        }
    }

    /**
     * Icons repeat in a cycle of seven. For example, index 9 gives 9 % 7 = 2, the third icon.
     */
    private int getIconRes(int index) {
        final int[] ICON_RES = {
                R.drawable.classify_icon_1,
                R.drawable.classify_icon_2,
                R.drawable.classify_icon_3,
                R.drawable.classify_icon_4,
                R.drawable.classify_icon_5,
                R.drawable.classify_icon_6,
                R.drawable.classify_icon_7,
        };
        return ICON_RES[index % ICON_RES.length];
    }


    /**
     * Colours repeat in a cycle of five. For example, index 7 gives 7 % 5 = 2, green.
     */
    private int getColorRes(int index) {
        final int[] ICON_RES = {
                R.color.m_red,
                R.color.m_yellow,
                R.color.m_green,
                R.color.m_blue_deep,
                R.color.m_orange,
        };
        return ICON_RES[index % ICON_RES.length];
    }
}
