/*
 * Singleton access to stored chapter lists: writes a book's chapter list in one transaction, reads
 * it back in insertion order, deletes chapters for one or many books, and finds a book's latest
 * chapter id. All queries go through MainApplication.DataProvider's writable database.
 */
package com.alretec.reader.models;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.alretec.reader.app.MainApplication;
import com.alretec.reader.db.DataProvider;
import com.alretec.reader.db.DbSchema;
import com.alretec.reader.entities.ChapterInfo;

import java.util.ArrayList;

public class ChapterInfoMod {
	public static final String TAG = "ChapterInfoMod";
	public static ChapterInfoMod instance = null;

	public static ChapterInfoMod getInstance() {
		if (instance == null) {
			instance = new ChapterInfoMod();
		}
		return instance;
	}

	private ChapterInfoMod() {
	}

	/**
	 * 将章节目录写入数据库
	 *
	 * @param bookid
	 */
	public synchronized void insertChapterInfo(ArrayList<ChapterInfo> chapterlist, int bookid, String booktype) {
		// A null list does nothing; an empty list opens and commits an empty transaction.
		if (chapterlist != null) {
			// One transaction for the whole list, so rows are committed together, not one write
			// per chapter.
			MainApplication.DataProvider.getWritableDatabase().beginTransaction();
			try {
				ChapterInfo mParceChapterInfo = null;
				ContentValues contentValues = null;
				for (int i = 0; i < chapterlist.size(); i++) {
					mParceChapterInfo = chapterlist.get(i);
					contentValues = new ContentValues();
					contentValues.put(DbSchema.CHAPTER_ID, mParceChapterInfo.getId());
					contentValues.put(DbSchema.BOOK_ID, bookid);
					contentValues.put(DbSchema.BOOK_TYPE, booktype);
					contentValues.put(DbSchema.CHAPTER_TITLE, mParceChapterInfo.getTitle());
					contentValues.put(DbSchema.IS_VIP, mParceChapterInfo.getIs_vip());
					contentValues.put(DbSchema.UPDATE_TIME, mParceChapterInfo.getUpdate_time());
					contentValues.put(DbSchema.WORDS, mParceChapterInfo.getWords());
					contentValues.put(DbSchema.PRICE, mParceChapterInfo.getPrice());
					contentValues.put(DbSchema.BUY, mParceChapterInfo.getBuy());
					// SQLiteDatabase.insert returns -1 on a failed row instead of throwing, so
					// such a row is skipped and the rest still commit.
					MainApplication.DataProvider.getWritableDatabase().insert(DbSchema.CHAPTER_INFO_TABLE, null, contentValues);
				}
				// 交易成功
				MainApplication.DataProvider.getWritableDatabase().setTransactionSuccessful();
			} finally {
				// 结束事物
				try {
					MainApplication.DataProvider.getWritableDatabase().endTransaction();
				} catch (SQLiteException e) {
					// An error ending the transaction is not rethrown; the database is reopened
					// instead.
					MainApplication.reOpenDatabase();
				}
			}
		}
	}

	/**
	 * 获取数据库的章节信息
	 *
	 * @param bookid
	 * @return
	 */
	public ArrayList<ChapterInfo> loadChapters(int bookid,String booktype) {
		SQLiteCursor cursor = null;
		ArrayList<ChapterInfo> chapterlist = new ArrayList<ChapterInfo>();
			// DISTINCT over the five read columns drops duplicate rows, and ordering by row id
			// returns chapters in insertion order; the remaining ChapterInfo fields are passed as
			// 0.
			String sql = "select DISTINCT ChapterID, ChapterTitle, price,is_vip, buy from Chapter_Info  where BookID = ? AND BookType = ? ORDER BY id ASC";
			cursor = (SQLiteCursor) MainApplication.DataProvider.getWritableDatabase().rawQuery(sql,
					new String[] { String.valueOf(bookid), String.valueOf(booktype) });
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String id = cursor.getString(0);
					String title = cursor.getString(1);
					int price = cursor.getInt(2);
					int isVip = cursor.getInt(3);
					int buy = cursor.getInt(4);
					ChapterInfo chapter = new ChapterInfo(id, bookid, title, isVip, 0, 0, price, buy);
					chapterlist.add(chapter);
				}
			}
		if (cursor != null) {
			cursor.close();
		}
		return chapterlist;
	}

	/**
	 * 删除某本书的所有目录
	 *
	 * @param bookid
	 *            BookID
	 * @param booktype
	 *            BookType
	 */
	public void deleteChapterFromDB(String bookid, String booktype) {
		DataProvider dataProvider = MainApplication.DataProvider;
			// An empty id deletes nothing; book type narrows the delete to that one book.
			if (!TextUtils.isEmpty(bookid)) {
				dataProvider.getWritableDatabase().execSQL("DELETE FROM " + DbSchema.CHAPTER_INFO_TABLE + " WHERE BookID = ? AND BookType = ?",
						new Object[] { bookid, booktype });
			}
	}

	/**
	 * 删除多本书的所有目录
	 *
	 * @param bookids
	 *            以逗号分隔的BookID
	 */
	public void deleteChaptersFromDB(String bookids) {
		DataProvider dataProvider = MainApplication.DataProvider;
			if (!TextUtils.isEmpty(bookids)) {
				// Example: "12, 34" gives args {"12", "34"} and "BookID in ( ?,? )"; ids are
				// trimmed and book type is not used here, so chapters of every type for those ids
				// are deleted.
				String[] ids = bookids.split(",");
				Object[] args = new Object[ids.length];
				StringBuilder placeholders = new StringBuilder();
				for (int i = 0; i < ids.length; i++) {
					args[i] = ids[i].trim();
					placeholders.append(i == 0 ? "?" : ",?");
				}
				dataProvider.getWritableDatabase().execSQL("DELETE FROM " + DbSchema.CHAPTER_INFO_TABLE + " WHERE BookID in ( " + placeholders + " )", args);
			}
	}

	/**
	 * 获取某本书的最新一章的id
	 *
	 * @param bookid
	 * @return
	 */
	public String getLatestChapterId(int bookid,String bookType) {
		SQLiteCursor cursor = null;
		String sql = "";
		String[] args;
		// Type "4" reads a separate table; "id * 1" sorts ids as numbers, so with ids "9" and "10"
		// it picks 10 where text order would pick 9.
		if("4".equals(bookType)){
			sql = "select DISTINCT id from tb_comic_chapters where comic_id= ? ORDER BY id * 1 desc limit 0,1";
			args = new String[] { String.valueOf(bookid) };
		}else{
			// Other types take the most recently inserted chapter, by row id.
			sql = "select DISTINCT ChapterID from Chapter_Info where BookID= ? and BookType= ? ORDER BY id desc limit 0,1";
			args = new String[] { String.valueOf(bookid), String.valueOf(bookType) };
		}

		try {
			cursor = (SQLiteCursor) MainApplication.DataProvider.getWritableDatabase().rawQuery(sql, args);
			if (cursor == null) {
				return null;
			} else {
				// No row means null, the same as a null cursor.
				if (cursor.moveToNext()) {
					return cursor.getString(0);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
