/*
 * Holds one book's download progress as a plain mutable record: its id, title, author and cover,
 * how many chapters it has, which chapter is current, how many have been downloaded, and a state
 * number. Fields are read and written only through getters and setters. Nothing checks ranges or
 * keeps the counts consistent with each other, so, for example, downloadedCount can be set above
 * totalChapters.
 */
package com.alretec.reader.bookinfo;

public class BookDownloadInfo {
    private int bookId;
    private String title;
    private int totalChapters;
    private int currentChapter;
    private int downloadedCount;
    private String author;
    private String cover;
    /**
     * The seven-argument constructor does not set this, so it stays 0 until setState is called.
     */
    private int state;

    /**
     * Leaves every int field at 0 and every String field null, for code that fills the object
     * through setters.
     */
    public BookDownloadInfo() {

    }

    /**
     * Sets every field except state. Values are stored exactly as passed, including null strings
     * and negative counts.
     */
    public BookDownloadInfo(int bookId, String title, int totalChapters, int currentChapter,
            int downloadedCount, String author, String cover) {
        this.bookId = bookId;
        this.title = title;
        this.totalChapters = totalChapters;
        this.currentChapter = currentChapter;
        this.downloadedCount = downloadedCount;
        this.author = author;
        this.cover = cover;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTotalChapters() {
        return totalChapters;
    }

    public void setTotalChapters(int totalChapters) {
        this.totalChapters = totalChapters;
    }

    public int getCurrentChapter() {
        return currentChapter;
    }

    public void setCurrentChapter(int currentChapter) {
        this.currentChapter = currentChapter;
    }

    public int getDownloadedCount() {
        return downloadedCount;
    }

    public void setDownloadedCount(int downloadedCount) {
        this.downloadedCount = downloadedCount;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
