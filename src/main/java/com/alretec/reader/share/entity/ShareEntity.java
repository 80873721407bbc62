package com.alretec.reader.share.entity;

/**
 * What to share: title, link, text and image, the platforms offered (showid, comma list of
 * 1 WeChat friend, 2 WeChat moments, 3 QQ zone, 4 QQ) and, for web pages, the JS callback told of
 * the result.
 */
public class ShareEntity {
    private String title;
    /**
     * Appended to the shared text unless the content already contains it.
     */
    private String link;
    private String content;
    private String image;
    /**
     * Comma list of 1-based ids, such as "1,3". Unknown or repeated ids are ignored, and null or
     * empty offers all four.
     */
    private String showid;
    /**
     * No setter here, so it is only filled by parsing.
     */
    private String callback;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getShowid() {
        return showid;
    }

    public void setShowid(String showid) {
        this.showid = showid;
    }

    public String getCallback() {
        return callback;
    }
}
