/*
 * Describes one chapter to download as a mutable record of book id and name, chapter id, source
 * URL, an optional title and a state number, with plain getters and setters and no validation.
 */
package com.alretec.reader.bookinfo;

public class ChapterDownloadInfo {
    private int bookId;
    private int chapterId;
    private String chapterUrl;
    /**
     * Neither constructor sets this, so a new object starts at 0 until setState is called.
     */
    private int state;
    private String bookName;
    private String chapterTitle;

    public ChapterDownloadInfo() {

    }

    /**
     * Leaves chapterTitle null and state 0. Use the five-argument form when the title is already
     * known.
     */
    public ChapterDownloadInfo(int bookId, String bookName, int chapterId, String chapterUrl) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.chapterId = chapterId;
        this.chapterUrl = chapterUrl;
    }

    /**
     * Same as the four-argument form plus the chapter title. Note that bookName comes before
     * chapterId in the argument order, unlike the field order.
     */
    public ChapterDownloadInfo(int bookId, String bookName, int chapterId, String chapterUrl,
            String chapterTitle) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.chapterId = chapterId;
        this.chapterUrl = chapterUrl;
        this.chapterTitle = chapterTitle;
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

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }

    public void setChapterUrl(String chapterUrl) {
        this.chapterUrl = chapterUrl;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }
}
