/*
 * Carries one page of the user's own comments, as UserGeneralInfoEntity.CommentEntity items,
 * together with the number of pages.
 */
package com.alretec.reader.bookcomment.entities;

import com.alretec.reader.entities.UserGeneralInfoEntity;

import java.util.List;

/**
 * 我的书评的一页
 */
public class MyBookCommentEntity {
    private List<UserGeneralInfoEntity.CommentEntity> comments;
    private int pageCount;

    public List<UserGeneralInfoEntity.CommentEntity> getComments() {
        return comments;
    }

    public int getPageCount() {
        return pageCount;
    }
}
