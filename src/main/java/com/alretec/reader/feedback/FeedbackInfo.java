/*
 * Response shape for one page of feedback: a status code and a Data block with the current page
 * number, the page count and that page's entries, all exposed through getters only.
 */
package com.alretec.reader.feedback;

import java.util.ArrayList;

/**
 * 我的反馈：一页回复
 */
public class FeedbackInfo {
    private int status;
    private Data data;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private int page;
        private int totalPage;
        private ArrayList<FeedbackDetail> list;

        public int getPage() {
            return page;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public ArrayList<FeedbackDetail> getList() {
            return list;
        }
    }
}
