/*
 * Models the book comment area response: the commented book with its follow flag, and one page of
 * comments with a page count and a total. Only the follow flag, the like flag and the like count
 * have setters, so those are the only values that can be changed on an object already held in
 * memory.
 */
package com.alretec.reader.bookcomment.entities;

import java.util.List;

/**
 * 书评区：书籍信息和一页书评
 */
public class BookCommentEntity {
    private Book book;
    private CommentToBookDatas comments;

    public Book getBook() {
        return book;
    }

    public CommentToBookDatas getComments() {
        return comments;
    }

    public static class Book {
        private String id;
        private String bookCoverUrl;
        private String bookName;
        private String bookAuthor;
        /**
         * The score is kept as a string, and nothing here parses it.
         */
        private String bookScore;
        /**
         * setIs_follow changes only this held object; nothing in this class sends the change
         * anywhere.
         */
        private boolean is_follow;

        public String getId() {
            return id;
        }

        public String getBookCoverUrl() {
            return bookCoverUrl;
        }

        public String getBookName() {
            return bookName;
        }

        public String getBookAuthor() {
            return bookAuthor;
        }

        public String getBookScore() {
            return bookScore;
        }

        public boolean is_follow() {
            return is_follow;
        }

        public void setIs_follow(boolean is_follow) {
            this.is_follow = is_follow;
        }
    }

    public static class CommentToBookDatas {
        private List<CommentToBook> list;
        private int pageCount;
        private int total;

        public List<CommentToBook> getList() {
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
     * 一条书评
     */
    public static class CommentToBook {
        private String id;
        private String userAvatar;
        private String userName;
        private boolean isVip;
        private boolean isHot;
        /**
         * isLiked and likedCount have separate setters. A caller that toggles a like must update
         * both to keep them consistent, for example false with 12 becomes true with 13.
         */
        private boolean isLiked;
        private int likedCount;
        private int replyCount;
        /** 秒 */
        private long commentTime;
        private String commentContent;
        /** "1".."4" */
        private String honourTitleId;

        public String getId() {
            return id;
        }

        public String getUserAvatar() {
            return userAvatar;
        }

        public String getUserName() {
            return userName;
        }

        public boolean isVip() {
            return isVip;
        }

        public boolean isHot() {
            return isHot;
        }

        public boolean isLiked() {
            return isLiked;
        }

        public void setLiked(boolean liked) {
            this.isLiked = liked;
        }

        public int getLikedCount() {
            return likedCount;
        }

        public void setLikedCount(int likedCount) {
            this.likedCount = likedCount;
        }

        public int getReplyCount() {
            return replyCount;
        }

        public long getCommentTime() {
            return commentTime;
        }

        public String getCommentContent() {
            return commentContent;
        }

        public String getHonourTitleId() {
            return honourTitleId;
        }
    }
}
