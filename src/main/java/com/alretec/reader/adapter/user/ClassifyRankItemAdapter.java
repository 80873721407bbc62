/*
 * Draws one cell per rank inside the rank row of ClassifyAdapter. setRanks stores the list and
 * refreshes. bindItem shows each rank's title and image. Clicking a rank reports its statistics
 * event and opens the rank list screen with that rank's title and act.
 */
package com.alretec.reader.adapter.user;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alretec.reader.R;
import com.alretec.reader.activity.booklist.BookRankListAcivity;
import com.alretec.reader.entities.RankEntity;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.views.Base2345ImageView;

import java.util.ArrayList;

public class ClassifyRankItemAdapter extends RecyclerView.Adapter {
    private ArrayList<RankEntity> ranks;
    private Context context;

    public ClassifyRankItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept by reference. ClassifyAdapter passes its whole rank list each time the rank
     * row is bound.
     */
    public void setRanks(ArrayList<RankEntity> ranks) {
        this.ranks = ranks;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createItemHolder(parent, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero cells.
        return ranks != null ? ranks.size() : 0;
    }

    public ViewHolder createItemHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_classify_rank, parent, false);
        return new ViewHolder(view);
    }

    public void bindItem(ViewHolder holder, int position) {
        // A null or empty list, or a null rank, returns before any view is changed.
        if (this.ranks == null || this.ranks.size() == 0) return;
        final RankEntity rank = this.ranks.get(position);
        if (rank == null) return;
        holder.rank_title.setText(rank.getTitle());
        holder.rank_image_view.setImageURI(rank.getImage_link());
        // The handler is replaced on every bind, so a recycled cell always opens its current rank.
        holder.rank_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the grid cells, the event here is reported on every click without
                // checking the statistics value first, and it is reported before the screen opens.
                CommonMethod.reportEvent(view.getContext(), rank.getStatistics());
                Intent intent = new Intent(context, BookRankListAcivity.class);
                intent.putExtra("rank_list_title", rank.getTitle());
                intent.putExtra("rank_list_act", rank.getAct());
                context.startActivity(intent);
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.rank_layout)
        LinearLayout rank_layout;
        @BindView(R.id.rank_title)
        TextView rank_title;
        @BindView(R.id.rank_image_view)
        Base2345ImageView rank_image_view;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
