/*
 * Has a start event, a loaded-chapters event and an error event with a status and message;
 * ReaderController.getChapters takes it.
 */
package com.alretec.reader.callback2;

import com.alretec.reader.entities.ChapterInfo;

import java.util.ArrayList;

public interface ChapterListCallback
{
    void onStart();

    void onChaptersLoaded(ArrayList<ChapterInfo> chapters);

    void onError(int oriStatus, String oriMsg);
}
