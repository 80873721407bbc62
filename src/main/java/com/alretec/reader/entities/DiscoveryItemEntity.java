/*
 * Holds one discovery entry: a type with a link and an int param, title, description, image, a
 * superscript icon and a statistics tag. Gson maps JSON keys to field names, except titleSup,
 * which the annotation reads from "title_sup".
 */
package com.alretec.reader.entities;

import com.google.gson.annotations.SerializedName;

/**
 * 发现页条目（也是其轮播图条目）
 */
public class DiscoveryItemEntity {
    private int type;
    private String link;
    private int param;
    private String title;
    private String desc;
    private String image;
    /** 标题右上角的提示图标 */
    @SerializedName("title_sup")
    private String titleSup;
    private String statistics;

    public int getType() {
        return type;
    }

    /**
     * type is the only field with a setter, so it is the one value code can change after parsing.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getLink() {
        return link;
    }

    public int getParam() {
        return param;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }

    public String getTitleSup() {
        return titleSup;
    }

    public String getStatistics() {
        return statistics;
    }
}
