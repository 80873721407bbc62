package com.alretec.reader.callback2;

import com.alretec.reader.entities.BatchChapterInfo;

/**
 * Results of fetching several chapters at once, including a free-chapter case (onIsFree).
 */
public interface BatchChapterListener
{
    void onFinish();

    void onSuccess(BatchChapterInfo batchChapterInfo);

    /**
     * A separate outcome from onSuccess and onError, for chapters found to be free.
     */
    void onIsFree();

    void onError(int oriStatus, String oriMsg);
}
