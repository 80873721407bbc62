/*
 * Models a comment's detail page: the original comment reuses BookCommentEntity.CommentToBook, a
 * short book summary carries the cover and comment total, and a page of replies follows. Unlike
 * the other entries, CommentToUser has setters for most of its fields, so a reply can be filled
 * field by field in code as well as read from a response.
 */
package com.alretec.reader.bookcomment.entities;

import java.util.List;

/**
 * 书评详情：原评论、所评的书和一页回复
 */
public class BookCommentToUserEntity {
    private BookCommentEntity.CommentToBook comment;
    private Book book;
    private CommentToUserDatas replies;

    public BookCommentEntity.CommentToBook getComment() {
        return comment;
    }

    public Book getBook() {
        return book;
    }

    public CommentToUserDatas getReplies() {
        return replies;
    }

    /**
     * This is a different Book type from BookCommentEntity.Book and carries only the cover and the
     * comment total, so the two cannot be used in place of each other.
     */
    public static class Book {
        private String bookCoverUrl;
        private int commentTotal;

        public String getBookCoverUrl() {
            return bookCoverUrl;
        }

        public int getCommentTotal() {
            return commentTotal;
        }
    }

    public static class CommentToUserDatas {
        private List<CommentToUser> list;
        private int pageCount;
        private int total;

        public List<CommentToUser> getList() {
            return list;
        }

        public int getPageCount() {
            return pageCount;
        }

        public int getTotal() {
            return total;
        }
    }

    /**
     * 一条回复；replyTo 为被回复者的昵称，空表示回复原评论
     */
    public static class CommentToUser {
        private int passid;
        private boolean isVip;
        private String userAvatar;
        private String userName;
        private String replyTo;
        private String commentContent;
        /** 秒 */
        private long commentTime;
        /**
         * honourTitleId has a getter but no setter, so a reply filled only through the setters
         * keeps it null.
         */
        private String honourTitleId;

        public void setPassid(int passid) {
            this.passid = passid;
        }

        public boolean isVip() {
            return isVip;
        }

        public void setVip(boolean vip) {
            this.isVip = vip;
        }

        public String getUserAvatar() {
            return userAvatar;
        }

        public void setUserAvatar(String userAvatar) {
            this.userAvatar = userAvatar;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getReplyTo() {
            return replyTo;
        }

        public void setReplyTo(String replyTo) {
            this.replyTo = replyTo;
        }

        public String getCommentContent() {
            return commentContent;
        }

        public void setCommentContent(String commentContent) {
            this.commentContent = commentContent;
        }

        public long getCommentTime() {
            return commentTime;
        }

        public void setCommentTime(long commentTime) {
            this.commentTime = commentTime;
        }

        public String getHonourTitleId() {
            return honourTitleId;
        }
    }
}
