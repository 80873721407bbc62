/*
 * Carries the price reply for one chapter. Price and balance are ints here, unlike the string
 * prices of the batch reply. The nested wrap pairs it with a page list to form the result of a
 * content request.
 */
package com.alretec.reader.comic.entity;

import com.alretec.reader.bookinfo.BookDownloadInfo;

import java.util.ArrayList;

/**
 * 单话购买信息：价格、用户余额、章节名和大小
 */
public class ComicChapterBuyInfoEntity {

    private int comic_id;
    private String chapter_id;
    private String chapter_name;
    private int currency;
    private int currency_user;
    /** 章节大小（字节） */
    private String size;
    private String discount_desc;

    public int getComic_id() {
        return comic_id;
    }

    public String getChapter_id() {
        return chapter_id;
    }

    public String getChapter_name() {
        return chapter_name;
    }

    public int getCurrency() {
        return currency;
    }

    public int getCurrency_user() {
        return currency_user;
    }

    public String getSize() {
        return size;
    }

    public String getDiscount_desc() {
        return discount_desc;
    }

    /**
     * 章节内容请求的结果：需要购买时为购买信息，可以阅读时为各页（cover 为页图片地址）
     */
    public static class ComicChapterBuyInfoWrap {
        /**
         * ChapterLoader.parsePages sets at most one of these two fields: pages when the reply has
         * images, this entity when it has a currency key, and neither otherwise.
         */
        private ComicChapterBuyInfoEntity comicChapterBuyInfoEntity;
        private ArrayList<BookDownloadInfo> chapterPageList;

        public ComicChapterBuyInfoWrap(ComicChapterBuyInfoEntity buyInfo, ArrayList<BookDownloadInfo> pages) {
            this.comicChapterBuyInfoEntity = buyInfo;
            this.chapterPageList = pages;
        }

        public ComicChapterBuyInfoEntity getComicChapterBuyInfoEntity() {
            return comicChapterBuyInfoEntity;
        }

        public ArrayList<BookDownloadInfo> getChapterPageList() {
            return chapterPageList;
        }
    }
}
