/*
 * Shows a two-page pager whose fragments are created by an inner adapter that also keeps
 * references to them, so the activity can forward title-bar and dialog actions to whichever page
 * is current. The right title button and the delete dialog's confirm both dispatch by
 * getCurrentTab(), and each forwarded call is skipped while that page's fragment has not been
 * instantiated. Page changes reload the newly shown list and refresh its button state. Going to
 * the store is done by broadcasting to the main screen and closing.
 */
package com.alretec.reader.activity.record;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.alretec.reader.R;
import com.alretec.reader.activity.BaseBackActivity;
import com.alretec.reader.callback2.DialogButtonListener;
import com.alretec.reader.frgt.cloudshelf.CloudShelfFragment;
import com.alretec.reader.frgt.cloudshelf.RecentReadingFragment;
import com.alretec.reader.views.CustomViewPager;
import com.alretec.reader.views.PagerSlidingTabStrip;
import com.alretec.reader.views.TitleBarView;

/**
 * Reading record screen with two tabs: the reading history (tab 0) and the cloud shelf (tab 1).
 * The title bar's right button switches the current tab's list into and out of manage mode; the
 * tabs ask this screen to confirm deletions and to go to the store. Extra "position" picks the
 * first tab.
 */
public class RecordActivity extends BaseBackActivity {

    /**
     * Page indexes shared by the adapter, getCurrentTab and the dispatching code; getItem,
     * getPageTitle and the dispatchers treat any index other than TAB_RECENT as the cloud page.
     */
    public static final int TAB_RECENT = 0;
    public static final int TAB_CLOUD = 1;

    private CustomViewPager viewPager;
    private PagerSlidingTabStrip tabIndicator;
    /**
     * Set by the adapter's instantiateItem, not by this class; each stays null until the pager
     * builds that page.
     */
    private RecentReadingFragment recentFragment;
    private CloudShelfFragment cloudFragment;
    /**
     * Built lazily once and reused; only the message changes between shows.
     */
    private AlertDialog deleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        initTitleBar();
        titleBar.setCenterTitle(getString(R.string.record_title));
        titleBar.setBtnRightText(getString(R.string.record_manage));
        titleBar.setBtnListener(new DialogButtonListener() {
            @Override
            public void btnLeftListener(View v) {
                finish();
            }

            @Override
            public void btnRightListener(View v) {
                // Dispatch goes by the page on screen at click time; the null checks cover a page
                // the pager has not built yet.
                if (getCurrentTab() == TAB_RECENT) {
                    if (recentFragment != null) {
                        recentFragment.toggleManageMode();
                    }
                } else if (cloudFragment != null) {
                    cloudFragment.toggleEditMode();
                }
            }
        });

        viewPager = (CustomViewPager) findViewById(R.id.record_view_pager);
        tabIndicator = (PagerSlidingTabStrip) findViewById(R.id.record_tab_strip);
        viewPager.setAdapter(new RecordPagerAdapter(getSupportFragmentManager()));
        // Extra "position" selects the opening page, defaulting to TAB_RECENT; for example 1 opens
        // the cloud shelf.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", TAB_RECENT));
        tabIndicator.setViewPager(viewPager);
        // Registered after setCurrentItem, so only later page changes reach onTabShown.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onTabShown(position);
            }
        });
    }

    /**
     * A tab loads its list the first time it is shown; the manage button follows its list.
     */
    private void onTabShown(int position) {
        if (position == TAB_RECENT && recentFragment != null) {
            recentFragment.loadRecords();
            recentFragment.updateManageButton();
        } else if (position == TAB_CLOUD && cloudFragment != null) {
            cloudFragment.loadCloudBooks();
            cloudFragment.updateRightButton();
        }
    }

    public TitleBarView getTitleBarView() {
        return titleBar;
    }

    public CustomViewPager getViewPager() {
        return viewPager;
    }

    public PagerSlidingTabStrip getTabIndicator() {
        return tabIndicator;
    }

    public int getCurrentTab() {
        // Before onCreate has assigned viewPager, the page requested by the intent counts as the
        // current one.
        return viewPager == null ? getIntent().getIntExtra("position", TAB_RECENT) : viewPager.getCurrentItem();
    }

    public void initDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new AlertDialog.Builder(this)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Acts on whichever page is current when confirm is pressed, not the
                            // page current when the dialog was shown.
                            deleteSelected();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
    }

    public void showDeleteDialog(String message) {
        initDeleteDialog();
        // Because one dialog is reused, each caller's message replaces the previous one before
        // showing.
        deleteDialog.setMessage(message);
        deleteDialog.show();
    }

    private void deleteSelected() {
        if (getCurrentTab() == TAB_RECENT) {
            if (recentFragment != null) {
                recentFragment.deleteSelected();
            }
        } else if (cloudFragment != null) {
            cloudFragment.deleteSelectedBooks();
        }
    }

    /**
     * The empty cloud shelf's button: to the book store tab of the main screen.
     */
    public void onEmptyShelfClick() {
        toFindBook();
    }

    public void toFindBook() {
        Intent intent = new Intent("com.alretec.reader.MainActivity.RECEIVER");
        // The main screen's receiver dispatches on the "what" value; this screen closes right
        // after sending.
        intent.putExtra("what", 1011);
        sendBroadcast(intent);
        finish();
    }

    private class RecordPagerAdapter extends FragmentPagerAdapter {

        RecordPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for
            // the position yet.
            return position == TAB_RECENT ? new RecentReadingFragment() : new CloudShelfFragment();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns either a fragment restored by the FragmentManager or a new one from
            // getItem; capturing it here rather than in getItem keeps the references filled after
            // the activity is recreated.
            Object fragment = super.instantiateItem(container, position);
            if (fragment instanceof RecentReadingFragment) {
                recentFragment = (RecentReadingFragment) fragment;
            } else if (fragment instanceof CloudShelfFragment) {
                cloudFragment = (CloudShelfFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at two, matching TAB_RECENT and TAB_CLOUD.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == TAB_RECENT ? R.string.record_tab_recent : R.string.record_tab_cloud);
        }
    }
}
