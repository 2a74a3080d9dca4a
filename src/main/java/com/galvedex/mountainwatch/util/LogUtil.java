package com.galvedex.mountainwatch.util;

import android.util.Log;

/**
 * Writes to android.util.Log at the level that each method names.
 */
public class LogUtil {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
