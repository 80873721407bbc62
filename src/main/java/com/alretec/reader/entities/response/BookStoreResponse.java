/*
 * Book store home reply: data holds the ranking entries as RankEntity and the categories as
 * ClassifyEntity.
 */
package com.alretec.reader.entities.response;

import com.alretec.reader.entities.ClassifyEntity;
import com.alretec.reader.entities.RankEntity;
import java.util.ArrayList;

/**
 * 书库首页：排行榜和分类
 */
public class BookStoreResponse extends BaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Both lists stay as parsed; there are no setters to replace them.
         */
        private ArrayList<RankEntity> rank;
        private ArrayList<ClassifyEntity> category;

        public ArrayList<RankEntity> getRank() {
            return rank;
        }

        public ArrayList<ClassifyEntity> getCategory() {
            return category;
        }
    }
}
