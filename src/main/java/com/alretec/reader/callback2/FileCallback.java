/*
 * Reports a path and a FileInfo, and returns a boolean verdict on a given File through checkFile.
 */
package com.alretec.reader.callback2;

import com.alretec.reader.models.FileInfo;

import java.io.File;

public interface FileCallback
{
    void onPath(String path);

    void onFileInfo(FileInfo fileInfo);

    boolean checkFile(File file);

}
