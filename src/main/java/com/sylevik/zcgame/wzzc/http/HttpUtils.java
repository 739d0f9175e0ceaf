package com.sylevik.zcgame.wzzc.http;

import android.content.Context;

import java.util.Map;

/**
 * Entry point for server requests: each call runs on its own HttpTask.
 */
public class HttpUtils {

    /**
     * Posts params to url as a form; HttpTask adds the sign and reports to listener on the main
     * thread. showProgress shows a loading dialog while the request runs (context must then be an
     * Activity).
     */
    public static void post(Context context, boolean showProgress, String url, Map<String, String> params, HttpListener listener) {
        new HttpTask(context, showProgress, url, params, HttpTask.POST, listener).execute();
    }
}
