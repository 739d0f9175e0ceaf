/*
 * Callbacks are posted to the main looper one event at a time, and an event is dropped if no
 * listener is set when it runs.
 */
package com.sylevik.filedownloader.callback;

import com.sylevik.filedownloader.exception.DownloadException;

/**
 * 下载状态回调，由DownloadManager在主线程调用
 */
public interface DownloadListener {

    void onStart();

    /**
     * @param progress 已下载的字节数
     * @param size     文件大小，未知时为-1
     */
    void onDownloading(long progress, long size);

    void onPaused();

    void onDownloadSuccess();

    void onDownloadFailed(DownloadException e);
}
