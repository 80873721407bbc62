/*
 * Hosts a two-page tab screen for importing local files: page 0 is a scan import fragment and page
 * 1 a folder import fragment. The tab strip is bound to the pager. Each page's fragment tag is
 * recorded as the page is instantiated. onValue(type) uses that tag to find the live fragment for
 * that page through the fragment manager and asks it to reload.
 */
package com.alretec.reader.activity.localfile;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.alretec.reader.R;
import com.alretec.reader.activity.BaseActivity;
import com.alretec.reader.callback2.IntCallback;
import com.alretec.reader.frgt.localfile.FolderImportFragment;
import com.alretec.reader.frgt.localfile.ScanImportFragment;
import com.alretec.reader.views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class ImportLocalFileActivity extends BaseActivity implements IntCallback {
	private ViewPager                   viewPager;
	private PagerSlidingTabStrip        tabStrip;
	private TabPagerAdapter             pagerAdapter;
	/**
	 * Fragment tags in the order the pages were instantiated; refreshFragment treats the list
	 * index as the page position.
	 */
	private List<String>                fragmentTags;

	@Override protected void onSetContentView() {
		setContentView(R.layout.activity_import_local_file_layout);
		fragmentTags = new ArrayList<String>();
		setSwipeBackEnable(false);
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBarView.setCenterTitle(getString(R.string.local_import));
		// The right button gets text and colour but stays hidden, and its container is invisible
		// yet still takes up layout space.
		mTitleBarView.getBtnRight().setVisibility(View.GONE);
		mTitleBarView.getLayoutRight().setVisibility(View.INVISIBLE);
		mTitleBarView.getBtnRight().setText(getString(R.string.confirm));
		mTitleBarView.getBtnRight().setTextColor(getResources().getColor(R.color.reading_setting_tv_white_color));
	}

	@Override protected void onInitView() {
		viewPager = (ViewPager) findViewById(R.id.vp_container);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tl_tab);
	}

	@Override protected void onInitData() {
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// With only two pages, a limit of 2 keeps both fragments attached, so a refresh can reach
		// the page that is not on screen.
		viewPager.setOffscreenPageLimit(2);
		tabStrip.setTextColorResource(R.color.bookshelf_tab_unselect_color);
		tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.tab_title_text_size));
		tabStrip.setDividerColorResource(R.color.bookshelf_divider_color);
		tabStrip.setUnderlineHeight(0);
		tabStrip.setIndicatorHeight(4);
		tabStrip.setDividerWidth(2);
		tabStrip.setIndicatorColorResource(R.color.bookshelf_tab_select_color);
		tabStrip.setSelectedTextColorResource(R.color.bookshelf_tab_select_color);
		tabStrip.setViewPager(viewPager);
	}

	public static String makeFragmentTag(int viewId, int index) {
		// Builds the same tag FragmentPagerAdapter gives its fragments; for example, container id
		// N and item 1 yield "android:switcher:N:1".
		return "android:switcher:" + viewId + ":" + index;
	}

	/**
	 * Refreshes the fragment of the given page.
	 */
	@Override public void onValue(int type) {
		// A call made before onInitData creates the adapter is ignored.
		if (pagerAdapter != null) {
			pagerAdapter.refreshFragment(type);
		}
	}

	private class TabPagerAdapter extends FragmentPagerAdapter {
		private FragmentManager fragmentManager;

		/**
		 * The two entries fix the page count at two, and the titles are empty strings.
		 */
		private String[] titles = {"", ""};

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
			fragmentManager = fm;
		}

		@Override public Fragment getItem(int position) {
			Fragment fragment;
			switch (position) {
				case 0:
					fragment = new ScanImportFragment();
					break;
				case 1:
					fragment = new FolderImportFragment();
					break;
				// Positions other than 0 and 1 fall back to the scan page, but getCount limits
				// positions to 0 and 1.
				default:
					fragment = new ScanImportFragment();
			}
			return fragment;
		}

		@Override public int getCount() {
			return titles.length;
		}

		@Override public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override public Object instantiateItem(ViewGroup container, int position) {
			// getItemId defaults to the position, so this tag matches the one the superclass uses
			// when it adds the fragment.
			fragmentTags.add(makeFragmentTag(container.getId(), (int) getItemId(position)));
			return super.instantiateItem(container, position);
		}

		public void refreshFragment(int type) {
			// An index past the recorded tags makes get throw. A tag whose fragment is gone
			// returns null, and nothing is refreshed.
			Fragment fragment = fragmentManager.findFragmentByTag(fragmentTags.get(type));
			if (fragment != null) {
				switch (type) {
					case 0:
						// The type check keeps a tag that points at the other kind of fragment
						// from being cast.
						if (fragment instanceof ScanImportFragment) {
							((ScanImportFragment) fragment).reload();
						}
						break;
					case 1:
						if (fragment instanceof FolderImportFragment) {
							((FolderImportFragment) fragment).reloadFiles();
						}
						break;
				}
			}
		}
	}
}
