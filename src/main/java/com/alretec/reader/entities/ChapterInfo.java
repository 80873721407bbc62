/*
 * Describes one chapter: id, owning book, title, paid flag, word count, update time, price and
 * purchase state. It is built through the full constructor or left empty for a deserializer, and
 * has no setters after that.
 */
package com.alretec.reader.entities;

/**
 * 章节信息
 */
public class ChapterInfo {
    /** 章节id */
    private String id;
    private int bookId;
    private String title;
    /** 0免费 1收费 */
    private int is_vip;
    private int words;
    private long update_time;
    /** 章节价格（书币） */
    private int price;
    /** 是否已购买 */
    private int buy;

    /**
     * Leaves every field at its default, null or 0, so an empty instance reads as free and not
     * bought.
     */
    public ChapterInfo() {
    }

    /**
     * is_vip, words, price and buy are all ints, so passing them in the wrong slot compiles
     * without error.
     */
    public ChapterInfo(String id, int bookId, String title, int is_vip, int words, long update_time, int price, int buy) {
        this.id = id;
        this.bookId = bookId;
        this.title = title;
        this.is_vip = is_vip;
        this.words = words;
        this.update_time = update_time;
        this.price = price;
        this.buy = buy;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public int getWords() {
        return words;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public int getPrice() {
        return price;
    }

    public int getBuy() {
        return buy;
    }

    @Override
    public String toString() {
        // words and update_time are left out.
        return "ChapterInfo{id=" + id + ", bookId=" + bookId + ", title=" + title + ", is_vip=" + is_vip
                + ", price=" + price + ", buy=" + buy + "}";
    }
}
