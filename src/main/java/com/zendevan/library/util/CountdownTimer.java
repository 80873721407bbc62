/*
 * Runs a fixed 60-second countdown on the main looper and reports start, each remaining count,
 * finish or cancel to one optional listener; start and cancel drive the posted tick runnable.
 */
package com.zendevan.library.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts 60 seconds down, once a second, on the main thread.
 */
public class CountdownTimer {

    public interface OnCountdownListener {
        void onCountdownStart(int num);

        void onCountdownTick(int num);

        void onCountdownFinish();

        void onCountdownCancel();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int seconds;
    private int remaining;
    private boolean running;
    private OnCountdownListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Each run takes one second off: after start reports 60, the runs report 59 down to 1,
            // and the run that reaches 0 reports finish instead of a tick and posts nothing more.
            remaining--;
            if (remaining <= 0) {
                running = false;
                if (listener != null) {
                    listener.onCountdownFinish();
                }
            } else {
                if (listener != null) {
                    listener.onCountdownTick(remaining);
                }
                handler.postDelayed(this, 1000L);
            }
        }
    };

    public CountdownTimer() {
        this.seconds = 60;
    }

    public void setListener(OnCountdownListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Removing any pending tick first makes a restart begin again at 60 rather than run two
        // countdowns at once.
        handler.removeCallbacks(tick);
        remaining = seconds;
        running = true;
        if (listener != null) {
            listener.onCountdownStart(remaining);
            listener.onCountdownTick(remaining);
        }
        handler.postDelayed(tick, 1000L);
    }

    public void cancel() {
        handler.removeCallbacks(tick);
        // Only a count in progress reports a cancel, so cancelling after finish or twice in a row
        // is silent.
        if (running) {
            running = false;
            if (listener != null) {
                listener.onCountdownCancel();
            }
        }
    }

    public boolean isRunning() {
        return running;
    }
}
