/*
 * Contract for one comic chapter's pages: scan a chapter directory first, then open pages by
 * index, and close when done.
 */
package com.alretec.reader.comic.source;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 一话漫画的页来源：扫描后按页序号打开每页图片
 */
public interface PageSource {

    void scanDirectory(File chapterDirectory) throws IOException;

    int getPageCount();

    InputStream openPage(int index) throws IOException;

    void close() throws IOException;

    String getSourceType();
}
