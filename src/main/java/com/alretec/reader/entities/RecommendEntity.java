/*
 * Holds the book store's featured page: banners, zones, tags, entry tiles, a paged list of rows, a
 * page count and one event. Banner, zone and entry all use DiscoveryItemEntity, so one item type
 * serves three areas. Each list row is a BookItem whose type decides which of its fields carry
 * data. Only the five lists have setters, so code can replace them after parsing, while pageCount
 * and event stay as read.
 */
package com.alretec.reader.entities;

import java.util.ArrayList;

/**
 * 书城精选页的数据
 */
public class RecommendEntity {
    private ArrayList<DiscoveryItemEntity> banner;
    private ArrayList<DiscoveryItemEntity> zone;
    /**
     * Page-level tags as Ptag objects with id and name, unlike BookItem.ptags, which is one
     * comma-separated string.
     */
    private ArrayList<Ptag> ptag;
    private ArrayList<DiscoveryItemEntity> entry;
    /**
     * Rows of the paged list; setList swaps the whole list reference rather than adding to it.
     */
    private ArrayList<BookItem> list;
    /**
     * How many pages the list spans; read-only.
     */
    private int pageCount;
    private RecommendEvent event;

    public ArrayList<DiscoveryItemEntity> getBanner() {
        return banner;
    }

    public void setBanner(ArrayList<DiscoveryItemEntity> banner) {
        this.banner = banner;
    }

    public ArrayList<DiscoveryItemEntity> getZone() {
        return zone;
    }

    public void setZone(ArrayList<DiscoveryItemEntity> zone) {
        this.zone = zone;
    }

    public ArrayList<Ptag> getPtag() {
        return ptag;
    }

    public void setPtag(ArrayList<Ptag> ptag) {
        this.ptag = ptag;
    }

    public ArrayList<DiscoveryItemEntity> getEntry() {
        return entry;
    }

    public void setEntry(ArrayList<DiscoveryItemEntity> entry) {
        this.entry = entry;
    }

    public ArrayList<BookItem> getList() {
        return list;
    }

    public void setList(ArrayList<BookItem> list) {
        this.list = list;
    }

    public int getPageCount() {
        return pageCount;
    }

    public RecommendEvent getEvent() {
        return event;
    }

    /**
     * 一行：type 0/2 单本书，1 广告，3 书单，4 今日免费
     */
    public static class BookItem {
        /**
         * Check type before reading other fields: single-book rows fill id through ptags, while
         * books and list hold the entries of the multi-book kinds.
         */
        private int type;
        private String id;
        private String link;
        private String title;
        private String desc;
        private String comment;
        private String author;
        private String image_link;
        private String word;
        /**
         * Boxed Integer, so it can be null; unboxing it into an int would then throw
         * NullPointerException. The same holds for over.
         */
        private Integer vip;
        private Integer over;
        /** 逗号分隔的标签 */
        private String ptags;
        private More more;
        /**
         * Cover-and-link pairs with no title or id.
         */
        private ArrayList<MultiRecommend> books;
        /**
         * Free-today entries, each with its own single ptag and a read_now count kept as text.
         */
        private ArrayList<TodayFree> list;

        public int getType() {
            return type;
        }

        public String getId() {
            return id;
        }

        public String getLink() {
            return link;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getComment() {
            return comment;
        }

        public String getAuthor() {
            return author;
        }

        public String getImage_link() {
            return image_link;
        }

        public String getWord() {
            return word;
        }

        public Integer getVip() {
            return vip;
        }

        public Integer getOver() {
            return over;
        }

        public String getPtags() {
            return ptags;
        }

        public More getMore() {
            return more;
        }

        public ArrayList<MultiRecommend> getBooks() {
            return books;
        }

        public ArrayList<TodayFree> getList() {
            return list;
        }
    }

    public static class More {
        private String title;
        private String link;

        public String getTitle() {
            return title;
        }

        public String getLink() {
            return link;
        }
    }

    /**
     * The link is its only target, since there is no id to open a book with.
     */
    public static class MultiRecommend {
        private String image;
        private String link;

        public String getImage() {
            return image;
        }

        public String getLink() {
            return link;
        }
    }

    /**
     * Unlike BookItem, carries one ptag string, not a comma-separated list, and read_now is text
     * that must be parsed before any arithmetic.
     */
    public static class TodayFree {
        private String id;
        private String title;
        private String image_link;
        private String ptag;
        /** 在读人数 */
        private String read_now;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImage_link() {
            return image_link;
        }

        public String getPtag() {
            return ptag;
        }

        public String getRead_now() {
            return read_now;
        }
    }

    /**
     * Single promotion block: title, subtitle, body text, link and a statistics string, all
     * read-only.
     */
    public static class RecommendEvent {
        private String title;
        private String sub_title;
        private String text;
        private String link;
        private String statistics;

        public String getTitle() {
            return title;
        }

        public String getSub_title() {
            return sub_title;
        }

        public String getText() {
            return text;
        }

        public String getLink() {
            return link;
        }

        public String getStatistics() {
            return statistics;
        }
    }

    /**
     * TagResponse.Tag extends this with no fields of its own, so both share id and name.
     */
    public static class Ptag {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
