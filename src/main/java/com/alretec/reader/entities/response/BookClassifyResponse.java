/*
 * Lists books under a category or tag, wrapped in data with the book list, an is_book flag and the
 * page count.
 */
package com.alretec.reader.entities.response;

import com.alretec.reader.entities.CommonBookItem;
import java.util.ArrayList;

/**
 * 分类/标签下的书
 */
public class BookClassifyResponse extends BaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private ArrayList<CommonBookItem> list;
        private boolean is_book;
        private int pageCount;

        public ArrayList<CommonBookItem> getList() {
            return list;
        }

        /**
         * Named after the field rather than isBook, so callers use is_book().
         */
        public boolean is_book() {
            return is_book;
        }

        public int getPageCount() {
            return pageCount;
        }
    }
}
