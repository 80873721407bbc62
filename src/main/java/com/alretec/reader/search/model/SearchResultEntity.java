package com.alretec.reader.search.model;

import com.alretec.reader.entities.CommonBookItem;

import java.util.ArrayList;

/**
 * One page of search results; titles and authors may hold HTML marking the keyword.
 */
public class SearchResultEntity {
    private ArrayList<CommonBookItem> list;
    /**
     * Loading more stops once the page loaded reaches this count; 0 stops it at once.
     */
    private int pageCount;

    public ArrayList<CommonBookItem> getList() {
        return list;
    }

    public int getPageCount() {
        return pageCount;
    }
}
