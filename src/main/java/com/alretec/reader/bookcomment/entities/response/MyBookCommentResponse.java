/*
 * Wraps one page of the user's own comments in the shared BaseResponse envelope and exposes it as
 * data.
 */
package com.alretec.reader.bookcomment.entities.response;

import com.alretec.reader.bookcomment.entities.MyBookCommentEntity;
import com.alretec.reader.entities.response.BaseResponse;

/**
 * 我的书评
 */
public class MyBookCommentResponse extends BaseResponse {
    private MyBookCommentEntity data;

    public MyBookCommentEntity getData() {
        return data;
    }
}
