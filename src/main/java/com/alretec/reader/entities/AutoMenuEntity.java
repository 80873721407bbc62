/*
 * Describes one side-menu entry: its order key, icon, title and description, a badge text, and
 * what tapping it opens, given by an int type together with a link or an int param. Each field has
 * a getter and a setter, so items can be built in code as well as parsed.
 */
package com.alretec.reader.entities;

/**
 * 侧边栏菜单项
 */
public class AutoMenuEntity {
    /**
     * Held as a String, so ordering by it as text puts "10" before "2"; parse it before numeric
     * comparison.
     */
    private String order_num;
    private String image;
    private String title;
    private String desc;
    private int type;
    private String link;
    private int param;
    private String remind;

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getParam() {
        return param;
    }

    public void setParam(int param) {
        this.param = param;
    }

    public String getRemind() {
        return remind;
    }

    public void setRemind(String remind) {
        this.remind = remind;
    }
}
