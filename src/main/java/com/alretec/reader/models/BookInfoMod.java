/*
 * Keeps the reader's book records in the Book_Info table through MainApplication.DataProvider, and
 * keeps a second copy of the shelf layout in shared preferences under "shelfinfo" as Gson JSON.
 * That layout is a list of loose books and groups. Most shelf-editing methods follow the same
 * steps: load the layout with getShelfInfos, change rows inside a DataProvider transaction,
 * reorder or regroup the in-memory list, and write it back with saveShelfInfos before committing.
 * Add and delete paths also touch chapter, tushu, cache and tag records keyed by book id and type.
 * The same singleton also stores search history, hot words, shelf banners and per-book statistics.
 */
package com.alretec.reader.models;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.text.TextUtils;

import com.alretec.reader.R;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.code.StatusCode;
import com.alretec.reader.db.ChapterCacheHelper;
import com.alretec.reader.db.ComicCacheHelper;
import com.alretec.reader.db.DataProvider;
import com.alretec.reader.db.DbSchema;
import com.alretec.reader.db.ImageCacheHelper;
import com.alretec.reader.entities.Banner;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.BookGroup;
import com.alretec.reader.entities.BookInShelf;
import com.alretec.reader.entities.ShelfInfo;
import com.alretec.reader.search.model.HotWordsEntity;
import com.alretec.reader.search.model.SearchInfoEntity;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.FileUtils;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.ThreadUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍信息的数据库管理。
 */
public class BookInfoMod {

	/**
	 * Set once from the application context in the constructor. It is used for string resources
	 * and event reporting when a local file is imported.
	 */
	private Context mContext = null;
	private static final String TAG = "BookInfoMod";
	/**
	 * Parsed copy of the "book_statistics" preference, used for lookups. It is loaded once by the
	 * constructor and replaced only by updateBookStatistics. It stays null until valid JSON has
	 * been stored.
	 */
	private JSONObject mBookStatistics;

	/**
	 * Private so that instances come only from getInstance. Statistics are read from preferences
	 * here once, so later preference changes reach this object only through updateBookStatistics.
	 */
	private BookInfoMod() {
		mContext = MainApplication.getContext();
		initBookStatistics();
	}

	public static BookInfoMod instance = null;

	/**
	 * Creates the single instance on the first call; every later call returns that same object.
	 * All shelf methods below reach shared state through it.
	 */
	public static BookInfoMod getInstance() {
		if (instance == null) {
			instance = new BookInfoMod();
		}
		return instance;
	}

	/**
	 * 更新用户从未登录默认书架中的书籍到登陆用户书架
	 */
	public void updateDefaultBooks2UserShelf() {
		// The current pass id is concatenated into the SQL. Every row still owned by PassID 0 is
		// handed to it. For example, pass id 123 gives "... SET PassID = 123 Where PassID = 0".
		// Rows already owned by another id are not changed.
		String strSql = "update " + DbSchema.TABLE_BOOK_INFO + " SET PassID = "
				+ CommonMethod.getPassid() + " Where PassID = 0 ";
		MainApplication.DataProvider.execSQL(strSql);
	}

	/**
	 * 判断一本书是否在数据库中。
	 * 
	 * @param booId
	 * @param bookType
	 * @return
	 */
	public boolean isBookInDB(String booId, String bookType) {
		boolean isExisted = false;
		Cursor cursor = null;
		Logger.debug("zzy", "booktype:" + bookType);
		// A null type is looked up as "0".
		if (bookType == null) {
			bookType = "0";
		}
		// Rows whose BookType is NULL match whatever type is asked for, so untyped rows count as
		// present for every type.
		String strSql = "select id from " + DbSchema.TABLE_BOOK_INFO
				+ " where BookId = ? AND ( BookType = ? or BookType is NULL )"
				+ " limit 1";
		cursor = MainApplication.DataProvider.rawQuery(strSql, new String[] {
				booId, bookType });

		// Only the row count matters; "limit 1" keeps the cursor to at most one row.
		if (cursor != null && cursor.getCount() > 0) {
			isExisted = true;
		}

		if (cursor != null) {
			cursor.close();
		}
		Logger.debug(TAG, "数据库中是否存在：" + "bookId:==" + booId + isExisted);
		return isExisted;
	}

	/**
	 * 判断一本书是否在数据库中。
	 * 
	 * @param bookId
	 * @return
	 */

	public boolean isBookInDB(String bookId) {
		boolean isExisted = false;
		// Matches on BookId alone, so a row of any book type makes this true.
		String strSql = "select id from " + DbSchema.TABLE_BOOK_INFO
				+ " where BookId = ?" + " limit 1";

		Cursor cursor = MainApplication.DataProvider.rawQuery(strSql,
				new String[] { bookId });

		if (cursor != null && cursor.getCount() > 0) {
			isExisted = true;
		}

		if (cursor != null) {
			cursor.close();
		}
		Logger.debug(TAG, "数据库中是否存在：" + "bookId:==" + bookId + isExisted);
		return isExisted;
	}

	/**
	 * Builds the full column set for a brand-new row. It returns null for a null book, so callers
	 * must not pass null to insert. Open time and add time get the same current millis, so a new
	 * book sorts as most recently opened. PassID is the current user's id as text, Flag is fixed
	 * at 1, and the book type goes into COL_SOURCE_TYPE, the column counted by getLocalBookCount.
	 */
	private ContentValues insertBookInfo(BaseBook baseBook) {
		ContentValues contentValues = null;
		if (baseBook == null) {
			return contentValues;
		}

		contentValues = new ContentValues();
		long time = System.currentTimeMillis();

		contentValues.put(DbSchema.COL_IS_NEW, baseBook.getIs_new());
		contentValues.put(DbSchema.COL_BOOK_ID, baseBook.getId());
		contentValues.put(DbSchema.COL_URL_ID, baseBook.getUrl_id());
		contentValues.put(DbSchema.COL_TITLE, baseBook.getTitle());
		contentValues.put(DbSchema.COL_AUTHOR, baseBook.getAuthor());
		contentValues.put(DbSchema.COL_BOOK_PATH, baseBook.getBookPath());
		contentValues.put(DbSchema.COL_IMAGE_LINK, baseBook.getImage_link());
		contentValues
				.put(DbSchema.COL_LATEST_CHAPTER, baseBook.getLatest_chapter());
		contentValues.put(DbSchema.COL_OVER, baseBook.getOver());
		contentValues.put(DbSchema.COL_WORD, baseBook.getWord());

		contentValues.put(DbSchema.COL_CHAPTER_NAME, baseBook.getChapterName());
		contentValues.put(DbSchema.COL_CHAPTER_ID, baseBook.getChapterID());

		contentValues.put(DbSchema.COL_PASS_ID, CommonMethod.getPassid() + "");
		contentValues.put(DbSchema.COL_FLAG, 1);
		contentValues.put(DbSchema.COL_SOURCE_TYPE, baseBook.getBookType());
		contentValues.put(DbSchema.COL_OPEN_TIME, time);
		contentValues.put(DbSchema.COL_ADD_TIME, time);
		contentValues.put(DbSchema.COL_AUTO_BUY_NEXT,
				baseBook.getIsAutoBuyNext());
		return contentValues;
	}

	/**
	 * 更新bookInfo的信息。
	 * 
	 * @param context
	 * @param baseBook
	 * @return
	 */
	private ContentValues updateBookInfo(Context context, BaseBook baseBook) {

		// Used by saveBooks2DB for rows that already exist. It rewrites metadata but leaves
		// BookId, the chapter columns and the book type as they are. Add and open times are
		// written only when the book carries them, so stored values survive a null.
		ContentValues contentValues = null;
		if (baseBook == null) {
			return contentValues;
		}

		contentValues = new ContentValues();

		contentValues.put(DbSchema.COL_IS_NEW, baseBook.getIs_new());
		contentValues.put(DbSchema.COL_URL_ID, baseBook.getUrl_id());
		contentValues.put(DbSchema.COL_TITLE, baseBook.getTitle());
		contentValues.put(DbSchema.COL_AUTHOR, baseBook.getAuthor());
		contentValues.put(DbSchema.COL_IS_NEW, baseBook.getIs_new());
		contentValues.put(DbSchema.COL_BOOK_PATH, baseBook.getBookPath());
		contentValues.put(DbSchema.COL_IMAGE_LINK, baseBook.getImage_link());
		contentValues
				.put(DbSchema.COL_LATEST_CHAPTER, baseBook.getLatest_chapter());
		contentValues.put(DbSchema.COL_OVER, baseBook.getOver());
		contentValues.put(DbSchema.COL_WORD, baseBook.getWord());
		contentValues.put(DbSchema.COL_PASS_ID, CommonMethod.getPassid() + "");
		contentValues.put(DbSchema.COL_FLAG, 1);
		if (baseBook.getAddTime() != null) {
			contentValues.put(DbSchema.COL_ADD_TIME, baseBook.getAddTime());
		}
		if (baseBook.getOpenTime() != null) {
			contentValues.put(DbSchema.COL_OPEN_TIME, baseBook.getOpenTime());
		}
		contentValues.put(DbSchema.COL_AUTO_BUY_NEXT,
				baseBook.getIsAutoBuyNext());
		return contentValues;
	}

	/**
	 * Used by saveBook2DB. Chapter name and id are written only when getChapterID is non-null;
	 * otherwise the stored chapter columns are not touched. When the book has no open time, the
	 * current time is written, which moves the row to the top of any "order by BookOpenTime desc"
	 * listing.
	 */
	private ContentValues updateBookInfo(BaseBook baseBook) {

		ContentValues contentValues = null;
		if (baseBook == null) {
			return contentValues;
		}

		contentValues = new ContentValues();

		contentValues.put(DbSchema.COL_BOOK_ID, baseBook.getId());
		contentValues.put(DbSchema.COL_TITLE, baseBook.getTitle());
		if (baseBook.getChapterID() != null) {
			contentValues
					.put(DbSchema.COL_CHAPTER_NAME, baseBook.getChapterName());
			contentValues.put(DbSchema.COL_CHAPTER_ID, baseBook.getChapterID());
		}
		contentValues.put(DbSchema.COL_IS_NEW, baseBook.getIs_new());
		contentValues.put(DbSchema.COL_BOOK_TYPE, baseBook.getBookType());
		if (baseBook.getAddTime() != null) {
			contentValues.put(DbSchema.COL_ADD_TIME, baseBook.getAddTime());
		}
		if (baseBook.getOpenTime() != null) {
			contentValues.put(DbSchema.COL_OPEN_TIME, baseBook.getOpenTime());
		} else {
			contentValues.put(DbSchema.COL_OPEN_TIME,
					System.currentTimeMillis());
		}
		contentValues.put(DbSchema.COL_AUTO_BUY_NEXT,
				baseBook.getIsAutoBuyNext());

		return contentValues;
	}

	/**
	 * Null or empty lists are ignored. Each item goes through the single-book upsert below, in
	 * list order and without a transaction of its own.
	 */
	private void saveBooks2DB(List<BaseBook> itemList) {

		if (itemList == null || itemList.size() == 0) {
			return;
		}

		for (int i = 0; i < itemList.size(); i++) {
			BaseBook baseBook = itemList.get(i);
			saveBooks2DB(baseBook);
		}
	}

	private void saveBooks2DB(BaseBook item) {
		if (item == null) {
			return;
		}
		Logger.debug("zzy", "booktype:" + item.getBookPath());
		// The existence check filters by id and type, but the UPDATE that follows matches on
		// BookId alone, so every row with that id receives the new values.
		if (isBookInDB("" + item.getId(), item.getBookType())) {
			MainApplication.DataProvider.update(DbSchema.TABLE_BOOK_INFO,
					updateBookInfo(mContext, item), "BookId = ? ",
					new String[] { "" + item.getId() });
		} else {
			MainApplication.DataProvider.insert(DbSchema.TABLE_BOOK_INFO, null,
					insertBookInfo(item));
		}
	}

	private void saveBook2DB(BaseBook item) {
		saveBook2DB(item, false);
	}

	/**
	 * 把 baseBook添加到数据库中，如果本地存在了则更新为最新的baseBook，如果没有则添加到数据库中。
	 * 
	 * @param item
	 * @param addFormLocalBook
	 */
	private void saveBook2DB(BaseBook item, boolean addFormLocalBook) {
		// Same upsert pattern as saveBooks2DB, but it builds the update with
		// updateBookInfo(BaseBook), which also writes BookType, the chapter columns and a default
		// open time.
		if (item == null) {
			return;
		}

		if (isBookInDB("" + item.getId(), item.getBookType())) {
			if (addFormLocalBook) {// 从手机本地添加一本新书，不能用之前存储的进度
				// Clears the chapter id on the caller's object itself, not on a copy.
				item.setChapterID(null);
			}
			MainApplication.DataProvider.update(DbSchema.TABLE_BOOK_INFO,
					updateBookInfo(item), "BookId = ? ",
					new String[] { "" + item.getId() });
		} else {
			MainApplication.DataProvider.insert(DbSchema.TABLE_BOOK_INFO, null,
					insertBookInfo(item));
		}
	}

	/**
	 * 从数据库中获得所有的本地书籍信息，并按照最近阅读排序。
	 * 
	 * @return
	 */
	public List<BaseBook> queryBooksFromDB() {

		// DISTINCT applies to the whole selected row, so two rows with the same BookId are both
		// returned unless every column is equal. The most recently opened book comes first.
		String strSql = "select DISTINCT BookId, * from " + DbSchema.TABLE_BOOK_INFO
				+ " order by BookOpenTime desc";
		List<BaseBook> list = queryBooks(strSql, null);
		if (list != null) {
			Logger.debug("BookInfoMod", "query db list.size:" + list.size());
		}
		return list;
	}
	
	/**
	 * Maps each row of any caller-supplied query to a BaseBook. It returns null only for an empty
	 * SQL string; otherwise it returns a list, which is empty when there are no rows. Columns are
	 * looked up by name, so the query must select every column read below, as "select *" does.
	 * Chapter name is not read here, unlike getBookInfo.
	 */
	public ArrayList<BaseBook> queryBooks(String strSql, String[] selectionArgs){
		if(TextUtils.isEmpty(strSql)){
			return null;
		}
		ArrayList<BaseBook> bookList = new ArrayList<BaseBook>();
		BaseBook book = null;
		Cursor cursor = MainApplication.DataProvider.rawQuery(strSql, selectionArgs);
		if (cursor != null && cursor.getCount() > 0) {
			// moveToFirst is needed before the do/while, because the loop reads the current row
			// before it advances.
			cursor.moveToFirst();
			do {
				book = new BaseBook();
				book.setAuthor(cursor.getString(cursor
						.getColumnIndex(DbSchema.COL_AUTHOR)));
				book.setId(cursor.getInt(cursor
						.getColumnIndex(DbSchema.COL_BOOK_ID)));
				book.setImage_link(cursor.getString(cursor
						.getColumnIndex(DbSchema.COL_IMAGE_LINK)));
				book.setIs_new(cursor.getInt(cursor
						.getColumnIndex(DbSchema.COL_IS_NEW)));
				book.setLatest_chapter(cursor.getString(cursor
						.getColumnIndex(DbSchema.COL_LATEST_CHAPTER)));
				book.setBookPath(cursor.getString(cursor
						.getColumnIndex(DbSchema.COL_BOOK_PATH)));
				book.setBookType(cursor.getString(cursor
						.getColumnIndex(DbSchema.COL_BOOK_TYPE)));
				book.setTitle(cursor.getString(cursor
						.getColumnIndex(DbSchema.COL_TITLE)));
				book.setUrl_id(cursor.getInt(cursor
						.getColumnIndex(DbSchema.COL_URL_ID)));
				book.setChapterID(cursor.getString(cursor
						.getColumnIndex(DbSchema.COL_CHAPTER_ID)));
				book.setBookProgress(cursor.getInt(cursor
						.getColumnIndex(DbSchema.COL_PROGRESS)));
				book.setOver(cursor.getString(cursor
						.getColumnIndex(DbSchema.COL_FINISHED)));
				book.setIsAutoBuyNext(cursor.getString(cursor
						.getColumnIndex(DbSchema.COL_AUTO_BUY_NEXT)));
				book.setOpenTime(cursor.getString(cursor
						.getColumnIndex(DbSchema.COL_OPEN_TIME)));
				book.setAddTime(cursor.getString(cursor
						.getColumnIndex(DbSchema.COL_ADD_TIME)));
				String size = cursor.getString(cursor
						.getColumnIndex(DbSchema.COL_WORD));
				// An empty or NULL word count is read as 0, so parseInt sees "0". Non-numeric text
				// would still make parseInt throw.
				if(TextUtils.isEmpty(size)){
					size = "0";
				}
				book.setWord(Integer.parseInt(size));
				bookList.add(book);
			} while (cursor.moveToNext());
			if (cursor != null) {
				cursor.close();
			}

		} else {
			if (cursor != null) {
				cursor.close();
			}
		}

		return bookList;
	}

	/**
	 * 获取阅读进度
	 * 
	 * @param bookId
	 * @return
	 */
	public String queryReadProgressFromDB(String bookId) {
		// Returns "" for a null or empty id and when no row matches.
		String title = "";
		if (bookId == null || bookId.equals("")) {
			return title;
		}
		Cursor cursor = null;
		// The LEFT JOIN keeps the book row even when its saved ChapterID has no Chapter_Info row;
		// in that case ChapterTitle is NULL and the method returns null. When several rows come
		// back, the loop keeps the title from the last one.
		String strSql = "select  B.ChapterTitle from Book_Info A  LEFT JOIN Chapter_Info B ON A.BookID = B.BookID"
				+ " AND A.ChapterID = B.ChapterID where A.BookID = ? ";
		cursor = MainApplication.DataProvider.rawQuery(strSql, new String[] { bookId });
		while (cursor.moveToNext()) {
			title = cursor.getString(cursor
					.getColumnIndex(DbSchema.COL_CHAPTER_TITLE));
		}
		if (cursor != null) {
			cursor.close();
		}
		return title;
	}

	public List<BaseBook> getUserBooks() {
		// In SQL a NULL BookType fails the != test, so untyped rows are left out along with type
		// "1" rows.
		String strSql = "select * from " + DbSchema.TABLE_BOOK_INFO
				+ " WHERE BookType!='1'";
		// The query runs twice: once for this debug count and once for the list that is returned.
		Logger.debug("zzy", "" + queryBooks(strSql, null).size());
		return queryBooks(strSql, null);
	}

	/**
	 * 获取所有自动购买下一章的书
	 * 
	 * @return
	 */
	public List<BaseBook> getAutoBuyBooks() {
		// Returns full rows through queryBooks, for every book type.
		String strSql = "select * from " + DbSchema.TABLE_BOOK_INFO
				+ " WHERE IsAutoBuyNext=='1'";
		return queryBooks(strSql, null);
	}

	/**
	 * 获得所有自动购买下一章的书籍信息
	 * 
	 * @return
	 */
	public ArrayList<BaseBook> getAutoBuy() {
		// Reads only id, title and flag, so every other BaseBook field keeps its default. The id
		// column is read as text and parsed, so a non-numeric BookId throws.
		ArrayList<BaseBook> baseBooks = new ArrayList<BaseBook>();
		SQLiteCursor cursor = MainApplication.DataProvider.query(
				DbSchema.TABLE_BOOK_INFO, new String[] { DbSchema.COL_BOOK_ID,
						DbSchema.COL_TITLE, DbSchema.COL_AUTO_BUY_NEXT },
				DbSchema.COL_AUTO_BUY_NEXT + "=?", new String[] { "1" }, null,
				null, null);
		while (cursor.moveToNext()) {
			BaseBook baseBook = new BaseBook();
			baseBook.setId(Integer.parseInt(cursor.getString(cursor
					.getColumnIndexOrThrow(DbSchema.COL_BOOK_ID))));
			baseBook.setTitle(cursor.getString(cursor
					.getColumnIndexOrThrow(DbSchema.COL_TITLE)));
			baseBook.setIsAutoBuyNext(cursor.getString(cursor
					.getColumnIndexOrThrow(DbSchema.COL_AUTO_BUY_NEXT)));
			baseBooks.add(baseBook);
		}
		cursor.close();
		return baseBooks;
	}
	
	/**
	 * 根据 BookType 获取所有自动购买下一章的书
	 */
	public List<BaseBook> getAutoBuyBooks(String booktype) {
		// Like getAutoBuyBooks(), but also filtered by an exact BookType match, so rows with a
		// NULL type are never returned.
		String strSql = "select * from " + DbSchema.TABLE_BOOK_INFO
				+ " WHERE " + DbSchema.COL_AUTO_BUY_NEXT + "='1' and "	+ DbSchema.COL_BOOK_TYPE + "=?";
		return queryBooks(strSql, new String[] { booktype });
	}

	/**
	 * 通过bookId判断书是否开启自动购买下一章
	 * 
	 * @param bookId
	 * @param bookType
	 * @return
	 */
	public boolean isAutoBuyBook(int bookId, String bookType) {

		// Goes through getBookInfo, so a null type is looked up as "0" and type "0" also matches
		// NULL-typed rows. The result is true only when the stored value is exactly "1". A missing
		// row gives false.
		boolean isAutoBook = false;
		BaseBook baseBook = getBookInfo(bookId, bookType);
		if (baseBook == null) {
			return isAutoBook;
		}

		if ("1".equals(baseBook.getIsAutoBuyNext())) {
			isAutoBook = true;
		} else {
			isAutoBook = false;
		}

		return isAutoBook;
	}

	/**
	 * 更新多本书的自动购买字段
	 * 
	 * @param bookIds
	 *            bookId的集合
	 */
	public void updateBookAutoBuyStatus(StringBuffer bookIds) {
		// bookIds must hold at least one comma: everything after the last comma is dropped.
		// "12,34," becomes ["12","34"] and "BookId IN(?,?)", and those rows get auto-buy set to 0.
		// With no comma, substring(0, -1) throws. This overload only ever clears the flag, for
		// every book type.
		String[] whereArgs = splitIds(bookIds.toString().substring(0,
				bookIds.toString().lastIndexOf(",")));
		ContentValues contentValues = new ContentValues();
		contentValues.put(DbSchema.COL_AUTO_BUY_NEXT, 0);
		String whereClause = DbSchema.COL_BOOK_ID + " IN("
				+ placeholders(whereArgs.length) + ")";
		MainApplication.DataProvider.update(DbSchema.TABLE_BOOK_INFO,
				contentValues, whereClause, whereArgs);
	}

	/**
	 * Splits on commas and trims each piece. "12, 34," gives ["12","34"], because String.split
	 * drops trailing empty strings. An empty piece inside the list, as in "1,,2", stays as "".
	 */
	private static String[] splitIds(String ids) {
		String[] parts = ids.split(",");
		for (int i = 0; i < parts.length; i++) {
			parts[i] = parts[i].trim();
		}
		return parts;
	}

	/**
	 * Builds one bind placeholder per id, for example count 3 gives "?,?,?". Ids are therefore
	 * bound as arguments and never pasted into the SQL.
	 */
	private static String placeholders(int count) {
		return TextUtils.join(",", Collections.nCopies(count, "?"));
	}

	/**
	 * 更新一本书是否自动购买下一章
	 * 
	 * @param bookId
	 *            bookID
	 * @param bookType
	 * @param status
	 *            (1表示自动购买，0表示不自动购买)
	 */
	public void updateBookAutoBuyStatus(int bookId, String bookType, String status) {
		// An empty or null status leaves the database untouched. Otherwise only the row with both
		// this id and this exact type changes.
		if (!TextUtils.isEmpty(status)) {
			ContentValues contentValues = new ContentValues();
			contentValues.put(DbSchema.COL_AUTO_BUY_NEXT, status);
			String whereClause = DbSchema.COL_BOOK_ID + " =? and "
					+ DbSchema.COL_BOOK_TYPE + " =?";
			MainApplication.DataProvider.update(DbSchema.TABLE_BOOK_INFO,
					contentValues, whereClause, new String[] { bookId + "", bookType });
		}
	}

	/**
	 * 更新一本内容书是否自动购买下一章
	 * 
	 * @param bookId
	 *            bookID
	 * @param status
	 *            (1表示自动购买，0表示不自动购买)
	 */
	public void updateBookAutoBuyStatus(int bookId, String status) {
		// IN(?) with one argument acts as an equality test, so rows of every book type with this
		// id are updated.
		if (!TextUtils.isEmpty(status)) {
			ContentValues contentValues = new ContentValues();
			contentValues.put(DbSchema.COL_AUTO_BUY_NEXT, status);
			String whereClause = DbSchema.COL_BOOK_ID + " IN(?)";
			MainApplication.DataProvider.update(DbSchema.TABLE_BOOK_INFO,
					contentValues, whereClause, new String[] { bookId + "" });
		}
	}

	/**
	 * 判断一本书是不是在书架上
	 * 
	 * @param bookid
	 *            文本书id
	 * @return
	 */
	public int isExistsInShelf(int bookid) {
		// Unlike the other lookups, this one matches the given id against COL_URL_ID rather than
		// BookId. It returns 1 when any row matches and 0 otherwise.
		SQLiteCursor sqLiteCursor = MainApplication.DataProvider.query(
				DbSchema.TABLE_BOOK_INFO, new String[] { DbSchema.COL_ID },
				DbSchema.COL_URL_ID + "=? ", new String[] { bookid + "" },
				null, null, null);
		int flag = sqLiteCursor.getCount() > 0 ? 1 : 0;
		sqLiteCursor.close();
		return flag;
	}

	/**
	 * 判断图书是否在书架中
	 * 
	 */
	public boolean isTushuExistsInShelf(int bookid) {
		// Matches on BookId for any book type.
		SQLiteCursor sqLiteCursor = MainApplication.DataProvider.query(
				DbSchema.TABLE_BOOK_INFO, new String[] { DbSchema.COL_ID },
				DbSchema.COL_BOOK_ID + "=? ", new String[] { bookid + "" },
				null, null, null);
		if (sqLiteCursor.getCount() > 0) {
			sqLiteCursor.close();
			return true;
		} else {
			sqLiteCursor.close();
			return false;
		}
	}

	/**
	 * 如果数据库中存在这本书，则读取本书的数据库中的path。 <br>
	 * 查询相同目录下的所有book信息
	 * 
	 * @param context
	 * @param path
	 * @return
	 */
	public Map<String, Integer> getBookPathInDB(Context context, String path) {
		// Returns null for a null context and when no row matches; otherwise it returns a map
		// whose keys are stored BookPath values. LIKE with a trailing % is a prefix match, so a
		// directory path returns every book under it, and a file path also matches longer paths
		// that start with it. Each value is the row's running position, starting at 1. The callers
		// shown use only containsKey on the map.
		Map<String, Integer> map = null;
		if (context == null) {
			return map;
		}

		String strSql = "select BookPath from Book_Info where BookPath like '"
				+ MainApplication.DataProvider.escape(path) + "%'";
		Cursor cursor = MainApplication.DataProvider.querySql(strSql);

		if (cursor != null && cursor.getCount() > 0) {
			int count = 0;
			map = new HashMap<String, Integer>();
			cursor.moveToFirst();
			do {
				int index = cursor.getColumnIndex("BookPath");
				count++;
				map.put(cursor.getString(index), count);
				Logger.log("getBookPathInDB:bookpath:" + cursor.getString(index));
			} while (cursor.moveToNext());

		}
		
		if (cursor != null) {
			cursor.close();
		}
		Logger.log("map:" + map);
		return map;
	}

	/**
	 * 查询bookid对应的书籍信息
	 * 
	 * @param bookId
	 * @param bookType
	 * @return
	 */
	public BaseBook getBookInfo(int bookId, String bookType) {
		Logger.debug(TAG, "getBookInfo bookid：" + bookId + " bookType："
				+ bookType);
		// As in isBookInDB, a null type is looked up as "0".
		if (bookType == null) {
			bookType = "0";
		}
		Cursor cursor = null;
		//获取在线图书
		if ("0".equals(bookType)) {
			// Type "0" also accepts rows whose BookType is NULL; every other type requires an
			// exact match.
			cursor = MainApplication.DataProvider
					.rawQuery("SELECT * FROM " + DbSchema.TABLE_BOOK_INFO + " WHERE "
							+ DbSchema.COL_BOOK_ID + "=? AND ("
							+ DbSchema.COL_BOOK_TYPE + " = ? OR "
							+ DbSchema.COL_BOOK_TYPE + " IS NULL) LIMIT 1",
							new String[] { bookId + "", bookType });
		} else {
		//获取本地或漫画
			cursor = MainApplication.DataProvider
					.rawQuery("SELECT * FROM " + DbSchema.TABLE_BOOK_INFO + " WHERE "
							+ DbSchema.COL_BOOK_ID + "=? AND "
							+ DbSchema.COL_BOOK_TYPE + " = ?"
							+ " LIMIT 1", new String[] { bookId + "", bookType });
		}
		BaseBook book = null;
		if (cursor != null && cursor.getCount() > 0) {
			book = new BaseBook();
			cursor.moveToFirst();
			book.setAuthor(cursor.getString(cursor
					.getColumnIndex(DbSchema.COL_AUTHOR)));
			book.setId(cursor.getInt(cursor
					.getColumnIndex(DbSchema.COL_BOOK_ID)));
			book.setImage_link(cursor.getString(cursor
					.getColumnIndex(DbSchema.COL_IMAGE_LINK)));
			book.setBookPath(cursor.getString(cursor
					.getColumnIndex(DbSchema.COL_BOOK_PATH)));
			String type = cursor.getString(cursor
					.getColumnIndex(DbSchema.COL_BOOK_TYPE));
			// An empty or NULL stored type comes back as "0", so callers never see an untyped
			// book.
			book.setBookType(TextUtils.isEmpty(type)?"0":type);
			book.setIs_new(cursor.getInt(cursor
					.getColumnIndex(DbSchema.COL_IS_NEW)));
			book.setTitle(cursor.getString(cursor
					.getColumnIndex(DbSchema.COL_TITLE)));
			book.setUrl_id(cursor.getInt(cursor
					.getColumnIndex(DbSchema.COL_URL_ID)));
			book.setChapterID(cursor.getString(cursor
					.getColumnIndex(DbSchema.COL_CHAPTER_ID)));
			book.setBookProgress(cursor.getInt(cursor
					.getColumnIndex(DbSchema.COL_PROGRESS)));
			book.setChapterName(cursor.getString(cursor
					.getColumnIndex(DbSchema.COL_CHAPTER_NAME)));
			book.setIsAutoBuyNext(cursor.getString(cursor
					.getColumnIndex(DbSchema.COL_AUTO_BUY_NEXT)));
			book.setOpenTime(cursor.getString(cursor
					.getColumnIndex(DbSchema.COL_OPEN_TIME)));
			book.setAddTime(cursor.getString(cursor
					.getColumnIndex(DbSchema.COL_ADD_TIME)));
			book.setOver(cursor.getString(cursor.getColumnIndex(DbSchema.COL_FINISHED)));// 完结状态
			// Attaches the separate tushu record for the same id. That lookup does not depend on
			// the book type.
			book.setTushu(TushuInfoMod.getInstance().getTushuInfo(bookId));
			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
		}
		return book;
	}

	/**
	 * 更新每本书的最后一次的打开时间，用于进入该书时候的更新。
	 * 
	 * @param bookId
	 * @param booktype
	 * @param openTime
	 */
	public void updateBookOpenTimeToDB(int bookId, String booktype, String openTime) {

		// Ids of 0 or below are ignored. Opening a book also resets IsNew to 0. The type must
		// match exactly, so a NULL-typed row is not updated by this call.
		if (bookId > 0) {
			DataProvider dataProvider = MainApplication.DataProvider;
			ContentValues contentValues = new ContentValues();
			contentValues.put(DbSchema.COL_BOOK_ID, bookId);
			contentValues.put(DbSchema.COL_OPEN_TIME, openTime);
			contentValues.put(DbSchema.COL_IS_NEW, 0);
			String whereClause = DbSchema.COL_BOOK_ID + "=? AND "
					+ DbSchema.COL_BOOK_TYPE + "=?";
			String[] whereArgs = { bookId + "", booktype };
			dataProvider.update(DbSchema.TABLE_BOOK_INFO, contentValues, whereClause,
					whereArgs);
			Logger.verbose(TAG, "打开书的时间为：" + openTime);
		}
	}

	/**
	 * 多本书标记为更新状态
	 * 
	 * @param bookIds
	 */
	public void updateBookIsNewToDB(String bookIds) {
		if (bookIds != null && bookIds.length() > 0) {
			// Input is a comma list such as "5,7", which becomes "IN(?,?)".
			String[] whereArgs = splitIds(bookIds);
			ContentValues contentValues = new ContentValues();
			contentValues.put(DbSchema.COL_IS_NEW, 1);
			// Only type '0' rows whose IsNew is still 0 are set, so rows already marked are not
			// rewritten.
			String whereClause = DbSchema.COL_BOOK_ID + " IN("
					+ placeholders(whereArgs.length) + ")"
					+ " and " + DbSchema.COL_IS_NEW + " =0" + " and "
					+ DbSchema.COL_BOOK_TYPE + " ='0'";
			MainApplication.DataProvider.update(DbSchema.TABLE_BOOK_INFO,
					contentValues, whereClause, whereArgs);
		}
	}

	/**
	 * 多本漫画标记为更新状态
	 * 
	 * @param bookIds
	 */
	public void updateComicIsNewToDB(String bookIds) {
		if (bookIds != null && bookIds.length() > 0) {
			String[] whereArgs = splitIds(bookIds);
			ContentValues contentValues = new ContentValues();
			contentValues.put(DbSchema.COL_IS_NEW, 1);
			// Same as updateBookIsNewToDB but for type '4' rows.
			String whereClause = DbSchema.COL_BOOK_ID + " IN("
					+ placeholders(whereArgs.length) + ")" + " and "
					+ DbSchema.COL_IS_NEW + " =0" + " and "
					+ DbSchema.COL_BOOK_TYPE + " ='4'";
			MainApplication.DataProvider.update(DbSchema.TABLE_BOOK_INFO,
					contentValues, whereClause, whereArgs);
		}
	}

	/**
	 * 从数据库中删除书籍
	 * 
	 * @param bookId
	 * @param bookType
	 */
	public void deleteBookFromDB(int bookId, String bookType) {
		// Removes the main row first, then the type-specific data. Type "4" clears the comic,
		// image and chapter caches. Types "0" and "2" remove chapter rows, the tushu record and
		// the book's chapter.json under AppConstants.ROOT_PATH. Type "1" only loses its row and
		// tags. Tags are removed for every type at the end.
		MainApplication.DataProvider.delete(DbSchema.TABLE_BOOK_INFO,
				"BookID = ? AND BookType = ?", new String[] { bookId + "", bookType });
		if ("4".equals(bookType)) {
			ComicCacheHelper.getInstance().deleteCache(bookId);
			ImageCacheHelper.getInstance().deleteCache(bookId);
			ChapterCacheHelper.getInstance().deleteCache(bookId);
		} else if ("0".equals(bookType) || "2".equals(bookType)) {
			ChapterInfoMod.getInstance().deleteChapterFromDB(bookId + "",
					bookType);
			TushuInfoMod.getInstance().deleteTushuFromDB(bookId + "");
			String chapterUrl = AppConstants.ROOT_PATH + "/wtzwReader/file/" + bookId + "/" + "chapter.json";
			File chapterFile = new File(chapterUrl);
			// The file is deleted only if it exists. The result of delete is ignored, and the
			// database work above is not rolled back if it fails.
			if(chapterFile.exists()){
				chapterFile.delete();
			}
		}
		deleteTagFromDB(bookId, bookType);
	}

	/**
	 * 从数据库中删除书籍
	 * 
	 * @param ids
	 * @param bookType
	 *            书籍类型
	 */
	public void deleteBookFromDB(String ids, String bookType) {
		DataProvider dataProvider = MainApplication.DataProvider;
		if (!TextUtils.isEmpty(ids)) {
			// The ids string is bound as one argument, so it matches a single BookID with exactly
			// that text. This overload also leaves tags and chapter files in place.
			dataProvider.delete(DbSchema.TABLE_BOOK_INFO,
					"BookID = ? AND BookType = ?", new String[] { ids, bookType });
			ChapterInfoMod.getInstance().deleteChapterFromDB(ids, bookType);
			TushuInfoMod.getInstance().deleteTushuFromDB(ids);
		}
	}

	/**
	 * 从本地数据库中删除书籍
	 */
	public void deleteBooksFromDB(List<BaseBook> items) {
		// Runs each single-book delete inside one database transaction, so the row changes commit
		// together. File and cache deletions happen right away and are not part of the rollback.
		if (items != null) {
			SQLiteDatabase db = MainApplication.DataProvider.getDatabase();
			db.beginTransaction();
			try {
				for (BaseBook item : items) {
					deleteBookFromDB(item.getId(), item.getBookType());
				}
				db.setTransactionSuccessful();
			} finally {
				// An SQLiteException from endTransaction is printed and not rethrown, so the
				// caller is not told that the batch failed.
				try {
					db.endTransaction();
				} catch (SQLiteException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * 从数据库中删除书籍
	 * 
	 * @param bookIds
	 */
	public void deleteBooksFromDB(String bookIds) {
		DataProvider dataProvider = MainApplication.DataProvider;
		if (!TextUtils.isEmpty(bookIds)) {
			// Deletes across all book types, using one placeholder per id.
			String[] idArgs = splitIds(bookIds);
			dataProvider.delete(DbSchema.TABLE_BOOK_INFO,
					"BookID in ( " + placeholders(idArgs.length) + " )", idArgs);
			ChapterInfoMod.getInstance().deleteChaptersFromDB(bookIds);
			TushuInfoMod.getInstance().deleteTushusFromDB(bookIds);
			deleteTagFromDB(bookIds);
			// A second split, without trimming, gives the ids used for the file paths. An id
			// written with spaces, such as " 7", builds a path that differs from the trimmed id
			// used in the SQL.
			String[] ids = bookIds.split(",");
			for(int i=0;i<ids.length;i++){
				String chapterUrl = AppConstants.ROOT_PATH + "/wtzwReader/file/" +ids[i] + "/" + "chapter.json";
				File chapterFile = new File(chapterUrl);
				if(chapterFile.exists()){
					chapterFile.delete();
				}
			}
		}
	}

	/**
	 * 添加本地sd卡的图书至数据库
	 * 
	 * @param path
	 * @return
	 */
	private BaseBook insertLocalBookToDB(String path) {

		// Returns null only for a null path. When the path is already stored, the returned book
		// has no id set and nothing is written; addLocalBookToShelf relies on that id being 0.
		// Otherwise it gets a fresh id from CommonMethod.nextUniqueNumber, type "1", and a word
		// count equal to the file size in bytes, and it is saved.
		BaseBook baseBook = null;
		if (path == null) {
			baseBook = null;
		} else {
			CommonMethod.reportEvent(mContext, "from_sd_read");// 从sd卡中阅读 埋点
			// The title is the file name without its extension; for example "/sd/novel.txt" gives
			// "novel". The author is a fixed string resource.
			String bookName = FileUtils.getNameWithoutExtension(path);
			String bookAuthor = mContext.getResources().getString(
					R.string.shelf_no_author);
			long currentTime = System.currentTimeMillis();
			baseBook = new BaseBook();
			baseBook.setAuthor(bookAuthor);
			baseBook.setBookPath(path);
			baseBook.setBookType("1");
			baseBook.setTitle(bookName);
			baseBook.setOver("1");// 设置本地书籍为完结状态
			baseBook.setOpenTime("" + currentTime);// 设置打开时间
			baseBook.setAddTime("" + currentTime);
			baseBook.setVip(0);
			// getBookPathInDB does a prefix match, so the exact containsKey test is what decides
			// whether this file is already present.
			Map<String, Integer> map = BookInfoMod.getInstance()
					.getBookPathInDB(mContext, path);
			if (map == null || !map.containsKey(path)) {
				baseBook.setId(CommonMethod.nextUniqueNumber());
				File file = new File(path);
				// A missing or empty file keeps the default word count. The cast to int truncates
				// sizes above Integer.MAX_VALUE bytes.
				if (file != null && file.length() > 0) {
					baseBook.setWord((int) file.length());
				}
				Logger.log("baseBook.setWord:" + baseBook.getWord() + "--"
						+ file.length());
				// 更新数据库
				BookInfoMod.getInstance().saveBooks2DB(baseBook);
			}
		}
		return baseBook;
	}

	/**
	 * 添加本地电子化图书到书架
	 * 
	 * @param filePath
	 */
	public BaseBook addLocalBookToShelf(String filePath) {
		BaseBook baseBook = null;
		if (filePath == null) {
			return null;
		}

		// The database insert and the shelf JSON update share one transaction. That transaction
		// covers only the database; a failure after saveShelfInfos cannot undo the saved
		// preference.
		try {
			MainApplication.DataProvider.beginTransaction();
			// 插入原生本地书到数据库中
			baseBook = insertLocalBookToDB(filePath);
			// An id of 0 means the file was already stored. The transaction is marked successful
			// and the shelf layout is left unchanged.
			if (baseBook.getId() == 0) {
				MainApplication.DataProvider.setTransactionSuccessful();
				return baseBook;
			}

			// 添加本地书到内存中的书架中
			ShelfInfo shelfInfo = new ShelfInfo();
			shelfInfo.setBook(baseBook);
			// Loose-book entries use the id form "0_<bookId>" with type 0, the same form
			// getShelfInfos builds from the database.
			shelfInfo.setId("0_" + baseBook.getId());
			shelfInfo.setType(0);

			ArrayList<ShelfInfo> list = BookInfoMod.getInstance()
					.getShelfInfos();
			list.add(0, shelfInfo);
			BookInfoMod.getInstance().saveShelfInfos(list);
			MainApplication.DataProvider.setTransactionSuccessful();
		} finally {
			MainApplication.DataProvider.endTransaction();
		}
		return baseBook;
	}

	/**
	 * 添加用户书籍到 书架上
	 * 
	 * @param books
	 */
	public void addBookToShelf(List<BaseBook> books) {
		// Shorthand for addBookToShelf(books, false).
		addBookToShelf(books, false);
	}

	public void addBookToShelf(List<BaseBook> books, boolean doSync) {
		// The shelf is loaded here only for the null check; every single-book add below loads and
		// saves the layout again.
		ArrayList<ShelfInfo> list = BookInfoMod.getInstance().getShelfInfos();
		if (list != null && books != null && books.size() > 0) {
			try {
				MainApplication.DataProvider.beginTransaction();
				// Walks the list backwards because each add puts its book at shelf position 0. For
				// [A, B, C] the adds run C, B, A, and the shelf then starts A, B, C.
				for (int i = books.size() - 1; i >= 0; i--) {
					// doSync is passed on as the addFormLocalBook flag of the single-book add.
					addBookToShelf(books.get(i), doSync);
				}
				MainApplication.DataProvider.setTransactionSuccessful();
			} finally {
				MainApplication.DataProvider.endTransaction();
			}
		}
	}

	public static enum TypeOfAddBook {
		Auto, Manual
	}

	/**
	 * 检测书籍是否存在于内存中的书架
	 * 
	 * @param list
	 * @param book
	 * @return
	 */
	private BookInShelf checkoutBookExistsInMem(ArrayList<ShelfInfo> list,
			BaseBook book) {
		// Returns null for a null list or book and when the id is found nowhere. Type 1 entries
		// are groups, which are searched book by book; any other type is compared with its single
		// book.
		if (list == null || book == null) {
			return null;
		}
		BookInShelf bookInShelf = null;
		for (int i = 0; i < list.size(); i++) {

			if (list.get(i).getType() == 1) {
				if (list.get(i).getGroup() != null
						&& list.get(i).getGroup().getBooks() != null) {
					int size = list.get(i).getGroup().getBooks().size();
					for (int j = 0; j < size; j++) {
						// For a group hit, the break leaves only the inner loop. Scanning goes on,
						// and a later match would replace this result. A loose-book hit ends the
						// whole scan.
						if (book.getId() == list.get(i).getGroup().getBooks()
								.get(j).getId()) {
							bookInShelf = new BookInShelf();
							bookInShelf.setGroup(list.get(i).getGroup()
									.getId());
							bookInShelf.setIndexForShelf(i);
							bookInShelf.setIndexForGroup(j);
							break;
						}
					}
				}

			} else {
				if (list.get(i).getBook() != null
						&& book.getId() == list.get(i).getBook().getId()) {
					bookInShelf = new BookInShelf();
					// Group id 0 marks a loose book; addBookToShelf treats any value above 0 as a
					// group hit.
					bookInShelf.setGroup(0);
					bookInShelf.setIndexForShelf(i);
					break;
				}
			}
		}
		return bookInShelf;
	}

	/**
	 * Both enum values lead to the same call with addFormLocalBook false.
	 */
	public void addBookToShelf(BaseBook baseBook, TypeOfAddBook type) {
		addBookToShelf(baseBook, false);
	}

	/**
	 * 添加一本书到用户书架上
	 * 
	 * @param baseBook
	 * @param addFormLocalBook
	 */
	public synchronized void addBookToShelf(BaseBook baseBook, boolean addFormLocalBook) {

		// Synchronized on this singleton, so two adds cannot interleave their read, modify and
		// save of the shelf JSON. Other shelf methods do not take this lock.
		ArrayList<ShelfInfo> list = BookInfoMod.getInstance().getShelfInfos();
		if(null==list || null==baseBook){
			return;
		}

		try {
			MainApplication.DataProvider.beginTransaction();
			// 更新书籍信息到数据库中
			BookInfoMod.getInstance().saveBook2DB(baseBook, addFormLocalBook);

			// 所有书添加到内存中，并保存
			BookInShelf bookInShelf = checkoutBookExistsInMem(list, baseBook);
			// A book not yet on the shelf becomes a new loose entry at the front.
			if (bookInShelf == null) {
				ShelfInfo shelfInfo = new ShelfInfo();
				shelfInfo.setBook(baseBook);
				shelfInfo.setId("0_" + baseBook.getId());
				shelfInfo.setType(0);

				list.add(0, shelfInfo);
			} else {
				ShelfInfo shelfInfo = list
						.get(bookInShelf.getIndexForShelf());
				// A book already on the shelf has its entry pulled out, updated in place and put
				// back at index 0, so a re-added book or group moves to the front.
				list.remove(shelfInfo);

				if (bookInShelf.getGroup() > 0) {
					BookGroup group = shelfInfo.getGroup();
					if (group != null) {
						ArrayList<BaseBook> books = group.getBooks();
						if (books != null) {
							// The old object is swapped for the new one at the head of its group.
							// The time-free flag is carried over from the old copy, and IsNew is
							// cleared on the old object before it is dropped.
							BaseBook base = books.get(bookInShelf
									.getIndexForGroup());
							base.setIs_new(0);
							books.remove(base);
							baseBook.setTimeFree(base.isTimeFree());
							books.add(0, baseBook);
							group.setBooks(books);
							shelfInfo.setGroup(group);
						}
					}
				} else {
					// A loose entry keeps its position data but takes the new book object, copying
					// the old time-free flag over.
					baseBook.setTimeFree(shelfInfo.getBook().isTimeFree());
					shelfInfo.setBook(baseBook);
				}
				list.add(0, shelfInfo);
			}
			BookInfoMod.getInstance().saveShelfInfos(list);

			// The event is posted only for a book that was not on the shelf before. It is posted
			// before the transaction commits.
			if (bookInShelf == null) {
				// 图书首次导入书架
				EventBus.getDefault().post(new StatusCode(10002));
			}
			MainApplication.DataProvider.setTransactionSuccessful();
		} finally {
			MainApplication.DataProvider.endTransaction();
		}
		// Runs after endTransaction, so the tag write is outside the transaction and also happens
		// when the shelf steps above were rolled back. Local books and books without a tag are
		// skipped inside addTagToDB.
		addTagToDB(baseBook);
	}

	/**
	 * 将 sourceGroupId 分组中的书籍移动到 destGroupId 分组中。
	 * 
	 * @param sourceGroupId
	 * @param destGroupId
	 */
	public void moveGroupToGroupForDB(int sourceGroupId, int destGroupId) {
		// Moves rows in the database only; the shelf JSON is not updated here.
		ContentValues contentValues = new ContentValues();
		contentValues.put(DbSchema.COL_GROUP_ID, destGroupId);
		String whereClause = DbSchema.COL_GROUP_ID + " =?";
		String[] whereArgs = { "" + sourceGroupId };
		MainApplication.DataProvider.update(DbSchema.TABLE_BOOK_INFO,
				contentValues, whereClause, whereArgs);
	}

	/**
	 * 将book对应的书籍移动到group中。
	 * 
	 * @param bookId
	 * @param groupId
	 */
	private void moveBookToGroupForDB(int bookId, int groupId) {
		// Matches on BookId alone, so rows of every type with that id change group.
		ContentValues contentValues = new ContentValues();
		contentValues.put(DbSchema.COL_GROUP_ID, groupId);
		String whereClause = DbSchema.COL_BOOK_ID + " =?";
		String[] whereArgs = { "" + bookId };
		MainApplication.DataProvider.update(DbSchema.TABLE_BOOK_INFO,
				contentValues, whereClause, whereArgs);
	}

	/**
	 * 将 baseBooks 对应的书籍移动到group中。
	 * 
	 * @param items
	 * @param groupId
	 */
	public void moveBookToGroupForDB(ArrayList<BaseBook> items, int groupId) {

		// Null or empty lists are ignored and null items are skipped. All updates commit together.
		if (items != null && items.size() > 0) {
			MainApplication.DataProvider.beginTransaction();
			try {
				for (int i = 0; i < items.size(); i++) {
					if (items.get(i) != null) {
						moveBookToGroupForDB(items.get(i).getId(), groupId);
					}
				}
				MainApplication.DataProvider.setTransactionSuccessful();
			} finally {
				MainApplication.DataProvider.endTransaction();
			}
		}
	}

	/**
	 * 从书架上删除书
	 * 
	 * @param indexList
	 *            数据序号
	 * @return
	 */
	public ArrayList<ShelfInfo> deleteBooksForShelf(List<Integer> indexList) {
		// Removes shelf entries by position and saves the layout; database rows are not touched.
		// bookIds is built only to check that at least one valid index points at a loose book.
		ArrayList<ShelfInfo> list = BookInfoMod.getInstance().getShelfInfos();
		if (list != null && list.size() > 0 && indexList != null
				&& indexList.size() > 0) {
			String bookIds = "";
			for (int i = 0; i < indexList.size(); i++) {
				if (indexList.get(i) < list.size()
						&& list.get(indexList.get(i)).getBook() != null) {
					bookIds += list.get(indexList.get(i)).getBook().getId()
							+ ",";
				}
			}
			if (!TextUtils.isEmpty(bookIds)) {
				if (list.size() > 0) {

					// Removal goes by object from a copy, so every index refers to the original
					// positions. For [A, B, C, D] and indexes [1, 3], B and D are removed even
					// though the list shrinks after the first removal.
					ArrayList<ShelfInfo> listtemp = (ArrayList<ShelfInfo>) list
							.clone();
					for (int i = 0; i < indexList.size(); i++) {
						if (i < indexList.size()) {
							ShelfInfo temp = listtemp.get(indexList.get(i));
							list.remove(temp);
						}
					}
				}
				BookInfoMod.getInstance().saveShelfInfos(list);
			}
		}
		return list;
	}

	/**
	 * 从分组中删除书籍
	 * 
	 * @param indexList
	 * @param groupId
	 * @return
	 */
	public ArrayList<ShelfInfo> deleteBooksForGroup(List<Integer> indexList,
			int groupId) {
		// groupId is used as a position in the shelf list, not as a group id. The indexes are
		// positions inside that entry's group. Only the shelf JSON changes.
		ArrayList<ShelfInfo> list = BookInfoMod.getInstance().getShelfInfos();
		if (list != null && list.size() > 0 && indexList != null
				&& indexList.size() > 0) {
			String bookIds = "";
			ShelfInfo temp = list.get(groupId);
			for (int i = 0; i < indexList.size(); i++) {
				if (temp != null && temp.getGroup() != null
						&& temp.getGroup().getBooks() != null
						&& temp.getGroup().getBooks().get(indexList.get(i)) != null) {
					bookIds += temp.getGroup().getBooks()
							.get(indexList.get(i)).getId()
							+ ",";
				}
			}

			if (!TextUtils.isEmpty(bookIds)) {
				if (temp != null && temp.getGroup() != null
						&& temp.getGroup().getBooks() != null) {
					// As in deleteBooksForShelf, removal goes through a copy, so the indexes keep
					// their original meaning after earlier removals.
					ArrayList<BaseBook> listtemp = (ArrayList<BaseBook>) temp
							.getGroup().getBooks().clone();

					for (int i = 0; i < indexList.size(); i++) {
						BaseBook base = listtemp.get(indexList.get(i));
						temp.getGroup().getBooks().remove(base);
					}

					// A group left with no books is deleted through GroupMod and its shelf entry
					// is dropped; otherwise the changed entry is written back to the same slot.
					if (temp.getGroup().getBooks().size() == 0) {
						GroupMod.getInstance().removeGroup(
								temp.getGroup().getId());
						list.remove(groupId);
					} else {
						list.set(groupId, temp);
					}
				}

				BookInfoMod.getInstance().saveShelfInfos(list);
			}

		}

		return list;
	}

	private ArrayList<ShelfInfo> moveBookToGroup(ArrayList<BaseBook> items,
			int groupId) {
		return moveBookToGroup(items, groupId, 0);
	}

	/**
	 * 将一本书移到group，并更新数据库groupId
	 * 
	 * @param index
	 * @param groupId
	 */
	public ArrayList<ShelfInfo> moveBookToGroup(int index, int groupId) {

		// index is a shelf position holding a loose book, and groupId must be above 0. The row's
		// GroupId is set and its open time is refreshed before the in-memory layout changes.
		Logger.debug("shelfmove", "第" + index + "本书移动到分组：" + groupId);

		ArrayList<ShelfInfo> list = BookInfoMod.getInstance().getShelfInfos();
		if (list != null && list.size() > 0 && groupId > 0) {
			ShelfInfo temp = list.get(index);
			if (temp != null && temp.getBook() != null) {
				try {
					MainApplication.DataProvider.beginTransaction();
					// 首先更新数据库
					DataProvider dataProvider = MainApplication.DataProvider;
					ContentValues contentValues = new ContentValues();
					contentValues.put(DbSchema.COL_GROUP_ID, groupId);
					contentValues.put(DbSchema.COL_OPEN_TIME,
							System.currentTimeMillis());
					String whereClause = DbSchema.COL_BOOK_ID + " =?";
					String[] whereArgs = { "" + temp.getBook().getId() };
					dataProvider.update(DbSchema.TABLE_BOOK_INFO,
							contentValues, whereClause, whereArgs);

					if (list != null && list.size() > 0) {
						int groupIndex = -1;
						// Finds the first group entry with this id. The inner break fires as soon
						// as one is found.
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getType() != 0) {
								if (list.get(i).getGroup() != null
										&& list.get(i).getGroup().getId() == groupId) {
									groupIndex = i;
								}
								if (groupIndex != -1) {
									break;
								}
							}
						}

						// If the group is not on the shelf, the database change still commits, but
						// the layout is neither changed nor saved.
						if (groupIndex != -1) {
							ShelfInfo shelfInfo = list.get(groupIndex);
							if (shelfInfo != null && shelfInfo.getGroup() != null
									&& shelfInfo.getGroup().getBooks() != null) {
								BaseBook base = temp.getBook();
								base.setSelect(false);
								// The moved book goes to the head of the group with its selection
								// cleared, and its loose entry is then removed.
								shelfInfo.getGroup().getBooks().add(0, base);
								list.set(groupIndex, shelfInfo);
							}

							list.remove(temp);
							BookInfoMod.getInstance().saveShelfInfos(list);
						}

					}
					MainApplication.DataProvider.setTransactionSuccessful();
				} finally {
					MainApplication.DataProvider.endTransaction();
				}
			}
		}

		return list;
	}

	/**
	 * 批量移动书到分组
	 * 
	 * @param indexList
	 * @param group
	 */
	public ArrayList<ShelfInfo> moveBookToGroup(List<Integer> indexList,
			BookGroup group) {
		// Each index must point at a loose-book entry, because getBook is called on it directly.
		// The books are prepended to the group in index order, the database rows are regrouped in
		// one batch, and the group entry ends up at shelf position 0.
		Logger.debug("shelfmove", "第" + indexList.toString() + "本书移动到分组："
				+ group.getId());
		ArrayList<ShelfInfo> list = BookInfoMod.getInstance().getShelfInfos();
		if (list != null && list.size() > 0 && group != null) {
			try {
				MainApplication.DataProvider.beginTransaction();
				ArrayList<BaseBook> temps = new ArrayList<BaseBook>();
				// The entries are remembered as objects so they can be removed after the group
				// entry has been inserted, which would shift positions.
				ArrayList<ShelfInfo> deltemps = new ArrayList<>();
				for (int i = 0; i < indexList.size(); i++) {
					deltemps.add(list.get(indexList.get(i)));
					BaseBook baseBook = list.get(indexList.get(i)).getBook();
					baseBook.setSelect(false);
					temps.add(baseBook);
				}

				BookInfoMod.getInstance().moveBookToGroupForDB(temps,
						group.getId());
				if (group.getBooks() != null) {
					group.getBooks().addAll(0, temps);
				} else {
					group.setBooks(temps);
				}

				if (list != null && list.size() > 0) {
					int groupIndex = -1;
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getType() != 0) {
							if (list.get(i).getGroup() != null
									&& list.get(i).getGroup().getId() == group.getId()) {
								groupIndex = i;
							}
							if (groupIndex != -1) {
								break;
							}
						}
					}

					// An existing group entry takes the passed group object. A group not yet on
					// the shelf gets a new entry "1_<id>" of type 1 at the front.
					if (groupIndex != -1) {
						ShelfInfo temp = list.get(groupIndex);
						if (temp != null) {
							temp.setGroup(group); // 更新分组
							list.set(groupIndex, temp);
						}
					} else {
						ShelfInfo shelfInfo = new ShelfInfo();
						shelfInfo.setGroup(group);
						shelfInfo.setId("1" + "_" + group.getId());
						shelfInfo.setType(1);
						list.add(0, shelfInfo);
					}
					for (int i = 0; i < deltemps.size(); i++) {
						list.remove(deltemps.get(i));
					}

					// The group is searched for again, because removing the moved entries can
					// change its position. For example, a group at index 3 with two moved entries
					// before it ends up at index 1 and is then moved to index 0.
					int changePos = groupIndex;
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getType() != 0
								&& list.get(i).getGroup() != null
								&& list.get(i).getGroup().getId() == group.getId()) {
							changePos = i;
							break;
						}
					}

					ShelfInfo item = list.get(changePos);
					list.remove(changePos);
					list.add(0, item);
					BookInfoMod.getInstance().saveShelfInfos(list);
				}
				MainApplication.DataProvider.setTransactionSuccessful();
			} finally {
				MainApplication.DataProvider.endTransaction();
			}
		}
		return list;
	}

	/**
	 * 将一本书从分组中移出到书架上，并更新数据库groupId
	 * 
	 * @param book
	 * @param groupId
	 */
	public ArrayList<ShelfInfo> moveBookToGroup(BaseBook book, int groupId) {

		// Takes one book out of the given group and makes it a loose entry at the front. The row's
		// group column and open time are updated first. The layout is changed only when the group
		// is found on the shelf.
		ArrayList<ShelfInfo> list = BookInfoMod.getInstance().getShelfInfos();
		if (book != null && groupId > 0) {
			try {
				DataProvider dataProvider = MainApplication.DataProvider;
				dataProvider.beginTransaction();
				// 首先更新数据库
				ContentValues contentValues = new ContentValues();
				contentValues.put(DbSchema.COL_GROUP_ID, groupId);
				contentValues.put(DbSchema.COL_OPEN_TIME,
						System.currentTimeMillis());
				String whereClause = DbSchema.COL_BOOK_ID + " =?";
				String[] whereArgs = { "" + book.getId() };
				dataProvider.update(DbSchema.TABLE_BOOK_INFO, contentValues,
						whereClause, whereArgs);

				if (list != null && list.size() > 0) {
					int groupIndex = -1;
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getType() != 0) {
							if (list.get(i).getGroup() != null
									&& list.get(i).getGroup().getId() == groupId) {
								groupIndex = i;
							}
							if (groupIndex != -1) {
								break;
							}
						}
					}

					if (groupIndex != -1) {
						ShelfInfo temp = list.get(groupIndex);
						if (temp != null && temp.getGroup() != null
								&& temp.getGroup().getBooks() != null) {
							for (int i = 0; i < temp.getGroup().getBooks()
									.size(); i++) {
								// Only the first book with a matching id is removed from the
								// group.
								if (temp.getGroup().getBooks().get(i).getId() == book
										.getId()) {
									temp.getGroup()
											.getBooks()
											.remove(temp.getGroup().getBooks()
													.get(i));
									break;
								}
							}

							// An emptied group is deleted through GroupMod and its entry dropped;
							// otherwise the entry is written back in place.
							if (temp.getGroup().getBooks().size() == 0) {
								// 如果分组没书了，从书中删除分组
								GroupMod.getInstance().removeGroup(
										temp.getGroup().getId());
								list.remove(groupIndex);
							} else {
								list.set(groupIndex, temp);
							}
						}

						ShelfInfo shelfInfo = new ShelfInfo();
						// Selection is cleared before the book becomes a loose entry at index 0.
						book.setSelect(false);
						shelfInfo.setBook(book);
						shelfInfo.setId("0_" + book.getId());
						shelfInfo.setType(0);
						list.add(0, shelfInfo);
						BookInfoMod.getInstance().saveShelfInfos(list);
					}

				}

				MainApplication.DataProvider.setTransactionSuccessful();
			} finally {
				MainApplication.DataProvider.endTransaction();
			}

		}

		return list;
	}

	/**
	 * 将一本书从分组中移出到书架上指定位置，并更新数据库groupId
	 * 
	 * @param book
	 * @param groupId
	 * @param pos
	 */
	public ArrayList<ShelfInfo> moveBookToGroup(BaseBook book, int groupId,
			int pos) {

		// Same steps as the two-argument overload, but the loose entry is inserted at pos instead
		// of the front, and the book's selection flag is not cleared.
		ArrayList<ShelfInfo> list = BookInfoMod.getInstance().getShelfInfos();
		if (book != null && groupId > 0) {
			try {
				DataProvider dataProvider = MainApplication.DataProvider;
				dataProvider.beginTransaction();
				// 首先更新数据库
				ContentValues contentValues = new ContentValues();
				contentValues.put(DbSchema.COL_GROUP_ID, groupId);
				contentValues.put(DbSchema.COL_OPEN_TIME,
						System.currentTimeMillis());
				String whereClause = DbSchema.COL_BOOK_ID + " =?";
				String[] whereArgs = { "" + book.getId() };
				dataProvider.update(DbSchema.TABLE_BOOK_INFO, contentValues,
						whereClause, whereArgs);

				if (list != null && list.size() > 0) {
					int groupIndex = -1;
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getType() != 0) {
							if (list.get(i).getGroup() != null
									&& list.get(i).getGroup().getId() == groupId) {
								groupIndex = i;
							}
							if (groupIndex != -1) {
								break;
							}
						}
					}

					if (groupIndex != -1) {
						ShelfInfo temp = list.get(groupIndex);
						if (temp != null && temp.getGroup() != null
								&& temp.getGroup().getBooks() != null) {
							for (int i = 0; i < temp.getGroup().getBooks()
									.size(); i++) {
								if (temp.getGroup().getBooks().get(i).getId() == book
										.getId()) {
									temp.getGroup()
											.getBooks()
											.remove(temp.getGroup().getBooks()
													.get(i));
									break;
								}
							}

							if (temp.getGroup().getBooks().size() == 0) {
								// 如果分组没书了，从书中删除分组
								GroupMod.getInstance().removeGroup(
										temp.getGroup().getId());
								list.remove(groupIndex);
							} else {
								list.set(groupIndex, temp);
							}
						}

						ShelfInfo shelfInfo = new ShelfInfo();
						shelfInfo.setBook(book);
						shelfInfo.setId("0_" + book.getId());
						shelfInfo.setType(0);
						// pos is valid from 0 to list size + 1. A pos just past the end is lowered
						// by one: with 5 entries left, pos 6 inserts at 5, which is the end. pos 7
						// would throw.
						list.add(
								pos > list.size() ? (pos - 1) : (pos),
								shelfInfo);
						BookInfoMod.getInstance().saveShelfInfos(list);
					}
				}
				MainApplication.DataProvider.setTransactionSuccessful();
			} finally {
				MainApplication.DataProvider.endTransaction();
			}
		}

		return list;
	}

	/**
	 * 分组到分组
	 * 
	 * @param list
	 *            要移动的书籍
	 * @param toGroup
	 *            指示移动到哪个分组
	 * @param formGroup
	 *            指示从哪个分组移出
	 */
	public ArrayList<ShelfInfo> moveBookToGroup(ArrayList<BaseBook> list,
			int toGroup, int formGroup) {

		// Moves books out of group formGroup, which must be above 0. toGroup 0 sends them back to
		// the shelf as loose entries; any other value adds them to that group. Database rows are
		// regrouped first, then the layout is changed and saved.
		Logger.debug("shelfmove", "从分组" + formGroup + "移动到分组" + toGroup);

		ArrayList<ShelfInfo> items = BookInfoMod.getInstance().getShelfInfos();
		ArrayList<BaseBook> templist = new ArrayList<BaseBook>();
		if (list != null && list.size() > 0 && formGroup > 0) {
			String bookIds = "";
			for (int i = 0; i < list.size(); i++) {
				BaseBook base = list.get(i);
				bookIds += base.getId() + ",";
				base.setSelect(false);
				templist.add(base);
			}

			if (!TextUtils.isEmpty(bookIds)) {
				MainApplication.DataProvider.beginTransaction();
				try {
					// 数据库挪到分组
					bookIds += -9999;// 此bookid不存在，防止批量更新失败的case
					DataProvider dataProvider = MainApplication.DataProvider;
					ContentValues contentValues = new ContentValues();
					contentValues.put(DbSchema.COL_GROUP_ID, toGroup);
					String[] whereArgs = bookIds.split(",");
					// 每个 bookId 一个占位符
					String whereClause = DbSchema.COL_BOOK_ID + " in("
							+ TextUtils.join(",", Collections.nCopies(whereArgs.length, "?")) + ")";
					dataProvider.update(DbSchema.TABLE_BOOK_INFO,
							contentValues, whereClause, whereArgs);

					if (items != null && items.size() > 0) {
						int groupIndex = -1;
						int toIndex = -1;
						for (int i = 0; i < items.size(); i++) {
							if (items.get(i).getType() != 0) {
								if (items.get(i).getGroup() != null) {
									// Records where the destination group and the source group sit
									// on the shelf. The scan stops once the source is found and,
									// unless the target is the shelf itself, the destination too.
									if (toGroup > 0
											&& items.get(i).getGroup().getId() == toGroup) {
										toIndex = i;
									} else if (items.get(i).getGroup().getId() == formGroup) {
										groupIndex = i;
									}
								}
								if (groupIndex != -1
										&& (toIndex != -1 || toGroup == 0)) {
									break;
								}
							}
						}

						// 在数据集中移动
						if (groupIndex != -1) {
							// 目的地已有分组
							if (toIndex != -1) {
								ShelfInfo shelfInfo = items.get(toIndex);
								if (shelfInfo != null
										&& shelfInfo.getGroup() != null) {
									if (shelfInfo.getGroup().getBooks() == null) {
										// The moved books are put at the head of the destination
										// group, keeping their list order.
										shelfInfo.getGroup().setBooks(templist);
									} else {
										shelfInfo.getGroup().getBooks()
												.addAll(0, templist);
									}
								}
							} else {
								// 移动到书架
								if (toGroup == 0) {
									// Each book is inserted at index 0, so the list order is
									// reversed: [A, B] gives B, A at the front. Each insertion
									// also shifts the source group one place right, which is why
									// groupIndex is raised each time.
									for (int i = 0; i < templist.size(); i++) {
										ShelfInfo shelfInfo = new ShelfInfo();
										shelfInfo.setBook(templist.get(i));
										shelfInfo.setGroup(null);
										shelfInfo.setId("0_"
												+ templist.get(i).getId());
										shelfInfo.setType(0);
										items.add(0, shelfInfo);
										groupIndex++;
									}
								}
							}

							ShelfInfo shelfInfo = items.get(groupIndex);
							if (shelfInfo != null && shelfInfo.getGroup() != null
									&& shelfInfo.getGroup().getBooks() != null) {
								// Collects the source positions of the moved books, then removes
								// them by object from a copy so earlier removals do not shift
								// later positions. Positions beyond the copy's size stop the loop.
								ArrayList<Integer> integers = new ArrayList<>();
								for (int i = 0; i < list.size(); i++) {
									for (int j = 0; j < shelfInfo.getGroup()
											.getBooks().size(); j++) {
										if (list.get(i).getId() == shelfInfo
												.getGroup().getBooks().get(j)
												.getId()) {
											integers.add(j);
										}
									}
								}

								ArrayList<BaseBook> disItems = (ArrayList<BaseBook>) shelfInfo
										.getGroup().getBooks().clone();
								for (int i = 0; i < integers.size()
										&& disItems.size() > integers.get(i); i++) {
									BaseBook base = disItems.get(integers
											.get(i));
									shelfInfo.getGroup().getBooks().remove(base);
								}
								// An emptied source group is deleted through GroupMod and its
								// entry dropped.
								if (shelfInfo.getGroup().getBooks().size() == 0) {
									// 如果分组没书了，从书中删除分组
									GroupMod.getInstance()
											.removeGroup(
													shelfInfo.getGroup().getId());
									items.remove(groupIndex);
								} else {
									items.set(groupIndex, shelfInfo);
								}
							}

							// 将目标分组移到最前
							if (toGroup != 0) {
								// After the removals the destination group is searched for again
								// and moved to index 0. If it cannot be found, the entry already
								// at index 0 is left there.
								int changePos = 0;
								for (int i = 0; i < items.size(); i++) {
									if (items.get(i).getType() != 0
											&& items.get(i).getGroup() != null
											&& items.get(i).getGroup().getId() == toGroup) {
										changePos = i;
										break;
									}
								}

								ShelfInfo item = items.get(changePos);
								items.remove(changePos);
								items.add(0, item);
							}
							BookInfoMod.getInstance().saveShelfInfos(items);
						}
					}
					MainApplication.DataProvider.setTransactionSuccessful();
				} finally {
					MainApplication.DataProvider.endTransaction();
				}
			}
		}
		return items;
	}

	/**
	 * 获取本地读取状态的书籍数量，用于统计。
	 * 
	 * @return 本地书籍的数量。
	 */
	public int getLocalBookCount() {
		// Counts rows whose COL_SOURCE_TYPE is 1, the column insertBookInfo writes the book type
		// into. A null cursor or an empty result gives 0.
		String sql = "select count(*) from Book_Info where "
				+ DbSchema.COL_SOURCE_TYPE + "=1";
		Cursor cs = MainApplication.DataProvider.querySql(sql);
		if (cs != null) {
			int i = cs.moveToFirst() ? cs.getInt(0) : 0;
			cs.close();
			return i;
		}
		return 0;
	}

	/**
	 * 获取服务端拉回来的状态的书籍数量，用于统计。
	 * 
	 * @return 非本地书籍的数量。
	 */
	public int getNotLocalBookCount() {
		// Rows with a NULL COL_SOURCE_TYPE fail the != test in SQL, so this count plus
		// getLocalBookCount can be less than the total number of rows.
		String sql = "select count(*) from Book_Info where "
				+ DbSchema.COL_SOURCE_TYPE + "!=1";
		Cursor cs = MainApplication.DataProvider.querySql(sql);
		if (cs != null) {
			int i = cs.moveToFirst() ? cs.getInt(0) : 0;
			cs.close();
			return i;
		}
		return 0;
	}

	/**
	 * Returns the saved layout when "shelfinfo" holds text. If that text does not parse, an empty
	 * list is returned. Gson returns null for the JSON literal null, so the result can be null.
	 * Without saved text, the layout is rebuilt from the database, but it is not saved here.
	 */
	public ArrayList<ShelfInfo> getShelfInfos() {

		ArrayList<ShelfInfo> infos = new ArrayList<ShelfInfo>();

		SharedPreferences sharedPreferences = MainApplication.getSharePrefer();
		String json = sharedPreferences.getString("shelfinfo","");
		if(!TextUtils.isEmpty(json)){
			Gson gson = new Gson();
			try{
				infos = gson.fromJson(json, new TypeToken<ArrayList<ShelfInfo>>(){}.getType());
			}catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}else{
			Logger.debug("zzy","getShelfInfos");
			// The left join brings the group's id, name and G_id onto each book row, and rows come
			// newest-opened first. Books without a group read GroupId as 0 from the NULL join
			// columns.
			String strSql = "select DISTINCT BookId, A.*, B.* from " + DbSchema.TABLE_BOOK_INFO
					+ " A LEFT JOIN " + DbSchema.TABLE_GROUP + " B ON "
					+ "A." + DbSchema.COL_GROUP_ID + "=" + "B." + DbSchema.COL_ID
					+ " order by BookOpenTime desc";
			HashMap<String, ShelfInfo> infoHashMap = new HashMap<String, ShelfInfo>();
			ShelfInfo shelfInfo = null;
			Cursor tempCursor = MainApplication.DataProvider.rawQuery(strSql, (String[]) null);
			if (tempCursor != null && tempCursor.getCount() > 0 ) {
				BaseBook book = null;
				tempCursor.moveToFirst();
				do {
					book = new BaseBook();
					book.setAuthor(tempCursor.getString(tempCursor
							.getColumnIndex(DbSchema.COL_AUTHOR)));
					book.setId(tempCursor.getInt(tempCursor
							.getColumnIndex(DbSchema.COL_BOOK_ID)));
					book.setImage_link(tempCursor.getString(tempCursor
							.getColumnIndex(DbSchema.COL_IMAGE_LINK)));
					book.setIs_new(tempCursor.getInt(tempCursor
							.getColumnIndex(DbSchema.COL_IS_NEW)));
					book.setLatest_chapter(tempCursor.getString(tempCursor
							.getColumnIndex(DbSchema.COL_LATEST_CHAPTER)));
					book.setBookPath(tempCursor.getString(tempCursor
							.getColumnIndex(DbSchema.COL_BOOK_PATH)));
					book.setBookType(tempCursor.getString(tempCursor
							.getColumnIndex(DbSchema.COL_BOOK_TYPE)));
					book.setTitle(tempCursor.getString(tempCursor
							.getColumnIndex(DbSchema.COL_TITLE)));
					book.setUrl_id(tempCursor.getInt(tempCursor
							.getColumnIndex(DbSchema.COL_URL_ID)));
					book.setChapterID(tempCursor.getString(tempCursor
							.getColumnIndex(DbSchema.COL_CHAPTER_ID)));
					book.setBookProgress(tempCursor.getInt(tempCursor
							.getColumnIndex(DbSchema.COL_PROGRESS)));
					book.setOver(tempCursor.getString(tempCursor
							.getColumnIndex(DbSchema.COL_FINISHED)));
					book.setIsAutoBuyNext(tempCursor.getString(tempCursor
							.getColumnIndex(DbSchema.COL_AUTO_BUY_NEXT)));
					book.setOpenTime(tempCursor.getString(tempCursor
							.getColumnIndex(DbSchema.COL_OPEN_TIME)));
					book.setAddTime(tempCursor.getString(tempCursor
							.getColumnIndex(DbSchema.COL_ADD_TIME)));
					String size = tempCursor.getString(tempCursor
							.getColumnIndex(DbSchema.COL_WORD));
					if(TextUtils.isEmpty(size)){
						size = "0";
					}
					book.setWord(Integer.parseInt(size));
					book.setGroupId(tempCursor.getInt(tempCursor
							.getColumnIndex(DbSchema.COL_GROUP_ID)));
					// Books with a group id above 0 are gathered under one entry keyed
					// "1_<groupId>". The first book seen creates the group; later ones are
					// appended in open-time order.
					if (book.getGroupId() > 0) {
						String id = "1_" + book.getGroupId();
						if (infoHashMap.containsKey(id)) {
							shelfInfo = infoHashMap.get(id);
							if (shelfInfo.getGroup() != null) {
								ArrayList<BaseBook> books = shelfInfo.getGroup().getBooks();
								if (books == null) {
									books = new ArrayList<>();
								}
								books.add(book);
								shelfInfo.getGroup().setBooks(books);
							}

						} else {
							shelfInfo = new ShelfInfo();
							shelfInfo.setId(id);
							shelfInfo.setType(1);
							ArrayList<BaseBook> books = new ArrayList<>();
							books.add(book);
							BookGroup group = new BookGroup();
							group.setId(book.getGroupId());
							group.setG_id(tempCursor.getInt(tempCursor.getColumnIndex(DbSchema.COL_GROUP_G_ID)));
							group.setName(tempCursor.getString(tempCursor.getColumnIndex(DbSchema.COL_GROUP_NAME)));
							group.setBooks(books);
							shelfInfo.setGroup(group);
						}
						infoHashMap.put(id, shelfInfo);
					} else {
						// Books without a group become loose entries "0_<bookId>", in open-time
						// order.
						String id = "0_" + book.getId();
						shelfInfo = new ShelfInfo();
						shelfInfo.setId(id);
						shelfInfo.setType(0);
						shelfInfo.setBook(book);
						infos.add(shelfInfo);
					}
				} while (tempCursor.moveToNext());

				if (tempCursor != null) {
					tempCursor.close();
				}

				// Group entries are appended after every loose book, in HashMap iteration order,
				// which does not follow open time.
				for (Map.Entry<String, ShelfInfo> entry : infoHashMap.entrySet()) {
					ShelfInfo val = entry.getValue();
					infos.add(val);
				}
			} else {
				Logger.debug("zzy","getShelfInfos db is empty");
				if (tempCursor != null) {
					tempCursor.close();
				}
			}
		}
		return infos;
	}



	/**
	 * 保存书架布局。
	 * 
	 * @param shelfInfos
	 */
	public void saveShelfInfos(List<ShelfInfo> shelfInfos) {
		// A null list is ignored. The whole list, book objects included, is serialized and written
		// with commit, which blocks until it is stored. The next getShelfInfos reads this copy
		// instead of the database.
		if (null != shelfInfos) {
			Gson gson = new Gson();
			String shelfinfo = gson.toJson(shelfInfos);
			MainApplication.getSharePrefer()
					.edit().putString("shelfinfo", shelfinfo).commit();
		}
	}

	/**
	 * 将index为fromIndex和index为toIndex移动到分组。
	 * 
	 * @param fromIndex
	 * @param toIndex
	 */
	public ArrayList<ShelfInfo> moveToGroup(int fromIndex, int toIndex) {

		// Merges two loose entries into a new group that takes the place of the toIndex entry.
		// Group entries at either index cause an early return with no changes.
		ArrayList<ShelfInfo> list = BookInfoMod.getInstance().getShelfInfos();
		if (list == null || list.size() == 0 || list.size() < fromIndex
				|| list.size() < toIndex) {
			return list;
		}

		ShelfInfo itemFrom = list.get(fromIndex);
		ShelfInfo itemTo = list.get(toIndex);
		if (null == itemFrom || null == itemTo || itemFrom.getType() == 1
				|| itemTo.getType() == 1) {
			return list;
		}
		ShelfInfo item = new ShelfInfo();

		MainApplication.DataProvider.beginTransaction();
		try {
			// 更新内存数据
			// 创建分组
			int groupId = GroupMod.getInstance().getGroupOrderIndex();
			String groupName = "分组" + groupId;
			BookGroup group = new BookGroup();
			group.setG_id(groupId);
			group.setName(groupName);
			group.setId((int) GroupMod.getInstance().createGroup(group)); // 写入数据库，写回id
			ArrayList<BaseBook> baseBooks = new ArrayList<BaseBook>();
			itemFrom.getBook().setSelect(false);
			itemTo.getBook().setSelect(false);
			baseBooks.add(itemFrom.getBook());
			baseBooks.add(itemTo.getBook());
			moveBookToGroupForDB(baseBooks, group.getId());
			group.setBooks(baseBooks);

			item.setType(1);
			item.setGroup(group);
			// The group is inserted before either book is removed, so toIndex still points at the
			// target. For [A, B, C] with from 0 and to 2: insert at 2 gives [A, B, G, C], then
			// removing A and C leaves [B, G].
			list.add(toIndex, item);
			list.remove(itemFrom);
			list.remove(itemTo);
			BookInfoMod.getInstance().saveShelfInfos(list);
			MainApplication.DataProvider.setTransactionSuccessful();
		} finally {
			MainApplication.DataProvider.endTransaction();
		}

		return list;
	}

	/**
	 * 导入文件到书架
	 *
	 * @param context
	 * @param fileList
	 * @param curPath 当前路径
	 * @param handler
	 */
	public void importFile2Shelf(final Context context, final List<FileInfo> fileList, final String curPath, final Handler handler) {
		// Null or empty lists do nothing. All database and shelf work runs on a ThreadUtil worker,
		// and the handler message that follows is how the caller learns the import is finished.
		if (fileList != null && fileList.size() > 0) {
			Logger.log("fileList.size():" + fileList.size());
			ThreadUtil.execute(new Runnable() {

				@Override
				public void run() {
					Map<String, Integer> map = null;
					if (context != null) {
						// Paths already stored under curPath are collected once, so each selected
						// file costs a map lookup instead of a query.
						map = BookInfoMod.getInstance().getBookPathInDB(context,curPath);
					}
					List<BaseBook> selectBooks = new ArrayList<BaseBook>();
					for (FileInfo fileInfo : fileList) {
						// Only selected entries that are not directories are imported, and each
						// path already in the map is skipped.
						if (fileInfo != null && fileInfo.Selected && !fileInfo.isDir) {
							Logger.log("selectMap: name:!!!!!!!"+ fileInfo.fileName + fileInfo.Selected+ "\t:" + fileInfo.path);
							if (map == null|| !map.containsKey(fileInfo.path)) {
								BaseBook baseBook = new BaseBook();
								baseBook.setAuthor("匿名");
								baseBook.setBookPath(fileInfo.path);
								baseBook.setId(CommonMethod.nextUniqueNumber());
								baseBook.setBookType("1");
								baseBook.setOver("1");
								baseBook.setTitle(FileUtils.getNameWithoutExtension(fileInfo.path));
								baseBook.setVip(0);

								if (fileInfo.fileSize != null && fileInfo.fileSize.length() > 0) {
									// The size text is parsed as a long and cast to int, so
									// non-numeric text throws and sizes above Integer.MAX_VALUE
									// are truncated.
									baseBook.setWord((int) Long.parseLong(fileInfo.fileSize));
								}

								selectBooks.add(baseBook);
							}
						}
					}
					// 添加至书架
					BookInfoMod.getInstance().addBookToShelf(selectBooks);
					if (handler != null) {
						handler.sendEmptyMessage(2016);
					}
					if(context!=null)CommonMethod.startShelfTask(context,"com.alretec.reader.frgt.shelf.user.BookShelfGridFrgt.RECEIVER",2014004);
				}
			});
		}

	}
	
	//搜索记录表
	public List<SearchInfoEntity> getSearchInfos() {
		List<SearchInfoEntity> bookLists = new ArrayList<SearchInfoEntity>();
		// Returns up to ten keywords, newest id first. Only the keyword column is copied into each
		// entity, as its title.
		SQLiteCursor cursor = MainApplication.DataProvider
				.querySql("select KeyWord, Url from SEARCH_RECORD order by id desc limit 10");

		while (cursor.moveToNext()) {
			String keyWord = cursor.getString(0);
			SearchInfoEntity searchInfo = new SearchInfoEntity();
			searchInfo.setTitle(keyWord);
			bookLists.add(searchInfo);
		}
		cursor.close();
		return bookLists;
	}
	/**
	 * A null list is ignored; otherwise the list is stored as JSON under "hot_worlds".
	 */
	public void saveHotWorlds(List<HotWordsEntity> hotSearches) {
		if(null != hotSearches){
			Gson gson = new Gson();
			String shelfinfo = gson.toJson(hotSearches);
			MainApplication.getSharePrefer()
					.edit().putString("hot_worlds", shelfinfo).commit();
		}
	}
	
	/**
	 * Missing or unparsable JSON gives an empty list.
	 */
	public ArrayList<HotWordsEntity> getHotWorlds() {
		String json = MainApplication.getSharePrefer().getString("hot_worlds","");
		ArrayList<HotWordsEntity> des = new ArrayList<HotWordsEntity>();
		if(!TextUtils.isEmpty(json)){
			Gson gson = new Gson();
			try{
				des = gson.fromJson(json, new TypeToken<ArrayList<HotWordsEntity>>(){}.getType());
			}catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		return des;
	}
	/**
	 * 添加搜索结果到数据库中。
	 * @param bookListEntity
	 */
	public void addSearchRecordToDB(SearchInfoEntity bookListEntity) {
		// Only the keyword column is set, and the row goes through DataProvider.replace.
		DataProvider dataProvider = MainApplication.DataProvider;
		ContentValues contentValues = new ContentValues();
		contentValues.put(DbSchema.COL_KEYWORD, bookListEntity.getTitle());
		dataProvider.replace(DbSchema.TABLE_SEARCH_RECORD, null, contentValues);

	}
	/**
	 * 清空数据库中搜索记录
	 */
	public void deleteSearchRecordsFromDB() {
		// A null where clause deletes every search record. Any exception is swallowed, so the
		// caller cannot tell whether it worked.
		DataProvider dataProvider = MainApplication.DataProvider;
		try {
			dataProvider.delete(DbSchema.TABLE_SEARCH_RECORD, (String) null, (String[]) null);
		} catch (Exception e) {
		}

	}

	/**
	 * 添加Tag至DB
	 */
	public void addTagToDB(BaseBook baseBook) {
		// Nothing is written for a null book, a null type, a missing or empty tag, or a local type
		// "1" book.
		if(null == baseBook || baseBook.getBookType() == null || baseBook.getPtag()==null
				|| baseBook.getPtag().isEmpty()){
			return;
		}
		if(!baseBook.getBookType().equals("1")){
			DataProvider dataProvider = MainApplication.DataProvider;
			ContentValues contentValues = new ContentValues();
			contentValues.put(DbSchema.COL_TAG_BOOK_ID, baseBook.getId());
			contentValues.put(DbSchema.COL_TAG_BOOK_TYPE, baseBook.getBookType());
			contentValues.put(DbSchema.COL_TAG_VALUE, baseBook.getPtag());
			dataProvider.replace(DbSchema.TABLE_BOOK_TAG, null, contentValues);
		}
	}

	/**
	 * Takes a comma list such as "3,8" and deletes those books' tags for every book type.
	 */
	public void deleteTagFromDB(String ids) {
		String[] idArgs = splitIds(ids);
		MainApplication.DataProvider.delete(DbSchema.TABLE_BOOK_TAG,
				"book_id in ( " + placeholders(idArgs.length) + " )", idArgs);
	}

	/**
	 * Deletes only the tag row matching both this id and this type.
	 */
	public void deleteTagFromDB(int id,String bookType) {
		String whereClause = DbSchema.COL_TAG_BOOK_ID + " = ? AND " + DbSchema.COL_TAG_BOOK_TYPE + " = ?";
		MainApplication.DataProvider.delete(DbSchema.TABLE_BOOK_TAG, whereClause,
				new String[] { id + "", bookType });
	}

	public void deleteTagFromDB(BaseBook baseBook){
		// Null books, untyped books and local type "1" books are skipped, since addTagToDB never
		// stores tags for them.
		if(null == baseBook || baseBook.getBookType() == null || "1".equals(baseBook.getBookType())) {
			return;
		}
		MainApplication.DataProvider.delete(DbSchema.TABLE_BOOK_TAG, "book_id = ? AND book_type = ?",
				new String[] { baseBook.getId() + "", baseBook.getBookType() });
	}

	/**
	 * 根据bookID查询Tag
	 */
	public String searchTagbyBookid(int bookid,String bookType) {
		// Returns null for a null or "1" type and when no tag row exists; otherwise it returns the
		// first row's tag value.
		if(bookType == null || bookType.equals("1")) {
			return null;
		}
		String res = null;
		Cursor cursor = null;
		String strSql = "select * from " + DbSchema.TABLE_BOOK_TAG+ " WHERE book_id = ? AND book_type = ?";
		cursor = MainApplication.DataProvider.rawQuery(strSql, new String[] { bookid + "", bookType });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			res = cursor.getString(cursor.getColumnIndex(DbSchema.COL_TAG_VALUE));
		}
		if (cursor != null) {
			cursor.close();
		}
		return  res;
	}

	/**
	 * saveBookShelfAD(更新书架顶部广告信息)
	 */
	public void saveBookShelfAD(List<Banner> bannerDetails) {
		// A null list is ignored; otherwise the banner list is stored as JSON under
		// "shelf_banner".
		if (null != bannerDetails) {
			Gson gson = new Gson();
			String json = gson.toJson(bannerDetails);
			MainApplication.getSharePrefer().edit().putString("shelf_banner", json).commit();
		}
	}


	public void removeBookShelfAD(List<Banner> banners){
		// Drops banners of type 2, the type saveBookShelfSignToBookShelfADs creates, from the
		// caller's list and then saves what remains.
		if (null != banners && banners.size() > 0) {
			for (int i = 0; i < banners.size(); i++) {
				Banner banner = banners.get(i);
				if (banner != null && banner.getType() == 2) {
					banners.remove(banner);
				}
			}
			saveBookShelfAD(banners);
		}
	}

	public void removeBookShelfAD(){
		// Putting null removes the key from SharedPreferences, so getBookShelfADs then returns an
		// empty list.
		MainApplication.getSharePrefer().edit().putString("shelf_banner", null).commit();
	}

	/**
	 * 書架顶部广告信息
	 */
	public ArrayList<Banner> getBookShelfADs() {
		// Missing or unparsable JSON gives an empty list; the JSON literal null gives null.
		String json = MainApplication.getSharePrefer().getString("shelf_banner","");
		ArrayList<Banner> banners = new ArrayList<>();
		if(!TextUtils.isEmpty(json)){
			Gson gson = new Gson();
			try{
				banners = gson.fromJson(json, new TypeToken<ArrayList<Banner>>(){}.getType());
			}catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		return banners;
	}
	/**
	 * saveBookShelfADModified(更新书架顶部广告信息Modified)
	 */
	public void saveBookShelfADModified(String modified) {
		// A null value is ignored, so the stored timestamp is kept.
		if (null != modified) {
			MainApplication.getSharePrefer().edit().putString("shelf_banner_modified", modified).commit();
		}
	}

	/**
	 * 更新书架顶部签到Banner信息
	 */
	public void saveBookShelfSignToBookShelfADs(int current, int count, int currency) {
		// Rebuilds the single type-2 banner from the three values. Any existing type-2 banners are
		// dropped first.
		ArrayList<Banner> banners = getBookShelfADs();
		if (null == banners) {
            banners = new ArrayList<>();
		}
		Banner banner = new Banner();
		banner.setType(2);
		banner.setCurrencyToday(current);
		banner.setCurrencyUpcomingDays(count);
		banner.setCurrencyUpcomingReward(currency);
		if (banners.size() > 0) {
			for(int i = 0; i < banners.size(); i++){
				Banner item = banners.get(i);
				if(item != null && item.getType() == 2){
					banners.remove(item);
				}
			}

		}
		// The new banner is kept only when at least one value is nonzero and the "checkin"
		// preference is still 0. It then goes to position 0. The list is saved in every case, so
		// old type-2 banners are removed even when none is added.
		if (banner.getCurrencyToday() != 0 || banner.getCurrencyUpcomingDays() != 0 || banner.getCurrencyUpcomingReward() != 0) {
			if(MainApplication.getSharePrefer().getInt("checkin", 0) == 0){//未签到
				banners.add(0, banner);
			}
		}
		saveBookShelfAD(banners);
	}

	/**
	 * getBookShelfADModified(书架顶部广告信息Modified)
	 */
	public String getBookShelfADModified() {
		// Returns "" when nothing has been saved.
		String modified = MainApplication.getSharePrefer().getString("shelf_banner_modified", "");
		return modified;
	}

	/**
	 * saveBookShelfADDisplay(更新书架顶部关闭广告信息)
	 */
	public void saveBookShelfADDisplay(boolean isDisplay) {
		        // Stored with commit, so the value is written before the method returns.
		        MainApplication.getSharePrefer().edit().putBoolean("shelf_banner_display",isDisplay).commit();
	}

	/**
	 * 書架顶部广告关闭信息
	 */
	public boolean getBookShelfADDisplay() {
		// When nothing is stored, the value is false.
		return MainApplication.getSharePrefer().getBoolean("shelf_banner_display", false);//默认为false
	}

	/**
	 * 更新书籍统计信息
	 *
	 * @param jsonData json格式的书籍统计信息
	 */
	public void updateBookStatistics(JSONObject jsonData) {
		SharedPreferences sp = MainApplication.getSharePrefer();
		// A null or empty object removes the stored key, because putString(null) removes it. apply
		// writes in the background, and the in-memory copy is replaced at once either way.
		if (jsonData == null || jsonData.length() == 0) {
			sp.edit().putString("book_statistics", null).apply();
		} else {
			sp.edit().putString("book_statistics", jsonData.toString()).apply();
		}
		mBookStatistics = jsonData;
	}

	/**
	 * 获取书籍统计信息
	 *
	 * @param bookId 书籍id
	 * @return 书籍统计信息
	 */
	public String getBookStatistics(int bookId) {
		// Looks the book up by its id as a string key, for example 42 reads key "42". A missing
		// key or missing data gives null; the JSONException is swallowed.
		String statistics = null;
		if (mBookStatistics != null) {
			try {
				statistics = mBookStatistics.getString(String.valueOf(bookId));
			} catch (JSONException e) {
			}
		}
		return statistics;
	}

	private void initBookStatistics() {
		// Runs only from the constructor. Missing or malformed JSON leaves mBookStatistics null,
		// so getBookStatistics returns null for every book until updateBookStatistics is called.
		SharedPreferences sp = MainApplication.getSharePrefer();
		String jsonData = sp.getString("book_statistics", null);
		if (!TextUtils.isEmpty(jsonData)) {
			try {
				mBookStatistics = new JSONObject(jsonData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
