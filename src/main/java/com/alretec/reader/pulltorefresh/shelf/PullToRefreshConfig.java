package com.alretec.reader.pulltorefresh.shelf;

/**
 * Settings of a pull-to-refresh view: where the pull starts and along which axis it runs.
 */
public class PullToRefreshConfig
{
  /**
   * Which end of the refreshable view the header is pulled from.
   */
  public enum ScrollInterpolator
  {
    PULL_FROM_START,
    PULL_FROM_END,
    DISABLED
  }

  /**
   * The axis along which the header is pulled out.
   */
  public enum Orientation
  {
    VERTICAL,
    HORIZONTAL
  }
}
