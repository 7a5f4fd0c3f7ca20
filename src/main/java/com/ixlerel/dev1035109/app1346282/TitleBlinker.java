/*
 * Repeats a caller's toggle on the main thread every half second, because each tick reposts itself
 * after it runs.
 */
package com.ixlerel.dev1035109.app1346282;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a toggle twice a second between start() and stop(), to make a view blink.
 */
public class TitleBlinker {
    private static final long INTERVAL_MILLIS = 500L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable toggle;
    /**
     * Each run reposts itself, so the cycle goes on until stop() removes the pending post; the
     * first toggle comes right after start().
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            toggle.run();
            handler.postDelayed(this, INTERVAL_MILLIS);
        }
    };

    public TitleBlinker(Runnable toggle) {
        this.toggle = toggle;
    }

    public void start() {
        // Removing the tick first means a second start() cannot leave two reposting ticks, which
        // would toggle twice in each interval.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
