/*
 * Shows a comic's download screen: a two-page pager for adding downloads and managing them, a tab
 * strip, and a delete confirmation popup. onSetContentView binds views, registers with EventBus
 * and reads the comic id and source from the intent. onInitData loads the chapter list and then
 * installs the pager adapter, whose getItem creates the two fragments. currentTab, set by the page
 * listener, decides what the title bar's right button and the back key do. On tab 1 that button
 * toggles an edit mode, which is announced through ComicEvent codes and locks the pager and tabs
 * until it ends.
 */
package com.alretec.reader.comic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alretec.reader.R;
import com.alretec.reader.activity.BaseActivity;
import com.alretec.reader.callback2.DialogButtonListener;
import com.alretec.reader.comic.model.ChapterLoader;
import com.alretec.reader.comic.event.ComicEvent;
import com.alretec.reader.comic.fragment.ComicAddDownloadFragment;
import com.alretec.reader.comic.fragment.ComicDownloadManageFragment;
import com.alretec.reader.comic.view.ComicPagerSlidingTabStrip;
import com.alretec.reader.bookinfo.ComicChapter;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.views.CustomViewPager;

import java.util.ArrayList;

import org.geometerplus.android.util.UIUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public  class ComicDownloadActivity extends BaseActivity {

    @BindView(R.id.comic_downloadactivity_tabstrip)
    ComicPagerSlidingTabStrip mTabs;

    @BindView(R.id.comic_downloadactivity_viewpager)
    CustomViewPager mViewPager;

    /** 删除弹出框根布局 */
    @BindView(R.id.activity_comic_download_delete_popup_layout)
    RelativeLayout mDeletePULayout;

    /** 删除弹出框内容布布局 */
    @BindView(R.id.activity_comic_download_delete_popup_content_layout)
    LinearLayout mDeletePUContentLayout;

    /** 删除弹出框上部空白填充区域 */
    @BindView(R.id.activity_comic_download_delete_popup_layout_fill_tv)
    TextView mDeletePUFillTv;

    /** 取消按钮 */
    @BindView(R.id.activity_comic_download_delete_popup_cancel_btn)
    Button mDeletePUCancelBtn;

    /** 确定按钮 */
    @BindView(R.id.activity_comic_download_delete_popup_submit_btn)
    Button mDeletePUSubmitBtn;

    /**
     * loadComicData passes this to Integer.valueOf, so it must hold a decimal integer; a missing
     * extra or non-numeric text throws NumberFormatException there.
     */
    private String comicId;
    private String comicSrc;
    /**
     * 0 is the add-download page and 1 the management page; onPageSelected keeps it in step with
     * the pager.
     */
    private int currentTab = 0;

    /**
     * Null until loadChapters succeeds; after a failed load it is never set.
     */
    private ArrayList<ComicChapter> downloadList;

    /** 添加下载Fragment */
    private ComicAddDownloadFragment addDownloadFragment;

    /** 下载管理Fragment */
    private ComicDownloadManageFragment downloadManageFragment;

    /**
     * Binding must come first because every later step touches the bound fields; the EventBus
     * registration here is paired with the unregister in onDestroy.
     */
    @Override protected void onSetContentView() {
        setContentView(R.layout.activity_comic_download);
        ButterKnife.bind(this);
        setSwipeBackEnable(false);
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        if (intent != null) {
            comicId = intent.getStringExtra("comic_id");
            comicSrc = intent.getStringExtra("comic_SRC");
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override protected void onInitView() {
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // rebuild either one.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(new PageChangeListener());

        mTabs.setTextSize(getResources().getDimensionPixelSize(R.dimen.x15));
        mTabs.setTextColorResource(R.color.pager_comic_tab_title_normal_color);
        mTabs.setDividerColorResource(R.color.bg_base);
        mTabs.setUnderlineHeight(0);
        mTabs.setIndicatorHeight(4);
        mTabs.setDividerWidth(2);
        mTabs.setIndicatorColorResource(R.color.bg_style_main);
        mTabs.setSelectedTextColorResource(R.color.bg_style_main);

        // Tab taps only report an analytics event per position; positions other than 0 and 1
        // report nothing.
        mTabs.setOnTabClickListener(new ComicPagerSlidingTabStrip.TabClickListener() {
            @Override public void onTabClick(int position) {
                if (position == 0) {
                    CommonMethod.reportEvent(ComicDownloadActivity.this, "download_adddownload");
                } else if (1 == position) {
                    CommonMethod.reportEvent(ComicDownloadActivity.this, "download_downloadmanage");
                }
            }
        });
    }

    @Override protected void onInitData() {
        loadComicData();
    }

    @Override public void initTitleBar() {
        super.initTitleBar();
        // The right button starts hidden; onPageSelected shows it, and the right layout, only when
        // tab 1 is selected.
        mTitleBarView.getBtnRight().setVisibility(View.GONE);
        mTitleBarView.getLayoutRight().setVisibility(View.INVISIBLE);
        mTitleBarView.setCenterTitle("下载");

        mTitleBarView.getBtnRight().setTextColor(getResources().getColor(R.color.text_gray_subhead));
        mTitleBarView.setBtnRightText("编辑");

        if (currentTab == 0) {
            mTitleBarView.getBtnRight().setVisibility(View.GONE);
        }

        // The cast assumes the right layout sits in a RelativeLayout; zeroing its margins pulls it
        // flush to the bar's edge.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTitleBarView.getLayoutRight().getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);

        mTitleBarView.setBtnListener(new DialogButtonListener() {
            @Override public void btnLeftListener(View v) {
                setExitSwichLayout();
            }

            // Toggles edit mode by the button's current text. "编辑" enters edit mode: it posts
            // 10002 and locks paging and tab clicks so the user cannot leave tab 1 while editing.
            // "完成" posts 10003 and unlocks both. The button does nothing on tab 0.
            @Override public void btnRightListener(View v) {
                if (currentTab == 1) {
                    String btnText = (String) mTitleBarView.getBtnRight().getText();
                    if ("编辑".equals(btnText)) {
                        CommonMethod.reportEvent(ComicDownloadActivity.this, "downloadmanage_edit");
                        mTitleBarView.getBtnRight().setText("完成");
                        EventBus.getDefault().post(new ComicEvent(10002));
                        mViewPager.setScrollble(false);
                        mTabs.setScrollbleOrClick(false);
                    } else if ("完成".equals(btnText)) {
                        mTitleBarView.getBtnRight().setText("编辑");
                        EventBus.getDefault().post(new ComicEvent(10003));
                        mViewPager.setScrollble(true);
                        mTabs.setScrollbleOrClick(true);
                    }
                }
            }
        });
    }

    private void loadComicData() {
        final ChapterLoader chapterLoader = new ChapterLoader();
        // The loading view is removed in both callbacks, so it never outlives the request.
        UIUtil.addLoadingView(this, "加载中...");
        chapterLoader.loadChapters(Integer.valueOf(comicId), new ChapterLoader.LoadCallback<ArrayList<ComicChapter>>() {

            @Override public void onSuccess(ArrayList<ComicChapter> comicChapters) {
                UIUtil.removeLoadingView();
                // The list is stored before the adapter is set, so fragments created by getItem
                // can already read it through getDownloadList.
                setDownloadList(comicChapters);
                ComicPagerAdapter comicPagerAdapter = new ComicPagerAdapter(getSupportFragmentManager());
                mViewPager.setAdapter(comicPagerAdapter);
                mTabs.setViewPager(mViewPager);
            }

            // On failure the pager and tabs are still installed, so both pages appear, and
            // downloadList keeps its previous value.
            @Override public void onError() {
                UIUtil.removeLoadingView();
                ComicPagerAdapter comicPagerAdapter = new ComicPagerAdapter(getSupportFragmentManager());
                mViewPager.setAdapter(comicPagerAdapter);
                mTabs.setViewPager(mViewPager);
            }
        });
    }

    public void setDownloadList(ArrayList<ComicChapter> downloadList) {
        this.downloadList = downloadList;
    }

    public ArrayList<ComicChapter> getDownloadList() {
        return downloadList;
    }

    public String getComicSrc() {
        return comicSrc;
    }

    /**
     * The adapter is created only after the chapter load finishes, and every page it builds
     * receives comicId as its "comic_id" argument.
     */
    private class ComicPagerAdapter extends FragmentPagerAdapter {

        public ComicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        private String[] titles = {"添加下载", "下载管理"};

        /**
         * Each call replaces the activity's stored reference for that page. The default branch
         * returns null, but getCount limits positions to 0 and 1, so it is never reached.
         */
        @Override public Fragment getItem(int position) {
            Fragment fragment = null;
            Bundle bundle;
            switch (position) {
                case 0:
                    addDownloadFragment = new ComicAddDownloadFragment();
                    fragment = addDownloadFragment;
                    bundle = new Bundle();
                    bundle.putString("comic_id", comicId);
                    fragment.setArguments(bundle);
                    break;
                case 1:
                    downloadManageFragment = new ComicDownloadManageFragment();
                    fragment = downloadManageFragment;
                    bundle = new Bundle();
                    bundle.putString("comic_id", comicId);
                    fragment.setArguments(bundle);
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override public int getCount() {
            // The count follows the titles array, two pages here.
            return titles.length;
        }

        @Override public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override public void onPageSelected(int position) {
            currentTab = position;
            // addDownloadFragment is set only when getItem(0) runs, which does not happen when
            // the fragments are restored after recreation, so it may be null here.
            if (currentTab == 0) {
                mTitleBarView.getBtnRight().setVisibility(View.GONE);
                if (addDownloadFragment != null) {
                    addDownloadFragment.updateSelectionInfo();
                }
            } else if (currentTab == 1) {
                // The right layout is set visible here because initTitleBar leaves it INVISIBLE.
                mTitleBarView.getLayoutRight().setVisibility(View.VISIBLE);
                mTitleBarView.getBtnRight().setVisibility(View.VISIBLE);
                mTitleBarView.setBtnRightText("编辑");
            }
        }

        @Override public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * The fill area fades in and the content slides in. setFillAfter(true) keeps both at their
     * final state, and clearAnimation first cancels any hide still running. The root layout is
     * shown only after the animations start, and each view is null-checked in case bindings were
     * cleared.
     */
    public void showDeletePopup() {
        Animation fillAlphaInAnim = AnimationUtils.loadAnimation(this, R.anim.delete_popup_alpha_in);
        if (mDeletePUFillTv != null) {
            mDeletePUFillTv.clearAnimation();
            fillAlphaInAnim.setFillAfter(true);
            mDeletePUFillTv.startAnimation(fillAlphaInAnim);
        }

        if (mDeletePUContentLayout != null) {
            Animation translateInAnim = AnimationUtils.loadAnimation(this, R.anim.delete_popup_translate_in);
            mDeletePUContentLayout.clearAnimation();
            translateInAnim.setFillAfter(true);
            mDeletePUContentLayout.startAnimation(translateInAnim);
        }

        if (mDeletePULayout != null) {
            mDeletePULayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * setFillAfter(false) lets the views return to their laid-out state once the out animations
     * end.
     */
    public void hideDeletePopup() {
        Animation fillAlphaOutAnim = AnimationUtils.loadAnimation(this, R.anim.delete_popup_alpha_out);
        if (mDeletePUFillTv != null) {
            mDeletePUFillTv.clearAnimation();
            fillAlphaOutAnim.setFillAfter(false);
            mDeletePUFillTv.startAnimation(fillAlphaOutAnim);
        }

        if (mDeletePUContentLayout != null) {
            Animation translateOutAnim = AnimationUtils.loadAnimation(this, R.anim.delete_popup_translate_out);
            mDeletePUContentLayout.clearAnimation();
            translateOutAnim.setFillAfter(false);
            mDeletePUContentLayout.startAnimation(translateOutAnim);
        }

        // The root layout is hidden only after DELETE_POPUP_HIDE_DELAY, so the out animations can
        // play. The visibility check makes a second hide, or a show in between, harmless. The
        // Handler posts to the calling thread's looper, here the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                if (mDeletePULayout != null && mDeletePULayout.getVisibility() == View.VISIBLE) {
                    mDeletePULayout.setVisibility(View.GONE);
                }
            }
        }, AppConstants.DELETE_POPUP_HIDE_DELAY);
    }

    @OnClick(R.id.activity_comic_download_delete_popup_layout_fill_tv) void dismiss() {
        hideDeletePopup();
    }

    @OnClick(R.id.activity_comic_download_delete_popup_cancel_btn) void cancel() {
        CommonMethod.reportEvent(this, "downloadmanage_delete_cancel");
        hideDeletePopup();
    }

    /**
     * Confirming posts 10004 for the deletion and leaves edit mode locally: it resets the button
     * text and unlocks paging. Unlike the "完成" path, it does not post 10003.
     */
    @OnClick(R.id.activity_comic_download_delete_popup_submit_btn) void deleteSelect() {
        CommonMethod.reportEvent(this, "downloadmanage_delete_confirm");
        EventBus.getDefault().post(new ComicEvent(10004));
        hideDeletePopup();
        mTitleBarView.getBtnRight().setText("编辑");
        mViewPager.setScrollble(true);
        mTabs.setScrollbleOrClick(true);
    }

    /**
     * Back is always consumed (returns true) and routed to handleBack; every other key goes to the
     * base class.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDown = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handleBack();
                break;
            default:
                isDown = super.onKeyDown(keyCode, event);
                break;
        }
        return isDown;
    }

    /**
     * Each back press undoes one layer, checked in order. On tab 0 it closes the fragment's
     * dialogs. On tab 1 it closes the network tips, then the delete popup, then edit mode. The
     * activity exits only when none of these is open. For example, with the popup open during edit
     * mode, the first press hides the popup and the second leaves edit mode.
     */
    private void handleBack() {
        if (currentTab == 0) {
            if (addDownloadFragment != null && addDownloadFragment.isDialogShowing()) {
                addDownloadFragment.dismissDialogs();
                return;
            }
        } else if (currentTab == 1) {
            if (downloadManageFragment != null && downloadManageFragment.isNetworkTipsShowing()) {
                downloadManageFragment.dismissNetworkTips();
                return;
            }

            if (mDeletePULayout != null && mDeletePULayout.getVisibility() == View.VISIBLE) {
                hideDeletePopup();
                return;
            }

            String rightBtnText = (String) mTitleBarView.getBtnRight().getText();
            if ("完成".equals(rightBtnText)) {
                mTitleBarView.getBtnRight().setText("编辑");
                EventBus.getDefault().post(new ComicEvent(10003));
                mViewPager.setScrollble(true);
                mTabs.setScrollbleOrClick(true);
                return;
            }
        }
        setExitSwichLayout();
    }


    ///////////////////////////////////EventBus//////////////////////////////

    @Subscribe
    public void onEventMainThread(ComicEvent event) {
        // Type 10007 counts chapters whose status is 1 and shows that number on tab 1; for
        // statuses [1, 0, 1] the badge shows 2. Other event types are ignored.
        switch (event.getType()){
            case 10007:
                int downedCount = 0;
                int size = downloadList.size();
                for (int i = 0; i < size; i++) {
                    if (downloadList.get(i).getStatus() == 1) {
                        downedCount++;
                    }
                }
                mTabs.setTabCount(1, downedCount);
                break;
        }
    }
}
