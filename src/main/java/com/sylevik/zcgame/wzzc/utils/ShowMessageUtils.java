/*
 * Shows message as a short toast; Toast needs a thread with a Looper, normally the main thread.
 */
package com.sylevik.zcgame.wzzc.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short toast.
 */
public class ShowMessageUtils {
    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
