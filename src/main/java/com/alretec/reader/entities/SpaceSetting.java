/*
 * One row of the clear-space screen: a description, the ClearOption it acts on, and whether its
 * checkbox is ticked.
 */
package com.alretec.reader.entities;

import com.alretec.reader.activity.ClearDataActivity;

/**
 * 清理空间中的一项设置
 */
public class SpaceSetting {
    private String desc;
    /**
     * Starts false because the constructor leaves it unset; only setCheckbox changes it.
     */
    private boolean checkbox;
    private ClearDataActivity.ClearOption type;

    public SpaceSetting(String desc, ClearDataActivity.ClearOption type) {
        this.desc = desc;
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isCheckbox() {
        return checkbox;
    }

    public void setCheckbox(boolean checkbox) {
        this.checkbox = checkbox;
    }

    public ClearDataActivity.ClearOption getType() {
        return type;
    }
}
