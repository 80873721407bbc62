/*
 * Carries one book's catalogue data from the server together with local state: file path, last
 * chapter, add and open times, auto-buy setting, progress, group and a selection flag. Fields sit
 * behind getters and setters, and BookType is public as well. It is Serializable with a fixed
 * serialVersionUID, so an instance is written whole, nested Tushu included.
 */
package com.alretec.reader.entities;

import java.io.Serializable;

/**
 * 书籍信息（书架、书城、阅读器共用）
 */
public class BaseBook implements Serializable {
    /**
     * A fixed id keeps stored instances readable while fields stay compatible; changing a field's
     * type breaks that.
     */
    private static final long serialVersionUID = 1L;

    /** 书籍类型 "0"网络小说 "1"本地书 "2"图书 "4"漫画 */
    public String BookType;
    private int id;
    private int url_id;
    private String title;
    private String author;
    private String image_link;
    /** 封面图在书籍包中的文件名 */
    private String image;
    private String category;
    private String comment;
    private String tag;
    private String statistics;
    private String ptag;
    private String latest_chapter;
    private int vip;
    private int word;
    private String over;
    private int is_new;
    private boolean gived;
    private boolean timeFree;
    /**
     * Not transient, so the selection flag is serialized together with the book data.
     */
    private boolean isSelect;
    private String bookPath;
    private String chapterID;
    private String chapterName;
    private String addTime;
    private String openTime;
    private String isAutoBuyNext;
    private int bookProgress;
    private int groupId;
    private int fromRecentReading;
    /**
     * Because BaseBook is Serializable, writing one with a non-null tushu needs Tushu to be
     * Serializable too, or writeObject throws NotSerializableException.
     */
    private Tushu tushu;

    /**
     * Returns the public BookType field, which callers may also set directly; compare as text,
     * e.g. "4".equals(getBookType()), which also stays false when the type is null.
     */
    public String getBookType() {
        return BookType;
    }

    public void setBookType(String bookType) {
        this.BookType = bookType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUrl_id() {
        return url_id;
    }

    public void setUrl_id(int url_id) {
        this.url_id = url_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImage_link() {
        return image_link;
    }

    public void setImage_link(String image_link) {
        this.image_link = image_link;
    }

    /**
     * There is no setter, so image gets a value only from a deserializer or reflection.
     */
    public String getImage() {
        return image;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getStatistics() {
        return statistics;
    }

    public void setStatistics(String statistics) {
        this.statistics = statistics;
    }

    public String getPtag() {
        return ptag;
    }

    public void setPtag(String ptag) {
        this.ptag = ptag;
    }

    public String getLatest_chapter() {
        return latest_chapter;
    }

    public void setLatest_chapter(String latest_chapter) {
        this.latest_chapter = latest_chapter;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getWord() {
        return word;
    }

    public void setWord(int word) {
        this.word = word;
    }

    public String getOver() {
        return over;
    }

    public void setOver(String over) {
        this.over = over;
    }

    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    /**
     * Named getGived rather than isGived, and with no setter, so the flag is set only by a
     * deserializer or reflection.
     */
    public boolean getGived() {
        return gived;
    }

    public boolean isTimeFree() {
        return timeFree;
    }

    public void setTimeFree(boolean timeFree) {
        this.timeFree = timeFree;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public String getBookPath() {
        return bookPath;
    }

    public void setBookPath(String bookPath) {
        this.bookPath = bookPath;
    }

    public String getChapterID() {
        return chapterID;
    }

    public void setChapterID(String chapterID) {
        this.chapterID = chapterID;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public String getIsAutoBuyNext() {
        return isAutoBuyNext;
    }

    public void setIsAutoBuyNext(String isAutoBuyNext) {
        this.isAutoBuyNext = isAutoBuyNext;
    }

    public void setBookProgress(int bookProgress) {
        this.bookProgress = bookProgress;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setFromRecentReading(int fromRecentReading) {
        this.fromRecentReading = fromRecentReading;
    }

    public Tushu getTushu() {
        return tushu;
    }

    public void setTushu(Tushu tushu) {
        this.tushu = tushu;
    }

    @Override
    public String toString() {
        // Prints identity, chapter, path and status fields only; two books that differ only in
        // fields such as tushu or groupId print the same.
        return "BaseBook{id=" + id + ", BookType=" + BookType + ", url_id=" + url_id + ", title=" + title
                + ", author=" + author + ", chapterID=" + chapterID + ", chapterName=" + chapterName
                + ", bookPath=" + bookPath + ", is_new=" + is_new + ", over=" + over + "}";
    }
}
