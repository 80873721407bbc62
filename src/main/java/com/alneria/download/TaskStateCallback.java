/*
 * Package-private task lifecycle callbacks, matching DownloadListener without the progress and
 * task-list events.
 */
package com.alneria.download;

interface TaskStateCallback{

    void onStart(DownloadTask downloadTask);
    void onError(DownloadTask downloadTask, String errorMsg);
    void onSuccess(DownloadTask downloadTask);
    void onWait(DownloadTask downloadTask);
    void onCancel(DownloadTask downloadTask);
}
