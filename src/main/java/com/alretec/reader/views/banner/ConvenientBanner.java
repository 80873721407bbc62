/*
 * Builds a ViewPager and a dot row over it in code. setPages installs a fresh adapter and rebuilds
 * the dots, setPageIndicator rebuilds them as well, and the pager's page-selected callback keeps
 * the filled dot on the current page. Turning runs as a Runnable that posts itself again on this
 * view's queue, and stopping clears the flag and removes the pending post. A finger on the banner
 * pauses turning and turns off the optional refresh layout; lifting it restores both.
 */
package com.alretec.reader.views.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alretec.reader.util.DensityUtil;
import com.alretec.reader.views.Base2345SwipeRefreshLayout;
import com.alretec.reader.views.banner.holder.BannerHolder;
import com.alretec.reader.views.banner.holder.BannerHolderCreator;
import com.alretec.reader.views.banner.listener.BannerPageChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Image carousel: a pager of holder-made pages with a row of page dots, turning by itself every
 * given interval once startTurning is called, and reporting taps by page index.
 */
public class ConvenientBanner<T> extends RelativeLayout {

    public enum PageIndicatorAlign {
        ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
    }

    private final ViewPager viewPager;
    private final LinearLayout indicatorLayout;
    /**
     * One ImageView per page, in page order, and only when both the pages and the indicator
     * drawables allow dots; selectDot uses these indices.
     */
    private final ArrayList<ImageView> dots = new ArrayList<>();
    private List<T> pages = new ArrayList<>();
    private BannerHolderCreator creator;
    private int[] indicatorRes;
    private BannerPageChangeListener itemClickListener;
    private Base2345SwipeRefreshLayout ignoreSwipeView;
    private long interval;
    /**
     * True between startTurning and stopTurning; turnTask checks it before each turn.
     */
    private boolean turning;
    /**
     * Once startTurning sets it, nothing here clears it, so every later touch pauses turning and
     * the release starts it again.
     */
    private boolean canTurn;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            // With zero or one page, nothing turns and the task is not posted again, so turning
            // stays off until startTurning runs again.
            if (turning && pages.size() > 1) {
                // Wraps past the last page: with 3 pages, item 2 becomes (2 + 1) % 3 = 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pages.size(), true);
                postDelayed(turnTask, interval);
            }
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        // The pager fills the banner, and the dot row is added after it, so the dots are drawn on
        // top.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        indicatorLayout.setGravity(Gravity.CENTER_VERTICAL);
        int margin = DensityUtil.dip2px(context, 10f);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // By default the dots sit at the bottom centre, 10 dp from the edges.
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        lp.setMargins(margin, margin, margin, margin);
        addView(indicatorLayout, lp);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    /**
     * Replaces the pages; each page view comes from a new holder of the creator.
     */
    public ConvenientBanner setPages(BannerHolderCreator holderCreator, List<T> data) {
        this.creator = holderCreator;
        // A null list becomes empty. The given list is held as is, so later changes reach the
        // adapter only through another setPages.
        this.pages = data != null ? data : new ArrayList<T>();
        // A new adapter makes the pager build every page again.
        viewPager.setAdapter(new PageAdapter());
        // Has no effect until setPageIndicator has supplied drawables, so the two setters work in
        // either order.
        buildDots();
        return this;
    }

    /**
     * Two drawables: the dot of an unselected page, then the dot of the selected one.
     */
    public ConvenientBanner setPageIndicator(int[] pageIndicatorRes) {
        this.indicatorRes = pageIndicatorRes;
        buildDots();
        return this;
    }

    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams lp = (LayoutParams) indicatorLayout.getLayoutParams();
        // Each rule is set to TRUE or to 0, so only the chosen alignment stays in effect.
        lp.addRule(ALIGN_PARENT_LEFT, align == PageIndicatorAlign.ALIGN_PARENT_LEFT ? TRUE : 0);
        lp.addRule(ALIGN_PARENT_RIGHT, align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? TRUE : 0);
        lp.addRule(CENTER_HORIZONTAL, align == PageIndicatorAlign.CENTER_HORIZONTAL ? TRUE : 0);
        indicatorLayout.setLayoutParams(lp);
        return this;
    }

    public ConvenientBanner setOnItemClickListener(BannerPageChangeListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    /**
     * The refresh layout around the banner stays off while a finger is on the banner, so a
     * sideways swipe is not taken as a pull.
     */
    public void setIgnoreSwipeView(Base2345SwipeRefreshLayout swipeView) {
        this.ignoreSwipeView = swipeView;
    }

    public ConvenientBanner startTurning(long autoTurningTime) {
        // Removes any pending task first, so only one chain of turns runs; the first turn comes
        // one full interval later.
        if (turning) {
            stopTurning();
        }
        canTurn = true;
        interval = autoTurningTime;
        turning = true;
        postDelayed(turnTask, autoTurningTime);
        return this;
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(turnTask);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Turning pauses while a finger is down.
            if (canTurn) {
                stopTurning();
            }
            if (ignoreSwipeView != null) {
                ignoreSwipeView.setEnabled(false);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_OUTSIDE) {
            if (canTurn) {
                // Resumes with the last interval, one full interval after the release.
                startTurning(interval);
            }
            if (ignoreSwipeView != null) {
                ignoreSwipeView.setEnabled(true);
            }
        }
        // The event still reaches the pager, so swipes and page taps work.
        return super.dispatchTouchEvent(ev);
    }

    private void buildDots() {
        indicatorLayout.removeAllViews();
        dots.clear();
        // Dots need two drawables and at least two pages; otherwise the row stays empty.
        if (indicatorRes == null || indicatorRes.length < 2 || pages.size() < 2) {
            return;
        }
        int gap = DensityUtil.dip2px(getContext(), 3f);
        for (int i = 0; i < pages.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(gap, 0, gap, 0);
            indicatorLayout.addView(dot);
            dots.add(dot);
        }
        selectDot(viewPager.getCurrentItem());
    }

    private void selectDot(int position) {
        for (int i = 0; i < dots.size(); i++) {
            // Drawable 1 marks the given position and drawable 0 the others; a position outside
            // the dots leaves every dot unselected.
            dots.get(i).setImageResource(indicatorRes[i == position ? 1 : 0]);
        }
    }

    private class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page that is built gets its own holder from the creator.
            BannerHolder<T> holder = (BannerHolder<T>) creator.createHolder();
            View view = holder.createView(getContext());
            holder.updateUI(getContext(), position, pages.get(position));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Reports the index this page was built for, an index into the pages list.
                        itemClickListener.onItemClick(position);
                    }
                }
            });
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The view itself is the page key, which matches isViewFromObject.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
