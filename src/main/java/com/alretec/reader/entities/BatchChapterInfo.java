/*
 * Holds the price quote for downloading a batch of chapters: counts of total, free and bought
 * chapters, the balance before and after, price and discount, the chapter range and the ids still
 * to buy. Only currency and chapter have setters, so these two are the values code can replace
 * after parsing.
 */
package com.alretec.reader.entities;

/**
 * 批量下载章节的价格信息
 */
public class BatchChapterInfo {
    /** 本次下载的章节总数 */
    private int total;
    /** 其中免费章节数 */
    private int isFree;
    /** 其中已购买章节数 */
    private int hasBuy;
    /** 用户余额 */
    private int money;
    /** 价格 */
    private int currency;
    /** 折扣价格，0表示无折扣 */
    private int discountCurrency;
    /**
     * Text that goes with discountCurrency; nothing in this class keeps the two consistent.
     */
    private String discountDesc;
    /** 购买后的余额 */
    private int over;
    /** 起始章节 */
    private String chapter;
    /** 结束章节，单章时为空 */
    private String latest_chapter;
    /** 需购买的章节id */
    private String download;

    public int getTotal() {
        return total;
    }

    public int getIsFree() {
        return isFree;
    }

    public int getHasBuy() {
        return hasBuy;
    }

    public int getMoney() {
        return money;
    }

    public int getCurrency() {
        return currency;
    }

    /**
     * Changes only the price; over is not recomputed, so the balance after purchase keeps its
     * parsed value.
     */
    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public int getDiscountCurrency() {
        return discountCurrency;
    }

    public String getDiscountDesc() {
        return discountDesc;
    }

    public int getOver() {
        return over;
    }

    public String getChapter() {
        return chapter;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public String getLatest_chapter() {
        return latest_chapter;
    }

    public String getDownload() {
        return download;
    }
}
