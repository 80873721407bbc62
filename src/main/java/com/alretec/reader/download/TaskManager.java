package com.alretec.reader.download;

import com.alretec.reader.api.FileDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the book package downloads that are running, so that they can all be stopped at once (as
 * the shelf service does when the main screen starts).
 */
public class TaskManager {

    private static TaskManager instance;

    private final List<FileDownloader> downloads = new ArrayList<FileDownloader>();

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    /**
     * Entries are never removed when a download ends, so the list keeps growing until stop().
     */
    public synchronized void add(FileDownloader downloader) {
        downloads.add(downloader);
    }

    public synchronized int getCount() {
        return downloads.size();
    }

    /**
     * Cancels every download added so far.
     */
    public synchronized void stop() {
        // Holds the lock for the whole loop, so an add() waits and is not lost.
        for (FileDownloader downloader : downloads) {
            downloader.cancel();
        }
        // Clears after cancelling, so a second stop() cancels nothing and getCount() returns 0.
        downloads.clear();
    }
}
