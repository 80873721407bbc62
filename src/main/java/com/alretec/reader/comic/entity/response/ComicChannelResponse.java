/*
 * Adds the channel page payload to BaseResponse; it is null when the reply carries no data.
 */
package com.alretec.reader.comic.entity.response;

import com.alretec.reader.comic.entity.ComicChannelEntity;
import com.alretec.reader.entities.response.BaseResponse;

/**
 * 漫画频道首页接口的回复
 */
public class ComicChannelResponse extends BaseResponse {

    private ComicChannelEntity data;

    public ComicChannelEntity getData() {
        return data;
    }
}
