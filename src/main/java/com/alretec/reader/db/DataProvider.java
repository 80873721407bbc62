/*
 * SQLite helper for reader.db. Both first creation and any version upgrade run every statement in
 * DbSchema.CREATE_SQL. Each of those statements uses IF NOT EXISTS, so an upgrade only adds
 * missing tables or views. It never alters existing ones, and a column added to an existing table
 * does not reach old installs. The remaining methods pass straight through to the writable
 * database.
 */
package com.alretec.reader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用的 SQLite 数据库（表见 DbSchema）
 */
public class DataProvider extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "reader.db";

    public DataProvider(Context context, int version) {
        super(context, DATABASE_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    /**
     * 升级时补建缺少的表，已有数据保留
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        createTables(db);
    }

    private void createTables(SQLiteDatabase db) {
        for (String sql : DbSchema.CREATE_SQL) {
            db.execSQL(sql);
        }
    }

    public SQLiteDatabase getDatabase() {
        // Every call opens or reuses the writable database, even for reads.
        return getWritableDatabase();
    }

    public SQLiteCursor rawQuery(String sql) {
        return (SQLiteCursor) getDatabase().rawQuery(sql, null);
    }

    public SQLiteCursor rawQuery(String sql, String[] selectionArgs) {
        return (SQLiteCursor) getDatabase().rawQuery(sql, selectionArgs);
    }

    public SQLiteCursor querySql(String sql) {
        return rawQuery(sql);
    }

    public Cursor queryWithArgs(String sql, String[] selectionArgs) {
        return rawQuery(sql, selectionArgs);
    }

    public SQLiteCursor query(String table, String[] columns, String selection, String[] selectionArgs,
                              String groupBy, String having, String orderBy) {
        return (SQLiteCursor) getDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return getDatabase().insert(table, nullColumnHack, values);
    }

    public long replace(String table, String nullColumnHack, ContentValues values) {
        return getDatabase().replace(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getDatabase().update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return getDatabase().delete(table, whereClause, whereArgs);
    }

    public void execSQL(String sql) {
        getDatabase().execSQL(sql);
    }

    public void execSql(String sql) {
        execSQL(sql);
    }

    /**
     * 转义后可放进单引号括起的 SQL 字符串中
     */
    public String escape(String value) {
        // Doubles each single quote, so O'Neil becomes O''Neil. Null becomes an empty string.
        return value == null ? "" : value.replace("'", "''");
    }

    public void beginTransaction() {
        // Transactions are tied to the calling thread. Call beginTransaction,
        // setTransactionSuccessful and endTransaction on one thread, with endTransaction in a
        // finally block, as ComicCacheHelper.saveChapters does.
        getDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        getDatabase().endTransaction();
    }
}
