package com.alretec.reader.pulltorefresh.shelf;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * Wrappers that call View methods from API 11 and 16 only on devices that have them.
 */
public class ViewCompatUtils
{
  public static void postOnAnimationCompat(View paramView, Runnable paramRunnable)
  {
    if (Build.VERSION.SDK_INT >= 16)
    {
      Api16Compat.postOnAnimation(paramView, paramRunnable);
      return;
    }
    // Before API 16, a 16 ms delay approximates the next frame, about 60 per second.
    paramView.postDelayed(paramRunnable, 16L);
  }

  public static void setBackgroundCompat(View paramView, Drawable paramDrawable)
  {
    if (Build.VERSION.SDK_INT >= 16)
    {
      Api16Compat.setBackground(paramView, paramDrawable);
      return;
    }
    paramView.setBackgroundDrawable(paramDrawable);
  }

  public static void setLayerTypeCompat(View paramView, int paramInt)
  {
    // Layer types do not exist below API 11, so the call is skipped there.
    if (Build.VERSION.SDK_INT >= 11)
      Api11Compat.setLayerType(paramView, paramInt);
  }

  /**
   * The newer methods sit in nested classes so they are referenced only after the version check.
   */
  @TargetApi(11)
  static class Api11Compat
  {
    public static void setLayerType(View paramView, int paramInt)
    {
      paramView.setLayerType(paramInt, null);
    }
  }

  @TargetApi(16)
  static class Api16Compat
  {
    public static void postOnAnimation(View paramView, Runnable paramRunnable)
    {
      paramView.postOnAnimation(paramRunnable);
    }

    public static void setBackground(View paramView, Drawable paramDrawable)
    {
      paramView.setBackground(paramDrawable);
    }
  }
}
