/*
 * Shows the chapter list of the book open in the reader and jumps to a chapter on tap.
 * onCreateView reads the book id and current chapter from the FBReaderApp singleton and maps the
 * colour profile to a theme index. It then builds the views and adapter and asks the reader's book
 * loader for chapters. One ChapterListCallback serves both that first request and later footer
 * pulls: it replaces the list, installs the tap handler and closes the footer spinner. It also
 * shows status toasts after reloads. A tap passes the chapter id to setProgress and finishes the
 * activity.
 */
package com.alretec.reader.frgt.navigation;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.adapter.read.ChapterAdapter;
import com.alretec.reader.callback2.ChapterListCallback;
import com.alretec.reader.entities.ChapterInfo;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.NetworkUtils;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.views.AbPullToRefreshView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.options.ViewOptions;

/**
 * 阅读器目录页
 */
public class CatalogFragment extends Fragment {

	private static final String TAG = "CatalogFragment";

	private ListView chapterList;
	// 当前章节
	private int chapterIndex = -1;
	private ChapterAdapter chapterAdapter;
	private AbPullToRefreshView refreshView;
	private LinearLayout emptyView;
	/**
	 * Null until the first successful load. onChaptersLoaded compares its size with each new list
	 * to decide on toasts.
	 */
	private List<ChapterInfo> chapters;

	private int bookId;

	private FBReader reader;

	private int themeIndex;

	/**
	 * Assigned in loadChapters, which runs after initViews. The footer listener reads this field
	 * only when pulled, so it is set by then.
	 */
	private ChapterListCallback chaptersCallback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FBReaderApp mFBReaderApp = (FBReaderApp) FBReaderApp.Instance();
		if (mFBReaderApp != null) {
			reader = (FBReader) mFBReaderApp.getWindow();
		}
		if (mFBReaderApp != null && mFBReaderApp.Model != null && mFBReaderApp.Model.getBookReader2FB() != null) {
			bookId = mFBReaderApp.Model.getBookReader2FB().getBookId();
			chapterIndex = mFBReaderApp.Model.getBookReader2FB().getChapterIndex();
		}
		chapters = null;
		// Theme index per profile: light 0, eye 1, fresh 2, dark 3, yellow 4. Any other or null
		// name falls back to 0. The index drives the refresh view background and the adapter.
		String schemeName = new ViewOptions().ColorProfileName.getValue();
		if ("defaultLight".equals(schemeName)) {
			themeIndex = 0;
		} else if ("defaultDark".equals(schemeName)) {
			themeIndex = 3;
		} else if ("defaultByFresh".equals(schemeName)) {
			themeIndex = 2;
		} else if ("defaultEye".equals(schemeName)) {
			themeIndex = 1;
		} else if ("defaultYellow".equals(schemeName)) {
			themeIndex = 4;
		} else {
			themeIndex = 0;
		}
		View newView = inflater.inflate(R.layout.fragment_reader_catalog, null);
		initViews(newView);
		applyDivider(chapterList);
		loadChapters();
		return newView;
	}

	@SuppressWarnings("deprecation")
	private void initViews(View view) {
		refreshView = (AbPullToRefreshView) view.findViewById(R.id.reader_catalog_refresh_view);
		chapterList = (ListView) view.findViewById(R.id.reader_catalog_list_view);
		emptyView = (LinearLayout) view.findViewById(R.id.reader_catalog_empty_view_layout);
		// Only the footer pull is enabled. It requests the chapter list again with true, and the
		// callback replaces the whole list.
		refreshView.setPullRefresh(true);
		refreshView.setPullDownRefresh(false);
		refreshView.setBgIndex(themeIndex);
		refreshView.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {

			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				if (reader != null && reader.reader2345Book != null) {
					reader.reader2345Book.getChapters(chaptersCallback, true);
				} else {
					// Without a loader no callback will arrive, so the spinner is closed at once.
					view.onFooterLoadFinish();
				}
			}
		});
		chapterAdapter = new ChapterAdapter(getActivity(), bookId, chapterIndex, themeIndex);
		chapterList.setAdapter(chapterAdapter);
		chapterList.setSelection(chapterIndex);
		updateEmptyView(chapters);
	}

	private void loadChapters() {
		chaptersCallback = new ChapterListCallback() {

			@Override
			public void onStart() {

			}

			@Override
			public void onChaptersLoaded(ArrayList<ChapterInfo> chapters) {
				if (chapters != null) {
					// Toasts follow only a reload. If 120 chapters were shown and 120 or more
					// arrive with getOver() "0", the first pair applies. If exactly 120 arrive
					// with getOver() "1", the second pair applies. The first load has no earlier
					// list and shows none. Within each pair the toast is chosen by connectivity.
					if (CatalogFragment.this.chapters != null && CatalogFragment.this.chapters.size() <= chapters.size() && reader != null && reader.reader2345Book != null && reader.reader2345Book.getBasebook() != null && reader.reader2345Book.getBasebook().getOver() != null && reader.reader2345Book.getBasebook().getOver().equals("0")) {
						if (NetworkUtils.isConnected()) {
							ToastUtil.show("已更新为最新数据");
						} else {
							ToastUtil.show("网络未连接，请连接");
						}
					} else if (CatalogFragment.this.chapters != null && CatalogFragment.this.chapters.size() == chapters.size() && reader != null
							&& reader.reader2345Book != null && reader.reader2345Book.getBasebook() != null && reader.reader2345Book.getBasebook().getOver() != null
							&& reader.reader2345Book.getBasebook().getOver().equals("1")) {
						if (NetworkUtils.isConnected()) {
							ToastUtil.show("该书已完结");
						} else {
							ToastUtil.show("网络未连接，请连接");
						}
					}
					CatalogFragment.this.chapters = chapters;
					if (chapterAdapter != null) {
						chapterAdapter.setChapters(CatalogFragment.this.chapters);
						updateEmptyView(CatalogFragment.this.chapters);
					}
					if (chapterList != null) {
						// A new listener replaces the old one on every load. It checks the current
						// field, so a tap on an out-of-range position is ignored without
						// finishing.
						chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								if (CatalogFragment.this.chapters != null && CatalogFragment.this.chapters.size() > position) {
									if (reader != null && reader.reader2345Book != null) {
										// Both flags are raised and the reader callback is set
										// before setProgress is given the chapter's id.
										reader.isOpenFromChapter = true;
										reader.isOpenFromChapters = true;
										
										Logger.debug("first", "chapter");
										reader.reader2345Book.setIReader2345(reader.iOpenReader);
										reader.reader2345Book.setProgress(CatalogFragment.this.chapters.get(position).getId());
									}
									getActivity().finish();
								}
							}
						});
					}
					if (refreshView != null) {
						refreshView.onFooterLoadFinish();
					}
				}
			}

			@Override
			public void onError(int status, String message) {
				// When the book type is not "1" and getOver() is "1", the error becomes a status
				// toast chosen by connectivity. Otherwise the message is shown, except for one
				// fixed message that is suppressed.
				if (reader != null && reader.reader2345Book != null && reader.reader2345Book.getBasebook() != null && reader.reader2345Book.getBasebook().getOver() != null
						&& reader.reader2345Book.getBasebook().getBookType() != null && !reader.reader2345Book.getBasebook().getBookType().equals("1") && reader.reader2345Book.getBasebook().getOver().equals("1")) {
					if (NetworkUtils.isConnected()) {
						ToastUtil.show("该书已完结");
					} else {
						ToastUtil.show("网络未连接，请连接");
					}
				} else {
					if (!message.equals("无章节列表")) {
						ToastUtil.show(message);
					}
				}
				// The spinner is closed on errors too, so a failed footer pull does not leave it
				// running.
				if (refreshView != null) {
					refreshView.onFooterLoadFinish();
				}

			}
		};
		if (reader != null && reader.reader2345Book != null) {
			// The first request passes false, while footer pulls pass true. Both use the same
			// callback.
			reader.reader2345Book.getChapters(chaptersCallback, false);
		}
	}

	/**
	 * Same mapping as the bookmark screen, except that yellow uses the chapter yellow colour.
	 * Unknown names keep the base colour.
	 */
	private void applyTextColor(TextView textView) {
		int textColor = R.color.reader_chapter_text_color_base;
		String schemeName = new ViewOptions().ColorProfileName.getValue();
		if ("defaultLight".equals(schemeName)) {
			textColor = R.color.reader_chapter_text_color_base;
		} else if ("defaultDark".equals(schemeName)) {
			textColor = R.color.reader_chapter_text_color_black;
		} else if ("defaultByFresh".equals(schemeName)) {
			textColor = R.color.reader_chapter_text_color_fresh;
		} else if ("defaultEye".equals(schemeName)) {
			textColor = R.color.reader_chapter_text_color_eye;
		} else if ("defaultYellow".equals(schemeName)) {
			textColor = R.color.reader_chapter_text_color_yellow;
		}
		textView.setTextColor(getResources().getColor(textColor));
	}

	private void applyDivider(ListView listView) {
		Drawable drawable = getResources().getDrawable(R.drawable.reader_list_divider);
		listView.setDivider(drawable);
	}
	
	// Replaces the fast-scroll thumb drawable through reflection
	private void setScrollbarThumb(ListView list, int rid)
    {
        try
        {
            java.lang.reflect.Field f = android.widget.AbsListView.class
                    .getDeclaredField("mFastScroller");
            f.setAccessible(true);
            Object scroller = f.get(list);
            Field drawableField = f.getType().getDeclaredField(
                    "mThumbDrawable");
            drawableField.setAccessible(true);
            Drawable drawable = (Drawable) drawableField.get(scroller);
            drawableField.set(scroller, getResources().getDrawable(rid));
        }
        catch (Exception e)
        {
        }
    }
	
	/**
	 * Recolours both lines on each call and hides the layout only for a non-empty list. initViews
	 * calls it with null, so the empty layout shows until chapters arrive.
	 */
	private void updateEmptyView(List<ChapterInfo> chapterList){
		if(emptyView != null){
			TextView line1 = (TextView)emptyView.findViewById(R.id.reader_catalog_empty_view_text_line1);
			TextView line2 = (TextView)emptyView.findViewById(R.id.reader_catalog_empty_view_text_line2);
			applyTextColor(line1);
			applyTextColor(line2);
			if(chapterList != null && chapterList.size() > 0){
				emptyView.setVisibility(View.GONE);
			}else {
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}
}
