package com.alretec.reader.entities;

import java.util.List;

/**
 * 话题页：话题和它的评论
 */
public class TopicCommentEntity {
    private Topic topic;
    private Comments comments;

    public Topic getTopic() {
        return topic;
    }

    public Comments getComments() {
        return comments;
    }

    public static class Topic {
        /** 话题网页 */
        private String link;

        public String getLink() {
            return link;
        }
    }

    public static class Comments {
        private List<CommentToTopic> list;
        private int pageCount;

        public List<CommentToTopic> getList() {
            return list;
        }

        public int getPageCount() {
            return pageCount;
        }
    }

    public static class CommentToTopic {
        private String id;
        private String userName;
        private String userAvatar;
        /** 秒 */
        private long commentTime;
        private String commentTitle;
        private String commentContent;
        private int likedCount;
        private int replyCount;
        private boolean isHot;
        private boolean isVip;
        private boolean isLiked;
        private int expLv;
        private String honourTitleId;

        public String getId() {
            return id;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserAvatar() {
            return userAvatar;
        }

        public long getCommentTime() {
            return commentTime;
        }

        public String getCommentTitle() {
            return commentTitle;
        }

        public String getCommentContent() {
            return commentContent;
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

        public boolean isHot() {
            return isHot;
        }

        public boolean isVip() {
            return isVip;
        }

        public boolean isLiked() {
            return isLiked;
        }

        public void setLiked(boolean liked) {
            this.isLiked = liked;
        }

        public int getExpLv() {
            return expLv;
        }

        public String getHonourTitleId() {
            return honourTitleId;
        }
    }
}
