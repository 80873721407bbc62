/*
 * Callback contract for download events: TaskReceiver turns each typed broadcast into one of these
 * calls, and onTaskList receives the whole task list at once.
 */
package com.alneria.download;

import java.util.List;

public interface DownloadListener {

    void onStart(DownloadTask downloadTask);
    void onError(DownloadTask downloadTask, String errorMsg);
    void onSuccess(DownloadTask downloadTask);
    void onWait(DownloadTask downloadTask);
    void onUpdateProgress(DownloadTask downloadTask);
    void onTaskList(List<DownloadTask> taskList);
    void onCancel(DownloadTask downloadTask);
}
