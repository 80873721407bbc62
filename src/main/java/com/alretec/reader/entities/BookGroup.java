/*
 * Holds one shelf group: its row id, its position among groups, a name and the books in it; being
 * Serializable, the book list is written with it.
 */
package com.alretec.reader.entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 书架分组
 */
public class BookGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 分组表中的id */
    private int id;
    /** 分组顺序 */
    private int g_id;
    private String name;
    private ArrayList<BaseBook> books;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getG_id() {
        return g_id;
    }

    public void setG_id(int g_id) {
        this.g_id = g_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored list itself, not a copy; it is null until setBooks runs or a deserializer
     * fills it.
     */
    public ArrayList<BaseBook> getBooks() {
        return books;
    }

    public void setBooks(ArrayList<BaseBook> books) {
        this.books = books;
    }
}
