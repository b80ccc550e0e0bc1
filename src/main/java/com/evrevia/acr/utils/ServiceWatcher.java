/*
 * Polls the listener's isServiceEnabled on the main thread every half second from construction,
 * calls onServiceEnabled once it is true and then posts no further poll; stop cancels a poll still
 * pending.
 */
package com.evrevia.acr.utils;

import android.os.Handler;
import android.os.Looper;

/** Polls until a service is enabled, then tells the listener once. */
public class ServiceWatcher {

    public interface ServiceWatcherListener {
        void onServiceEnabled();

        boolean isServiceEnabled();
    }

    static final long INTERVAL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ServiceWatcherListener listener;
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (listener.isServiceEnabled()) {
                listener.onServiceEnabled();
            } else {
                // Reposting the same Runnable keeps at most one poll queued, which is the one
                // removeCallbacks in stop removes.
                handler.postDelayed(this, INTERVAL_MS);
            }
        }
    };

    public ServiceWatcher(ServiceWatcherListener listener) {
        this.listener = listener;
        // The first check waits a full interval, so an already enabled service is reported after
        // 500 ms.
        handler.postDelayed(poll, INTERVAL_MS);
    }

    public void stop() {
        handler.removeCallbacks(poll);
    }
}
