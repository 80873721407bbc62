/*
 * Represents one bookshelf slot that is either a book or a group, chosen by type. Serialization
 * also writes book and group, so when either is set its class must be Serializable or writing
 * fails with NotSerializableException.
 */
package com.alretec.reader.entities;

import java.io.Serializable;

/**
 * 书架上的一格：一本书（type 0，id "0_书id"）或一个分组（type 1，id "1_分组id"）
 */
public class ShelfInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * id, type and the filled reference each have their own setter, so callers must set them to
     * match.
     */
    private String id;
    private int type;
    private BaseBook book;
    private BookGroup group;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public BaseBook getBook() {
        return book;
    }

    public void setBook(BaseBook book) {
        this.book = book;
    }

    public BookGroup getGroup() {
        return group;
    }

    public void setGroup(BookGroup group) {
        this.group = group;
    }
}
