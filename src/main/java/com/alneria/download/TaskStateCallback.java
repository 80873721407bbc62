package com.alneria.download;

/**
 * Package-private callback for task state changes, mirroring DownloadListener without progress or
 * list events.
 */
interface TaskStateCallback{

    void onStart(ApiEndpoints downloadTask);
    void onError(ApiEndpoints downloadTask, String errorMsg);
    void onSuccess(ApiEndpoints downloadTask);
    void onWait(ApiEndpoints downloadTask);
    void onCancel(ApiEndpoints downloadTask);
}
