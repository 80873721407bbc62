/*
 * Shows a two-tab screen for the book open in FBReaderApp, with a catalog page and a bookmark page
 * switched by a ViewPager and its tab strip. onCreate builds the title bar from the open book's
 * name, styles the tab strip and attaches TabPagerAdapter. Only while FBReaderApp has an instance
 * with a text view does it then apply the reader's day or night brightness and copy the reader's
 * wallpaper onto this screen's background. The back title button and the back key both end the
 * activity through closePage.
 */
package com.alretec.reader.activity.read;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.alretec.reader.R;
import com.alretec.reader.activity.BaseBackActivity;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.frgt.navigation.BookmarkFragment;
import com.alretec.reader.frgt.navigation.CatalogFragment;
import com.alretec.reader.util.DensityUtil;
import com.alretec.reader.util.StatusBarUtil;
import com.alretec.reader.util.BitmapLoader;
import com.alretec.reader.callback2.DialogButtonListener;
import com.alretec.reader.views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;

public class CatalogActivity extends BaseBackActivity {

    private static final String LOG_TAG = "CatalogActivity";

    /**
     * Tab labels in page order. TabPagerAdapter copies both entries, so their count fixes the
     * number of pages, and index 0 must stay the catalog title to match getItem.
     */
    private String[] tabTitles = new String[]{"目录", "书签"};

    @Override
    protected void onCreate(Bundle savedInstanceStates) {
        super.onCreate(savedInstanceStates);
        StatusBarUtil.setSystemBarTransparent(CatalogActivity.this);
        setContentView(R.layout.activity_catalog);
        initTitleBar();
        // The root layout is looked up here so the wallpaper loaded further down can become its
        // background; it can only be found after setContentView.
        LinearLayout mCatalogBg = (LinearLayout) findViewById(R.id.layout_catalog);
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab_strip);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.size_tab_strip));
        tabStrip.setTextColorResource(R.color.gray_9);
        tabStrip.setDividerColorResource(R.color.line_bg);
        tabStrip.setUnderlineHeight(1);
        tabStrip.setUnderlineColorResource(R.color.line_bg);
        tabStrip.setIndicatorHeight(4);
        tabStrip.setIndicatorColorResource(R.color.red_ff);
        tabStrip.setSelectedTextColorResource(R.color.red_ff);
        tabStrip.setBackgroundResource(R.color.white_ff);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        tabStrip.setViewPager(viewPager);
        FBReaderApp fbReaderApp = (FBReaderApp) FBReaderApp.Instance();
        // Brightness and background both come from the open reader; with no instance or no
        // BookTextView, both are left as the platform and layout set them.
        if (fbReaderApp != null && fbReaderApp.BookTextView != null) {
            String bgColorProfile = fbReaderApp.ViewOptions.ColorProfileName.getValue();
            SharedPreferences mPreferences = MainApplication.getSharePrefer();
            // Any color profile other than "defaultDark" counts as day. Day and night each keep
            // their own follow-system flag and stored level, and both flags default to true, so
            // system brightness is followed until a preference says otherwise.
            if (!"defaultDark".equals(bgColorProfile)) {
                boolean isSysBrightness = mPreferences.getBoolean("is_sys_brightness", true);
                if (isSysBrightness) {
                    DensityUtil.useSystemBrightness(this);
                } else {
                    int brightness = DensityUtil.getBrightnessConfig().dayBrightness.getValue();
                    // A stored level of 0 is treated as unset: with dayBrightness 0, the current
                    // system brightness is read and applied as a fixed window value instead of 0.
                    if (brightness == 0) {
                        brightness = DensityUtil.getSystemBrightness(this);
                    }
                    DensityUtil.setBrightness(this, brightness);
                }
            } else {
                boolean isSysBrightness = mPreferences.getBoolean("is_sys_night_brightness", true);
                if (isSysBrightness) {
                    DensityUtil.useSystemBrightness(this);
                } else {
                    int brightness = DensityUtil.getBrightnessConfig().nightBrightness.getValue();
                    if (brightness == 0) {
                        brightness = DensityUtil.getSystemBrightness(this);
                    }
                    DensityUtil.setBrightness(this, brightness);
                }
            }
            // The reader's wallpaper file, if any, is decoded and used as this screen's background
            // so the catalog matches the reading page. A failed read or decode only prints the
            // stack trace and keeps the layout's own background.
            ZLFile bgFile = fbReaderApp.BookTextView.getWallpaperFile();
            if (bgFile != null) {
                try {
                    Drawable tempBg = BitmapLoader.loadDrawable(CatalogActivity.this, bgFile.getInputStream());
                    mCatalogBg.setBackgroundDrawable(tempBg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Single exit path shared by the title bar's left button and the back key.
     */
    private void closePage() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        if (titleBar != null) {
            // updateSystemUI only returns the book name here. A missing name gives " ", so the
            // title reads "《 》", while a name X gives "《X》".
            String mBookName = updateSystemUI();
            titleBar.setCenterTitle(String.format("《%s》", mBookName));
            titleBar.setBtnListener(new DialogButtonListener() {
                @Override
                public void btnRightListener(View view) {

                }

                @Override
                public void btnLeftListener(View view) {
                    closePage();
                }

            });
        }

    }

    /*
    * 获取当前阅读的书名，取不到时返回空格
    * */
    private String updateSystemUI() {
        String bookName = " ";
        if (FBReaderApp.Instance() == null) {
            return bookName;
        }
        // The window is cast to FBReader, and each link through reader2345Book and
        // getBookReader2FB is checked for null. A null name is mapped back to " ", so callers
        // never receive null.
        FBReader fbreader = (FBReader) FBReaderApp.Instance().getWindow();
        if (fbreader != null) {
            if (fbreader.reader2345Book != null) {
                if (fbreader.reader2345Book.getBookReader2FB() != null) {
                    bookName = fbreader.reader2345Book.getBookReader2FB().getBookName();
                    if (bookName == null) {
                        bookName = " ";
                    }
                }
            }
        }
        return bookName;
    }

    /**
     * Supplies a new CatalogFragment or BookmarkFragment for each page. FragmentPagerAdapter keeps
     * created fragments in the FragmentManager and calls getItem only for a page that has none
     * yet.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<String> titles = new ArrayList<String>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            titles.add(tabTitles[0]);
            titles.add(tabTitles[1]);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Fragment getItem(int position) {
            Log.d("MyPagerAdapter", "" + position);
            // Position 0 is the catalog and 1 is the bookmarks, matching the title order. Since
            // getCount returns 2, the final branch is only a fallback that also yields a catalog.
            if (position == 0) {
                CatalogFragment fragment = new CatalogFragment();
                return fragment;
            } else if (position == 1) {
                BookmarkFragment fragment = new BookmarkFragment();
                return fragment;
            } else {
                return new CatalogFragment();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes the activity, and the event is still passed on to the superclass
            // handler rather than consumed here.
            case KeyEvent.KEYCODE_BACK: {
                closePage();
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
