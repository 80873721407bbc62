package com.alretec.reader.search.model;

/**
 * A search suggestion or history entry. Type: 1 activity, 2 category, 3 author (shown by name),
 * 4 book; history entries carry only a title.
 */
public class SearchInfoEntity {
    private String title;
    private String name;
    private String url;
    /**
     * Stays 0, outside the listed types, unless setType or parsed data fills it, as with history
     * entries.
     */
    private int type;

    public SearchInfoEntity() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
