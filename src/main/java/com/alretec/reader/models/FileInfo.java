/*
 * Mutable record for one file or folder in the local import list. Its public fields are filled in
 * by the caller; only dateType goes through a getter and setter, with the values noted on it.
 */
package com.alretec.reader.models;

/**
 * 本地文件（导入本地书时的文件列表项）
 */
public class FileInfo {
    public boolean Selected;
    public boolean isDir;
    public boolean isInLocalShelf;
    public boolean canRead;
    public boolean canWrite;
    public boolean isHidden;
    public String path;
    public String fileName;
    public String fileSize;
    public String fileType;
    public int fileIcon;
    /** 文件夹中可导入的文件数 */
    public int count;
    public long modifiedDate;
    /** 1一天以内 2一个月以内 3一个月以前 */
    private int dateType;

    public int getDateType() {
        return dateType;
    }

    public void setDateType(int dateType) {
        this.dateType = dateType;
    }
}
