/*
 * Immutable event passed through EventBus. ComicDownloadManageAdapter posts type 10001 with a
 * comic id, and the one-argument constructor leaves data null.
 */
package com.alretec.reader.comic.event;

/**
 * 漫画模块内经 EventBus 传递的事件：type 为事件码，data 为附带的数据（漫画id、章节id）
 */
public class ComicEvent {

    private int type;

    private String data;

    public ComicEvent(int type) {
        this.type = type;
    }

    public ComicEvent(int type, String data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
