/*
 * Sends every message at debug, info or error priority to the Android log and then, if one is set,
 * to mLogListener. The one-argument variants use the SDK-wide tag.
 */
package com.dortano.multicriteriasdk.utils;

import android.util.Log;

/**
 * SDK日志，设置mLogListener后日志同时交给它
 */
public class LogUtils {
    private static final String TAG = "MulticriteriaSDK";

    public interface LogListener {
        void onLog(int priority, String tag, String msg);
    }

    public static LogListener mLogListener;

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    private static void log(int priority, String tag, String msg) {
        // String.valueOf turns a null message into "null" for the Android log, while the listener
        // still receives the original value.
        Log.println(priority, tag, String.valueOf(msg));
        if (mLogListener != null) {
            mLogListener.onLog(priority, tag, msg);
        }
    }
}
