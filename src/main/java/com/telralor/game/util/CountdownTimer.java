/*
 * Keeps one repeating Runnable per id on a shared main-thread Handler. start replaces any earlier
 * schedule for that id and stop removes it, so the listener gets onTick(id) on the main thread
 * until the id is stopped.
 */
package com.telralor.game.util;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Ticks on the main thread: each started id tells the listener at a fixed period until stopped.
 */
public class CountdownTimer {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final CountdownListener listener;
    private final Map<Integer, Runnable> ticks = new HashMap<Integer, Runnable>();

    public CountdownTimer(CountdownListener listener) {
        this.listener = listener;
    }

    /**
     * The first tick comes after delayMs, the next ones every periodMs.
     */
    public void start(final int id, int delayMs, final int periodMs) {
        // Stopping first keeps a restarted id from ticking twice.
        stop(id);
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                // Rescheduling before onTick lets the listener call stop(id) inside onTick and
                // cancel the tick that was just posted.
                MAIN.postDelayed(this, periodMs);
                listener.onTick(id);
            }
        };
        ticks.put(id, tick);
        MAIN.postDelayed(tick, delayMs);
    }

    public void stop(int id) {
        // An id that was never started, or is already stopped, is ignored.
        Runnable tick = ticks.remove(id);
        if (tick != null) {
            MAIN.removeCallbacks(tick);
        }
    }

    public interface CountdownListener {
        void onTick(int id);
    }
}
