/*
 * Lists the open book's bookmarks, opens one on tap, and deletes one from a long-press menu. The
 * list is read once from the FBReaderApp singleton when the view is built and handed to
 * BookmarkAdapter. Taps and deletions then index into the adapter's copy of that list. A tap
 * either opens the bookmark directly or, for an online book whose bookmark is in another chapter,
 * has the book loader load that chapter first. Either way the hosting activity is finished.
 */
package com.alretec.reader.frgt.navigation;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.adapter.read.BookmarkAdapter;
import com.alretec.reader.util.Logger;
import com.alretec.reader.views.AbPullToRefreshView;

import java.util.List;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.options.ViewOptions;

public class BookmarkFragment extends Fragment
{
	private BookmarkAdapter adapter;
	private ListView bookmarkListView;
	private LinearLayout emptyView;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		adapter = new BookmarkAdapter(getActivity());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_reader_bookmark, null);
		AbPullToRefreshView abPullToRefreshView = (AbPullToRefreshView)view.findViewById(R.id.reader_bookmark_refresh_view);
		// All three pull and touch switches are off. The bookmark list is loaded once below and is
		// never refreshed by a gesture.
		abPullToRefreshView.setPullRefresh(false);
		abPullToRefreshView.setPullDownRefresh(false);
		abPullToRefreshView.setIsConsumeTouchEvent(false);
		bookmarkListView = (ListView)view.findViewById(R.id.reader_bookmark_list_view);
		emptyView = (LinearLayout) view.findViewById(R.id.reader_bookmark_empty_view_layout);
		registerForContextMenu(bookmarkListView);
		bookmarkListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				List<Bookmark> bookmarks = adapter.getBookmarks();
				// The position is checked against the adapter's current list, which shrinks after
				// deletions. When it is out of range nothing opens, but the activity still
				// finishes.
				if(bookmarks != null && position < bookmarks.size()){
					Bookmark bookmark = bookmarks.get(position);
					FBReaderApp fbreader = (FBReaderApp) FBReaderApp.Instance();
					FBReader context = (FBReader)fbreader.getWindow();
					// For example, with current chapter 4, a bookmark with ChapterIndex 4 opens
					// directly, while ChapterIndex 7 takes the else branch unless the book is
					// local.
					if(fbreader.isLocalBook() || fbreader.getCurrentChapterIndex() == bookmark.ChapterIndex){
						openBookmark(bookmark);
					} else {
						// The bookmark lies in another chapter of an online book: load that chapter first
						context.isOpenFromChapter = true;
						// setProgress receives only a chapter id, converted from ChapterIndex, so
						// the bookmark itself is passed along through fbreader.mBookmark.
						fbreader.mBookmark = bookmark;
						context.reader2345Book.setIReader2345(context.iOpenReader);
						String chapterId = fbreader.getChapterIdFromIndex(bookmark.ChapterIndex);
						context.reader2345Book.setProgress(chapterId);
					}
				}
				getActivity().finish();
			}
			
		});
		bookmarkListView.setAdapter(adapter);
		FBReaderApp fbreader = (FBReaderApp) FBReaderApp.Instance();
		List<Bookmark> bookmarkList = null;
		// With no FBReaderApp instance the list stays null, and updateEmptyView then shows the
		// empty layout.
		if(fbreader != null){
			bookmarkList = fbreader.getBookmarkList();
		}
		adapter.setBookmarks(bookmarkList);
		updateEmptyView(bookmarkList);
		applyDivider();
		return view;
	}
	
	private void applyDivider(){
		Drawable drawable = getResources().getDrawable(R.drawable.reader_list_divider);
		bookmarkListView.setDivider(drawable);
	}
	
	private void openBookmark(Bookmark bookmark){
		FBReader.openBookActivityFromBookmark(getActivity(), ((FBReaderApp) FBReaderApp.Instance()).getCurrentBookModel().Book, bookmark);
	}
	
	/**
	 * The context-menu row id is used directly as an index into the adapter's list, so id 2
	 * deletes the third bookmark. The bookmark is deleted from FBReaderApp before it is removed
	 * from the list, so both calls refer to the same item. The trimmed list is then pushed back to
	 * the adapter.
	 */
	private void deleteBookmark(long id){
		FBReaderApp fbreader = (FBReaderApp) FBReaderApp.Instance();
		List<Bookmark> bookmarkList = adapter.getBookmarks();
		fbreader.deleteBookmark(bookmarkList.get((int) id));
		bookmarkList.remove((int) id);
		adapter.setBookmarks(bookmarkList);
		updateEmptyView(bookmarkList);
	}

	/**
	 * Maps the colour profile name to a colour resource, and an unknown or null name keeps the
	 * base colour. The yellow profile uses a bookmark-specific colour.
	 */
	private void applyTextColor(TextView textView){
		int textColor = R.color.reader_chapter_text_color_base;
		String schemeName = new ViewOptions().ColorProfileName.getValue();
		if ("defaultLight".equals(schemeName)) {
			textColor = R.color.reader_chapter_text_color_base;
		}else if ("defaultDark".equals(schemeName)) {
			textColor = R.color.reader_chapter_text_color_black;
		} else if ("defaultByFresh".equals(schemeName)) {
			textColor = R.color.reader_chapter_text_color_fresh;
		} else if ("defaultEye".equals(schemeName)) {
			textColor = R.color.reader_chapter_text_color_eye;
		} else if ("defaultYellow".equals(schemeName)) {
			textColor = R.color.reader_bookmark_text_color_yellow;
		}
		textView.setTextColor(getResources().getColor(textColor));
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Logger.debug("reader_dev", "context item seleted ID=" + menuInfo.id);
		boolean flag = false;
		switch (item.getItemId()) {
		case R.id.bookmarks_view_delete:
			deleteBookmark(menuInfo.id);
			flag = true;
			break;

		default:
			flag = super.onContextItemSelected(item);
			break;
		}
		return flag;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.menu_bookmarks_view, menu);
	}
	
	/**
	 * Text colours are reapplied on every call so they follow the current profile. The layout is
	 * hidden only for a non-null, non-empty list.
	 */
	private void updateEmptyView(List<Bookmark> bookmarkList){
		if(emptyView != null){
			TextView line1 = (TextView)emptyView.findViewById(R.id.reader_bookmark_empty_view_text_line1);
			TextView line2 = (TextView)emptyView.findViewById(R.id.reader_bookmark_empty_view_text_line2);
			applyTextColor(line1);
			applyTextColor(line2);
			if(bookmarkList != null && bookmarkList.size() > 0){
				emptyView.setVisibility(View.GONE);
			}else {
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}
}
