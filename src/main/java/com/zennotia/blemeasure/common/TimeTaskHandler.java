/*
 * Posts runnables to a shared Handler and tracks them per instance, so removeCallbacks cancels
 * only what this instance scheduled. Entries stay tracked after they run until removed.
 */
package com.zennotia.blemeasure.common;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class TimeTaskHandler {

    /**
     * Static, so all instances share it; the no-argument Handler binds to the Looper of the thread
     * that first loads this class.
     */
    private static Handler mHandler = new Handler();

    private List<Runnable> mRunnables = new ArrayList<>();

    public TimeTaskHandler() {

    }

    public void post(Runnable runnable) {
        if(runnable != null) {
            mHandler.post(runnable);
            addRunnable(runnable);
        }
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        if(runnable != null) {

            // A zero or negative delay is posted to run as soon as possible.
            if(delayMillis <= 0) {
                mHandler.post(runnable);
            } else {
                mHandler.postDelayed(runnable, delayMillis);
            }

            addRunnable(runnable);
        }
    }

    public void removeCallbacks() {
        for(Runnable runnable : mRunnables) {
            mHandler.removeCallbacks(runnable);
        }
        mRunnables.clear();
    }

    public void removeCallback(Runnable callback) {

        for(Runnable runnable : mRunnables) {

            // Matched by identity; breaking right after removal ends iteration before the changed
            // list is read again.
            if(runnable == callback) {

                mHandler.removeCallbacks(callback);
                mRunnables.remove(callback);
                break;
            }
        }
    }

    /**
     * A runnable already tracked by identity is not added twice; one Handler removeCallbacks call
     * still cancels every pending post of it.
     */
    private void addRunnable(Runnable runnable) {

        for(Runnable r : mRunnables) {
            if(r == runnable) {
                return;
            }
        }

        mRunnables.add(runnable);
    }
}
