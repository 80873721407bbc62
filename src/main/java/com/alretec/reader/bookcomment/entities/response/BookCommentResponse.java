/*
 * Wraps the book comment area in the shared BaseResponse envelope and exposes it as data.
 */
package com.alretec.reader.bookcomment.entities.response;

import com.alretec.reader.bookcomment.entities.BookCommentEntity;
import com.alretec.reader.entities.response.BaseResponse;

/**
 * 书评区
 */
public class BookCommentResponse extends BaseResponse {
    private BookCommentEntity data;

    public BookCommentEntity getData() {
        return data;
    }
}
