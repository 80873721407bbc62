/*
 * Loads a book's chapter list and starts zip downloads for subclasses, which must set mContext
 * first. loadChapters4Local reads the chapter table first. Only when that gives null or nothing
 * does it load from files, and it copies a non-empty result into the table so the next call finds
 * it there. downloadZip either reports unmounted storage through the handler or registers a
 * FileDownloader with TaskManager and starts it.
 */
package com.alretec.reader.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alretec.reader.api.FileDownloader;
import com.alretec.reader.entities.ChapterInfo;
import com.alretec.reader.models.ChapterInfoMod;
import com.alretec.reader.util.DeviceUtil;
import com.alretec.reader.util.ErrorCodes;
import com.alretec.reader.util.FileUtils;
import com.alretec.reader.util.Logger;

import java.util.ArrayList;

public abstract class BaseDownloader {
    /**
     * Set by subclass constructors and used by the file fallback.
     */
    protected Context mContext ;

    /**
     * 从本地读取章节信息，若果本地没有，那么读取并缓存
     * @param bookId
     * @return
     */
    public ArrayList<ChapterInfo> loadChapters4Local( int bookId ,String bookType){
        ArrayList<ChapterInfo> chapters = new ArrayList<ChapterInfo>();
        chapters = ChapterInfoMod.getInstance().loadChapters(bookId,bookType);
        if( chapters == null || chapters.size() == 0 ) {
            chapters = FileUtils.loadChapterInfo(mContext, bookId, bookType );
            if (chapters != null && chapters.size() > 0) {
                ChapterInfoMod.getInstance().insertChapterInfo(chapters, bookId,bookType);
            }
        }

        // This can be null or empty when neither the table nor the file loader has chapters.
        return chapters;
    }

    /**
     * 下载压缩包
     * @param bookId
     * @param url
     * @param handler
     */
    public void downloadZip(int bookId, String url, Handler handler) {
        Logger.debug("zzy", "url:" + url);
        if (!DeviceUtil.isStorageMounted()) {
            // With no handler, the unmounted-storage case is dropped without any message.
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.what = 100007;
                message.obj = ErrorCodes.MESSAGES.get(100007);
                handler.sendMessage(message);
            }
        } else {
            // The file is named from the id, e.g. book 42 is saved as 42.zip.
            FileDownloader downloader = new FileDownloader(url, bookId + ".zip", 1,
                    handler, bookId);
            TaskManager.getInstance().add(downloader);
            downloader.start();
        }
    }

}
