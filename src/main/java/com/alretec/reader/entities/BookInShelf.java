/*
 * Records where one book sits: the id of its group and its positions on the shelf and within that
 * group, as plain ints with setters.
 */
package com.alretec.reader.entities;

/**
 * 一本书在书架中的位置
 */
public class BookInShelf {
    /** 所在分组id，0表示不在分组中 */
    private int group;
    /**
     * Starts at 0, the same as a first position, until set.
     */
    private int indexForShelf;
    private int indexForGroup;

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public int getIndexForShelf() {
        return indexForShelf;
    }

    public void setIndexForShelf(int indexForShelf) {
        this.indexForShelf = indexForShelf;
    }

    public int getIndexForGroup() {
        return indexForGroup;
    }

    public void setIndexForGroup(int indexForGroup) {
        this.indexForGroup = indexForGroup;
    }
}
