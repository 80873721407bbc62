/*
 * Holds one book of a book list as received: id, title, author, blurb, cover link, word count and
 * ptags, all Strings read through getters.
 */
package com.alretec.reader.entities;

/**
 * 书单中的书
 */
public class CommonBookItem {
    /**
     * A String here, while BaseBook.id is an int, so converting between them needs parsing.
     */
    private String id;
    private String title;
    private String author;
    private String comment;
    private String image_link;
    private String word;
    private String ptags;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getComment() {
        return comment;
    }

    public String getImage_link() {
        return image_link;
    }

    public String getWord() {
        return word;
    }

    public String getPtags() {
        return ptags;
    }
}
