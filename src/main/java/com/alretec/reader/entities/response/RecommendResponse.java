/*
 * Adds the featured page, a RecommendEntity, as data to the common fields.
 */
package com.alretec.reader.entities.response;

import com.alretec.reader.entities.RecommendEntity;

/**
 * 书城精选
 */
public class RecommendResponse extends BaseResponse {
    private RecommendEntity data;

    public RecommendEntity getData() {
        return data;
    }
}
