package com.alretec.reader.activity.shelf;

import com.alretec.reader.models.FileInfo;

import java.util.Comparator;

/**
 * Order of the import lists: folders first, then by name, ignoring case.
 */
public class BookShelfHelper implements Comparator<FileInfo> {

    @Override
    public int compare(FileInfo left, FileInfo right) {
        // Folders come before files whatever their names.
        if (left.isDir != right.isDir) {
            return left.isDir ? -1 : 1;
        }
        // A missing name counts as empty and so sorts first among its kind.
        String leftName = left.fileName == null ? "" : left.fileName;
        String rightName = right.fileName == null ? "" : right.fileName;
        return leftName.compareToIgnoreCase(rightName);
    }
}
