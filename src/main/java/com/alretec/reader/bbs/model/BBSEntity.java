/*
 * Holds the forum front page as read from a response: two counters, pinned posts, the main post
 * list and newly added posts. Each post adds its author's display details to the fields it
 * inherits from UserGeneralInfoEntity.PostsEntity.
 */
package com.alretec.reader.bbs.model;

import com.alretec.reader.entities.UserGeneralInfoEntity;

import java.util.List;

/**
 * 论坛首页：小友数、帖子数、置顶帖和帖子列表
 */
public class BBSEntity {
    /**
     * These fields have no setters in this class, so they keep whatever values they were given
     * when the object was filled.
     */
    private int userCount;
    private int postCount;
    /**
     * Nothing here initializes the lists, so a list that is never set stays null and must be
     * checked before iterating.
     */
    private List<PostsItemEntity> announcements;
    private List<PostsItemEntity> post;
    /** 刷新时带上的新发帖子，排在列表最前 */
    private List<PostsItemEntity> newPost;

    public int getUserCount() {
        return userCount;
    }

    public int getPostCount() {
        return postCount;
    }

    public List<PostsItemEntity> getAnnouncements() {
        return announcements;
    }

    public List<PostsItemEntity> getPost() {
        return post;
    }

    public List<PostsItemEntity> getNewPost() {
        return newPost;
    }

    /**
     * 一条帖子和它的作者
     */
    public static class PostsItemEntity extends UserGeneralInfoEntity.PostsEntity {
        /**
         * Author fields. passid is an int here, while the comment and chapter models keep their
         * ids as strings.
         */
        private int passid;
        private String avatar;
        private String userName;
        private boolean isVip;
        private int expLv;
        private String honourTitleId;

        public int getPassid() {
            return passid;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getUserName() {
            return userName;
        }

        public boolean isVip() {
            return isVip;
        }

        public int getExpLv() {
            return expLv;
        }

        public String getHonourTitleId() {
            return honourTitleId;
        }
    }
}
