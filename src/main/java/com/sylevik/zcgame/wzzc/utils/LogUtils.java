package com.sylevik.zcgame.wzzc.utils;

import android.util.Log;

/**
 * App-wide log helper under one tag; OPEN_LOG switches all of it (and HttpTask's request dump) off.
 */
public class LogUtils {
    public static final boolean OPEN_LOG = true;
    private static final String TAG = "uoAndroidBox";

    public static void d(String msg) {
        if (OPEN_LOG) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (OPEN_LOG) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (OPEN_LOG) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
