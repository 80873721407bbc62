package com.alretec.reader.search.model;

/**
 * One hot search word.
 */
public class HotWordsEntity {
    /**
     * Null or empty names are skipped when shown.
     */
    private String name;

    public String getName() {
        return name;
    }
}
