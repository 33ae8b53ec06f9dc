/*
 * Thin static wrappers over android.util.Log at debug, info and error level, with tag and message
 * passed through.
 */
package com.brilavan.core.common.utils;

import android.util.Log;

/** The SDK's log lines, to logcat. */
public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
