package com.alneria.download;

import java.io.File;
import java.io.Serializable;

/**
 * One download: the file at url saved to savePath, with an extra the caller hands in (an
 * AppRecomEntity for apps, null for fonts). While it runs the data goes to savePath + ".tmp",
 * which a later run of the same url resumes from.
 */
public class DownloadTask implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String url;
    private final String savePath;
    private final Serializable extra;
    /**
     * -1 until the server gives a length, and it stays -1 if it never does.
     */
    private volatile long totalSize = -1;
    private volatile long downloadedSize;
    /**
     * Volatile because the download thread writes these while the main thread reads and copies
     * them.
     */
    private volatile TaskStatusHolder.TaskStatus status = TaskStatusHolder.TaskStatus.Wait;
    /** Set by DownloadManager to stop a running task: it then ends cancelled or waiting (paused). */
    transient volatile boolean cancelled;
    /**
     * Transient and not copied by snapshot, so the tasks carried by broadcasts always read false
     * here.
     */
    transient volatile boolean paused;

    public DownloadTask(String url, String savePath, Serializable extra) {
        this.url = url;
        this.savePath = savePath;
        this.extra = extra;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getFilePath() {
        return savePath;
    }

    public Serializable getExtra() {
        return extra;
    }

    /** Bytes in all; -1 while unknown. */
    public long getTotalSize() {
        return totalSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getCurrentSize() {
        return downloadedSize;
    }

    public TaskStatusHolder.TaskStatus getStatus() {
        return status;
    }

    File partFile() {
        // The partial file sits next to the target and is renamed onto it only after a complete
        // download.
        return new File(savePath + ".tmp");
    }

    void setStatus(TaskStatusHolder.TaskStatus status) {
        this.status = status;
    }

    void setSizes(long downloaded, long total) {
        downloadedSize = downloaded;
        totalSize = total;
    }

    /** A copy of the current state, as sent with each event. */
    DownloadTask snapshot() {
        // The copy keeps url, save path and extra, so receivers can match it to the task by them.
        DownloadTask copy = new DownloadTask(url, savePath, extra);
        copy.setSizes(downloadedSize, totalSize);
        copy.status = status;
        return copy;
    }
}
