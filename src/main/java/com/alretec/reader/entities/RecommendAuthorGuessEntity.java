/*
 * Models a titled recommendation block on the finished-reading page, holding a list of recommended
 * books.
 */
package com.alretec.reader.entities;

import java.util.ArrayList;

/**
 * 读完页推荐（作者的其他书、猜你喜欢）
 */
public class RecommendAuthorGuessEntity {
    private String title;
    private ArrayList<RecommendItemEntity> list;

    public String getTitle() {
        return title;
    }

    public ArrayList<RecommendItemEntity> getList() {
        return list;
    }

    /**
     * One recommended book, with only a string id, a title and an image.
     */
    public static class RecommendItemEntity {
        private String id;
        private String title;
        private String image;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }
    }
}
