/*
 * Reports progress as a single int value through onProgress.
 */
package com.alretec.reader.callback2;

public interface ProgressCallback
{
    void onProgress(int val);
}
