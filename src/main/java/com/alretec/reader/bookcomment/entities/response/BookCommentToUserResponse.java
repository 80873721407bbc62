/*
 * Wraps a comment's detail page with its replies in the shared BaseResponse envelope and exposes
 * it as data.
 */
package com.alretec.reader.bookcomment.entities.response;

import com.alretec.reader.bookcomment.entities.BookCommentToUserEntity;
import com.alretec.reader.entities.response.BaseResponse;

/**
 * 书评详情
 */
public class BookCommentToUserResponse extends BaseResponse {
    private BookCommentToUserEntity data;

    public BookCommentToUserEntity getData() {
        return data;
    }
}
