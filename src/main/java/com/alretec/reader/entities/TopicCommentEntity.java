/*
 * Holds a topic page: the topic, whose only field is its web link, and one page of comments with
 * the total page count. Each comment inherits every field of a book comment and adds a title and
 * an experience level.
 */
package com.alretec.reader.entities;

import com.alretec.reader.bookcomment.entities.BookCommentEntity;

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
        /**
         * Total number of comment pages, used when paging through comments.
         */
        private int pageCount;

        public List<CommentToTopic> getList() {
            return list;
        }

        public int getPageCount() {
            return pageCount;
        }
    }

    /** 一条话题评论：书评的各项，加上标题和经验等级 */
    public static class CommentToTopic extends BookCommentEntity.CommentToBook {
        private String commentTitle;
        private int expLv;

        public String getCommentTitle() {
            return commentTitle;
        }

        public int getExpLv() {
            return expLv;
        }
    }
}
