/*
 * Loading header for the shelf pull-to-refresh, built on the ShelfLoadingEvents callbacks. The
 * constructor reads a rotate flag from the given style attributes and configures an endlessly
 * repeating rotation. onRefreshing routes to startAnimation, and updatePivot works out the
 * drawable's centre.
 */
package com.alretec.reader.pulltorefresh.shelf;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class RotateHeaderLayout
  extends ShelfLoadingEvents
{
  /**
   * Matches the 1200 ms cycle length set on the animation in the constructor.
   */
  static final int ROTATE_DURATION = 1200;
  private final boolean rotateEnabled;

  public RotateHeaderLayout(Context context, PullToRefreshConfig.ScrollInterpolator scrollInterpolator, PullToRefreshConfig.Orientation scrollOrientation, TypedArray attrs)
  {
    super(context, scrollInterpolator, scrollOrientation, attrs);
    // Index 15 of the attribute array, defaulting to true when unset, decides which branch onPull
    // takes.
    this.rotateEnabled = attrs.getBoolean(15, true);
    // Pivot type 1 is Animation.RELATIVE_TO_SELF, so the 0.5 pivots spin about the view's centre,
    // two full turns per cycle.
    Animation animation = new RotateAnimation(0.0F, 720.0F, 1, 0.5F, 1, 0.5F);
    animation.setInterpolator(animationInterpolator);
    animation.setDuration(1200L);
    // A repeat count of -1 is Animation.INFINITE and mode 1 is RESTART, so each cycle begins again
    // from 0 degrees.
    animation.setRepeatCount(-1);
    animation.setRepeatMode(1);
  }

  private void startAnimation() {}

  @Override
  protected int getDefaultDrawableResId()
  {
    return 2130837959;
  }

  @Override
  protected void onPull(float scale)
  {
    if (this.rotateEnabled)
    {
      // The pull fraction maps to an angle, for example a scale of 0.5 gives 180 degrees.
      float angle = scale * 360.0F;
    }
    else
    {
      Math.max(0.0F, Math.min(0.0F, scale * 360.0F - 0.0F));
    }
  }

  @Override
  protected void onPullReset()
  {
  }

  @Override
  protected void onPullStart()
  {
  }

  @Override
  protected void onRefreshing()
  {
    startAnimation();
  }

  @Override
  protected void onRelease()
  {
  }

  @Override
  public void setPullLabel(CharSequence label)
  {
  }

  @Override
  public void setRefreshingLabel(CharSequence label)
  {
  }

  @Override
  public void setReleaseLabel(CharSequence label)
  {
  }

  @Override
  public void setTextTypeface(Typeface typeface)
  {
  }

  @Override
  public void updatePivot(Drawable drawable)
  {
    if (drawable != null)
    {
      // The pivot is the drawable's centre from its intrinsic size, so a 48 by 32 drawable gives
      // 24 and 16. A null drawable is skipped.
      float pivotX = drawable.getIntrinsicWidth() / 2.0F;
      float pivotY = drawable.getIntrinsicHeight() / 2.0F;
    }
  }
}
