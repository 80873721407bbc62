/*
 * Adds the chapter list as data, one ChapterInfo per chapter, to the common fields.
 */
package com.alretec.reader.entities.response;

import com.alretec.reader.entities.ChapterInfo;
import java.util.ArrayList;

/**
 * 章节列表
 */
public class ChapterInfoResponse extends BaseResponse {
    private ArrayList<ChapterInfo> data;

    public ArrayList<ChapterInfo> getData() {
        return data;
    }
}
