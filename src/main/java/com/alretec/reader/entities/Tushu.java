/*
 * Describes a printed book: catalogue data, the chapter position, prices and purchase state.
 * Gson's @SerializedName maps the JSON key "id" to bookID, while the other fields use their own
 * names as keys. It is Serializable with a fixed serialVersionUID, so instances can be passed
 * between screens or stored. Only bookID, has_buy, has_chapter and currency have setters; the
 * other fields stay as parsed.
 */
package com.alretec.reader.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 图书（出版物）信息
 */
public class Tushu implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Parsing depends on the annotation, not on the field name, so bookID can be renamed but the
     * "id" key must stay.
     */
    @SerializedName("id")
    private int bookID;
    private String title;
    private String author;
    private String image_link;
    private String category;
    private String tag;
    private int word;
    private int vip;
    /**
     * A String, while the purchase flags and currency values below are ints and the two prices are
     * Strings.
     */
    private String chapterID;
    private String chapterName;
    /** 电子书价格 */
    private String price_ebook;
    /** 纸书价格 */
    private String price;
    private String publish_company;
    private String publish_date;
    private String isbn;
    private String translator;
    /** 是否已购买 1是 0否 */
    private int has_buy;
    /** 是否分章节 1是 0否 */
    private int has_chapter;
    /** 书币价格 */
    private int currency;
    /** 会员书币价格 */
    private int currencyVip;

    public int getBookID() {
        return bookID;
    }

    public void setBookID(int bookID) {
        this.bookID = bookID;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getImage_link() {
        return image_link;
    }

    public String getCategory() {
        return category;
    }

    public String getTag() {
        return tag;
    }

    public int getWord() {
        return word;
    }

    public int getVip() {
        return vip;
    }

    public String getChapterID() {
        return chapterID;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getPrice_ebook() {
        return price_ebook;
    }

    public String getPrice() {
        return price;
    }

    public String getPublish_company() {
        return publish_company;
    }

    public String getPublish_date() {
        return publish_date;
    }

    public String getIsbn() {
        return isbn;
    }

    public String getTranslator() {
        return translator;
    }

    public int getHas_buy() {
        return has_buy;
    }

    public void setHas_buy(int has_buy) {
        this.has_buy = has_buy;
    }

    public int getHas_chapter() {
        return has_chapter;
    }

    public void setHas_chapter(int has_chapter) {
        this.has_chapter = has_chapter;
    }

    public int getCurrency() {
        return currency;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    /**
     * No setter, unlike currency, so this value only changes on a new parse.
     */
    public int getCurrencyVip() {
        return currencyVip;
    }
}
