/*
 * Shelf-top banners reply: a banner list plus a modified value, kept here as a String, unlike the
 * long in AutoMenuResponse.
 */
package com.alretec.reader.entities.response;

import com.alretec.reader.entities.Banner;
import java.util.ArrayList;

/**
 * 书架顶部广告
 */
public class BannersResponse extends BaseResponse {
    private String modified;
    private ArrayList<Banner> data;

    public String getModified() {
        return modified;
    }

    public ArrayList<Banner> getData() {
        return data;
    }
}
