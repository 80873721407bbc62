/*
 * Describes the chapter open in the reader: book id and name, chapter id, name and index, and
 * whether the book is local. All fields are set once in the constructor and only read afterwards.
 */
package com.alretec.reader.entities;

/**
 * 阅读器当前打开的章节
 */
public class BookReader2FB {
    private int bookId;
    private String bookName;
    private String chapterId;
    private String chapterName;
    private int chapterIndex;
    private boolean localBook;

    /**
     * Two Strings follow bookId, then chapterName; swapping bookName, chapterId or chapterName
     * still compiles, so keep the order.
     */
    public BookReader2FB(int bookId, String bookName, String chapterId, String chapterName, int chapterIndex, boolean localBook) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.chapterId = chapterId;
        this.chapterName = chapterName;
        this.chapterIndex = chapterIndex;
        this.localBook = localBook;
    }

    public int getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public boolean isLocalBook() {
        return localBook;
    }
}
