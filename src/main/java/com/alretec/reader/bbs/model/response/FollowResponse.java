/*
 * Wraps one page of followed users in the shared BaseResponse envelope and exposes it as data.
 */
package com.alretec.reader.bbs.model.response;

import com.alretec.reader.bbs.model.FollowEntity;
import com.alretec.reader.entities.response.BaseResponse;

/**
 * 关注列表
 */
public class FollowResponse extends BaseResponse {
    private FollowEntity data;

    public FollowEntity getData() {
        return data;
    }
}
