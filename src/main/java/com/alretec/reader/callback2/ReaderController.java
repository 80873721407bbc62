/*
 * Declares control of an open book in the reader: setting and reading back the book, opening the
 * current, previous or next chapter, checking and buying chapters, loading chapter lists and
 * chapter info, looking up chapters by id or index, and saving reading progress. Open results are
 * reported through the ReaderOpenListener given to setIReader2345.
 */
package com.alretec.reader.callback2;

import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.BookReader2FB;
import com.alretec.reader.entities.ChapterInfo;

import java.util.ArrayList;

public interface ReaderController
{
    void setBook(BaseBook baseBook);

    BaseBook getBasebook();

    boolean shelfExists();

    void open();

    void openPre(String chapterId);

    void openNext(String chapterId);

    boolean isBuyChapter(String chapterId);

    void buyChapter(String bookId, String chapterId);

    void buyChapter(String bookId, String chapterId, String price);

    void buyChapters(String chapterId, LoadCallback callback);

    /**
     * Of the two getChapters forms, this one reports through the callback and can force an update,
     * while the no-argument form returns a list directly.
     */
    void getChapters(ChapterListCallback chapterListCallback, boolean forceUpdate);

    void getChaptersForServer();

    ArrayList<ChapterInfo> getChapters();

    void getChapterInfos(String chapterId, int needNo, BatchChapterCallback batchChapterCallback);

    boolean isPreChapterFileExist(String chapterId);

    String getChapterId(int index);

    ChapterInfo getChapterInfo(String chapterId);

    int getChapterIndexForChapters(String chapterId);

    void setProgress(String progress);

    void saveProgress(boolean checkDb);

    void setOpenTime(long start);

    void setIReader2345(ReaderOpenListener readerOpenListener);

    BookReader2FB getBookReader2FB();


}
