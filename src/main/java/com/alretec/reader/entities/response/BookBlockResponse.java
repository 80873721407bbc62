/*
 * Book-list page reply: a page count and blocks, each with a colour name, a title and its books.
 */
package com.alretec.reader.entities.response;

import com.alretec.reader.entities.CommonBookItem;
import java.util.ArrayList;

/**
 * 书单页
 */
public class BookBlockResponse extends BaseResponse {
    /**
     * Boxed Integer, so it can be null; unboxing it into an int would then throw.
     */
    private Integer pageCount;
    private ArrayList<BookBlock> data;

    public Integer getPageCount() {
        return pageCount;
    }

    public ArrayList<BookBlock> getData() {
        return data;
    }

    /** color: blue|red|orange|yellow|purple|brown|green */
    public static class BookBlock {
        /**
         * The colour is a plain string, and no value outside the listed set is rejected here.
         */
        private String color;
        private String title;
        private ArrayList<CommonBookItem> list;

        public String getColor() {
            return color;
        }

        public String getTitle() {
            return title;
        }

        public ArrayList<CommonBookItem> getList() {
            return list;
        }
    }
}
