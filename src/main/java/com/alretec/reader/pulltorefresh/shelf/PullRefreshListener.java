package com.alretec.reader.pulltorefresh.shelf;

import android.view.View;

/**
 * Told when the user has pulled the header far enough and let go.
 */
public interface PullRefreshListener<V extends View>
{
  /**
   * Called after the header has slid to its refreshing position.
   */
  void onRefresh(PullRefreshHolder<V> holder);
}
