/*
 * Models the suggestion response: a status plus four lists for activities, categories, authors and
 * books. dealData flattens them into one list in that order, stamping each entity with type 1, 2,
 * 3 or 4, which SearchThinkAdapter uses to choose icons, titles and click actions.
 */
package com.alretec.reader.search.model;

import java.util.ArrayList;
import java.util.List;

public class SearchThinkInfo {
    private Data data;
    private int status;

    public class Data {
        public List<SearchInfoEntity> activity;
        public List<SearchInfoEntity> author;
        public List<SearchInfoEntity> book;
        public List<SearchInfoEntity> category;

        public Data() {
        }

        /**
         * True when all four lists are null or empty.
         */
        public boolean isNothing() {
            return (this.activity == null || this.activity.size() == 0) && (this.category == null || this.category.size() == 0) && ((this.author == null || this.author.size() == 0) && (this.book == null || this.book.size() == 0));
        }
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Sets the type on the given entities themselves rather than on copies, and null data yields
     * an empty list. Example: 1 activity and 2 books give a list of 3 with types 1, 4, 4; authors
     * and books always come last, which the adapter's rank calculation relies on.
     */
    public static List<SearchInfoEntity> dealData(Data data) {
        List<SearchInfoEntity> arrayList = new ArrayList();
        if (data != null) {
            if (data.activity != null && data.activity.size() > 0) {
                for (SearchInfoEntity searchInfoEntity : data.activity) {
                    searchInfoEntity.setType(1);
                    arrayList.add(searchInfoEntity);
                }
            }
            if (data.category != null && data.category.size() > 0) {
                for (SearchInfoEntity searchInfoEntity : data.category) {
                    searchInfoEntity.setType(2);
                    arrayList.add(searchInfoEntity);
                }
            }
            if (data.author != null && data.author.size() > 0) {
                for (SearchInfoEntity searchInfoEntity : data.author) {
                    searchInfoEntity.setType(3);
                    arrayList.add(searchInfoEntity);
                }
            }
            if (data.book != null && data.book.size() > 0) {
                for (SearchInfoEntity searchInfoEntity : data.book) {
                    searchInfoEntity.setType(4);
                    arrayList.add(searchInfoEntity);
                }
            }
        }
        return arrayList;
    }

    public Data getData() {
        return this.data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
