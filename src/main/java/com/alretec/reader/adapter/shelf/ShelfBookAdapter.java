/*
 * Shows BaseBook entries with cover, title and latest chapter, plus either an add-to-shelf button
 * or, in edit mode, a checkbox. Check state is kept in checkedPositions, a map from row position
 * to checked flag that callers read and replace, and not on the books. Each bind asks BookInfoMod
 * whether the book is already stored. Adding a book stores it, and its tushu info too for type
 * "2", then marks the button in place. It also records the book's key in addedKeys, starts a shelf
 * task and sends a broadcast.
 */
package com.alretec.reader.adapter.shelf;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.Logger;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.models.TushuInfoMod;
import com.alretec.reader.views.Base2345ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShelfBookAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private List<BaseBook> books = new ArrayList<BaseBook>();
	private boolean editMode;
	/**
	 * Keyed by row position, not by book. If the books list changes without a new map, the checks
	 * stay on whatever now sits at those positions.
	 */
	private HashMap<Integer, Boolean> checkedPositions;
	/**
	 * Created on the first add. Keys have the form id + "_" + bookType; for example, book 12 of
	 * type 2 gives "12_2".
	 */
	private HashMap<String, Boolean> addedKeys;

	public ShelfBookAdapter(Context context, List<BaseBook> books) {
		this.context = context;
		this.books = books;

		checkedPositions = new HashMap<Integer, Boolean>();
	}

	public ShelfBookAdapter(Context context) {
		this(context, null);
	}

	public void setBooks(List<BaseBook> books) {
		// Replaces the list without notifyDataSetChanged, so the caller must refresh the view. A
		// null list makes getCount return 0.
		this.books = books;
	}

	@Override
	public int getCount() {
		return (null != books && books.size() > 0) ? books.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// getItem always returns null, so callers must use their own list to reach a book.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShelfBookViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shelf_book, null);

			holder = new ShelfBookViewHolder();

			holder.container = (LinearLayout) convertView.findViewById(R.id.book_text_info_container);
			holder.cover = (Base2345ImageView) convertView.findViewById(R.id.book_cover);
			holder.titleText = (TextView) convertView.findViewById(R.id.book_title_text);
			holder.latestChapterText = (TextView) convertView.findViewById(R.id.book_latest_chapter_text);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checked_book);
			holder.addButton = (Button) convertView.findViewById(R.id.add_to_shelf);

			convertView.setTag(holder);
		} else {
			holder = (ShelfBookViewHolder) convertView.getTag();
		}

		// The bounds check lets a position past the end return the view unbound.
		if (null != books && books.size() > 0 && position < books.size())
			bindBook(holder, books.get(position), position);

		return convertView;
	}

	private void bindBook(final ShelfBookViewHolder holder, final BaseBook book, final int position) {
		if (null != book) {
			holder.titleText.setText(book.getTitle());
			Logger.debug("zzy", "bookname:" + book.getTitle() + "	" + "bookProgress:" + book.getLatest_chapter());
			// An empty latest chapter hides the line, so a recycled row does not show the previous
			// book's chapter.
			if (!TextUtils.isEmpty(book.getLatest_chapter())) {
				holder.latestChapterText.setText("最新章节：" + book.getLatest_chapter());
				holder.latestChapterText.setVisibility(View.VISIBLE);
			} else {
				holder.latestChapterText.setVisibility(View.GONE);
				
			}

			// In edit mode the add button is hidden and the checkbox shows the stored check for
			// this position, or false when the map holds none.
			if (editMode) {
				holder.addButton.setVisibility(View.GONE);
				holder.checkBox.setVisibility(View.VISIBLE);
				if (null != checkedPositions && checkedPositions.get(position) != null)
					holder.checkBox.setChecked(checkedPositions.get(position));
				else
					holder.checkBox.setChecked(false);

			} else {
				holder.checkBox.setVisibility(View.GONE);
				// Whether the book is on the shelf is asked from BookInfoMod on every bind, using
				// the id as a string.
				if (BookInfoMod.getInstance().isBookInDB(book.getId() + "")) {
					holder.addButton.setText("已加入书架");
					holder.addButton.setVisibility(View.VISIBLE);
					holder.addButton.setEnabled(false);
					holder.addButton.setTextColor(context.getResources().getColor(R.color.wh));
				} else {
					holder.addButton.setText("加入书架");
					holder.addButton.setEnabled(true);
					holder.addButton.setTextColor(context.getResources().getColor(R.color.theme_new_font_color));
					holder.addButton.setVisibility(View.VISIBLE);
					// The click stores the book, then updates this row's button at once instead of
					// waiting for a rebind.
					holder.addButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if ("2".equals(book.getBookType())) {
								TushuInfoMod.getInstance().saveTushuInfo(book.getTushu());
							}
							Logger.debug("zzy", "baseBook:" + book + "");
							BookInfoMod.getInstance().addBookToShelf(book, BookInfoMod.TypeOfAddBook.Manual);

							holder.addButton.setText("已加入书架");
							holder.addButton.setVisibility(View.VISIBLE);
							holder.addButton.setEnabled(false);
							holder.addButton.setTextColor(context.getResources().getColor(R.color.wh));
							if (addedKeys == null) {
								addedKeys = new HashMap<String, Boolean>();
							}
							addedKeys.put(book.getId() + "_" + book.getBookType(), true);
							if (context != null) {
								CommonMethod.startShelfTask(context, "com.alretec.reader.frgt.shelf.user.BookShelfGridFrgt.RECEIVER", 2014003);
							}
							Intent intent = new Intent("com.alretec.reader.activity.frgt.record.CloudShelfFrgt.RECEIVER");
							intent.putExtra("what", 2016063002);
							context.sendBroadcast(intent);
							CommonMethod.fetchFirstAddShelfReward();
						}
					});
				}
			}

			// The cover is loaded last, from the book's image link.
			holder.cover.setImageURI(book.getImage_link());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public boolean isEditMode() {
		return this.editMode;
	}

	/**
	 * Replaces the map and redraws the rows so the checkboxes reflect it. getCheckedPositions
	 * returns this same map object.
	 */
	public void setCheckedPositions(HashMap<Integer, Boolean> checkedPositions) {
		this.checkedPositions = checkedPositions;

		notifyDataSetChanged();
	}

	public HashMap<Integer, Boolean> getCheckedPositions() {
		return checkedPositions;
	}

	class ShelfBookViewHolder {
		LinearLayout container;
		Base2345ImageView cover;
		TextView titleText;
		TextView latestChapterText;
		CheckBox checkBox;
		Button addButton;
	}

	/**
	 * Lets the caller share or reset the added-keys map. Null makes the next add create a new map.
	 */
	public void setAddedKeys(HashMap<String, Boolean> addedKeys) {
		this.addedKeys = addedKeys;
	}

	public HashMap<String, Boolean> getAddedKeys() {
		return addedKeys;
	}
}
