/*
 * Holds the splash ad as parsed: image, link, statistics tag and display time, all read through
 * getters only.
 */
package com.alretec.reader.entities;

/**
 * 启动页广告
 */
public class Ad {
    private String image;
    private String link;
    private String statistics;
    private int showtime;

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getStatistics() {
        return statistics;
    }

    public int getShowtime() {
        return showtime;
    }
}
