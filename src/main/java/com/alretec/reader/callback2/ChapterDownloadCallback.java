/*
 * Reports how a chapter download ended: the chapter list on success, or a status code and message,
 * kept apart as download errors and server errors.
 */
package com.alretec.reader.callback2;

import com.alretec.reader.entities.ChapterInfo;

import java.util.ArrayList;

public interface ChapterDownloadCallback
{
    void onDownloadSuccess(ArrayList<ChapterInfo> chapterInfos);

    void onDownloadError(int oriStatus, String oriMsg);

    void onServerError(int oriStatus, String oriMsg);
}
