/*
 * Adds the batch-download payload to BaseResponse; it is null when the reply carries no data.
 */
package com.alretec.reader.comic.entity.response;

import com.alretec.reader.comic.entity.ComicBatchChapterEntity;
import com.alretec.reader.entities.response.BaseResponse;

/**
 * 漫画批量下载接口的回复
 */
public class ComicBatchChapterResponse extends BaseResponse {

    private ComicBatchChapterEntity data;

    public ComicBatchChapterEntity getData() {
        return data;
    }
}
