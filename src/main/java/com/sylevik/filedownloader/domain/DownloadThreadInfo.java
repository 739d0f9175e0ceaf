/*
 * Holds a single byte count that DownloadManagerImpl updates after every chunk it writes; only the
 * first entry of a task is used.
 */
package com.sylevik.filedownloader.domain;

import java.io.Serializable;

/**
 * 下载线程信息：该线程已写入文件的字节数，继续下载时从这里发Range请求
 */
public class DownloadThreadInfo implements Serializable {
    private long progress;

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }
}
