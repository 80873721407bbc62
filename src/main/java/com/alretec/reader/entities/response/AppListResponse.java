/*
 * Adds the list of recommended apps as data to the common status and message.
 */
package com.alretec.reader.entities.response;

import com.alretec.reader.entities.AppRecomEntity;
import java.util.ArrayList;

/**
 * 推荐应用列表
 */
public class AppListResponse extends BaseResponse {
    private ArrayList<AppRecomEntity> data;

    public ArrayList<AppRecomEntity> getData() {
        return data;
    }
}
