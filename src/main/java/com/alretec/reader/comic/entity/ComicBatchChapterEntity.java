/*
 * Holds the batch-download reply: either the per-chapter archive addresses in contents, or the
 * price, balance and count fields shown before buying. All of them are kept as strings that
 * callers must parse. Only getters exist, so every field is filled by deserialization, and a field
 * absent from the reply stays null.
 */
package com.alretec.reader.comic.entity;

import java.util.ArrayList;

/**
 * 批量下载的回复：可下载章节的图片包地址，或需要购买时的价格信息（数值均为字符串）
 */
public class ComicBatchChapterEntity {

    /**
     * Pairs each chapter id with its zip address; null when the reply has no contents.
     */
    private ArrayList<Contents> contents;

    /** 应付价格 */
    private String currency;
    /** 用户余额 */
    private String currency_user;
    /** 原价 */
    private String currency_origin;
    /** 折后价格 */
    private String discount_num;
    private String discount_desc;
    private String num_all;
    private String num_vip;
    private String num_free;
    private String num_buy;
    /** 所选章节大小（字节） */
    private String size;

    public ArrayList<Contents> getContents() {
        return contents;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCurrency_user() {
        return currency_user;
    }

    public String getCurrency_origin() {
        return currency_origin;
    }

    public String getDiscount_num() {
        return discount_num;
    }

    public String getDiscount_desc() {
        return discount_desc;
    }

    public String getNum_all() {
        return num_all;
    }

    public String getNum_vip() {
        return num_vip;
    }

    public String getNum_free() {
        return num_free;
    }

    public String getNum_buy() {
        return num_buy;
    }

    public String getSize() {
        return size;
    }

    /**
     * One entry of contents, keyed by chapter_id.
     */
    public static class Contents {
        private String chapter_id;
        private String zip;

        public String getChapter_id() {
            return chapter_id;
        }

        public String getZip() {
            return zip;
        }
    }
}
