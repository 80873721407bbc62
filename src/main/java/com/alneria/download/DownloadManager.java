/*
 * Keeps one table of downloads by url and runs each download on its own thread. addTask enters a
 * task and broadcasts it as waiting. start gives up to MAX_RUNNING tasks a thread that runs
 * download, and each thread ends in finished, which drops the task from running (and from tasks
 * unless it was paused) and, while started is set, calls start again to fill the freed slot.
 * tasks, running and started are only touched inside synchronized methods, while the threads see
 * stop requests through each task's cancelled and paused flags. Nothing downloads until start is
 * called.
 */
package com.alneria.download;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alretec.reader.app.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app and font download engine: tasks are queued by addTask, run (two at a time) once start is
 * called, resume from their partial file, and report through the local broadcast
 * "com.download2345.bookreader.receiver" with the extras TaskReceiver reads: "type" (3 start,
 * 4 error with "error", 5 cancel, 6 wait, 7 progress, 8 success, 9 list), "task_entity" (a copy
 * of the task) or "task_entitys" (a list of copies).
 */
public class DownloadManager {

    public static final String ACTION = "com.download2345.bookreader.receiver";

    private static final int MAX_RUNNING = 2;
    /**
     * Progress (type 7) goes out at most once per 250 ms of uptime; lastReport starts at 0, so the
     * first chunk of a run is reported at once.
     */
    private static final long PROGRESS_INTERVAL_MS = 250;

    private static DownloadManager instance;

    /**
     * The application context when there is one, so the long-lived singleton does not hold an
     * activity.
     */
    private final Context context;
    /** Queued, running and paused tasks by url; finished ones leave. */
    private final Map<String, DownloadTask> tasks = new LinkedHashMap<>();
    /**
     * Tasks that have a thread now; start skips anything listed here, so it does not give a task a
     * second thread while the first is still going.
     */
    private final ArrayList<DownloadTask> running = new ArrayList<>();
    /**
     * Set by start and cleared by pauseAll; finished refills free slots only while it is set.
     */
    private boolean started;
    /**
     * Maps each state change to its status and broadcast type; report sets the status first, so
     * the snapshot that is sent already carries it.
     */
    private final TaskStateCallback reporter = new TaskStateCallback() {
        public void onStart(DownloadTask task) {
            report(task, TaskStatusHolder.TaskStatus.Start, 3, null);
        }

        public void onError(DownloadTask task, String errorMsg) {
            report(task, TaskStatusHolder.TaskStatus.Error, 4, errorMsg);
        }

        public void onSuccess(DownloadTask task) {
            report(task, TaskStatusHolder.TaskStatus.Success, 8, null);
        }

        public void onWait(DownloadTask task) {
            report(task, TaskStatusHolder.TaskStatus.Wait, 6, null);
        }

        public void onCancel(DownloadTask task) {
            report(task, TaskStatusHolder.TaskStatus.Cancel, 5, null);
        }
    };

    public DownloadManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Built lazily; after release clears it, the next call makes a fresh manager with an empty
     * table.
     */
    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager(MainApplication.getContext());
        }
        return instance;
    }

    /** Queues a download (waiting until start); a url already queued or running is left as it is. */
    public synchronized void addTask(String url, String savePath, Serializable extra) {
        // Built before the checks so that the error for an empty url or path still carries what
        // was passed in.
        DownloadTask task = new DownloadTask(url, savePath, extra);
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) {
            reporter.onError(task, "no url or save path");
            return;
        }
        // A second add for a url still in the table does nothing and sends no event, even if its
        // save path differs.
        if (tasks.containsKey(url)) {
            return;
        }
        tasks.put(url, task);
        reporter.onWait(task);
    }

    /** Runs waiting tasks, up to two at a time; the rest follow as these finish. */
    public synchronized void start() {
        // Walks tasks in insertion order, oldest first. With A, B and C queued and none running, A
        // and B get threads and C waits until one of them reaches finished, which calls start
        // again.
        started = true;
        for (final DownloadTask task : tasks.values()) {
            if (running.size() >= MAX_RUNNING) {
                break;
            }
            if (!running.contains(task)) {
                // Clearing both flags lets a task stopped by pauseAll run again and resume from
                // its part file.
                task.cancelled = false;
                task.paused = false;
                running.add(task);
                new Thread(new Runnable() {
                    public void run() {
                        download(task);
                    }
                }, "download " + task.getUrl()).start();
            }
        }
    }

    /** Cancels a task and deletes its partial file. */
    public synchronized void cancelTask(String url) {
        // Removing the task first keeps start from picking it up again; a running task stops at
        // its next loop check, and download then deletes the part file and reports the cancel.
        DownloadTask task = url == null ? null : tasks.remove(url);
        if (task == null) {
            return;
        }
        if (running.contains(task)) {
            task.cancelled = true;
        } else {
            task.partFile().delete();
            reporter.onCancel(task);
        }
    }

    /** Stops the running tasks, keeping them (and their partial files) to resume on the next start. */
    public synchronized void pauseAll() {
        // Each running task leaves its read loop, is reported as waiting and stays in tasks
        // because paused is set; queued tasks without a thread are untouched.
        started = false;
        for (DownloadTask task : running) {
            task.paused = true;
        }
    }

    /** Sends every task as type 9 with "task_entitys". */
    public synchronized void requestTaskList() {
        ArrayList<DownloadTask> list = new ArrayList<>();
        for (DownloadTask task : tasks.values()) {
            list.add(task.snapshot());
        }
        Intent intent = new Intent(ACTION);
        intent.putExtra("type", 9);
        intent.putExtra("task_entitys", list);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public synchronized void release() {
        pauseAll();
        if (instance == this) {
            instance = null;
        }
    }

    private void download(DownloadTask task) {
        File part = task.partFile();
        HttpURLConnection conn = null;
        try {
            reporter.onStart(task);
            // Resumes from what the part file holds: with 1000 bytes on disk, open asks for
            // "bytes=1000-".
            long offset = part.exists() ? part.length() : 0;
            conn = open(task.getUrl(), offset);
            int code = conn.getResponseCode();
            // 416 means the range lies past the server's end, and 200 means the whole body is
            // coming anyway; both reset offset to 0, so the part file is overwritten, not appended
            // to.
            if (code == 416 || code == HttpURLConnection.HTTP_OK) {
                // the part is no prefix of what is there now (or the server ignores ranges): start over
                if (code == 416) {
                    conn.disconnect();
                    conn = open(task.getUrl(), 0);
                    code = conn.getResponseCode();
                }
                offset = 0;
            }
            // Only 200 and 206 go on; any other code, such as 404 or a second 416, ends in onError
            // through the catch below.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            long length = conn.getContentLength();
            // The content length counts only this response's bytes, so the offset is added: 1000
            // on disk plus 4000 sent gives a total of 5000; an unknown length keeps -1.
            long total = length < 0 ? -1 : offset + length;
            task.setSizes(offset, total);
            task.setStatus(TaskStatusHolder.TaskStatus.Running);
            File dir = part.getAbsoluteFile().getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            long done = offset;
            long lastReport = 0;
            boolean ended = false;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part, offset > 0);
            try {
                byte[] buf = new byte[8192];
                // The flags are checked between reads, so a cancel or pause takes effect once the
                // current read returns, which the 15 s read timeout bounds.
                while (!task.cancelled && !task.paused) {
                    int n = in.read(buf);
                    if (n < 0) {
                        ended = true;
                        break;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    task.setSizes(done, total);
                    if (SystemClock.uptimeMillis() - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = SystemClock.uptimeMillis();
                        broadcast(7, task, null);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (task.cancelled) {
                part.delete();
                reporter.onCancel(task);
            } else if (!ended) {
                reporter.onWait(task);
            } else if (total >= 0 && done != total) {
                // A short body with a known total is an error; the part file stays, so a later
                // addTask for the same url resumes from it.
                throw new IOException("download ended at " + done + " of " + total + " bytes");
            } else {
                // A last progress event, so listeners see the final byte count before the success.
                broadcast(7, task, null);
                File target = new File(task.getSavePath());
                // Reads as (the target exists and cannot be deleted) or (the rename fails); either
                // ends as an error with the part file left in place.
                if (target.exists() && !target.delete() || !part.renameTo(target)) {
                    throw new IOException("cannot move the download to " + target);
                }
                reporter.onSuccess(task);
            }
        } catch (Exception e) {
            reporter.onError(task, String.valueOf(e.getMessage() == null ? e : e.getMessage()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // Runs on every outcome, errors included, so the slot is always given back.
            finished(task);
        }
    }

    private synchronized void finished(DownloadTask task) {
        running.remove(task);
        if (!task.paused) {
            // The two-argument remove drops the entry only if it still maps to this task: if the
            // url was cancelled and added again while this thread was ending, the new task stays.
            tasks.remove(task.getUrl(), task);
        }
        if (started) {
            start();
        }
    }

    private static HttpURLConnection open(String url, long offset) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        if (offset > 0) {
            // Sent only for a positive offset, so offset 0 asks for the whole file.
            conn.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        return conn;
    }

    private void report(DownloadTask task, TaskStatusHolder.TaskStatus status, int type, String error) {
        task.setStatus(status);
        broadcast(type, task, error);
    }

    private void broadcast(int type, DownloadTask task, String error) {
        Intent intent = new Intent(ACTION);
        intent.putExtra("type", type);
        // A snapshot, so each receiver gets the state at send time and not the live task.
        intent.putExtra("task_entity", task.snapshot());
        if (error != null) {
            intent.putExtra("error", error);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
