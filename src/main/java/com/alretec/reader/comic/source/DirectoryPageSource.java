/*
 * Serves a comic chapter's pages from image files in one directory. scanDirectory must run first:
 * it collects the plain files that ComicFileUtil accepts and sorts them by name with
 * FileNameComparator. getPageCount and openPage then index into that sorted list.
 */
package com.alretec.reader.comic.source;

import com.alretec.reader.comic.util.ComicFileUtil;
import com.alretec.reader.comic.util.FileNameComparator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

public class DirectoryPageSource implements PageSource {
    private ArrayList<File> pageFiles = new ArrayList<File>();

    @Override
    public void scanDirectory(File chapterDirectory) throws IOException {
        // Anything that is not an existing directory fails here. A null result from listFiles adds
        // no pages, and the list is still sorted.
        if (!chapterDirectory.isDirectory()) {
            throw new IOException("Not a directory: " + chapterDirectory.getAbsolutePath());
        }

        File[] files = chapterDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.isDirectory() && ComicFileUtil.isComicFile(file.getAbsolutePath())) {
                    // Files are appended to a list that is never cleared, so a second scan lists
                    // every page twice.
                    pageFiles.add(file);
                }
            }
        }

        Collections.sort(pageFiles, new FileNameComparator() {
            @Override
            public String getKey(Object obj) {
                File file = (File) obj;
                return file.getName();
            }
        });
    }

    @Override
    public int getPageCount() {
        return pageFiles.size();
    }

    @Override
    public InputStream openPage(int index) throws IOException {
        // The index must be from 0 to getPageCount() minus 1, or ArrayList throws. The caller owns
        // the returned stream and must close it.
        File pageFile = pageFiles.get(index);
        return new FileInputStream(pageFile);
    }

    @Override
    public void close() throws IOException {
        // Nothing to do for directory
    }

    @Override
    public String getSourceType() {
        return "dir";
    }
}
