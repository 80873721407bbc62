/*
 * Builds the pull header in code: a bottom-aligned vertical column holding a banner area, an image
 * and a last-update line that starts hidden, inside a FrameLayout that the holder sizes to its
 * maximum pull. The holder drives it through pullToRefresh, releaseToRefresh, refreshing and
 * reset, which forward to hooks the subclass implements. getContentSize tells the holder how far a
 * pull must go to arm a refresh. Banners are rebuilt from BookInfoMod on resetViews, and text
 * colours come from SkinManager.
 */
package com.alretec.reader.pulltorefresh.shelf;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.entities.Banner;
import com.alretec.reader.fragment.shelf.LeftSlidingMenuFragment;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.skin.manager.SkinManager;

/**
 * The header that a pull reveals above the shelf grid: the stored shelf banners (a line each), an
 * image and the time of the last update.
 * Subclasses turn the pull, release and refresh steps into the image's motion.
 */
public abstract class ShelfLoadingEvents
  extends FrameLayout
{
  protected Interpolator animationInterpolator = new LinearInterpolator();
  protected final PullToRefreshConfig.ScrollInterpolator mode;
  protected final PullToRefreshConfig.Orientation orientation;
  protected final ImageView headerImage;
  private final LinearLayout innerLayout;
  private final LinearLayout bannerLayout;
  private final TextView lastUpdatedText;

  public ShelfLoadingEvents(Context context, PullToRefreshConfig.ScrollInterpolator scrollInterpolator, PullToRefreshConfig.Orientation scrollOrientation, TypedArray attrs)
  {
    super(context);
    this.mode = scrollInterpolator;
    this.orientation = scrollOrientation;
    this.innerLayout = new LinearLayout(context);
    this.innerLayout.setOrientation(LinearLayout.VERTICAL);
    this.innerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
    // Converts 10 dp to pixels for the screen density; for example, density 3 gives 30 px on each
    // side.
    int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
    this.innerLayout.setPadding(padding, padding, padding, padding);
    this.bannerLayout = new LinearLayout(context);
    this.bannerLayout.setOrientation(LinearLayout.VERTICAL);
    this.innerLayout.addView(this.bannerLayout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    this.headerImage = new ImageView(context);
    this.innerLayout.addView(this.headerImage, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    this.lastUpdatedText = new TextView(context);
    this.lastUpdatedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    this.lastUpdatedText.setVisibility(View.GONE);
    this.innerLayout.addView(this.lastUpdatedText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    // Bottom gravity keeps the column at the lower edge of the tall frame, so it is the first part
    // a pull uncovers.
    addView(this.innerLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

    Drawable drawable = null;
    // The ptrDrawable attribute wins; the subclass default is used when the attribute is absent or
    // yields no drawable.
    if (attrs != null && attrs.hasValue(R.styleable.PullToRefresh_ptrDrawable))
      drawable = attrs.getDrawable(R.styleable.PullToRefresh_ptrDrawable);
    if (drawable == null)
      drawable = getResources().getDrawable(getDefaultDrawableResId());
    setLoadingDrawable(drawable);
    // Runs last, once the text view it colours exists.
    applySkin();
  }

  public final void setLoadingDrawable(Drawable drawable)
  {
    this.headerImage.setImageDrawable(drawable);
    // The subclass gets each new drawable so it can set its motion around the new image.
    updatePivot(drawable);
  }

  /**
   * Height of the visible part of the header; a pull beyond it arms the refresh.
   */
  public final int getContentSize()
  {
    // Once laid out, the column's real height is used.
    int height = this.innerLayout.getHeight();
    if (height == 0)
    {
      // Before the first layout the height is 0, so the column is measured at its natural size;
      // otherwise a pull threshold of 0 would reach the holder.
      this.innerLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
      height = this.innerLayout.getMeasuredHeight();
    }
    return height;
  }

  public final void pullToRefresh()
  {
    onPullStart();
  }

  public final void releaseToRefresh()
  {
    onRelease();
  }

  public final void refreshing()
  {
    onRefreshing();
  }

  public final void reset()
  {
    // The running image animation is stopped before the subclass resets its own state.
    this.headerImage.clearAnimation();
    onPullReset();
  }

  public void setLastUpdatedLabel(CharSequence label)
  {
    this.lastUpdatedText.setText(label);
    // An empty label hides the line so it takes no space in the column.
    this.lastUpdatedText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
  }

  public CharSequence getLastUpdatedLabel()
  {
    return this.lastUpdatedText.getText();
  }

  public void onVisible()
  {
    this.innerLayout.setVisibility(View.VISIBLE);
  }

  public void onInvisible()
  {
    // INVISIBLE keeps the column's space, so the content height the holder uses stays the same.
    this.innerLayout.setVisibility(View.INVISIBLE);
  }

  public void resetState()
  {
    reset();
  }

  public void resetViews()
  {
    this.headerImage.clearAnimation();
    this.innerLayout.setVisibility(View.VISIBLE);
    // The banners are rebuilt here each time, so they follow the current stored shelf banners.
    showBanners();
  }

  /**
   * The stored shelf banners while their display is on: the check-in banner (type 2) as one line
   * with its figures, which opens the check-in page as the left menu's sign-in entry does. The
   * other types hold nothing to show.
   */
  private void showBanners()
  {
    // Old lines are removed first so repeated calls do not stack them; with banner display off,
    // the area is left empty.
    this.bannerLayout.removeAllViews();
    if (!BookInfoMod.getInstance().getBookShelfADDisplay())
      return;
    for (Banner banner : BookInfoMod.getInstance().getBookShelfADs())
    {
      // Null entries and every type other than 2 are skipped.
      if (banner == null || banner.getType() != 2)
        continue;
      TextView line = new TextView(getContext());
      line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
      line.setTextColor(getResources().getColor(SkinManager.getInstance().getTitleTextColor()));
      // The format string receives three figures in this order: today's currency, the upcoming
      // days and the upcoming reward.
      line.setText(getResources().getString(R.string.shelf_banner_checkin, banner.getCurrencyToday(),
          banner.getCurrencyUpcomingDays(), banner.getCurrencyUpcomingReward()));
      line.setOnClickListener(new OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // Runs the left menu fragment's sign-in action, passing the tapped line as its view.
          LeftSlidingMenuFragment.getInstance().goSignIn(v);
        }
      });
      this.bannerLayout.addView(line, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
  }

  public void resetLayout()
  {
    requestLayout();
  }

  public void applySkin()
  {
    // Takes the current skin's title colour; call again after a skin change, since the constructor
    // sets it only once.
    this.lastUpdatedText.setTextColor(getResources().getColor(SkinManager.getInstance().getTitleTextColor()));
  }

  protected abstract int getDefaultDrawableResId();

  protected abstract void onPull(float scale);

  protected abstract void onPullReset();

  protected abstract void onPullStart();

  protected abstract void onRefreshing();

  protected abstract void onRelease();

  public abstract void updatePivot(Drawable drawable);

  public abstract void setPullLabel(CharSequence label);

  public abstract void setRefreshingLabel(CharSequence label);

  public abstract void setReleaseLabel(CharSequence label);

  public abstract void setTextTypeface(Typeface typeface);

  /**
   * Posted on the event bus when the currency shown to the user has changed.
   */
  public static class CurrencyLoadingEvent
  {
    /**
     * Set once in the constructor and read through getMessage.
     */
    private final String message;

    public CurrencyLoadingEvent(String message)
    {
      this.message = message;
    }

    public String getMessage()
    {
      return this.message;
    }
  }
}
