/*
 * Delivers free chapters before they are read; each item pairs an int chapter_id with its full
 * content.
 */
package com.alretec.reader.entities.response;

import java.util.List;

/**
 * 免费章节预下载
 */
public class FreeChapterPreDownResponse extends BaseResponse {
    private List<SingleChapter> data;

    public List<SingleChapter> getData() {
        return data;
    }

    public static class SingleChapter {
        /**
         * An int here, whereas Tushu keeps chapterID as a String.
         */
        private int chapter_id;
        private String content;

        public int getChapter_id() {
            return chapter_id;
        }

        public String getContent() {
            return content;
        }
    }
}
