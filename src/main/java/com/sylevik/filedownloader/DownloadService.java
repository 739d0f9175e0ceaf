/*
 * Lazily creates one DownloadManagerImpl for the whole process under a class lock, passing it the
 * application context, so no Activity is held.
 */
package com.sylevik.filedownloader;

import android.content.Context;

import com.sylevik.filedownloader.callback.DownloadManager;

/**
 * 提供整个应用共用的一个DownloadManager
 */
public class DownloadService {
    private static DownloadManager downloadManager;

    public static synchronized DownloadManager getDownloadManager(Context context) {
        if (downloadManager == null) {
            downloadManager = new DownloadManagerImpl(context.getApplicationContext());
        }
        return downloadManager;
    }
}
