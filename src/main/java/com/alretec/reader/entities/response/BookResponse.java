package com.alretec.reader.entities.response;

import com.alretec.reader.entities.BaseBook;

/**
 * 书籍信息
 */
public class BookResponse extends BaseResponse {
    /**
     * Null unless set, so check status first.
     */
    private BaseBook data;

    public BaseBook getData() {
        return data;
    }
}
