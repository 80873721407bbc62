/*
 * Shows recently read records with a cover, title, last-read chapter and read and add-to-shelf
 * buttons, and switches each row to a checkbox in edit mode. setRecords replaces the records and
 * refreshes the list. selectAll and deselectAll set every record's select flag, refresh the list
 * and post message 2015030617 to the handler. Adding to the shelf converts the record to a
 * BaseBook, stores it through BookInfoMod, starts a shelf task and sends two broadcasts. Reading
 * converts it the same way, saves the open time and opens either the comic path or FBReader
 * depending on book type.
 */
package com.alretec.reader.adapter.shelf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.RecentRecord;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.BookConverter;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.views.Base2345ImageView;

import java.util.List;

import org.geometerplus.android.fbreader.FBReader;

public class RecentRecordAdapter extends BaseAdapter {

	private Context context;
	private List<RecentRecord> records;
	private Handler handler;

	/**
	 * bindRecord reads this on every bind. setEditMode does not refresh the list, so
	 * notifyDataSetChanged must follow for the change to show.
	 */
	private boolean editMode;

	public RecentRecordAdapter(Context context) {
		this(context, null, null);
	}

	public RecentRecordAdapter(Context context, List<RecentRecord> records, Handler handler) {
		this.context = context;
		this.records = records;
		this.handler = handler;
	}

	public void setRecords(List<RecentRecord> records) {
		// A null or empty list is ignored and the previous records stay shown, so this method
		// cannot clear the list.
		if (null == records || records.size() == 0)
			return;
		this.records = records;

		notifyDataSetChanged();
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public boolean isEditMode() {
		return this.editMode;
	}

	@Override
	public int getCount() {
		return (null != records && records.size() > 0) ? records.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (null != records && records.size() > 0) ? records.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RecentRecordViewHolder holder;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_recent_record, null);

			holder = new RecentRecordViewHolder();
			holder.cover = (Base2345ImageView) convertView.findViewById(R.id.book_cover);
			holder.titleText = (TextView) convertView.findViewById(R.id.book_title);
			holder.chapterText = (TextView) convertView.findViewById(R.id.book_latest_chapter);
			holder.readButton = (Button) convertView.findViewById(R.id.read_book);
			holder.addButton = (Button) convertView.findViewById(R.id.add_to_shelf);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checked_book);

			convertView.setTag(holder);
		} else {
			holder = (RecentRecordViewHolder) convertView.getTag();
		}

		// The bounds check lets a position past the end return the view unbound instead of
		// throwing.
		if (null != records && records.size() > 0 && position < records.size())
			bindRecord(holder, records.get(position), position);
		return convertView;
	}

	private void bindRecord(RecentRecordViewHolder holder, final RecentRecord record, int position) {
		if (null != record) {

			holder.titleText.setText(record.getTitle());
			// The chapter is first set plainly and replaced by the prefixed form only when it is
			// not empty. An empty chapter therefore still overwrites text left by a recycled row.
			holder.chapterText.setText(record.getChapter());

			if (!TextUtils.isEmpty(record.getChapter()))
				holder.chapterText.setText("读至：" + record.getChapter());

			// Both branches set enabled state, text and color, since a recycled row may carry the
			// other state.
			if (record.isInShelf()) {
				holder.addButton.setEnabled(false);
				holder.addButton.setText("已加入书架");
				holder.addButton.setTextColor(context.getResources().getColor(R.color.wh));
			} else {
				holder.addButton.setEnabled(true);
				holder.addButton.setText("加入书架");
				holder.addButton.setTextColor(context.getResources().getColor(R.color.theme_new_font_color));
			}

			// In edit mode the checkbox only mirrors record.isSelect(). No check listener is
			// attached here, so tapping it does not change the record.
			if (editMode) {
				holder.readButton.setVisibility(View.GONE);
				holder.addButton.setVisibility(View.GONE);
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox.setChecked(record.isSelect());
			} else {
				holder.readButton.setVisibility(View.VISIBLE);
				holder.addButton.setVisibility(View.VISIBLE);
				holder.checkBox.setVisibility(View.GONE);
			}

			// A fresh listener is attached on every bind so the click acts on the record this row
			// shows now. It does nothing for records already in the shelf or when conversion gives
			// null.
			holder.addButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!record.isInShelf() && null != record) {
						BaseBook book = BookConverter.toBook(record);
						if (null != book && null != context) {
							// Both broadcasts carry what code 2016063002. The first goes out
							// before the book is stored, and the second after the shelf task has
							// been started.
							Intent intent = new Intent("com.alretec.reader.activity.frgt.record.CloudShelfFrgt.RECEIVER");
							intent.putExtra("what", 2016063002);
							context.sendBroadcast(intent);
							BookInfoMod.getInstance().addBookToShelf(book, false);
							Intent intent2 = new Intent("com.alretec.reader.activity.frgt.record.RecentReadingFrgt.RECEIVER");
							intent2.putExtra("what", 2016063002);
							CommonMethod.startShelfTask(context, "com.alretec.reader.frgt.shelf.user.BookShelfGridFrgt.RECEIVER", 2014002);
							context.sendBroadcast(intent2);
							ToastUtil.show("已加入书架");
							CommonMethod.fetchFirstAddShelfReward();
						}
					}
				}
			});

			holder.readButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openRecord(record);
				}
			});

			// The cover is loaded last, from the record's image URL.
			holder.cover.setImageURI(record.getImage_url());

		}
	}

	/**
	 * A null list does nothing. Otherwise every record is marked selected, the rows redraw and the
	 * refresh message is posted.
	 */
	public void selectAll() {
		if (null != records) {
			for (int i = 0; i < records.size(); i++)
				records.get(i).setSelect(true);
			notifyDataSetChanged();
			notifyRefresh();
		}
	}

	public void deselectAll() {
		if (null != records) {
			for (int i = 0; i < records.size(); i++)
				records.get(i).setSelect(false);
			notifyDataSetChanged();
			notifyRefresh();
		}
	}

	public void notifyRefresh() {
		if (null != handler) {
			Message message = handler.obtainMessage();
			// The handler receives what code 2015030617. With no handler the refresh is skipped.
			message.what = 2015030617;
			handler.sendMessage(message);
		}
	}

	private void openRecord(RecentRecord record) {
		if (null != record) {
			BaseBook book = BookConverter.toBook(record);
			// Nothing opens when conversion fails, the book type is null or there is no context.
			// The open time is saved as the current epoch milliseconds, as a string, before
			// anything opens.
			if (null != book && null != book.getBookType() && null != context) {
				book.setIs_new(0);
				book.setFromRecentReading(0);
				BookInfoMod.getInstance().updateBookOpenTimeToDB(book.getId(), book.getBookType(), System.currentTimeMillis() + "");
				// Book type "4" goes through openComicWithBook. Every other type starts FBReader
				// with the book as an extra and the action "action.fromShelf".
				if ("4".equals(book.getBookType()))
					CommonMethod.openComicWithBook(context, book);
				else {
					Intent intentToFBReader = new Intent(context, FBReader.class);
					intentToFBReader.putExtra("book", book);
					intentToFBReader.setAction("action.fromShelf");
					context.startActivity(intentToFBReader);
				}
			}
		}
	}

	class RecentRecordViewHolder {
		Base2345ImageView cover;
		TextView titleText;
		TextView chapterText;
		Button readButton;
		Button addButton;
		CheckBox checkBox;
	}

	public List<RecentRecord> getRecords() {
		return records;
	}
}
