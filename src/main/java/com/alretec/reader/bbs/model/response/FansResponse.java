/*
 * Wraps one page of followers in the shared BaseResponse envelope and exposes it as data.
 */
package com.alretec.reader.bbs.model.response;

import com.alretec.reader.bbs.model.FansEntity;
import com.alretec.reader.entities.response.BaseResponse;

/**
 * 粉丝列表
 */
public class FansResponse extends BaseResponse {
    private FansEntity data;

    public FansEntity getData() {
        return data;
    }
}
