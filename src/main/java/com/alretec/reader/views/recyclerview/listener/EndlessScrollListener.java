/*
 * Requests further pages for a RecyclerView laid out by a LinearLayoutManager. On each scroll it
 * compares the visible window with the item count and calls the subclass's onLoadMore with the
 * next page number once the end is near. The loading flag blocks further requests until the item
 * count grows past the last recorded total.
 */
package com.alretec.reader.views.recyclerview.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
	
	public static String TAG = EndlessScrollListener.class.getSimpleName();
	// Visible item count, total item size of current adapter and first visible position
    int visibleItemCount, totalItemCount, firstVisibleItem;
    
    private int previousTotal = 0;      // The total item size of previous adapter for comparison
    private boolean loading = true;     // State of loading
    /**
     * Starts at 1, so the first onLoadMore call receives 2.
     */
    private int currentPage = 1;
    private LinearLayoutManager layoutManager;
    
    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }


    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
    	super.onScrolled(view, dx, dy);
    	visibleItemCount = view.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        // loading一开始是true，如果totalItemCount等于0说明刚加载view，不做操作。
        // 总项数增加后结束loading；距离底部不超过5项时加载下一页。
        if (loading) {
            if (totalItemCount > previousTotal) {
            	loading = false;
            	previousTotal = totalItemCount;
            }
        }
        // Example: with 40 items, 8 visible and the first visible at 27, 40 - 8 = 32 is at most 27
        // + 5 = 32, so page 2 is requested.
        if (!loading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + 5)) {
        	currentPage++;
            onLoadMore(currentPage);
            loading = true;
        }
    }

    public abstract void onLoadMore(int currentPage);
    
}
