/*
 * Abstract base for shelf-style pages that builds, in code, a vertical root holding a title bar
 * above a StateLayout. The StateLayout's content view, data load and has-content check are
 * delegated to subclass hooks. The title bar opens search and the left sliding menu. onPageVisible
 * runs when the page becomes the visible one, and onPageInvisible runs from onPause. Both are
 * skipped while the host activity's sliding menu is showing.
 */
package com.alretec.reader.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alretec.reader.MainActivity;
import com.alretec.reader.R;
import com.alretec.reader.frgt.user.BookShelfGridFragment;
import com.alretec.reader.util.DensityUtil;
import com.alretec.reader.util.StatusBarUtil;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.models.AutoMenuMod;
import com.alretec.reader.search.SearchActivity;
import com.alretec.reader.slidingmenu.SlidingMenu;
import com.alretec.reader.slidingmenu.app.SlidingMenuState;
import com.alretec.reader.views.ShelfTitleBarView;
import com.alretec.reader.views.StateLayout;

public abstract class BaseShelfFragment extends Fragment {
    private StateLayout stateLayout;
    private ShelfTitleBarView titleBarView;
    private LinearLayout rootLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A previous root from an earlier creation is detached from its parent and discarded,
        // because a view can have only one parent; a fresh tree is built each time.
        if (rootLayout != null) {
            removeFromParent(rootLayout);
            rootLayout = null;
        }

        // The two layout ids supply the loading and failure views, and each abstract method is
        // forwarded to this fragment.
        stateLayout = new StateLayout(getActivity(), R.layout.view_loading_normal, R.layout.view_loading_fail) {
            @Override
            protected View createContentView() {
                return BaseShelfFragment.this.getContentView();
            }

            @Override
            protected void loadData() {
                BaseShelfFragment.this.loadData();
            }

            @Override
            protected boolean hasContent() {
                return BaseShelfFragment.this.hasContent();
            }
        };

        titleBarView = new ShelfTitleBarView(getActivity());
        rootLayout = new LinearLayout(getActivity());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(titleBarView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        rootLayout.addView(stateLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // The reload button lives in the failure layout. Its click shows LOADING before loadData,
        // so the subclass must set the next state itself.
        Button btReload = (Button) stateLayout.findViewById(R.id.btn_reload);
        btReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setState(StateLayout.LoadState.LOADING);
                loadData();
            }
        });
        // Configures the bar: the centred title comes from getTitle, search is shown, and the more
        // and completion controls are hidden.
        titleBarView.getShelfTitleBarLayout().setBackgroundColor(getActivity().getResources().getColor(R.color
                .color_fefefe));
        titleBarView.getTitleCenter().setVisibility(View.VISIBLE);
        titleBarView.getShelfMoreIBtn().setVisibility(View.GONE);
        titleBarView.getShelfCompletionTv().setVisibility(View.GONE);
        titleBarView.getTitleCenter().setTextColor(getActivity().getResources().getColor(R.color.color_666666));
        titleBarView.getTitleCenter().setText(getTitle());
        titleBarView.getShelfSearchIBtn().setVisibility(View.VISIBLE);
        titleBarView.getShelfSearchIBtn().setBackgroundResource(R.drawable.shelf_search_icon);
        titleBarView.getShelfHeaderIBtn().setBackgroundResource(R.drawable.shelf_header_img);

        titleBarView.getShelfSearchIBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethod.reportEvent(getActivity(), "topbar_search");
                getActivity().startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });

        titleBarView.getTitleLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If dismissBottomPop returns false, menu scrolling is disabled and the menu stays
                // closed. If it returns true, scrolling is enabled, the event is reported and the
                // menu opens when the activity has one.
                if (!BookShelfGridFragment.getInstance().dismissBottomPop()) {
                    SlidingMenuState.canScroll = false;
                } else {
                    SlidingMenuState.canScroll = true;
                    CommonMethod.reportEvent(getActivity(), "shelf_打开左侧菜单");
                    if (((MainActivity) getActivity()).getLeftRightSlidingMenu() != null) {
                        ((MainActivity) getActivity()).showMenu();
                    }
                }
            }
        });

        // Sizes the status bar spacer to the real status bar height so the title sits below it.
        if (getActivity() != null) {
            int mStatusBarH = DensityUtil.getStatusBarHeight(getActivity());
            DensityUtil.setViewHeight(titleBarView.getStatusBarView(), mStatusBarH);
        }
        StatusBarUtil.initStatusBarView(titleBarView.getStatusBarView());
        return rootLayout;
    }

    protected abstract View getContentView();


    protected abstract void loadData();

    protected abstract boolean hasContent();


    protected abstract String getTitle();

    /**
     * Lets subclasses switch between loading, failed and content states after their own loads.
     */
    protected void setState(StateLayout.LoadState state) {
        stateLayout.setState(state);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (titleBarView != null) {
            // The reminder dot on the side-bar button follows the shared menu model on every
            // resume.
            if (AutoMenuMod.getInstance().isNeedRemindLeftSideBar()) {
                titleBarView.getRemindSideBar().setVisibility(View.VISIBLE);
            } else {
                titleBarView.getRemindSideBar().setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only a true hint is acted on; a false hint does nothing, so hidden notifications come
        // from onPause alone.
        if(isVisibleToUser) {
            dispatchShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchPause();
    }


    /**
     * When the activity implements SlidingMenuState and its menu is open, the page counts as
     * already hidden and no callback runs. A null menu or any other activity always gets the
     * callback.
     */
    private void dispatchPause() {
        FragmentActivity activity = getActivity();
        if (activity instanceof SlidingMenuState) {
            SlidingMenu slidingMenu = ((SlidingMenuState) activity).getSlidingMenu();
            if (slidingMenu == null || !slidingMenu.isMenuShowing()) {
                this.onPageInvisible();
            }
        } else {
            this.onPageInvisible();
        }
    }

    /**
     * Same rule as dispatchPause: an open sliding menu suppresses onPageVisible.
     */
    private void dispatchShow() {
        FragmentActivity activity = getActivity();
        if (activity instanceof SlidingMenuState) {
            SlidingMenu slidingMenu = ((SlidingMenuState) activity).getSlidingMenu();
            if (slidingMenu == null || !slidingMenu.isMenuShowing()) {
                this.onPageVisible();
            }
        } else {
            this.onPageVisible();
        }
    }

    /**
     * Subclasses must implement both visibility hooks, whose calls come from dispatchShow and
     * dispatchPause.
     */
    public abstract void onPageVisible();

    public abstract void onPageInvisible();

    /**
     * Detaches only from a ViewGroup parent; a null view or parent is ignored.
     */
    private void removeFromParent(View v) {
        if (v != null) {
            ViewParent parent = v.getParent();
            if (parent != null) {
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(v);
                }
            }
        }
    }
}
