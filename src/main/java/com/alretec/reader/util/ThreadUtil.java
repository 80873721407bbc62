/*
 * Runs tasks on one shared cached thread pool whose threads are all named reader-bg.
 */
package com.alretec.reader.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs work on background threads.
 */
public class ThreadUtil {

    /**
     * A cached pool reuses idle threads and creates new ones without limit. The threads are
     * daemons, so they do not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "reader-bg");
            t.setDaemon(true);
            return t;
        }
    });

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    public static void executeBackground(Runnable task) { execute(task); }

    public static void runInBackground(Runnable task) { execute(task); }
}
