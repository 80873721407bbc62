/*
 * Hosts the reader's main screen: a bottom tab bar whose four tabs (shelf, store, category,
 * discovery) each swap a singleton child fragment into one content container, plus a slide-in menu
 * panel with a mask overlay. Clicks, the first-run rule in onCreateView and broadcast commands all
 * funnel into selectTab, which hides the old child fragment, adds or shows the new one, updates
 * the tab text state and colours, and then records currentTab. A broadcast receiver registered in
 * onCreate and unregistered in onDestroy also shows or hides the menu and changes the mask
 * background. The remaining public methods let outside code pause, resume or reskin the current
 * tab and drive the bookshelf grid's pull-to-refresh header.
 */
package com.alretec.reader.fragment.shelf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.fragment.BaseShelfFragment;
import com.alretec.reader.frgt.user.BookShelfGridFragment;
import com.alretec.reader.frgt.user.ClassifyFragment;
import com.alretec.reader.frgt.user.DiscoveryFragment;
import com.alretec.reader.frgt.user.RecommendFragment;
import com.alretec.reader.models.MetaBookInfoMod;
import com.alretec.reader.skin.manager.SkinManager;
import com.alretec.reader.slidingmenu.app.SlidingMenuState;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.Logger;

import java.lang.reflect.Field;

public class CenterSlidingMenuFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /** 书架 */
    public static final int TAB_SHELF = 0;
    /** 书城 */
    public static final int TAB_STORE = 1;
    /** 书库 */
    public static final int TAB_CATEGORY = 2;
    /** 发现 */
    public static final int TAB_DISCOVERY = 3;
    /**
     * Exclusive upper bound for tab indexes: selectTab and createTabFragment accept only 0 to 3,
     * so this value is never selected and only widens the tag range cleared on restore.
     */
    public static final int TAB_EXTRA = 4;

    private static final String LOG_TAG = "CenterSlidingMenuFragment";

    /** 当前选中TAB*/
    private int currentTab = -1;
    /**
     * Inflated layout root, kept so bindViews can look up the tab and menu views after inflation.
     */
    private View rootView;

    /** 侧滑菜单*/
    private LinearLayout menuLayout;
    /** 侧滑时的遮罩层*/
    private ImageView maskView;

    // TAB text
    /** 书架 */
    private TextView tabShelfText;
    /** 书城 */
    private TextView tabStoreText;
    /** 书库 */
    private TextView tabCategoryText;
    /** 发现 */
    private TextView tabDiscoveryText;

    /**
     * Host activity saved in onAttach, which runs before onCreate; it is used to register and
     * unregister the receiver and as the context for event reports.
     */
    private Activity activity = null;

    /**
     * Created in every onCreate, but registered only when an activity is attached.
     */
    private ActionReceiver receiver;
    /**
     * Process-wide shared instance handed out by getInstance; fragments the framework recreates
     * itself are not stored here.
     */
    private static CenterSlidingMenuFragment instance = null;

    /**
     * Lazily creates the shared instance on the first call and returns that same object on every
     * later call.
     */
    public static CenterSlidingMenuFragment getInstance() {
        if (instance == null)
            instance = new CenterSlidingMenuFragment();
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public CenterSlidingMenuFragment() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new ActionReceiver();
        if (activity != null) {
            // Only senders holding the named permission can deliver this action; onReceive then
            // dispatches on the "what" extra.
            activity.registerReceiver(receiver, new IntentFilter("com.alretec.reader.frgt.shelf.CenterSlidingMenuFragment.RECEIVER"), "com.wtzw.reader.permission.RECEIVE", null);
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_center_sliding_menu, container, false);
        bindViews();
        // Resetting to -1 makes the first selectTab below count as a change and lets
        // switchFragment take its add path, since -1 means no fragment to hide.
        currentTab = -1;
        Logger.debug(LOG_TAG, "savedInstanceState == " + savedInstanceState);
        // A non-null bundle means the framework restored this view and may have re-created tagged
        // child fragments, so those are removed before the singletons are added again.
        if (savedInstanceState != null) {
            clearChildFragmentCache();
        }
        // Opens the shelf when book metadata is present and clears the first-run flag, so later
        // launches also start on the shelf.
        if (MetaBookInfoMod.getInstance().hasMetaBookInfo()) {
            selectTab(TAB_SHELF);
            MainApplication.getSharePrefer().edit().putBoolean("is_first_recommend", false).commit();
        } else if (MainApplication.getSharePrefer().getBoolean("is_first_recommend", true)) {
            // First run with no book info: the shelf is added first and the store is then switched
            // in over it, so both are in the container and the store is visible; the flag is
            // cleared so this happens once.
            selectTab(TAB_SHELF);
            selectTab(TAB_STORE);
            MainApplication.getSharePrefer().edit().putBoolean("is_first_recommend", false).commit();
        } else {
            selectTab(TAB_SHELF);
        }
        // Applies the current skin's tab icons and colours now that the tab views are bound.
        refreshSkin();
        return rootView;
    }

    /**
     * Time of the last store-tab tap that armed a double tap, or 0 once a refresh has used it.
     */
    long lastTapTime = 0L;

    /**
     * Clicks that come too soon after the previous one, per the 400 ms check, are dropped.
     * Otherwise the view id is mapped to a tab; note that tab_recommend selects TAB_STORE and
     * tab_store selects TAB_CATEGORY, and any other id falls back to the shelf.
     */
    @Override public void onClick(View v) {
        if (CommonMethod.checkThrottle(400L)) {
            return;
        }
        int index = TAB_SHELF;
        switch (v.getId()) {
            case R.id.tab_bookshelf:
                index = TAB_SHELF;
                CommonMethod.reportEvent(activity, "Tab_书架");
                break;
            case R.id.tab_recommend:
                // A tap on the store tab counts toward a double-tap refresh only when the store is
                // already showing; the first tap that switches to it does not arm the timer.
                if (currentTab == TAB_STORE) {
                    refreshRecommendOnDoubleTap();
                }
                index = TAB_STORE;
                CommonMethod.reportEvent(activity, "Tab_书城");
                break;
            case R.id.tab_store:
                index = TAB_CATEGORY;
                CommonMethod.reportEvent(activity, "Tab_书库");
                break;
            case R.id.tab_discovery:
                index = TAB_DISCOVERY;
                CommonMethod.reportEvent(activity, "Tab_发现");
                break;
            default:
                break;
        }
        selectTab(index);
        // Refreshes the shelf header's visible state to match the tab just chosen.
        updateHeaderLayout();
    }

    /**
     * Two store taps under 800 ms apart trigger a refresh. Example: a tap at 1000 ms stores 1000;
     * a tap at 1500 ms gives a delta of 500, which refreshes and resets the time to 0, so a third
     * tap at 1700 ms only re-arms instead of refreshing again. Taps under 400 ms apart never reach
     * here because of the click throttle.
     */
    private void refreshRecommendOnDoubleTap() {
        long currentTime = System.currentTimeMillis();
        long deltaTime = currentTime - lastTapTime;
        if (deltaTime < 800L) {
            RecommendFragment.getInstance().refresh();
            lastTapTime = 0;
        } else {
            lastTapTime = currentTime;
        }
    }

    /**
     * UI组件初始化
     */
    private void bindViews() {
        menuLayout = (LinearLayout) rootView.findViewById(R.id.center_sliding_menu_layout);
        maskView = (ImageView) rootView.findViewById(R.id.center_sliding_menu_mask_view);
        tabCategoryText = (TextView) rootView.findViewById(R.id.view_pager_tab_category_text);
        tabShelfText = (TextView) rootView.findViewById(R.id.view_pager_tab_bookshelf_text);
        tabStoreText = (TextView) rootView.findViewById(R.id.view_pager_tab_recommend_text);
        tabDiscoveryText = (TextView) rootView.findViewById(R.id.view_pager_tab_discovery_text);

        // The order of this array matches the tab order, but only the click listener is attached
        // here; onClick decides the tab by view id.
        RelativeLayout[] tabViews = new RelativeLayout[] {
                (RelativeLayout) rootView.findViewById(R.id.tab_bookshelf),
                (RelativeLayout) rootView.findViewById(R.id.tab_recommend),
                (RelativeLayout) rootView.findViewById(R.id.tab_store),
                (RelativeLayout) rootView.findViewById(R.id.tab_discovery),
        };

        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setOnClickListener(this);
        }
    }

    /**
     * Ignores indexes outside 0 to 3 and a repeat of the current tab. switchFragment must run
     * before currentTab is updated because it reads the old value as the tab to hide; the old
     * tab's text is then deselected, the new one selected and recoloured.
     */
    public void selectTab(int index) {
        if (index >= TAB_SHELF && index < TAB_EXTRA && currentTab != index) {
            switchFragment(currentTab, index);
            if (currentTab > -1 && currentTab != index) {
                setTabSelected(currentTab, false);
            }
            setTabSelected(index, true);
            updateTabColors(index);
            currentTab = index;
            // No tab has extra handling yet; the case for the shelf index is empty.
            switch (index) {
                case 0:
                    break;
            }
        }
    }

    /**
     * 恢复状态时移除已缓存的子fragment
     */
    private void clearChildFragmentCache() {
        // Removes every child fragment tagged "fragment_tab_0" through "fragment_tab_4" in one
        // transaction; tags with no fragment are skipped, and the transaction is committed even
        // when nothing was removed.
        FragmentManager childFm = getChildFragmentManager();
        FragmentTransaction ft = childFm.beginTransaction();

        Fragment frg = null;
        for (int i = 0; i < 5; i++) {
            frg = childFm.findFragmentByTag("fragment_tab_" + i);
            Logger.debug(LOG_TAG, "clearFrgCache " + i + " " + frg);
            if (frg != null) {
                ft = ft.remove(frg);
            }
        }
        ft.commit();
    }

    /**
     * 获取或创建子fragment，显示需要显示的fragment
     *
     * @param fromIndex
     *            原fragment下表
     * @param toIndex
     *            目标fragment下表
     */
    private void switchFragment(int fromIndex, int toIndex) {
        // Both indexes map to singleton fragments, so the from fragment is the same object that
        // was added earlier and can be hidden directly. An index with no fragment, such as -1,
        // yields null.
        if (fromIndex == toIndex)
            return;
        Fragment fromFrg = null;
        if (fromIndex == -1) {
            fromFrg = null;
        }else {
            fromFrg = createTabFragment(fromIndex);
        }

        Fragment toFrg = createTabFragment(toIndex);

        Logger.debug(LOG_TAG, "switchFragment from:" + fromFrg);
        Logger.debug(LOG_TAG, "switchFragment to:" + toFrg);
        // Fragments are hidden and shown rather than replaced, so each tab keeps its view and
        // state while it is off screen. Adding uses the "fragment_tab_" tag that
        // clearChildFragmentCache looks for, and commitAllowingStateLoss keeps a switch made after
        // state saving from throwing.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // With no previous fragment, which is the first selection after onCreateView, only the add
        // or show step is needed.
        if (fromFrg == null) {
            if (toFrg != null) {
                if (!toFrg.isAdded()) {
                    Logger.debug(LOG_TAG, "switchFragment add fragment");
                    ft.add(R.id.content_layout, toFrg, "fragment_tab_" + toIndex).commitAllowingStateLoss();
                } else {
                    Logger.debug(LOG_TAG, "switchFragment show fragment");
                    ft.show(toFrg).commitAllowingStateLoss();
                }
            }
        } else {
            if (toFrg != null) {
                if (!toFrg.isAdded()) {
                    Logger.debug(LOG_TAG, "switchFragment add fragment --2");
                    ft.hide(fromFrg).add(R.id.content_layout, toFrg, "fragment_tab_" + toIndex).commitAllowingStateLoss();
                } else {
                    Logger.debug(LOG_TAG, "switchFragment show fragment --2");
                    ft.hide(fromFrg).show(toFrg).commitAllowingStateLoss();
                }
            }
            // The outgoing tab is told it is hidden; shelf-type fragments get onPageInvisible, and
            // the bookshelf grid has its shelf view paused.
            if (fromFrg instanceof BaseShelfFragment) {
                BaseShelfFragment frg = (BaseShelfFragment) fromFrg;
                frg.onPageInvisible();
            } else if (fromFrg instanceof BookShelfGridFragment) {
                BookShelfGridFragment shelfGridFragment = (BookShelfGridFragment) fromFrg;
                shelfGridFragment.pauseShelfView();
            }
        }

        // The incoming tab is told it is now visible, even when it was just added in this
        // transaction.
        if (toFrg instanceof BaseShelfFragment) {
            BaseShelfFragment frg = (BaseShelfFragment) toFrg;
            frg.onPageVisible();
        } else if (toFrg instanceof BookShelfGridFragment) {
            BookShelfGridFragment shelfGridFragment = (BookShelfGridFragment) toFrg;
            shelfGridFragment.onShelfShown();
        }
    }

    /**
     * Returns the singleton fragment for a tab, or null for any index outside 0 to 3.
     */
    private Fragment createTabFragment(int index) {
        Fragment fragment = null;
        if (index >= TAB_SHELF && index < TAB_EXTRA) {
            switch (index) {
                case TAB_SHELF:
                    fragment = BookShelfGridFragment.getInstance();
                    break;
                case TAB_STORE:
                    fragment = RecommendFragment.getInstance();
                    break;
                case TAB_CATEGORY:
                    fragment = ClassifyFragment.getInstance();
                    break;
                case TAB_DISCOVERY:
                    fragment = DiscoveryFragment.getInstance();
                    break;
                default:
                    break;
            }
        }
        return fragment;
    }

    /**
     * Toggles the selected state of a tab's label; unknown indexes, including -1, are ignored.
     */
    private void setTabSelected(int index, boolean selected) {
        switch (index) {
            case TAB_SHELF:
                tabShelfText.setSelected(selected);
                break;
            case TAB_STORE:
                tabStoreText.setSelected(selected);
                break;
            case TAB_CATEGORY:
                tabCategoryText.setSelected(selected);
                break;
            case TAB_DISCOVERY:
                tabDiscoveryText.setSelected(selected);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the slide-in menu only when it is hidden, its layout is bound and an activity is
     * attached. Scrolling is enabled through the shared SlidingMenuState flag, and the mask is
     * hidden only once the slide-in animation ends.
     */
    private void showMenu() {
        if (!isTabBarVisible() && menuLayout != null && getActivity() != null) {
            SlidingMenuState.canScroll = true;
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);
            menuLayout.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    maskView.setVisibility(View.GONE);
                }
            });
            // Made visible right after the animation starts, so the panel slides into view instead
            // of appearing at the end.
            menuLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only while the menu is visible. The mask goes up and shared scrolling is disabled at
     * once, and the layout is set to GONE after AppConstants.HIDE_MENU_DELAY so the slide-out
     * animation can play first.
     */
    private void hideMenu() {
        if (isTabBarVisible()) {
            if (menuLayout != null && getActivity() != null) {
                maskView.setVisibility(View.VISIBLE);
                SlidingMenuState.canScroll = false;
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
                menuLayout.startAnimation(anim);
            }
            // The Handler is bound to the calling thread's looper; broadcasts registered without a
            // handler arrive on the main thread, so the delayed hide also runs there.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (menuLayout.getVisibility() == View.VISIBLE) {
                        menuLayout.setVisibility(View.GONE);
                    }
                }
            }, AppConstants.HIDE_MENU_DELAY);
        }
    }

    /**
     * A fraction of 0 restores the skin's mask background and 1 sets solid black; any other value
     * leaves the mask unchanged.
     */
    private void setMaskBackground(int fraction) {
        if (maskView != null) {
            switch (fraction) {
                case 0:
                    maskView.setBackgroundResource(SkinManager.getInstance().getMaskBackgroundRes());
                    break;
                case 1:
                    maskView.setBackgroundColor(getActivity().getResources().getColor(R.color.black));
                default:
                    break;
            }
        }
    }

    /**
     * Returns false before bindViews has run, because menuLayout is still null then.
     */
    public boolean isTabBarVisible() {
        return menuLayout != null && menuLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * The ViewPager page callbacks are implemented with empty bodies; tab switching is done only
     * through selectTab.
     */
    @Override public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override public void onPageSelected(int index) {

    }

    @Override public void onPageScrollStateChanged(int arg0) {

    }
    /**
     * Commands arrive as int extras: "what" chooses the action and "obj" is passed only to
     * setMaskBackground. A missing "what" reads as 0, which matches no case and is ignored.
     */
    class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int what = intent.getIntExtra("what", 0);
                int obj = intent.getIntExtra("obj", 0);
                switch (what) {
                    case 100001:
                        showMenu();
                        break;
                    case 100002:
                        hideMenu();
                        break;
                    case 100003:
                        setMaskBackground(obj);
                        break;
                    case 200001:
                        selectTab(TAB_SHELF);
                        break;
                    case 200002:
                        selectTab(TAB_STORE);
                        break;
                    case 200003:
                        selectTab(TAB_CATEGORY);
                        break;
                    case 200004:
                        selectTab(TAB_DISCOVERY);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Only the store and discovery tabs have resume hooks, so a resume while the shelf or category
     * tab is current does nothing.
     */
    public void resumeCurrentTab() {
        if (currentTab == TAB_STORE) {
            RecommendFragment.getInstance().onTabResume();
        } else if (currentTab == TAB_DISCOVERY) {
            DiscoveryFragment.getInstance().onPageVisible();
        }
    }

    /**
     * Mirrors resumeCurrentTab: only the store and discovery tabs are notified.
     */
    public void pauseCurrentTab() {
        if (currentTab == TAB_STORE) {
            RecommendFragment.getInstance().onTabPause();
        } else if (currentTab == TAB_DISCOVERY) {
            DiscoveryFragment.getInstance().onPageInvisible();
        }
    }

    /**
     * Walks the grid, its shelf view, the pull-to-refresh grid and its header, and returns quietly
     * if any link is missing. The header is told it is visible on the shelf tab and invisible on
     * any other tab.
     */
    public void updateHeaderLayout() {
        BookShelfGridFragment frg = BookShelfGridFragment.getInstance();
        if (frg == null || frg.getShelfView() == null || frg.getShelfView().getPullToRefreshGrid() == null
                || frg.getShelfView().getPullToRefreshGrid().getHeaderLayout() == null)
            return;

        if (getCurrentTabIndex() == TAB_SHELF) {
            frg.getShelfView().getPullToRefreshGrid().getHeaderLayout().onVisible();
        } else {
            frg.getShelfView().getPullToRefreshGrid().getHeaderLayout().onInvisible();
        }
    }

    /**
     * Works only on the shelf tab, and calls the header's onVisible.
     */
    public void collapseShelfHeader() {
        if (getCurrentTabIndex() != TAB_SHELF)
            return;
        BookShelfGridFragment frg = BookShelfGridFragment.getInstance();
        if (frg == null || frg.getShelfView() == null || frg.getShelfView().getPullToRefreshGrid() == null
                || frg.getShelfView().getPullToRefreshGrid().getHeaderLayout() == null)
            return;

        frg.getShelfView().getPullToRefreshGrid().getHeaderLayout().onVisible();
    }

    /**
     * Works only on the shelf tab, and calls the header's onInvisible.
     */
    public void expandShelfHeader() {
        if (getCurrentTabIndex() != TAB_SHELF)
            return;

        BookShelfGridFragment frg = BookShelfGridFragment.getInstance();
        if (frg == null || frg.getShelfView() == null || frg.getShelfView().getPullToRefreshGrid() == null
                || frg.getShelfView().getPullToRefreshGrid().getHeaderLayout() == null)
            return;

        frg.getShelfView().getPullToRefreshGrid().getHeaderLayout().onInvisible();
    }

    /**
     * Unlike the methods above, this does not check the current tab. It resets the header's state,
     * views and layout in that order, then resets the grid's scroll.
     */
    public void resetShelfHeader() {
        BookShelfGridFragment frg = BookShelfGridFragment.getInstance();
        if (frg == null || frg.getShelfView() == null || frg.getShelfView().getPullToRefreshGrid() == null
                || frg.getShelfView().getPullToRefreshGrid().getHeaderLayout() == null)
            return;

        frg.getShelfView().getPullToRefreshGrid().getHeaderLayout().resetState();
        frg.getShelfView().getPullToRefreshGrid().getHeaderLayout().resetViews();
        frg.getShelfView().getPullToRefreshGrid().getHeaderLayout().resetLayout();
        frg.getShelfView().getPullToRefreshGrid().resetScroll();
    }

    /**
     * Unregisters the receiver that onCreate registered with the same activity.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        if (activity != null && receiver != null) {
            activity.unregisterReceiver(receiver);
        }

    }

    /**
     * Uses reflection to set the support Fragment's private mChildFragmentManager field to null on
     * detach. If the field is missing or cannot be written, the checked exception is rethrown as a
     * RuntimeException, so detaching fails with an error.
     */
    @Override public void onDetach() {
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Callers always get a real tab index: -1, meaning nothing chosen yet, is reported as the
     * shelf.
     */
    public int getCurrentTabIndex() {
        if (currentTab == -1)
            return CenterSlidingMenuFragment.TAB_SHELF;
        return currentTab;
    }

    /**
     * Works only while the fragment is added, since getResources needs an attached activity. Each
     * skin icon gets bounds equal to its minimum size because setCompoundDrawables uses the
     * drawable's bounds as given, and the icon is placed above the label text. Tab colours, the
     * bookshelf grid and its items, the pull-to-refresh header and the mask background are then
     * reskinned.
     */
    public void refreshSkin() {
        if (isAdded()) {
            Drawable tab1CompundDrawable = getResources().getDrawable(SkinManager.getInstance().getShelfTabDrawableRes());
            tab1CompundDrawable.setBounds(0, 0, tab1CompundDrawable.getMinimumWidth(), tab1CompundDrawable.getMinimumHeight());
            Drawable tab2CompundDrawable = getResources().getDrawable(SkinManager.getInstance().getStoreTabDrawableRes());
            tab2CompundDrawable.setBounds(0, 0, tab2CompundDrawable.getMinimumWidth(), tab2CompundDrawable.getMinimumHeight());
            Drawable tab3CompundDrawable = getResources().getDrawable(SkinManager.getInstance().getCategoryTabDrawableRes());
            tab3CompundDrawable.setBounds(0, 0, tab3CompundDrawable.getMinimumWidth(), tab3CompundDrawable.getMinimumHeight());
            Drawable tab4CompundDrawable = getResources().getDrawable(SkinManager.getInstance().getDiscoveryTabDrawableRes());
            tab4CompundDrawable.setBounds(0, 0, tab4CompundDrawable.getMinimumWidth(), tab4CompundDrawable.getMinimumHeight());
            if (tabShelfText != null)
                tabShelfText.setCompoundDrawables(null, tab1CompundDrawable, null, null);
            if (tabStoreText != null)
                tabStoreText.setCompoundDrawables(null, tab2CompundDrawable, null, null);
            if (tabCategoryText != null)
                tabCategoryText.setCompoundDrawables(null, tab3CompundDrawable, null, null);
            if (tabDiscoveryText != null)
                tabDiscoveryText.setCompoundDrawables(null, tab4CompundDrawable, null, null);
            // Reapplies the selected and normal text colours for the current tab; at -1 no colours
            // are changed.
            updateTabColors(currentTab);
            BookShelfGridFragment gridFrg = BookShelfGridFragment.getInstance();
            if (gridFrg != null) {
                gridFrg.applyShelfItemSkin();
                gridFrg.applySkin();
                if (gridFrg.getGridAdapter() != null) {
                    gridFrg.getGridAdapter().notifyDataSetChanged();
                }
            }

            if (gridFrg != null && gridFrg.getShelfView() != null && gridFrg.getShelfView().getPullToRefreshGrid() != null
                    && gridFrg.getShelfView().getPullToRefreshGrid().getHeaderLayout() != null) {
                gridFrg.getShelfView().getPullToRefreshGrid().getHeaderLayout().applySkin();
            }

            if (maskView != null) {
                maskView.setBackgroundResource(SkinManager.getInstance().getMaskBackgroundRes());
            }
        }
    }

    /**
     * Gives the chosen tab the skin's selected text colour and the other three the normal colour.
     * Any index outside 0 to 3 leaves every label as it is, and labels that are not yet bound are
     * skipped.
     */
    private void updateTabColors(int index) {
        switch (index) {
            case TAB_SHELF:
                if (tabShelfText != null)
                    tabShelfText.setTextColor(getResources().getColor(SkinManager.getInstance().getTabSelectedTextColorRes()));
                if (tabStoreText != null)
                    tabStoreText.setTextColor(getResources().getColor(SkinManager.getInstance().getTabNormalTextColorRes()));
                if (tabCategoryText != null)
                    tabCategoryText.setTextColor(getResources().getColor(SkinManager.getInstance().getTabNormalTextColorRes()));
                if (tabDiscoveryText != null)
                    tabDiscoveryText.setTextColor(getResources().getColor(SkinManager.getInstance().getTabNormalTextColorRes()));
                break;
            case TAB_STORE:
                if (tabShelfText != null)
                    tabShelfText.setTextColor(getResources().getColor(SkinManager.getInstance().getTabNormalTextColorRes()));
                if (tabStoreText != null)
                    tabStoreText.setTextColor(getResources().getColor(SkinManager.getInstance().getTabSelectedTextColorRes()));
                if (tabCategoryText != null)
                    tabCategoryText.setTextColor(getResources().getColor(SkinManager.getInstance().getTabNormalTextColorRes()));
                if (tabDiscoveryText != null)
                    tabDiscoveryText.setTextColor(getResources().getColor(SkinManager.getInstance().getTabNormalTextColorRes()));
                break;
            case TAB_CATEGORY:
                if (tabShelfText != null)
                    tabShelfText.setTextColor(getResources().getColor(SkinManager.getInstance().getTabNormalTextColorRes()));
                if (tabStoreText != null)
                    tabStoreText.setTextColor(getResources().getColor(SkinManager.getInstance().getTabNormalTextColorRes()));
                if (tabCategoryText != null)
                    tabCategoryText.setTextColor(getResources().getColor(SkinManager.getInstance().getTabSelectedTextColorRes()));
                if (tabDiscoveryText != null)
                    tabDiscoveryText.setTextColor(getResources().getColor(SkinManager.getInstance().getTabNormalTextColorRes()));
                break;
            case TAB_DISCOVERY:
                if (tabShelfText != null)
                    tabShelfText.setTextColor(getResources().getColor(SkinManager.getInstance().getTabNormalTextColorRes()));
                if (tabStoreText != null)
                    tabStoreText.setTextColor(getResources().getColor(SkinManager.getInstance().getTabNormalTextColorRes()));
                if (tabCategoryText != null)
                    tabCategoryText.setTextColor(getResources().getColor(SkinManager.getInstance().getTabNormalTextColorRes()));
                if (tabDiscoveryText != null)
                    tabDiscoveryText.setTextColor(getResources().getColor(SkinManager.getInstance().getTabSelectedTextColorRes()));
            default:
                break;
        }
    }

}
