/*
 * Static log helpers that write to android.util.Log under the tag "YY" (or a given tag) and do
 * nothing unless the public DEBUG switch has been set to true.
 */
package com.yy.util;

import android.util.Log;

/**
 * 日志：DEBUG 关闭时不输出。
 */
public class Logger {
    public static final String TAG = "YY";
    /**
     * Mutable at run time, and every method checks it on each call, so changing it takes effect at
     * once.
     */
    public static boolean DEBUG = false;

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (DEBUG) {
            // String.valueOf turns a null message into the text "null" instead of passing null to
            // Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        if (DEBUG) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void warn(String msg) {
        if (DEBUG) {
            Log.w(TAG, String.valueOf(msg));
        }
    }

    public static void verbose(String msg) {
        if (DEBUG) {
            Log.v(TAG, String.valueOf(msg));
        }
    }

    public static void trace(String msg) {
        if (DEBUG) {
            // The new Throwable makes Log print the current call stack after the message.
            Log.v(TAG, String.valueOf(msg), new Throwable());
        }
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void printException(Exception e) {
        if (DEBUG) {
            Log.e(TAG, "exception", e);
        }
    }
}
