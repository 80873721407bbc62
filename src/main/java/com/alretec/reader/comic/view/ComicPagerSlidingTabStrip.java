/*
 * Tab strip that keeps its ViewPager, so that a tab click can notify a listener and then switch
 * pages, and a title can be rewritten with a count. Clicks and setTabCount rely on the pager given
 * to setViewPager. Before that call, setTabCount does nothing.
 */
package com.alretec.reader.comic.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alretec.reader.views.PagerSlidingTabStrip;

/**
 * 漫画下载页的标签栏：点击标签时回调 TabClickListener，标签标题后可显示数量，如 "下载管理(3)"
 */
public class ComicPagerSlidingTabStrip extends PagerSlidingTabStrip {

    private ViewPager viewPager;
    private TabClickListener tabClickListener;

    public ComicPagerSlidingTabStrip(Context context) {
        super(context);
    }

    public ComicPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface TabClickListener {
        void onTabClick(int position);
    }

    public void setOnTabClickListener(TabClickListener listener) {
        this.tabClickListener = listener;
    }

    @Override
    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        super.setViewPager(pager);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Runs after the superclass call, so the listeners set here replace any set there, and
        // each one captures its own index.
        ViewGroup tabs = (ViewGroup) getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            final int position = i;
            tabs.getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told before the page switches.
                    if (tabClickListener != null) {
                        tabClickListener.onTabClick(position);
                    }
                    viewPager.setCurrentItem(position);
                }
            });
        }
    }

    /**
     * 在第 tabIndex 个标签的标题后显示数量，0 时只显示标题
     */
    public void setTabCount(int tabIndex, int count) {
        ViewGroup tabs = (ViewGroup) getChildAt(0);
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        // Ignores calls made before a pager with an adapter is attached, and indices outside the
        // tab children.
        if (adapter == null || tabIndex < 0 || tabIndex >= tabs.getChildCount()) {
            return;
        }
        // The title is read from the adapter every time, so counts never pile up. A count of 3
        // shows "title(3)", and a later 0 restores the bare title.
        CharSequence title = adapter.getPageTitle(tabIndex);
        ((TextView) tabs.getChildAt(tabIndex)).setText(count > 0 ? title + "(" + count + ")" : title);
    }
}
