/*
 * Maps the comic channel reply onto nested types. Banners and text links each carry an image or a
 * title, a target link and a statistics key. Modules group items under a title and a layout type.
 * Every list and string stays null when the reply omits it, since nothing here supplies a default.
 */
package com.alretec.reader.comic.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 漫画频道页数据：轮播图、文字链接和模块列表
 */
public class ComicChannelEntity {

    private List<Banner> banners;

    /**
     * TextLinkAdapter.setLinks takes this list and stores a null one as empty.
     */
    private List<TextLink> links;

    private List<Module> modules;

    public List<Banner> getBanners() {
        return banners;
    }

    public List<TextLink> getLinks() {
        return links;
    }

    public List<Module> getModules() {
        return modules;
    }

    /**
     * 模块：type 0 横排三个，1 竖排五个
     */
    public static class Module {
        private String title;
        private int type;
        /**
         * May be null; no default list is created.
         */
        private ArrayList<ModuleItem> lists;

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public ArrayList<ModuleItem> getLists() {
            return lists;
        }
    }

    /**
     * An entry of a module: card text and image together with the link and statistics key used
     * when it is opened.
     */
    public static class ModuleItem {
        private String title;
        private String image_link;
        private String link;
        private String statistics;
        private String comment;
        private String author;
        private String last_chapter;
        private String category;

        public String getTitle() {
            return title;
        }

        public String getImage_link() {
            return image_link;
        }

        public String getLink() {
            return link;
        }

        public String getStatistics() {
            return statistics;
        }

        public String getComment() {
            return comment;
        }

        public String getAuthor() {
            return author;
        }

        public String getLast_chapter() {
            return last_chapter;
        }

        public String getCategory() {
            return category;
        }
    }

    public static class ModuleMore {
        private String link;

        public String getLink() {
            return link;
        }
    }

    /**
     * The same image, link and statistics trio as a module item, without the text fields.
     */
    public static class Banner {
        private String image_link;
        private String link;
        private String statistics;

        public String getImage_link() {
            return image_link;
        }

        public String getLink() {
            return link;
        }

        public String getStatistics() {
            return statistics;
        }
    }

    public static class TextLink {
        private String title;
        private String link;
        private String statistics;

        public String getTitle() {
            return title;
        }

        public String getLink() {
            return link;
        }

        public String getStatistics() {
            return statistics;
        }
    }
}
