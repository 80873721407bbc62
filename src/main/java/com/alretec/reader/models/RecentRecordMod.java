/*
 * Keeps the reading-history list in step between the server and a local SQLite table. The four
 * network methods share one gate. They return silently when sync is paused, not allowed or
 * disabled. When the network is down they send an empty message 0 to the optional Handler instead
 * of requesting. Server replies are handled by the callback classes they hand the Handler to.
 * Local writes all funnel into insertOrUpdateRecentRecord(RecentRecord), which the BaseBook and
 * list variants run on a ThreadUtil worker inside a transaction. Reads rebuild RecentRecord
 * objects from cursor rows and ask BookInfoMod whether each book is on the shelf.
 */
package com.alretec.reader.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.text.TextUtils;

import com.alretec.reader.app.MainApplication;
import com.alretec.reader.callback.ClearRecordCallback;
import com.alretec.reader.callback.RecentRecordCallback;
import com.alretec.reader.callback.RecentRecordUploadCallback;
import com.alretec.reader.callback.SingleRecordCallback;
import com.alretec.reader.db.DbSchema;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.RecentRecord;
import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.util.BookConverter;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.NetworkUtils;
import com.alretec.reader.util.ThreadUtil;
import com.km.easyhttp.EasyHttp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 最近纪录的管理类
 */
public class RecentRecordMod
{
    /**
     * Shared instance, created lazily by getInstance on first call.
     */
    public static RecentRecordMod instance = null;

    public static RecentRecordMod getInstance()
    {
        if( instance == null )
        {
            instance = new RecentRecordMod();
        }
        return instance;
    }

    private RecentRecordMod()
    {
    }

    /**
     * 网络获取最近的记录信息
     */
    public void downLoadRecentRecordDatas( int action , Handler handler )
    {
        // action is handed to ApiParamUtils.buildPageRequest; a negative value, like a paused
        // sync, ends the call with no request and no handler message.
        if ( action < 0 || CommonMethod.isSyncPaused() )
        {
            return;
        }

        // Both conditions must hold for any server call; failing either returns without notifying
        // the handler.
        if ( !CommonMethod.canSync() || !CommonMethod.isSyncEnabled() )
        {
            return;
        }

        // Offline: what = 0 is sent so a waiting caller can stop. Only a non-null handler is told.
        if ( !NetworkUtils.isNetworkAvailable() && CommonMethod.isSyncEnabled() )
        {
            if ( handler != null )
            {
                handler.sendEmptyMessage( 0 );
            }
            return;
        }

        try
        {
            // The handler is passed to RecentRecordCallback, which owns parsing the reply and any
            // later handler message.
            EasyHttp.request( ApiParamUtils.buildActionUrl( "history" , "download" ) , ApiParamUtils.buildPageRequest( action ) ,
                    new RecentRecordCallback( handler ) );
        }
        catch ( JSONException e )
        {
            // If the request body cannot be built, the error is only printed and the handler gets
            // no message.
            e.printStackTrace();
        }
    }

    /**
     * Sends the given book keys to the upload endpoint. A null or empty string returns before any
     * sync checks, with no handler message.
     */
    public void upLoadRecentRecordDatas( String bookKeys , Handler handler )
    {
        if ( TextUtils.isEmpty( bookKeys ) || CommonMethod.isSyncPaused() )
        {
            return;
        }

        if ( !CommonMethod.canSync() || !CommonMethod.isSyncEnabled() )
        {
            return;
        }

        if ( NetworkUtils.isNetworkAvailable() )
        {
            try
            {
                EasyHttp.request( ApiParamUtils.buildActionUrl( "history" , "upload" ) , ApiParamUtils.buildHistoryRequest( bookKeys ) ,
                        new RecentRecordUploadCallback( handler ) );
            }
            catch ( JSONException e )
            {
                e.printStackTrace();
            }
        }
        else
        {
            if ( handler != null )
            {
                handler.sendEmptyMessage( 0 );
            }
        }
    }

    /**
     * 下载单本书的最近纪录
     */
    public void downLoadSingleRecentRecord( int bookId , long modified , Handler handler )
    {
        // Asks the diff endpoint about one book, sending its id and the caller's modified value. A
        // negative bookId returns with no handler message.
        if ( bookId < 0 || CommonMethod.isSyncPaused() )
        {
            return;
        }

        if ( !CommonMethod.canSync() || !CommonMethod.isSyncEnabled() )
        {
            return;
        }

        if ( NetworkUtils.isNetworkAvailable() )
        {
            try
            {
                EasyHttp.request( ApiParamUtils.buildActionUrl( "history" , "diff" ) , ApiParamUtils.buildBookModifiedRequest( bookId , modified ) ,
                        new SingleRecordCallback( handler ) );
            }
            catch ( JSONException e )
            {
                e.printStackTrace();
            }
        }
        else
        {
            if ( handler != null )
            {
                handler.sendEmptyMessage( 0 );
            }
        }
    }

    /**
     * 删除单个或者多个最近纪录的服务器信息
     */
    public void clearSingleAndAllRecentRecord( String bookIds , Handler handler )
    {
        // Unlike the other network methods, bookIds is not checked here and goes as given to
        // ApiParamUtils.buildBookClearRequest.
        if ( CommonMethod.isSyncPaused() )
        {
            return;
        }
        if ( !CommonMethod.canSync() || !CommonMethod.isSyncEnabled() )
        {
            return;
        }

        if ( NetworkUtils.isNetworkAvailable() )
        {
            try
            {
                EasyHttp.request( ApiParamUtils.buildActionUrl( "history" , "clear" ) , ApiParamUtils.buildBookClearRequest( bookIds ) ,
                        new ClearRecordCallback( handler ) );

            }
            catch ( JSONException e )
            {
                e.printStackTrace();
            }
        }
        else
        {
            if ( handler != null )
            {
                handler.sendEmptyMessage( 0 );
            }
        }
    }

    /**
     * 插入最近纪录
     */
    public void insertOrUpdateRecentRecord( RecentRecord recentRecord )
    {
        // Runs synchronously on the caller's thread and opens no transaction of its own; the async
        // wrappers below supply one. A row is matched on book id plus book type, so the same id
        // under two types gives two rows. Example: bookId 42, type "2" gives where args {"42",
        // "2"}. A null record does nothing.
        if ( recentRecord != null )
        {
            SQLiteDatabase db = MainApplication.DataProvider.getDatabase();
            String where = DbSchema.RecentRecordTable.BOOK_ID + " = ? and " + DbSchema.RecentRecordTable.BOOK_TYPE + " = ?";
            // Only checks whether a matching row exists; the cursor is closed in the finally
            // block.
            Cursor cursor =
                    db.query( DbSchema.RecentRecordTable.TABLE_NAME, new String[]{DbSchema.RecentRecordTable.BOOK_ID},
                            where , new String[]{recentRecord.getBookId() + "",recentRecord.getBookType()} , null , null , null );
            ContentValues values = new ContentValues();
            values.put( DbSchema.RecentRecordTable.BOOK_KEY , recentRecord.getBookKey() );
            values.put( DbSchema.RecentRecordTable.BOOK_ID , recentRecord.getBookId() );
            values.put( DbSchema.RecentRecordTable.BOOK_TYPE , recentRecord.getBookType() );
            values.put( DbSchema.RecentRecordTable.TITLE , recentRecord.getTitle() );
            // The MODIFIED column is filled from the record's read time.
            values.put( DbSchema.RecentRecordTable.MODIFIED , recentRecord.getReadTime() );
            values.put( DbSchema.RecentRecordTable.URL_ID , recentRecord.getUrl_id() );
            values.put( DbSchema.RecentRecordTable.IMAGE_URL , recentRecord.getImage_url() );
            values.put( DbSchema.RecentRecordTable.CHAPTER , recentRecord.getChapter() );
            values.put( DbSchema.RecentRecordTable.ADD_TIME , recentRecord.getAddTime() );
            values.put( DbSchema.RecentRecordTable.AUTHOR , recentRecord.getAuthor() );
            values.put( DbSchema.RecentRecordTable.OVER , recentRecord.getOver() );
            try
            {
                // Found rows are updated with the full set of values. Otherwise one new row is
                // inserted.
                if ( cursor != null && cursor.getCount() > 0 )
                {
                    db.update( DbSchema.RecentRecordTable.TABLE_NAME , values, where,
                            new String[]{recentRecord.getBookId() + "",recentRecord.getBookType()} );
                }
                else
                {
                    db.insert( DbSchema.RecentRecordTable.TABLE_NAME , null , values );
                }
            }
            catch ( Exception e )
            {
                // Write errors are swallowed, so a surrounding transaction still reaches
                // setTransactionSuccessful.
                return;
            }
            finally
            {
                if ( cursor != null )
                {
                    cursor.close();
                }
            }
        }
    } 

    /**
     * The lock covers only the conversion and the scheduling. The database write happens later on
     * a ThreadUtil thread. A null book, or a null conversion result, writes nothing.
     */
    public synchronized void insertRecentRecord( final BaseBook baseBook )
    {
        if ( baseBook == null )
        {
            return;
        }
        //转换成RecentRecord
        final RecentRecord recentRecord = BookConverter.toRecentRecord( baseBook );
        if ( recentRecord != null )
        {
            ThreadUtil.execute( new Runnable()
            {
                @Override
                public void run()
                {
                    // The single write is wrapped in a transaction so it is committed through
                    // setTransactionSuccessful/endTransaction like the batch version.
                    MainApplication.DataProvider.getDatabase().beginTransaction();
                    try
                    {
                        insertOrUpdateRecentRecord( recentRecord );
                        MainApplication.DataProvider.getDatabase().setTransactionSuccessful();
                    } finally
                    {
                        try
                        {
                            MainApplication.DataProvider.getDatabase().endTransaction();
                        }catch (SQLiteException e ){
                            // If ending the transaction raises SQLiteException, the database is
                            // reopened and the error is not rethrown.
                            MainApplication.reOpenDatabase();
                        }
                    }
                }
            } );
        }
    }

    /**
     * Writes the whole list in one transaction on a worker thread, so all rows are committed by
     * one endTransaction. A null list does nothing. A null element is skipped by the single-record
     * method.
     */
    public synchronized void insertOrUpdateRecentRecord( final List<RecentRecord> recentRecords )
    {
        if ( recentRecords == null )
        {
            return;
        }
        ThreadUtil.execute( new Runnable()
        {
            @Override
            public void run()
            {
                MainApplication.DataProvider.getDatabase().beginTransaction();
                try
                {
                    for (int i = 0 ; i < recentRecords.size(); i ++)
                    {
                        RecentRecord recentRecord = recentRecords.get( i );
                        insertOrUpdateRecentRecord( recentRecord );
                    }
                    MainApplication.DataProvider.getDatabase().setTransactionSuccessful();
                } finally
                {
                    try
                    {
                        MainApplication.DataProvider.getDatabase().endTransaction();
                    }catch (SQLiteException e ){
                        MainApplication.reOpenDatabase();
                    }
                }
            }
        } );
    }

    /**
     * Reads synchronously on the caller's thread, newest AddTime first. DISTINCT applies to the
     * whole selected column set. An empty table gives an empty list, not null.
     */
    public ArrayList<RecentRecord> loadRecentRecords()
    {
        ArrayList<RecentRecord> recentRecords = new ArrayList<RecentRecord>();
        SQLiteCursor cursor = MainApplication.DataProvider.rawQuery( "select DISTINCT ChapterID, BookID, bookType, Title, Modified, UrlID, ImageLink, Chapter, AddTime, Author, Over from Recent_Record order by AddTime desc" );

        RecentRecord recentRecord = null;
        if ( cursor.getCount() > 0 )
        {
            while ( cursor.moveToNext() )
            {
                Integer bookId = cursor.getInt( cursor.getColumnIndex( DbSchema.RecentRecordTable.BOOK_ID ) );
                String bookKey = cursor.getString( cursor.getColumnIndex( DbSchema.RecentRecordTable.BOOK_KEY ) );
                Long modified = cursor.getLong( cursor.getColumnIndex( DbSchema.RecentRecordTable.MODIFIED ) );
                String bookType = cursor.getString( cursor.getColumnIndex( DbSchema.RecentRecordTable.BOOK_TYPE ));
                String title = cursor.getString( cursor.getColumnIndex( DbSchema.RecentRecordTable.TITLE ) );
                Integer urlId = cursor.getInt( cursor.getColumnIndex( DbSchema.RecentRecordTable.URL_ID ) );
                String imageUrl = cursor.getString( cursor.getColumnIndex( DbSchema.RecentRecordTable.IMAGE_URL ) );
                String chapter = cursor.getString( cursor.getColumnIndex( DbSchema.RecentRecordTable.CHAPTER ) );
                String addTime = cursor.getString( cursor.getColumnIndex( DbSchema.RecentRecordTable.ADD_TIME ) );
                String author = cursor.getString( cursor.getColumnIndex( DbSchema.RecentRecordTable.AUTHOR ) );
                String over = cursor.getString( cursor.getColumnIndex( DbSchema.RecentRecordTable.OVER ) );
                // The constructor takes nine values; author and over are set afterwards from the
                // same row.
                recentRecord = new RecentRecord( bookId , bookKey , modified , bookType, title , urlId , imageUrl , chapter , addTime );
                // One extra shelf lookup per row, keyed by the book id as a string.
                boolean isInBookShelf = BookInfoMod.getInstance().isBookInDB( ( bookId + "" ) );
                recentRecord.setInShelf( isInBookShelf );
                recentRecord.setOver( over );
                recentRecord.setAuthor( author );
                recentRecords.add( recentRecord );
            }
        }
        if ( cursor != null )
        {
            cursor.close();
        }
        return recentRecords;
    }

    /** 加载单本最近纪录 */
    public RecentRecord loadSingleRecentRecord( int bookId )
    {
        // Uses book type "0" when no type is given.
        return loadSingleRecentRecord( bookId, "0" );
    }

    /**
     * Returns null when no row matches the id and type. The id is written into the SQL as an
     * integer, while the type is bound as an argument. LIMIT 1 means only the first matching row
     * is read.
     */
    public RecentRecord loadSingleRecentRecord( int bookId , String bookType )
    {
        RecentRecord recentRecord = null;
        Cursor sqLiteCursor = MainApplication.DataProvider.queryWithArgs( "SELECT * FROM " + DbSchema.RecentRecordTable.TABLE_NAME + " WHERE " + DbSchema.RecentRecordTable.BOOK_ID + "=" + bookId + " and " + DbSchema.RecentRecordTable.BOOK_TYPE + "= ? LIMIT 1" ,
                new String[]{ bookType } );

        // The cursor is closed on both branches, after the fields are copied out.
        if ( sqLiteCursor.getCount() > 0 && sqLiteCursor.moveToFirst() )
        {
            Integer bookId1 = sqLiteCursor.getInt( sqLiteCursor.getColumnIndex( DbSchema.RecentRecordTable.BOOK_ID ) );
            String bookKey = sqLiteCursor.getString( sqLiteCursor.getColumnIndex( DbSchema.RecentRecordTable.BOOK_KEY ) );
            Long modified = sqLiteCursor.getLong( sqLiteCursor.getColumnIndex( DbSchema.RecentRecordTable.MODIFIED ) );
            String bookType1 = sqLiteCursor.getString( sqLiteCursor.getColumnIndex( DbSchema.RecentRecordTable.BOOK_TYPE ));
            String title = sqLiteCursor.getString( sqLiteCursor.getColumnIndex( DbSchema.RecentRecordTable.TITLE ) );
            Integer urlId = sqLiteCursor.getInt( sqLiteCursor.getColumnIndex( DbSchema.RecentRecordTable.URL_ID ) );
            String imageUrl = sqLiteCursor.getString( sqLiteCursor.getColumnIndex( DbSchema.RecentRecordTable.IMAGE_URL ) );
            String chapter = sqLiteCursor.getString( sqLiteCursor.getColumnIndex( DbSchema.RecentRecordTable.CHAPTER ) );
            String addTime = sqLiteCursor.getString( sqLiteCursor.getColumnIndex( DbSchema.RecentRecordTable.ADD_TIME ) );
            String author = sqLiteCursor.getString( sqLiteCursor.getColumnIndex( DbSchema.RecentRecordTable.AUTHOR ) );
            String over = sqLiteCursor.getString( sqLiteCursor.getColumnIndex( DbSchema.RecentRecordTable.OVER ) );
            recentRecord = new RecentRecord( bookId1 , bookKey , modified , bookType1 , title , urlId , imageUrl , chapter , addTime );
            boolean isInBookShelf = BookInfoMod.getInstance().isBookInDB( bookId1 + "" );
            recentRecord.setInShelf( isInBookShelf );
            recentRecord.setOver( over );
            recentRecord.setAuthor( author );
            sqLiteCursor.close();
        }
        else
        {
            if ( sqLiteCursor != null )
            {
                sqLiteCursor.close();
            }
        }
        return recentRecord;
    }

    /**
     * 更新单本书最近纪录的modified
     */
    public void updateRecentRecordModified( final int bookId , final int modified )
    {
        // Matches on BOOK_ID alone, so rows of every book type with that id get the new value.
        // Example: bookId 42, modified 100 runs "UPDATE <table> SET <modified> =100 WHERE <book
        // id> IN(42)". A negative id or time does nothing.
        if ( bookId < 0 || modified < 0 )
        {
            return;
        }
        ThreadUtil.execute( new Runnable()
        {
            @Override
            public void run()
            {
                String updateSql =
                        "UPDATE " + DbSchema.RecentRecordTable.TABLE_NAME + " SET " + DbSchema.RecentRecordTable.MODIFIED + " =" + modified + " WHERE " + DbSchema.RecentRecordTable.BOOK_ID
                                + " IN(" + bookId + ")";
                MainApplication.DataProvider.execSql( updateSql );
            }
        } );
    }

    /**
     * Same as above but limited to one book type, bound as a query argument.
     */
    public void updateRecentRecordModified( final int bookId , final int modified, final String bookType )
    {
        if ( bookId < 0 || modified < 0 )
        {
            return;
        }
        ThreadUtil.execute( new Runnable()
        {
            @Override
            public void run()
            {
                ContentValues values = new ContentValues();
                values.put( DbSchema.RecentRecordTable.MODIFIED , modified );
                String where = DbSchema.RecentRecordTable.BOOK_TYPE + " = ? and " + DbSchema.RecentRecordTable.BOOK_ID
                                + " IN(" + bookId + ")";
                MainApplication.DataProvider.update( DbSchema.RecentRecordTable.TABLE_NAME , values , where , new String[]{ bookType } );
            }
        } );
    }

    /**
     * Deletes every row with this id, whatever its book type. It runs on a worker thread and
     * returns before the delete happens.
     */
    public void deleteRecentRecordFromDB( final int bookId )
    {
        if ( bookId < 0 )
        {
            return;
        }
        ThreadUtil.execute( new Runnable()
        {

            @Override
            public void run()
            {
                String sql =
                        "DELETE" + " FROM " + DbSchema.RecentRecordTable.TABLE_NAME + " WHERE "
                                + DbSchema.RecentRecordTable.BOOK_ID + " in ( " + bookId + " )";
                MainApplication.DataProvider.execSql( sql );
            }
        } );
    }

    /**
     * Deletes only rows matching both the id and the given type.
     */
    public void deleteRecentRecordByBookIdAndType( final int bookId , final String bookType)
    {
        if ( bookId < 0 )
        {
            return;
        }
        ThreadUtil.execute( new Runnable()
        {

            @Override
            public void run()
            {
                String where = DbSchema.RecentRecordTable.BOOK_TYPE + " = ? and " + DbSchema.RecentRecordTable.BOOK_ID + " IN(" + bookId + ")";
                MainApplication.DataProvider.getDatabase().delete( DbSchema.RecentRecordTable.TABLE_NAME , where , new String[]{ bookType } );
            }
        } );
    }

    /**
     * Empties the whole table on a worker thread and logs it at error level.
     */
    public void deleteRecentRecordFromDB()
    {
        ThreadUtil.execute( new Runnable()
        {
            @Override
            public void run()
            {
                String sql = "DELETE" + " FROM " + DbSchema.RecentRecordTable.TABLE_NAME;
                MainApplication.DataProvider.execSql( sql );
                Logger.error( "ahq" , "删除所有最近纪录数据" );
            }
        } );
    }
}
