/*
 * Featured tags grouped into titled blocks; each Tag reuses Ptag, so it has a string id and a
 * name.
 */
package com.alretec.reader.entities.response;

import com.alretec.reader.entities.RecommendEntity;

import java.util.ArrayList;

/**
 * 精选标签
 */
public class TagResponse extends BaseResponse {
    private ArrayList<Block> data;

    public ArrayList<Block> getData() {
        return data;
    }

    public static class Block {
        private String title;
        private ArrayList<Tag> list;

        public String getTitle() {
            return title;
        }

        public ArrayList<Tag> getList() {
            return list;
        }
    }

    /**
     * Empty subclass that only gives Ptag a name inside this response.
     */
    public static class Tag extends RecommendEntity.Ptag {
    }
}
