/*
 * Pairs an int id, which tells menu choices apart, with the title shown for it.
 */
package com.alretec.reader.entities;

/**
 * 书架“更多”菜单项
 */
public class ShelfMoreEntity {
    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
