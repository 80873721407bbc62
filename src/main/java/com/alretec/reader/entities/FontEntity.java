/*
 * Describes one reader font: name, size text, icon, download link, local path and a downloaded
 * flag.
 */
package com.alretec.reader.entities;

/**
 * 字体
 */
public class FontEntity {
    private String name;
    private String size;
    private String icon;
    private String link;
    private String local_path;
    private boolean is_download;

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public String getIcon() {
        return icon;
    }

    public String getLink() {
        return link;
    }

    public String getLocal_path() {
        return local_path;
    }

    public boolean getIs_download() {
        return is_download;
    }

    /**
     * is_download is the only field code can change; local_path keeps its parsed value when it
     * does.
     */
    public void setIs_download(boolean is_download) {
        this.is_download = is_download;
    }
}
