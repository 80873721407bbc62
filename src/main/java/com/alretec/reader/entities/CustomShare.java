/*
 * Holds a single share id, read through getShareid only.
 */
package com.alretec.reader.entities;

/**
 * 分享渠道
 */
public class CustomShare {
    private String shareid;

    public String getShareid() {
        return shareid;
    }
}
