/*
 * Callback that HeaderScroller calls when its scroll loop stops.
 */
package com.alretec.reader.pulltorefresh.shelf;

public abstract interface OnFinishListener
{
  public abstract void onFinish();
}
