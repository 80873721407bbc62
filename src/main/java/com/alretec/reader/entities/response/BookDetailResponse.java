package com.alretec.reader.entities.response;

import com.alretec.reader.entities.BookDetailEntity;

/**
 * 书籍详情
 */
public class BookDetailResponse extends BaseResponse {
    /**
     * Null unless set, so check status first.
     */
    private BookDetailEntity data;

    public BookDetailEntity getData() {
        return data;
    }
}
