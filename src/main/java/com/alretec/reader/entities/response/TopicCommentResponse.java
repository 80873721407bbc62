/*
 * Adds a TopicCommentEntity, the topic and one page of its comments, as data.
 */
package com.alretec.reader.entities.response;

import com.alretec.reader.entities.TopicCommentEntity;

/**
 * 话题评论
 */
public class TopicCommentResponse extends BaseResponse {
    private TopicCommentEntity data;

    public TopicCommentEntity getData() {
        return data;
    }
}
