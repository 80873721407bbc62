/*
 * Adds the BatchChapterInfo price details for a batch chapter download as data.
 */
package com.alretec.reader.entities.response;

import com.alretec.reader.entities.BatchChapterInfo;

/**
 * 批量下载章节的价格信息
 */
public class BatchChapterInfoResponse extends BaseResponse {
    private BatchChapterInfo data;

    public BatchChapterInfo getData() {
        return data;
    }
}
