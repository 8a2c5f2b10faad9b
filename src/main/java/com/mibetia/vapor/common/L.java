/*
 * Sends debug and error lines to android.util.Log, under the fixed tag vapor or under a tag the
 * caller gives.
 */
package com.mibetia.vapor.common;

import android.util.Log;

/**
 * Short names for android.util.Log.
 */
public class L {

    private static final String TAG = "vapor";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
