/*
 * Holds one recently read book for a reading-history list: its identifiers, cover, title, last
 * chapter, add time, and flags for whether it is on the shelf and whether it is selected. The
 * fields are plain data with getters and setters, and nothing is checked or derived. The two full
 * constructors differ only in how bookType is set.
 */
package com.alretec.reader.entities;

/**
 * 最近阅读记录
 */
public class RecentRecord {
	/** 书籍id */
	private int bookId;
	/** 书籍唯一标识 */
	private String bookKey;
	/** 读取时间 用来标记最近阅读 */
	private long readTime;
	/** 书籍类型 */
	private String bookType;
	/** 书籍名称 */
	private String title;
	/** 书本封面图 url */
	private String image_link;
	/** 书本封面图 id */
	private int url_id;
	/** 最近看到的第几章 */
	private String chapter;
	/** 添加时间 */
	private String addTime;
	/** 是否添加到书架 */
	private boolean inShelf = false;
	/** 作者 */
	private String author;
	/** 是否完结 */
	private String over;
	/** 是否被选中 */
	private boolean isSelect = false;
	/**
	 * Leaves every field at its Java default, so bookType, title and the other strings are null,
	 * the numbers are 0, and inShelf and isSelect are false.
	 */
	public RecentRecord() {}
	
	/**
	 * Always sets bookType to the string "0" and never touches author, over, inShelf or isSelect.
	 * The cover id comes before the cover link in the parameter list, which is the reverse of the
	 * field order.
	 */
	public RecentRecord(int bookId, String bookKey, long readTime,
			String title, int url_id, String image_link,
			String chapter, String addTime) {
		super();
		this.bookId = bookId;
		this.bookKey = bookKey;
		this.readTime = readTime;
		this.bookType = "0";
		this.title = title;
		this.url_id = url_id;
		this.image_link = image_link;
		this.chapter = chapter;
		this.addTime = addTime;
	}
	
	/**
	 * Same as the constructor above, except that bookType is taken from the caller instead of
	 * being fixed to "0"; a null argument leaves it null.
	 */
	public RecentRecord(int bookId, String bookKey, long readTime,String bookType,
			String title, int url_id, String image_link,
			String chapter, String addTime) {
		super();
		this.bookId = bookId;
		this.bookKey = bookKey;
		this.readTime = readTime;
		this.bookType = bookType;
		this.title = title;
		this.url_id = url_id;
		this.image_link = image_link;
		this.chapter = chapter;
		this.addTime = addTime;
	}
	public int getBookId() {
		return bookId;
	}
	public void setBookId(int bookId) {
		this.bookId = bookId;
	}
	public String getBookKey() {
		return bookKey;
	}
	public void setBookKey(String bookKey) {
		this.bookKey = bookKey;
	}
	public long getReadTime() {
		return readTime;
	}
	public void setReadTime(long readTime) {
		this.readTime = readTime;
	}
	public String getBookType() {
		return bookType;
	}
	public void setBookType(String bookType) {
		this.bookType = bookType;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getUrl_id() {
		return url_id;
	}
	public void setUrl_id(int url_id) {
		this.url_id = url_id;
	}
	/**
	 * Reads and writes the image_link field under the name image_url, so code that looks for a
	 * getter named after the field will not find one.
	 */
	public String getImage_url() {
		return image_link;
	}
	public void setImage_url(String image_url) {
		this.image_link = image_url;
	}
	public String getChapter() {
		return chapter;
	}
	public void setChapter(String chapter) {
		this.chapter = chapter;
	}
	public String getAddTime() {
		return addTime;
	}
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
	public boolean isInShelf() {
		return inShelf;
	}
	public void setInShelf(boolean inShelf) {
		this.inShelf = inShelf;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getOver() {
		return over;
	}
	public void setOver(String over) {
		this.over = over;
	}
	/**
	 * The field is named isSelect, but the getter and setter drop the "is" prefix for the setter
	 * (setSelect), as boolean bean accessors usually do.
	 */
	public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	
}
