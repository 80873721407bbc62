/*
 * A RecyclerView that wraps the caller's adapter in AutoLoadAdapter, which can add a header slot
 * at position 0 and a footer slot at the end. A scroll listener records the last visible position
 * on every scroll. When scrolling stops at the footer with auto load on, it sets loadingMore,
 * switches the footer to the loading state and calls the OnLoadMoreListener. The caller then
 * reports the outcome with setLoadState, which redraws the footer and clears loadingMore so a
 * later stop at the end can trigger again. loadState is shared: the view writes it and the adapter
 * reads it when binding the footer.
 */
package com.alretec.reader.views.recyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alretec.reader.R;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * 带有底部加载更多View的RecycleView
 */
public class LoadMoreRecycerView extends RecyclerView {
    /**
     * onCreateViewHolder tests these values before asking the wrapped adapter. A wrapped view type
     * equal to 101 or 102 would therefore get a header or footer holder.
     */
    public static final int TYPE_HEADER = 101;
    public static final int TYPE_FOOTER = 102;

    private boolean autoLoadMore = false;
    /**
     * True from the moment a load is triggered until setLoadState runs. While it is true, stopping
     * at the end starts no further load.
     */
    private boolean loadingMore;
    /**
     * Read by onBindViewHolder for the footer slot. Any value other than -1, 0, 1 or 2 leaves the
     * footer views as they were last bound.
     */
    private int loadState;
    private int footerPosition;

    private AutoLoadAdapter autoLoadAdapter;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Updated in every onScrolled call, so onScrollStateChanged can test it once scrolling goes
     * idle.
     */
    private int lastVisibleItem;

    public LoadMoreRecycerView(Context context) {
        super(context);
        initScrollListener();
    }

    public LoadMoreRecycerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    public LoadMoreRecycerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScrollListener();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Each non-null adapter gets a new wrapper with the header off and no header view. Header
        // settings must therefore be made again after this call.
        if (null != adapter) {
            autoLoadAdapter = new AutoLoadAdapter(adapter);
        }
        super.swapAdapter(autoLoadAdapter, true);
    }

    /**
     * Returns the wrapper, not the adapter passed to setAdapter.
     */
    public Adapter getRealAdapter() {
        return autoLoadAdapter;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    /**
     * Both header methods go to the wrapper, so setAdapter must have run first. The header shows
     * only once a view is set and enabled.
     */
    public void addHeaderView(View headerView) {
        autoLoadAdapter.setHeaderView(headerView);
    }

    public void setHeaderEnable(boolean flag) {
        autoLoadAdapter.setHeaderEnabled(flag);
    }

    /**
     * Read by getItemCount and getItemViewType, so the footer slot exists only while this flag is
     * true.
     */
    public void setAutoLoadMoreEnable(boolean flag) {
        autoLoadMore = flag;
    }

    /**
     * Call after each load ends to set the footer state. Example: with 10 wrapped items and both
     * header and auto load on, the count is 12, so the footer at position 11 is redrawn.
     */
    public void setLoadState(int stateLoading) {
        loadState = stateLoading;
        // The footer is the last slot now, wherever the last load started.
        footerPosition = getAdapter().getItemCount() - 1;
        getAdapter().notifyItemChanged(footerPosition);
        loadingMore = false;
    }

    private void initScrollListener() {
        super.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LayoutManager layoutManager = recyclerView.getLayoutManager();
                // getChildCount is zero before any child is laid out, which keeps an empty layout
                // from triggering a load.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();

                if (!loadingMore) {
                    // Fires only with auto load on, once scrolling has stopped with the last
                    // laid-out position at or past the final item, which is the footer slot.
                    if (autoLoadMore && visibleItemCount > 0 && newState == SCROLL_STATE_IDLE && lastVisibleItem >= totalItemCount - 1) {
                        // Example: with 12 slots the test needs lastVisibleItem to be at least 11,
                        // so stopping at 10 does nothing. Setting the flag first stops a second
                        // idle event before setLoadState from starting another load.
                        setLoadingMore(true);
                        // The last visible position is taken as the footer slot; setLoadState
                        // takes it again from the item count.
                        footerPosition = lastVisibleItem;
                        // footer shows the loading state
                        loadState = -1;
                        autoLoadAdapter.notifyItemChanged(footerPosition);
                        if (null != loadMoreListener) {
                            // The listener is optional. Without it the footer still shows loading
                            // until setLoadState is called.
                            loadMoreListener.onLoadMore();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = getLastVisiblePosition();
            }
        });
    }

    /**
     * Returns the smallest first visible position across staggered spans, or 0 for a layout
     * manager not handled here.
     */
    private int getFirstVisiblePosition() {
        int position = 0;
        LayoutManager manager = getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        } else if (manager instanceof GridLayoutManager) {
            position = ((GridLayoutManager) manager).findFirstVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            int[] spans = new int[((StaggeredGridLayoutManager) manager).getSpanCount()];
            position = findMinPosition(((StaggeredGridLayoutManager) manager).findFirstVisibleItemPositions(spans));
        }
        return position;
    }

    /**
     * Example: [3, 1, 2] gives 1. An empty array gives Integer.MAX_VALUE.
     */
    private int findMinPosition(int[] positions) {
        int min = Integer.MAX_VALUE;
        for (int value : positions) {
            min = Math.min(min, value);
        }
        return min;
    }

    /**
     * For a layout manager not handled here, the last slot is taken as visible. The auto load test
     * then passes whenever scrolling stops.
     */
    private int getLastVisiblePosition() {
        int position;
        LayoutManager manager = getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        } else if (manager instanceof GridLayoutManager) {
            position = ((GridLayoutManager) manager).findLastVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            int[] spans = new int[((StaggeredGridLayoutManager) manager).getSpanCount()];
            position = findMaxPosition(((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(spans));
        } else {
            position = manager.getItemCount() - 1;
        }
        return position;
    }

    /**
     * Example: staggered spans ending at [7, 9, 8] give 9, the furthest position shown. An empty
     * array gives Integer.MIN_VALUE.
     */
    private int findMaxPosition(int[] positions) {
        int max = Integer.MIN_VALUE;
        for (int value : positions) {
            max = Math.max(max, value);
        }
        return max;
    }

    /**
     * Shows the wrapped items shifted down by one when a header is present, plus a footer slot at
     * the end while auto load is on. Header and footer holders are built here; all other holders
     * come from the wrapped adapter.
     */
    public class AutoLoadAdapter extends Adapter<ViewHolder> {
        private Adapter wrappedAdapter;
        private boolean headerEnabled;
        private View headerView;

        public AutoLoadAdapter(Adapter adapter) {
            wrappedAdapter = adapter;
            headerEnabled = false;
            // The caller notifies its own adapter; each change redraws the whole wrapper, since
            // the header shifts the positions.
            wrappedAdapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        public void setHeaderEnabled(boolean enable) {
            headerEnabled = enable;
        }

        public void setHeaderView(View view) {
            headerView = view;
        }

        @Override
        public int getItemViewType(int position) {
            // Example: with a header, auto load and 10 wrapped items, position 0 is the header and
            // 11 is the footer. Position 5 asks the wrapped adapter for the type of its item 4.
            // With no header and an empty wrapped adapter, the single slot 0 is the footer.
            int footPosition = getItemCount() - 1;
            if (0 == position && headerEnabled && null != headerView) {
                return TYPE_HEADER;
            } else if (footPosition == position && autoLoadMore) {
                return TYPE_FOOTER;
            } else if (headerEnabled && null != headerView) {
                return wrappedAdapter.getItemViewType(position - 1);
            }
            return wrappedAdapter.getItemViewType(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                // The header holder wraps the stored view itself rather than inflating a new one.
                return new HeaderViewHolder(headerView);
            } else if (viewType == TYPE_FOOTER) {
                // Inflated without attaching, since RecyclerView adds the holder's view itself.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.auto_load_foot_view, parent, false);
                return new FooterViewHolder(view);
            } else {
                return wrappedAdapter.onCreateViewHolder(parent, viewType);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (holder instanceof HeaderViewHolder) {
                // the header view needs no binding
            } else if (holder instanceof FooterViewHolder) {
                FooterViewHolder viewHolder = (FooterViewHolder) holder;
                if (loadState == -1) {  // loading
                    viewHolder.footer.setVisibility(View.VISIBLE);
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    viewHolder.textView.setVisibility(View.VISIBLE);
                    viewHolder.textView.setText(R.string.footview_loading);
                } else if (loadState == 0) {  // --->hide
                    viewHolder.footer.setVisibility(View.GONE);
                } else if (loadState == 1) { // no data view mode
                    viewHolder.footer.setVisibility(View.VISIBLE);
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.textView.setVisibility(View.VISIBLE);
                    viewHolder.textView.setText(R.string.footview_no_data_then_add_book);
                } else if (loadState == 2) {   // load failed
                    viewHolder.footer.setVisibility(View.VISIBLE);
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.textView.setVisibility(View.VISIBLE);
                    viewHolder.textView.setText(R.string.footview_load_fail);
                }
            } else {
                // Applies the same shift as getItemViewType, so the wrapped adapter always
                // receives its own positions.
                if (headerEnabled && null != headerView) {
                    wrappedAdapter.onBindViewHolder(holder, position - 1);
                } else {
                    wrappedAdapter.onBindViewHolder(holder, position);
                }
            }
        }

        @Override
        public int getItemCount() {
            int mCount = wrappedAdapter.getItemCount();
            // The header slot is counted only with a header view, as getItemViewType requires.
            if (headerEnabled && null != headerView) {
                ++mCount;
            }
            if (autoLoadMore) {
                return mCount + 1;
            }
            return mCount;
        }

        /**
         * Only marks the header slot, so onBindViewHolder can recognise and skip it.
         */
        public class HeaderViewHolder extends ViewHolder {
            public HeaderViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * ButterKnife fills these package-private fields from the inflated footer layout when the
         * constructor runs.
         */
        public class FooterViewHolder extends ViewHolder {
            @BindView(R.id.recycler_footer)
            View footer;

            @BindView(R.id.footer_progress)
            ProgressBar progressBar;

            @BindView(R.id.footer_prompt_text)
            TextView textView;

            public FooterViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
