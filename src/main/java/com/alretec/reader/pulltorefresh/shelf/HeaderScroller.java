/*
 * Animates a pull-to-refresh header from one scroll position to another, one frame at a time. Each
 * run computes an interpolated position from the elapsed time and pushes it to the holder with
 * setHeaderScroll. It then reposts itself on the animation queue until endY is reached or the
 * running flag is cleared, and at that point calls the listener's onFinish.
 */
package com.alretec.reader.pulltorefresh.shelf;

import android.view.View;
import android.view.animation.Interpolator;

final class HeaderScroller<T>
  implements Runnable
{
  private final long duration;
  private final int endY;
  private final Interpolator interpolator;
  private OnFinishListener listener;
  private final int startY;
  private PullRefreshHolder<View> target;
  private boolean running = true;
  private long startTime = -1L;
  private int currentY = -1;

  public HeaderScroller(PullRefreshHolder<View> holder, int fromY, int toY, long durationMs, OnFinishListener finishListener, Interpolator scrollInterpolator)
  {
    this.target = holder;
    this.startY = fromY;
    this.endY = toY;
    this.interpolator = scrollInterpolator;
    this.duration = durationMs;
    this.listener = finishListener;
  }

  /**
   * Clearing the flag stops a run already in progress from reposting. removeCallbacks drops a
   * pending frame, and in that case onFinish is never called.
   */
  public void cancel()
  {
    this.running = false;
    this.target.removeCallbacks(this);
  }

  @Override
  public void run()
  {
    // The first frame only records the start time and moves nothing; with currentY still -1 the
    // check below normally reposts for a real frame.
    if (this.startTime == -1L)
    {
      this.startTime = System.currentTimeMillis();
    }
    else
    {
      // elapsed time as thousandths of the duration, clamped to [0, 1000]
      long progress = Math.max(Math.min((System.currentTimeMillis() - this.startTime) * 1000L / this.duration, 1000L), 0L);
      // Example: from 100 to 0 over 300 ms, 150 ms in gives progress 500, and a linear
      // interpolator yields round(0.5 * 100) = 50, so currentY is 100 - 50 = 50. The duration must
      // be nonzero, since the long division above throws ArithmeticException on zero.
      float f = this.startY - this.endY;
      int i = Math.round(this.interpolator.getInterpolation((float)progress / 1000.0F) * f);
      this.currentY = (this.startY - i);
      this.target.setHeaderScroll(this.currentY);
    }
    // Finishing needs an exact match with endY, which the clamped progress of 1000 reaches once
    // the duration has passed, for an interpolator that returns 1 at 1.
    if ((this.running) && (this.endY != this.currentY))
      ViewCompatUtils.postOnAnimationCompat(this.target, this);
    else if (this.listener != null)
      this.listener.onFinish();
  }
}
