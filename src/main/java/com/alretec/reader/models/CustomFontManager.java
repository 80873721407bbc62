package com.alretec.reader.models;

import com.alneria.download.DownloadTask;
import com.alretec.reader.util.AppConstants;

import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

import java.util.HashMap;
import java.util.Map;

/**
 * The reader's own fonts: where downloaded fonts are kept, the downloads under way (keyed by the
 * path they are saved to) and the font the reader uses now.
 */
public class CustomFontManager {
    /**
     * Created on first use; getInstance is synchronized, so two threads asking at once still share
     * one manager.
     */
    private static CustomFontManager instance;

    /**
     * getFontDownloadInfos hands out this same map, not a copy, so callers add and remove
     * downloads in it directly.
     */
    private final Map<String, DownloadTask> fontDownloadInfos = new HashMap<String, DownloadTask>();

    public static synchronized CustomFontManager getInstance() {
        if (instance == null) {
            instance = new CustomFontManager();
        }
        return instance;
    }

    private CustomFontManager() {
    }

    public Map<String, DownloadTask> getFontDownloadInfos() {
        return fontDownloadInfos;
    }

    /**
     * Always ends with "/", so a file name can be appended as it is.
     */
    public String getFontDir() {
        return AppConstants.BASE_DIR + "/wtzwReader/fonts/";
    }

    /** The font file the reader's text is drawn in, "" for the system font. */
    public String getCurrentFontPath() {
        // A new style collection is built on each call, and its base style's font option is read.
        return new ZLTextStyleCollection().getBaseStyle().FontFileOption.getValue();
    }
}
