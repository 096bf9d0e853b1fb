/*
 * Wraps android.util.Log at the info, debug, error and verbose levels. String.valueOf makes a null
 * message log as the text null.
 */
package com.lanrevan.sdk.log;

import android.util.Log;

/**
 * The billing SDK's logger: one tag for every message.
 */
public class LanreVanLog {
    private static final String TAG = "LanreVan";

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }
}
