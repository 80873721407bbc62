/*
 * Version guards for View calls that differ by Android API level. Each helper checks
 * Build.VERSION.SDK_INT and either routes to a nested class holding the newer call or uses an
 * older equivalent. Keeping the newer calls inside @TargetApi classes confines them to code
 * reached only on those levels.
 */
package com.alretec.reader.pulltorefresh.shelf;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class ViewCompatUtils
{
  public static void postOnAnimationCompat(View view, Runnable action)
  {
    if (Build.VERSION.SDK_INT >= 16)
    {
      Api16Compat.postOnAnimation(view, action);
      return;
    }
    // Below API 16 there is no animation-frame posting, so a 16 ms delay stands in for roughly one
    // frame at 60 fps.
    view.postDelayed(action, 16L);
  }

  public static void setBackgroundCompat(View view, Drawable background)
  {
    if (Build.VERSION.SDK_INT >= 16)
    {
      Api16Compat.setBackground(view, background);
      return;
    }
    view.setBackgroundDrawable(background);
  }

  public static void setLayerTypeCompat(View view, int layerType)
  {
    // Below API 11 layer types do not exist, so the call does nothing there.
    if (Build.VERSION.SDK_INT >= 11)
      Api11Compat.setLayerType(view, layerType);
  }

  @TargetApi(11)
  static class Api11Compat
  {
    public static void setLayerType(View view, int layerType)
    {
      // A null Paint makes the layer use default paint settings.
      view.setLayerType(layerType, null);
    }
  }

  @TargetApi(16)
  static class Api16Compat
  {
    public static void postOnAnimation(View view, Runnable action)
    {
      view.postOnAnimation(action);
    }

    public static void setBackground(View view, Drawable background)
    {
      view.setBackground(background);
    }
  }
}
