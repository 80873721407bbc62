/*
 * Cloud shelf reply, split into three lists by kind; novels and comics share BaseBook while
 * printed books use Tushu.
 */
package com.alretec.reader.entities.response;

import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.Tushu;
import java.util.ArrayList;

/**
 * 云书架：yc 小说，ts 图书，dm 漫画
 */
public class CloudShelfRespone extends BaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Merging the lists into one shelf needs separate handling for ts, because Tushu is not a
     * BaseBook.
     */
    public static class Data {
        private ArrayList<BaseBook> yc;
        private ArrayList<Tushu> ts;
        private ArrayList<BaseBook> dm;

        public ArrayList<BaseBook> getYc() {
            return yc;
        }

        public ArrayList<Tushu> getTs() {
            return ts;
        }

        public ArrayList<BaseBook> getDm() {
            return dm;
        }
    }
}
