/*
 * Groups one user's profile page data: a user summary, a page of their book comments, their
 * reading history, a page of their posts and a list of tags. The nested classes are read-only
 * value holders except for a few setters. The outer class exposes only getters apart from
 * setPtags, so its contents come from outside this class. Its nested User is a different type from
 * the top-level User entity.
 */
package com.alretec.reader.entities;

import java.util.List;

public class UserGeneralInfoEntity {

    private User user;
    private MyBookComment comments;
    private History history;
    private Posts posts;

    public User getUser() {
        return user;
    }

    public MyBookComment getComments() {
        return comments;
    }

    /**
     * Stores the caller's list object itself, not a copy, and it is the only outer field with a
     * setter. The field itself is declared just below the getter.
     */
    public void setPtags(List<RecommendEntity.Ptag> ptags) {
        this.ptags = ptags;
    }

    public List<RecommendEntity.Ptag> getPtags() {
        return ptags;
    }

    private List<RecommendEntity.Ptag> ptags;

    public History getHistory() {
        return history;
    }

    public Posts getPosts() {
        return posts;
    }

    /**
     * One page of the user's posts: the total count, the current page number, the page count, and
     * the entries for this page.
     */
    public static class Posts {

        private int total;
        private int page;
        private int page_count;
        private List<PostsEntity> list;

        /**
         * Returns the list object itself, which is null until it is filled, so callers should
         * check it before iterating.
         */
        public List<PostsEntity> getList() {
            return list;
        }

        public int getTotal() {
            return total;
        }

        public int getPage() {
            return page;
        }

        public int getPage_count() {
            return page_count;
        }
    }

    /**
     * The user's reading history entries, plus a visibility flag that this class only reports and
     * never interprets.
     */
    public static class History {
        private List<HistoryEntity> list;
        private boolean isVisibled;

        public List<HistoryEntity> getList() {
            return list;
        }

        public boolean isVisibled() {
            return isVisibled;
        }
    }

    /**
     * One page of the user's book comments; hasMore reports the more field, and the list is null
     * until it is filled.
     */
    public static class MyBookComment {

        private boolean more;
        private int page_count;
        private List<CommentEntity> list;

        public List<CommentEntity> getList() {
            return list;
        }

        public boolean hasMore() {
            return more;
        }

        public int getPage_count() {
            return page_count;
        }

    }

    /**
     * A single comment together with the title and cover link of the item it was made on. The id
     * and tid fields are strings and the time is a long; every field is read-only here.
     */
    public static class CommentEntity {

        private String id;
        private String type;
        private String tid;
        private String author;
        private String title;
        private String image_link;
        private long commentTime;
        private String commentContent;

        public String getAuthor() {
            return author;
        }

        public String getCommentContent() {
            return commentContent;
        }

        public long getCommentTime() {
            return commentTime;
        }

        public String getId() {
            return id;
        }

        public String getImage_link() {
            return image_link;
        }

        public String getTid() {
            return tid;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Distinct from com.alretec.reader.entities.User. Inside this file the name User means this
     * nested class, so the top-level one needs its full name here.
     */
    public static class User {

        private int passid;
        private String nickname;
        private String avatar;
        private String readtime;
        private boolean isVip;
        private int expLv;
        private String bio;
        private int followers;
        private int following;
        private boolean isFollowed;
        private String honourTitleId;

        public int getPassid() {
            return passid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getReadtime() {
            return readtime;
        }

        public boolean isVip() {
            return isVip;
        }

        public int getExpLv() {
            return expLv;
        }

        public String getBio() {
            return bio;
        }

        public int getFollowers() {
            return followers;
        }

        public int getFollowing() {
            return following;
        }

        public boolean isFollowed() {
            return isFollowed;
        }

        public String getHonourTitleId() {
            return honourTitleId;
        }
    }

    /**
     * A single post summary. Only likes and isLiked have setters, so a like toggle can update the
     * object in place. setLiked does not change likes, so a caller that flips one must adjust the
     * other itself.
     */
    public static class PostsEntity {

        private int id;
        private int subjectId;
        private String title;
        private String subContent;
        private int likes;
        private long createdTime;
        private String subject;
        private int commentCount;
        private int isGood;
        private boolean isLiked;

        public int getId() {
            return id;
        }

        public String getSubContent() {
            return subContent;
        }

        public String getTitle() {
            return title;
        }

        public String getSubject() {
            return subject;
        }

        public int getSubjectId() {
            return subjectId;
        }

        public int getIsGood() {
            return isGood;
        }

        public void setLiked(boolean liked) {
            isLiked = liked;
        }

        public boolean isLiked() {
            return isLiked;
        }

        public long getCreatedTime() {
            return createdTime;
        }

        public void setLikes(int likes) {
            this.likes = likes;
        }

        public int getLikes() {
            return likes;
        }

        public int getCommentCount() {
            return commentCount;
        }
    }

    /**
     * One history item. Here bookType is an int, whereas RecentRecord stores its bookType as a
     * String.
     */
    public static class HistoryEntity {

        private int id;
        private String title;
        private String image_link;
        private int bookType;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImage_link() {
            return image_link;
        }

        public int getBookType() {
            return bookType;
        }
    }

}
