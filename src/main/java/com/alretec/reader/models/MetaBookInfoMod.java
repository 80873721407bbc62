/*
 * Reads the preset shelf books from a JSON entry inside the installed APK, at most once per
 * process. getMetaBookInfo caches the result, including null when there is no entry or the read
 * fails, and hasMetaBookInfo accepts the result only with status 1 and data present. getInstance
 * and getMetaBookInfo are both synchronized, so concurrent first calls open the APK only once.
 */
package com.alretec.reader.models;

import android.content.pm.ApplicationInfo;

import com.alretec.reader.app.MainApplication;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 安装包预置书籍：渠道包在 apk 的 META-INF/metabookinfo.json 中写入书架书籍（与云书架同形）
 */
public class MetaBookInfoMod {

    private static final String ENTRY_NAME = "META-INF/metabookinfo.json";

    private static MetaBookInfoMod instance = null;

    private MetaBookInfo metaBookInfo;
    private boolean loaded = false;

    public static synchronized MetaBookInfoMod getInstance() {
        if (instance == null) {
            instance = new MetaBookInfoMod();
        }
        return instance;
    }

    private MetaBookInfoMod() {
    }

    public boolean hasMetaBookInfo() {
        MetaBookInfo info = getMetaBookInfo();
        return info != null && info.getStatus() == 1 && info.getData() != null;
    }

    /**
     * 读一次安装包，没有预置书籍时返回 null
     */
    public synchronized MetaBookInfo getMetaBookInfo() {
        if (!loaded) {
            // loaded is set before the read, so a null result (no entry, bad JSON, I/O error) is
            // kept as well and the APK is not opened again.
            loaded = true;
            metaBookInfo = readFromApk();
        }
        return metaBookInfo;
    }

    private MetaBookInfo readFromApk() {
        ApplicationInfo applicationInfo = MainApplication.getContext().getApplicationInfo();
        if (applicationInfo == null || applicationInfo.sourceDir == null) {
            return null;
        }
        // The APK is opened as a zip archive from its install path; try-with-resources closes it
        // and the reader even when parsing throws.
        try (ZipFile zipFile = new ZipFile(applicationInfo.sourceDir)) {
            ZipEntry entry = zipFile.getEntry(ENTRY_NAME);
            if (entry == null) {
                return null;
            }
            // The charset is named so the result does not depend on the platform default.
            try (Reader reader = new InputStreamReader(zipFile.getInputStream(entry), "UTF-8")) {
                return MainApplication.getGson().fromJson(reader, MetaBookInfo.class);
            }
        } catch (IOException | JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }
}
