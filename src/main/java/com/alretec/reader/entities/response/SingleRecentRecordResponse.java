/*
 * Adds one RecentRecord, the server reading record of a single book, as data.
 */
package com.alretec.reader.entities.response;

import com.alretec.reader.entities.RecentRecord;

/**
 * 单本书的服务端阅读记录
 */
public class SingleRecentRecordResponse extends BaseResponse {
    private RecentRecord data;

    public RecentRecord getData() {
        return data;
    }
}
