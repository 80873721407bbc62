package com.alretec.reader.pulltorefresh.shelf;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import org.lannodor.drag.ShelfGridView;

/**
 * The shelf grid with a pull-down header. A refresh ends when the grid's adapter reports a change.
 */
public class PullToRefreshGridView
  extends PullRefreshHolder<ShelfGridView>
{
  private ListAdapter watchedAdapter;
  /**
   * A refresh ends on the first change the adapter reports after it began; the observer
   * unregisters itself before ending it.
   */
  private final DataSetObserver refreshEndObserver = new DataSetObserver()
  {
    @Override
    public void onChanged()
    {
      stopWatching();
      onRefreshComplete();
    }
  };

  public PullToRefreshGridView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  protected ShelfGridView createRefreshableView(Context context, AttributeSet attrs)
  {
    return new ShelfGridView(context, attrs);
  }

  /**
   * The first row shows in full and no drag runs on the grid.
   */
  @Override
  protected boolean isReadyForPull()
  {
    ShelfGridView grid = getRefreshableView();
    // No pull starts while a cell is being dragged or the grid is in edit mode, so the two
    // gestures do not compete.
    if (grid.isDragging() || grid.isEditModeActive())
      return false;
    ListAdapter adapter = grid.getAdapter();
    // An empty grid, or one not laid out yet, counts as showing its top.
    if (adapter == null || adapter.isEmpty() || grid.getChildCount() == 0)
      return true;
    // The first row shows in full when the first child's top is at or below the top padding.
    return grid.getFirstVisiblePosition() == 0 && grid.getChildAt(0).getTop() >= grid.getPaddingTop();
  }

  @Override
  protected void onRefreshing()
  {
    // Any earlier registration is dropped first, since Android's DataSetObservable throws when the
    // same observer is registered twice.
    stopWatching();
    // With no adapter, only refresh or resetRefresh ends the refresh.
    this.watchedAdapter = getRefreshableView().getAdapter();
    if (this.watchedAdapter != null)
      this.watchedAdapter.registerDataSetObserver(this.refreshEndObserver);
  }

  private void stopWatching()
  {
    if (this.watchedAdapter != null)
    {
      this.watchedAdapter.unregisterDataSetObserver(this.refreshEndObserver);
      this.watchedAdapter = null;
    }
  }

  public void setOnScrollListener(AbsListView.OnScrollListener listener)
  {
    getRefreshableView().setOnScrollListener(listener);
  }

  /**
   * Closes the header: a running refresh or pull ends.
   */
  public void refresh()
  {
    stopWatching();
    onRefreshComplete();
  }

  /**
   * Closes the header at once.
   */
  public void resetRefresh()
  {
    stopWatching();
    resetScroll();
  }

  /**
   * The shelf position under a point given in the coordinates of the screen below the status bar,
   * as the drag layer sees it.
   */
  public int getGroupIndexAt(int x, int y, int statusBarHeight)
  {
    ShelfGridView grid = getRefreshableView();
    int[] location = new int[2];
    grid.getLocationOnScreen(location);
    // x is made relative to the grid, and y gets the status bar height back before being made
    // relative to the grid.
    int position = grid.getDropPosition(x - location[0], y + statusBarHeight - location[1], grid.getWidth());
    // Clamped to the last position; with no adapter or no items the result is 0.
    int count = grid.getAdapter() == null ? 0 : grid.getAdapter().getCount() - 1;
    return Math.max(0, Math.min(position, count));
  }

  /**
   * Brings the shelf cell at the drop position into view.
   */
  public void dropToGroup(MotionEvent event, int toGroup)
  {
    // A null child means the position is off screen, and only then does the grid scroll to it.
    View child = getRefreshableView().getChildAt(toGroup - getRefreshableView().getFirstVisiblePosition());
    if (child == null)
      getRefreshableView().smoothScrollToPosition(toGroup);
  }
}
