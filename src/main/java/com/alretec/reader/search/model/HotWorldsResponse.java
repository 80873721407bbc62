package com.alretec.reader.search.model;

import com.alretec.reader.entities.response.BaseResponse;

import java.util.ArrayList;

/**
 * Body of the hot-words request; status 1 marks success.
 */
public class HotWorldsResponse extends BaseResponse {
    /**
     * May be null; showHotWords accepts a null list.
     */
    private ArrayList<HotWordsEntity> data;

    public ArrayList<HotWordsEntity> getData() {
        return data;
    }
}
