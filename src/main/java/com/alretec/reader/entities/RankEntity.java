package com.alretec.reader.entities;

/**
 * 书库排行榜入口
 */
public class RankEntity {
    /**
     * Describes one ranking entry in the book store: a title, an image link, a statistics string
     * and an act string, all read-only.
     */
    private String title;
    private String image_link;
    private String statistics;
    private String act;

    public String getTitle() {
        return title;
    }

    public String getImage_link() {
        return image_link;
    }

    public String getStatistics() {
        return statistics;
    }

    public String getAct() {
        return act;
    }
}
