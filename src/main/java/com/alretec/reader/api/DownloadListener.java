/*
 * Callbacks a downloader uses to report start, progress, finish, cancel, error and interruption of
 * a transfer.
 */
package com.alretec.reader.api;

public interface DownloadListener
{

    void onDownloadBefore(long downloadedLength, long totalLength);

    void onDownloadError();

    void onDownloadCancel();

    void onDownloadFinish(String filePath);

    void onDownloadIng(long downloadedLength);

    void onDownloadInrupter();
}
