/*
 * Every download event funnels into refresh(), which calls onRefresh() only while the tagged
 * object is still reachable. Failures are logged with their code first.
 */
package com.sylevik.zcgame.wzzc.bridge;

import com.sylevik.filedownloader.callback.DownloadListener;
import com.sylevik.filedownloader.exception.DownloadException;
import com.sylevik.zcgame.wzzc.utils.LogUtils;

import java.lang.ref.SoftReference;

/**
 * 下载回调：每次状态变化时，只要userTag引用的界面对象还在，就调用onRefresh()刷新它；
 * 下载完成的处理由子类覆写onDownloadSuccess()。回调都在主线程。
 */
public abstract class MyDownloadListener implements DownloadListener {
    /**
     * A soft reference can be cleared by the garbage collector under memory pressure; once that
     * happens, every later event skips onRefresh().
     */
    private final SoftReference<Object> userTag;

    public MyDownloadListener(SoftReference<Object> userTag) {
        this.userTag = userTag;
    }

    public abstract void onRefresh();

    private void refresh() {
        if (userTag.get() != null) {
            onRefresh();
        }
    }

    @Override
    public void onStart() {
        refresh();
    }

    @Override
    public void onDownloading(long progress, long size) {
        refresh();
    }

    @Override
    public void onPaused() {
        refresh();
    }

    @Override
    public void onDownloadSuccess() {
        refresh();
    }

    @Override
    public void onDownloadFailed(DownloadException e) {
        LogUtils.i("download failed, code:" + e.getErrorCode() + ", " + e.getMessage());
        refresh();
    }
}
