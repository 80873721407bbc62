/*
 * Stores extra data for tushu books (shelf book type "2") in DbSchema.TUSHU_TABLE, keyed by
 * BookID. saveTushu2DB first adds the book to the shelf through BookInfoMod, then calls
 * saveTushuInfo. That call inserts a full row for a new book, or refreshes only has_buy for a
 * known one. The other methods check, read and delete rows by BookID, and every call runs
 * synchronously on the caller's thread.
 */
package com.alretec.reader.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alretec.reader.app.MainApplication;
import com.alretec.reader.db.DataProvider;
import com.alretec.reader.db.DbSchema;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.Tushu;

import java.util.List;

public class TushuInfoMod {
    public static final String TAG = "BookInfoMod";

    public static TushuInfoMod instance = null;

    public static TushuInfoMod getInstance() {
        if (instance == null) {
            instance = new TushuInfoMod();
        }
        return instance;
    }

    private TushuInfoMod() {

    }

    /**
     * A new book gets all eleven columns. For an existing row only has_buy is rewritten, so price,
     * isbn, currency and the rest keep their first-saved values. A null tushu does nothing.
     */
    public void saveTushuInfo(Tushu tushu) {
        if (tushu == null) {
            return;
        }
        boolean isExist = isTushuInDB("" + tushu.getBookID());
        if (!isExist) {
            ContentValues values = new ContentValues();
            values.put("BookID", tushu.getBookID());
            values.put("price_ebook", tushu.getPrice_ebook());
            values.put("price", tushu.getPrice());
            values.put("publish_company", tushu.getPublish_company());
            values.put("publish_date", tushu.getPublish_date());
            values.put("isbn", tushu.getIsbn());
            values.put("has_buy", tushu.getHas_buy());
            values.put("has_chapter", tushu.getHas_chapter());
            values.put("translator", tushu.getTranslator());
            values.put("currency", tushu.getCurrency());
            values.put(DbSchema.CURRENCY_VIP, tushu.getCurrencyVip());
            MainApplication.DataProvider.insert(DbSchema.TUSHU_TABLE, null, values);
        } else {
            ContentValues values = new ContentValues();
            values.put("has_buy", tushu.getHas_buy());
            String where = "BookID=?";
            String[] whereValue = {tushu.getBookID() + ""};
            MainApplication.DataProvider.update(DbSchema.TUSHU_TABLE, values, where, whereValue);
        }
    }

    /**
     * 根据bookId判断此电子书是否存在于数据库中
     */
    public boolean isTushuInDB(String bookId) {
        // Returns false when the cursor is null or has no row.
        String sql = "select id from " + DbSchema.TUSHU_TABLE + " where BookId =  ?  limit 1";
        Cursor cursor = MainApplication.DataProvider.queryWithArgs(sql, new String[]{bookId});
        boolean isExist = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        return isExist;
    }

    /**
     * 根据BookId在book的tushu表中获取对应的实体
     */
    public Tushu getTushuInfo(int bookId) {
        // Never returns null. With no row it returns a fresh Tushu whose bookId is not set. With a
        // row, only bookId, has_chapter, has_buy and currency are filled.
        Tushu tushu = new Tushu();
        Cursor cursor =
                MainApplication.DataProvider.rawQuery("SELECT * FROM " + DbSchema.TUSHU_TABLE + " WHERE " + DbSchema.BOOK_ID + "=" + bookId + " LIMIT 1");
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst() ;
            tushu.setBookID(bookId);
            tushu.setHas_chapter(cursor.getInt(cursor.getColumnIndex("has_chapter")));
            tushu.setHas_buy(cursor.getInt(cursor.getColumnIndex("has_buy")));
            tushu.setCurrency(cursor.getInt(cursor.getColumnIndex("currency")));
        }
        if (cursor != null) {
            cursor.close();
        }
        return tushu;
    }

    /**
     * Takes one id: the trimmed string is bound as a single value. An empty or null string deletes
     * nothing.
     */
    public void deleteTushuFromDB(String bookIds){
        DataProvider dataProvider = MainApplication.DataProvider;
        if(!TextUtils.isEmpty(bookIds)){
            dataProvider.getDatabase().delete(DbSchema.TUSHU_TABLE, "BookID = ?", new String[]{bookIds.trim()});
        }
    }

    /**
     * Takes a comma-separated id list, trims each id and binds one placeholder per id. Example:
     * "12, 15" gives "BookID in ( ?,? )" with {"12","15"}.
     */
    public void deleteTushusFromDB(String bookIds){
        DataProvider dataProvider = MainApplication.DataProvider;
        if(!TextUtils.isEmpty(bookIds)){
            String[] ids = bookIds.split(",");
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < ids.length; i++) {
                ids[i] = ids[i].trim();
                placeholders.append(i == 0 ? "?" : ",?");
            }
            dataProvider.getDatabase().delete(DbSchema.TUSHU_TABLE, "BookID in ( " + placeholders + " )", ids);
        }
    }

    /**
     * A null or empty list does nothing. Each book is saved in order with no shared transaction.
     */
    public void saveTushus2DB(List<Tushu> tushus) {
        if( tushus == null || tushus.size() == 0) {
            return;
        }
        for(int i = 0; i < tushus.size(); i++) {
            Tushu tushu = tushus.get( i );
            saveTushu2DB( tushu );
        }
    }

    /**
     * 将Tushu转换成BaseBook并将其保存进数据库
     */
    public void saveTushu2DB(Tushu tushu){
        if(tushu == null){
            return;
        }
        // The shelf entry is always given book type "2" and over "1", whatever the tushu holds.
        BaseBook bookInfo = new BaseBook();
        bookInfo.setId(tushu.getBookID());
        bookInfo.setAuthor(tushu.getAuthor());
        bookInfo.setBookType("2");
        bookInfo.setCategory(tushu.getCategory());
        bookInfo.setChapterID(tushu.getChapterID());
        bookInfo.setChapterName(tushu.getChapterName());
        bookInfo.setImage_link(tushu.getImage_link());
        bookInfo.setWord(tushu.getWord());
        bookInfo.setVip(tushu.getVip());
        bookInfo.setTitle(tushu.getTitle());
        bookInfo.setTag(tushu.getTag());
        bookInfo.setOver("1");
        // Shelf insertion comes before the tushu row, using the automatic add type.
        BookInfoMod.getInstance().addBookToShelf(bookInfo, BookInfoMod.TypeOfAddBook.Auto);
        saveTushuInfo(tushu);
    }
}
