/*
 * Reports, for each shelf book, whether it has new content and whether it is free now.
 */
package com.alretec.reader.entities.response;

import java.util.ArrayList;

/**
 * 书架书籍的更新/限免状态
 */
public class BooksUpdateStatusResponse extends BaseResponse {
    private ArrayList<Status> data;

    public ArrayList<Status> getData() {
        return data;
    }

    /** type: "yc" 小说, "dm" 漫画 */
    public static class Status {
        private String id;
        private String type;
        /**
         * free and update are separate flags, so one book can be both free and updated.
         */
        private boolean free;
        private boolean update;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public boolean isFree() {
            return free;
        }

        public boolean isUpdate() {
            return update;
        }
    }
}
