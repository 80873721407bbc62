/*
 * Sidebar menu reply: the menu entries plus modified, a long value sent alongside them.
 */
package com.alretec.reader.entities.response;

import com.alretec.reader.entities.AutoMenuEntity;
import java.util.ArrayList;

/**
 * 侧边栏菜单
 */
public class AutoMenuResponse extends BaseResponse {
    private long modified;
    private ArrayList<AutoMenuEntity> data;

    public long getModified() {
        return modified;
    }

    public ArrayList<AutoMenuEntity> getData() {
        return data;
    }
}
