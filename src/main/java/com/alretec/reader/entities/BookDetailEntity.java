/*
 * Models the book detail response: the book, a review block wrapping a list of book comments, and
 * recommendation boards, each with a title, a More target and short book entries. All classes
 * expose getters only over private fields, so values come from deserialization. The nested classes
 * are static, so a deserializer can create them without an enclosing instance.
 */
package com.alretec.reader.entities;

import com.alretec.reader.bookcomment.entities.BookCommentEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍详情页的数据
 */
public class BookDetailEntity {
    private Book book;
    private Review review;
    private ArrayList<Boards> boards;

    public Book getBook() {
        return book;
    }

    public Review getReview() {
        return review;
    }

    /**
     * Returns the stored ArrayList itself, so changes made by a caller show up in the entity; it
     * is null when no boards were parsed.
     */
    public ArrayList<Boards> getBoards() {
        return boards;
    }

    public static class Book {
        private int id;
        private String title;
        private String author;
        private String category;
        private String image_link;
        private String comment;
        /** 评分 */
        private String score;
        /** "1"完结 "0"连载 */
        private String over;
        /**
         * The word count arrives as text here, while BaseBook keeps word as an int, so copying
         * across needs parsing.
         */
        private String word;
        /** 图书价格（书币） */
        private String currency;
        private String read_once;
        private String read_now;
        private String latest_chapter_title;
        /**
         * Boxed Integer, so a missing count stays null instead of 0; getChapters returns it
         * unchanged, so callers must null-check before unboxing.
         */
        private Integer chapters;
        /** 秒 */
        private long update_time;
        private boolean is_vip_book;
        private String vip;
        private boolean is_beat_board;
        private String source;
        private String first_chapter_id;
        private String first_chapter_title;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public String getCategory() {
            return category;
        }

        public String getImage_link() {
            return image_link;
        }

        public String getComment() {
            return comment;
        }

        public String getScore() {
            return score;
        }

        public String getOver() {
            return over;
        }

        public String getWord() {
            return word;
        }

        public String getCurrency() {
            return currency;
        }

        public String getRead_once() {
            return read_once;
        }

        public String getRead_now() {
            return read_now;
        }

        public String getLatest_chapter_title() {
            return latest_chapter_title;
        }

        public Integer getChapters() {
            return chapters;
        }

        public long getUpdate_time() {
            return update_time;
        }

        public boolean is_vip_book() {
            return is_vip_book;
        }

        public String getVip() {
            return vip;
        }

        public boolean is_beat_board() {
            return is_beat_board;
        }

        public String getSource() {
            return source;
        }

        public String getFirst_chapter_id() {
            return first_chapter_id;
        }

        public String getFirst_chapter_title() {
            return first_chapter_title;
        }
    }

    public static class Review {
        private List<BookCommentEntity.CommentToBook> list;

        public List<BookCommentEntity.CommentToBook> getList() {
            return list;
        }
    }

    public static class Boards {
        private String title;
        private More more;
        private ArrayList<BoardsBook> list;

        public String getTitle() {
            return title;
        }

        public More getMore() {
            return more;
        }

        public ArrayList<BoardsBook> getList() {
            return list;
        }
    }

    /**
     * Inherits every member of RecommendEntity.More and adds none, so code that takes
     * RecommendEntity.More also accepts it.
     */
    public static class More extends RecommendEntity.More {
    }

    public static class BoardsBook {
        /**
         * A String here, while Book.id is an int; parse it where an int id is needed.
         */
        private String id;
        private String title;
        private String image_link;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImage_link() {
            return image_link;
        }
    }
}
