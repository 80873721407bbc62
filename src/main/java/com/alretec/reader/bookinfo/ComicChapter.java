/*
 * Describes one comic chapter for the catalog and the download list: ids, title, charge flags,
 * sizes, the image-pack address and a download status. It is Serializable, so it can travel in
 * intents or be written out. position is transient, so it is never serialized and reads back as 0
 * after deserialization.
 */
package com.alretec.reader.bookinfo;

import java.io.Serializable;

/**
 * 漫画章节（目录、下载状态）
 */
public class ComicChapter implements Serializable {
    private static final long serialVersionUID = 1L;

    private int comicId;
    private String chapterId;
    private String title;
    /** "1"收费 "0"免费 */
    private String freeStatus;
    /** "1"收费 */
    private String chargeType;
    /** 章节大小（字节） */
    private String size;
    /** 已下载文件大小（字节） */
    private String fileSize;
    /** 章节图片包地址 */
    private String zip;
    /** 0未下载/已删除 1已下载 2下载中 */
    private int status;
    /** 在下载列表中的位置 */
    private transient int position;

    public int getComicId() {
        return comicId;
    }

    public void setComicId(int comicId) {
        this.comicId = comicId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getTitle() {
        return title;
    }

    public String getFreeStatus() {
        return freeStatus;
    }

    public String getChargeType() {
        return chargeType;
    }

    public String getSize() {
        return size;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * setState writes the same status field as setStatus, so the two setters can be used in place
     * of each other.
     */
    public void setState(int state) {
        this.status = state;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
