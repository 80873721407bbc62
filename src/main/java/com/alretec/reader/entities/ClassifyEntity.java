/*
 * Holds one section of the library page: a title, a more link, a list_type code and its items,
 * each with texts, an image, a link or id and a statistics tag.
 */
package com.alretec.reader.entities;

import java.util.ArrayList;

/**
 * 书库中的一个分类版块
 */
public class ClassifyEntity {
    private String title;
    /** 更多的链接 */
    private String more;
    /** 0链接 1分类 2标签 */
    private int list_type;
    private ArrayList<ClassifyItem> list;

    public String getTitle() {
        return title;
    }

    public String getMore() {
        return more;
    }

    public int getList_type() {
        return list_type;
    }

    public ArrayList<ClassifyItem> getList() {
        return list;
    }

    /**
     * Static nested class with no reference back to its section, so list_type must be passed along
     * separately to read link.
     */
    public static class ClassifyItem {
        private String title;
        private String subTitle;
        private String image;
        /** 链接，或分类/标签的id */
        private String link;
        private String statistics;

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getImage() {
            return image;
        }

        /**
         * How to read it follows the section's list_type: with 0 it is a link, with 1 a category
         * id, with 2 a tag id.
         */
        public String getLink() {
            return link;
        }

        public String getStatistics() {
            return statistics;
        }
    }
}
