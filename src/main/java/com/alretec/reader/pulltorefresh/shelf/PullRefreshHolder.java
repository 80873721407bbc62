/*
 * Runs a pull-to-refresh gesture over a view that the subclass creates. Touch handling decides
 * when a downward drag belongs to this layout, pullEvent turns the drag into a negative scroll
 * that uncovers the header, and setState moves through RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH
 * and REFRESHING, telling the header about each step. The listener is called only after the header
 * has slid to its content height, and the refresh stays open until onRefreshComplete or
 * resetScroll. Scroll animations run one at a time through currentScroller, which each new
 * animation cancels.
 */
package com.alretec.reader.pulltorefresh.shelf;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.alretec.reader.R;

/**
 * A vertical layout that holds a refreshable view under a header. When the view is scrolled to its
 * top, pulling down shows the header; letting go past the header's height starts a refresh.
 */
public abstract class PullRefreshHolder<V extends View>
  extends LinearLayout
{
  /**
   * Divides finger travel: a 300 px drag uncovers 150 px. It also sets the largest pull to half
   * this view's height.
   */
  static final float FRICTION = 2.0F;
  /**
   * Length of each header slide animation in milliseconds.
   */
  static final int SCROLL_DURATION = 200;

  enum State
  {
    RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
  }

  /**
   * When false no pull starts, as while the group panel covers the shelf.
   */
  public boolean refreshEnabled = true;
  protected final V refreshableView;
  private final ShelfLoadingEvents headerLayout;
  private PullRefreshListener<V> refreshListener;
  private State state = State.RESET;
  /**
   * Smallest downward move, in pixels for this device, that counts as a drag rather than a tap.
   */
  private final int touchSlop;
  /**
   * Y of the down event; pullEvent measures the pull from here, while lastMotionY follows the
   * finger.
   */
  private float initialMotionY;
  private float lastMotionX;
  private float lastMotionY;
  private boolean beingDragged = false;
  private HeaderScroller<V> currentScroller;

  public PullRefreshHolder(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setOrientation(LinearLayout.VERTICAL);
    this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
    // This runs inside the superclass constructor, before a subclass's own field initialisers, so
    // createRefreshableView must not depend on subclass fields.
    this.refreshableView = createRefreshableView(context, attrs);
    this.refreshableView.setId(View.NO_ID);
    // Height 0 with weight 1 makes the view fill whatever the header leaves.
    addView(this.refreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0F));
    this.headerLayout = new RotateHeaderLayout(context, PullToRefreshConfig.ScrollInterpolator.PULL_FROM_START, PullToRefreshConfig.Orientation.VERTICAL, a);
    // Index 0 puts the header above the refreshable view.
    addView(this.headerLayout, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    // Recycled only after the header has read its attributes from it.
    a.recycle();
  }

  protected abstract V createRefreshableView(Context context, AttributeSet attrs);

  /**
   * Whether the refreshable view shows its very top, so that a pull down may begin.
   */
  protected abstract boolean isReadyForPull();

  public final V getRefreshableView()
  {
    return this.refreshableView;
  }

  public ShelfLoadingEvents getHeaderLayout()
  {
    return this.headerLayout;
  }

  public ShelfLoadingEvents getLoadingLayoutProxy()
  {
    return this.headerLayout;
  }

  public void setRefreshListener(PullRefreshListener<V> listener)
  {
    this.refreshListener = listener;
  }

  public final boolean isRefreshing()
  {
    return this.state == State.REFRESHING;
  }

  /**
   * The header is as high as the largest pull (half this view's height) and sits just above the
   * visible area, behind a negative top padding.
   */
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);
    // Posted so the header's params change after the current layout pass. Example: h = 1000 gives
    // maximumPull 500, so the header is 500 px high and a top padding of -500 hides it above the
    // visible area.
    post(new Runnable()
    {
      @Override
      public void run()
      {
        int maximumPull = getMaximumPullScroll();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) PullRefreshHolder.this.headerLayout.getLayoutParams();
        // Params are reset only on a change, so this does not request layout again with the same
        // height.
        if (lp.height != maximumPull)
        {
          lp.height = maximumPull;
          PullRefreshHolder.this.headerLayout.setLayoutParams(lp);
        }
        setPadding(getPaddingLeft(), -maximumPull, getPaddingRight(), getPaddingBottom());
      }
    });
  }

  private int getMaximumPullScroll()
  {
    return Math.round(getHeight() / FRICTION);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    // While disabled, no touch is taken from the children.
    if (!this.refreshEnabled)
      return false;
    int action = event.getAction() & MotionEvent.ACTION_MASK;
    // Up or cancel ends any drag and leaves the gesture to the children.
    if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)
    {
      this.beingDragged = false;
      return false;
    }
    // Once a drag is under way, every later move is taken without checking again.
    if (action != MotionEvent.ACTION_DOWN && this.beingDragged)
      return true;
    switch (action)
    {
      case MotionEvent.ACTION_DOWN:
        // The start point is stored only when the view is at its top; otherwise the old values
        // stay, and the MOVE check below fails anyway.
        if (isReadyForPull())
        {
          this.lastMotionY = this.initialMotionY = event.getY();
          this.lastMotionX = event.getX();
          this.beingDragged = false;
        }
        break;
      case MotionEvent.ACTION_MOVE:
        // No new drag starts while a refresh is running.
        if (this.state != State.REFRESHING && isReadyForPull())
        {
          float y = event.getY();
          float dy = y - this.lastMotionY;
          float dx = event.getX() - this.lastMotionX;
          // Only downward moves start a drag, because a negative dy never reaches the slop.
          // Example: slop 16, dy 20, dx 5 starts a drag; dy 20, dx 25 does not.
          if (dy >= this.touchSlop && Math.abs(dy) > Math.abs(dx))
          {
            this.lastMotionY = y;
            this.lastMotionX = event.getX();
            this.beingDragged = true;
          }
        }
        break;
    }
    return this.beingDragged;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    if (!this.refreshEnabled)
      return false;
    switch (event.getAction() & MotionEvent.ACTION_MASK)
    {
      // A down event reaches here when no child has taken it; returning true claims the rest of
      // the gesture.
      case MotionEvent.ACTION_DOWN:
        if (isReadyForPull())
        {
          this.lastMotionY = this.initialMotionY = event.getY();
          this.lastMotionX = event.getX();
          return true;
        }
        return false;
      case MotionEvent.ACTION_MOVE:
        if (this.beingDragged)
        {
          this.lastMotionY = event.getY();
          this.lastMotionX = event.getX();
          pullEvent();
          return true;
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (this.beingDragged)
        {
          this.beingDragged = false;
          // Arming needs a listener, so a release past the threshold with no listener set goes
          // back to RESET.
          if (this.state == State.RELEASE_TO_REFRESH && this.refreshListener != null)
            setState(State.REFRESHING);
          else if (this.state != State.REFRESHING)
            setState(State.RESET);
          return true;
        }
        break;
    }
    return false;
  }

  private void pullEvent()
  {
    // The difference is negative when the finger moved down; min with 0 ignores upward travel.
    // Example: down at 100, now at 400 gives -300 / 2 = -150.
    int newScroll = Math.round(Math.min(this.initialMotionY - this.lastMotionY, 0.0F) / FRICTION);
    int itemDimension = this.headerLayout.getContentSize();
    setHeaderScroll(newScroll);
    if (newScroll != 0 && this.state != State.REFRESHING)
    {
      // Example: a 150 px pull over a 100 px header gives scale 1.5; the max with 1 avoids
      // division by zero for an unmeasured header.
      float scale = Math.abs(newScroll) / (float) Math.max(itemDimension, 1);
      this.headerLayout.onPull(scale);
      // Within the content height the state is PULL_TO_REFRESH, and past it a PULL_TO_REFRESH
      // state becomes RELEASE_TO_REFRESH. A first move that already passes the height leaves RESET
      // until a later move comes back under it.
      if (this.state != State.PULL_TO_REFRESH && itemDimension >= Math.abs(newScroll))
        setState(State.PULL_TO_REFRESH);
      else if (this.state == State.PULL_TO_REFRESH && itemDimension < Math.abs(newScroll))
        setState(State.RELEASE_TO_REFRESH);
    }
  }

  /**
   * Scrolls this layout so that -value pixels of the header show; 0 hides it.
   */
  public final void setHeaderScroll(int value)
  {
    int maximumPull = getMaximumPullScroll();
    // Clamps to [-maximumPull, 0]. Example: with maximumPull 500, -700 becomes -500 and any
    // positive value becomes 0.
    value = Math.min(0, Math.max(-maximumPull, value));
    scrollTo(0, value);
  }

  void setState(State newState)
  {
    // The state is stored before the header and listener are told, so isRefreshing already reports
    // the new state inside them.
    this.state = newState;
    switch (newState)
    {
      case RESET:
        this.beingDragged = false;
        this.headerLayout.reset();
        smoothScrollTo(0, null);
        break;
      case PULL_TO_REFRESH:
        this.headerLayout.pullToRefresh();
        break;
      case RELEASE_TO_REFRESH:
        this.headerLayout.releaseToRefresh();
        break;
      case REFRESHING:
        this.headerLayout.refreshing();
        // The subclass hook runs before the slide, so it can start watching for the refresh to end
        // before onRefresh is called.
        onRefreshing();
        // The slide stops where just the header's content shows; the listener fires when the slide
        // ends, or at once if the header is already there.
        smoothScrollTo(-this.headerLayout.getContentSize(), new OnFinishListener()
        {
          @Override
          public void onFinish()
          {
            if (PullRefreshHolder.this.refreshListener != null)
              PullRefreshHolder.this.refreshListener.onRefresh(PullRefreshHolder.this);
          }
        });
        break;
    }
  }

  /**
   * Called as the refresh starts; subclasses may watch for its end.
   */
  protected void onRefreshing()
  {
  }

  /**
   * Ends a refresh or a pull: the header slides back out of sight.
   */
  public final void onRefreshComplete()
  {
    // The guard keeps a repeat call from running the reset and its slide again.
    if (this.state != State.RESET)
      setState(State.RESET);
  }

  /**
   * Hides the header at once, without sliding.
   */
  public final void resetScroll()
  {
    // The running slide is cancelled so it cannot move the header again after the jump to 0.
    if (this.currentScroller != null)
      this.currentScroller.cancel();
    this.beingDragged = false;
    // The state is set directly instead of through setState, so no slide starts and no listener
    // runs.
    this.state = State.RESET;
    this.headerLayout.reset();
    scrollTo(0, 0);
  }

  @SuppressWarnings("unchecked")
  private void smoothScrollTo(int newScrollValue, OnFinishListener listener)
  {
    if (this.currentScroller != null)
      this.currentScroller.cancel();
    int oldScrollValue = getScrollY();
    // With no distance to cover no scroller is posted, and the listener runs synchronously.
    if (oldScrollValue != newScrollValue)
    {
      // The double cast through the wildcard type turns this into the View-typed holder that
      // HeaderScroller's constructor takes.
      this.currentScroller = new HeaderScroller<V>((PullRefreshHolder<View>) (PullRefreshHolder<?>) this, oldScrollValue, newScrollValue, SCROLL_DURATION, listener, new DecelerateInterpolator());
      post(this.currentScroller);
    }
    else if (listener != null)
    {
      listener.onFinish();
    }
  }
}
