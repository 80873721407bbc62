/*
 * Lets a vertical layout whose first child is a scrollable list reveal a footer row below it. When
 * the list is at its end and the finger moves up past the touch slop, touches are taken from the
 * list and the whole layout scrolls by half the finger travel. Releasing with at least one footer
 * height shown pins the footer, shows the spinner and calls the listener. The loading flag then
 * blocks new pulls and loads until onFooterLoadFinish clears it and scrolls back.
 */
package com.alretec.reader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alretec.reader.R;

/**
 * Wraps a list and adds a footer below it: pulling the list up at its end reveals the footer, and
 * releasing once it is fully out starts a footer load, which lasts until onFooterLoadFinish.
 */
public class AbPullToRefreshView extends LinearLayout {

    public interface OnFooterLoadListener {
        void onFooterLoad(AbPullToRefreshView view);
    }

    /** Footer text colours of the reader themes: light, eye, fresh, dark, yellow. */
    private static final int[] THEME_TEXT_COLORS = {R.color.pull_footer_text_light,
            R.color.pull_footer_text_eye, R.color.pull_footer_text_fresh,
            R.color.pull_footer_text_dark, R.color.pull_footer_text_yellow};

    private View contentView;
    private LinearLayout footerView;
    private TextView footerText;
    private ProgressBar footerProgress;
    /**
     * Footer row height in pixels, 50 dp (100 px at density 2); it is also the release threshold,
     * and three of it is the furthest pull.
     */
    private final int footerHeight;
    private final int touchSlop;
    private boolean pullRefresh = true;
    private boolean pullDownRefresh = true;
    private boolean consumeTouchEvent = true;
    private boolean loading;
    private float lastY;
    private OnFooterLoadListener onFooterLoadListener;

    public AbPullToRefreshView(Context context) {
        this(context, null);
    }

    public AbPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        footerHeight = (int) (50 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first inflated child is the content; the footer is added after it, so it sits below
        // the content and only appears when the layout scrolls.
        contentView = getChildAt(0);
        footerView = new LinearLayout(getContext());
        footerView.setGravity(Gravity.CENTER);
        footerProgress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
        footerProgress.setVisibility(GONE);
        footerView.addView(footerProgress);
        footerText = new TextView(getContext());
        footerText.setPadding(footerHeight / 5, 0, 0, 0);
        footerView.addView(footerText);
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
        // Runs after footerText exists, since setBgIndex does nothing while it is null.
        setBgIndex(0);
    }

    public void setPullRefresh(boolean enable) {
        pullRefresh = enable;
    }

    /** Pull-down refresh: no header refresh listener exists, so only the flag is kept. */
    public void setPullDownRefresh(boolean enable) {
        pullDownRefresh = enable;
    }

    public void setIsConsumeTouchEvent(boolean consume) {
        consumeTouchEvent = consume;
    }

    public void setBgIndex(int themeIndex) {
        // An index outside the table falls back to 0, so 5 or -1 give the light colour.
        int index = themeIndex >= 0 && themeIndex < THEME_TEXT_COLORS.length ? themeIndex : 0;
        if (footerText != null) {
            footerText.setTextColor(getResources().getColor(THEME_TEXT_COLORS[index]));
        }
    }

    public void setOnFooterLoadListener(OnFooterLoadListener listener) {
        onFooterLoadListener = listener;
    }

    public void onFooterLoadFinish() {
        loading = false;
        footerProgress.setVisibility(GONE);
        // Scroll 0 hides the footer again; the footer text is left as it is.
        scrollTo(0, 0);
    }

    private boolean canPullUp() {
        // canScrollVertically(1) false means the content cannot scroll further down, so its end is
        // showing.
        return pullRefresh && !loading && contentView != null && !contentView.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!consumeTouchEvent) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // lastY stays at the DOWN position, so this is the total upward travel of the
                // gesture; once it is true, the rest of the gesture goes to onTouchEvent.
                return lastY - ev.getY() > touchSlop && canPullUp();
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                // Adds half the finger travel to the current scroll and clamps it to 0..3 footer
                // heights: with footerHeight 100, scrollY 0 and the finger 60 px higher, pulled is
                // 30.
                int pulled = (int) Math.max(0, Math.min(footerHeight * 3, getScrollY() + (lastY - event.getY()) / 2));
                lastY = event.getY();
                scrollTo(0, pulled);
                footerText.setText(pulled >= footerHeight ? R.string.pull_footer_release : R.string.pull_footer_pull);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a release with a full footer height shown starts a load; a shorter pull
                // springs back, and during a load the scroll is left where it is.
                if (getScrollY() >= footerHeight && !loading) {
                    loading = true;
                    scrollTo(0, footerHeight);
                    footerProgress.setVisibility(VISIBLE);
                    footerText.setText(R.string.pull_footer_loading);
                    if (onFooterLoadListener != null) {
                        // Called directly from the touch handler, so the listener may call
                        // onFooterLoadFinish right away.
                        onFooterLoadListener.onFooterLoad(this);
                    }
                } else if (!loading) {
                    scrollTo(0, 0);
                }
                return true;
            default:
                // Returning true for every other action, DOWN included, keeps the gesture in this
                // view once it reaches it.
                return true;
        }
    }
}
