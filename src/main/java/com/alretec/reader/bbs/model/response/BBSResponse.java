/*
 * Wraps the forum front page in the shared BaseResponse envelope and exposes it as data.
 */
package com.alretec.reader.bbs.model.response;

import com.alretec.reader.bbs.model.BBSEntity;
import com.alretec.reader.entities.response.BaseResponse;

/**
 * 论坛首页
 */
public class BBSResponse extends BaseResponse {
    private BBSEntity data;

    public BBSEntity getData() {
        return data;
    }
}
