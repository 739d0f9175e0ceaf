/*
 * Keeps download tasks in memory, keyed by game id, and runs each active task on its own thread,
 * which writes the response into the file at the task's path. download() registers the task, marks
 * it as downloading and starts a DownloadTask unless one is still running. pause() only sets a
 * flag, which the worker checks after each chunk. The worker's fetch() chooses the resume offset,
 * run() turns the outcome into a call to finish(), and finish() sets the final status and posts
 * one closing event. The tasks and running maps are shared with the worker threads and are touched
 * only inside synchronized methods.
 */
package com.sylevik.filedownloader;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.sylevik.filedownloader.callback.DownloadListener;
import com.sylevik.filedownloader.callback.DownloadManager;
import com.sylevik.filedownloader.domain.DownloadInfo;
import com.sylevik.filedownloader.domain.DownloadThreadInfo;
import com.sylevik.filedownloader.exception.DownloadException;
import com.sylevik.filedownloader.exception.DownloadPauseException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载管理：任务保存在内存中，每个任务在自己的后台线程里用一个连接下载到DownloadInfo.path，
 * 暂停后继续时用Range请求接着已写入的部分下载。回调都在主线程发出。
 */
class DownloadManagerImpl implements DownloadManager {
    private static final int BUFFER_SIZE = 8192;
    private static final int TIMEOUT = 15000;
    private static final long REFRESH_INTERVAL = 300;//进度回调的最小间隔(ms)

    private static final int EVENT_START    = 0;
    private static final int EVENT_PROGRESS = 1;
    private static final int EVENT_PAUSED   = 2;
    private static final int EVENT_SUCCESS  = 3;
    private static final int EVENT_FAILED   = 4;

    /**
     * Holds every task registered so far, in insertion order, and findAllDownloadTask() returns
     * them in that order; nothing here ever removes an entry.
     */
    private final Map<String, DownloadInfo> tasks = new LinkedHashMap<>();
    /**
     * Holds the tasks whose worker has not yet reached a final state; only finish() removes an
     * entry, so while an entry is present a thread owns that task.
     */
    private final Map<String, DownloadTask> running = new HashMap<>();
    private final Handler mainHandler;

    DownloadManagerImpl(Context context) {
        // Events are posted to the main looper, so listeners run on the main thread whichever
        // worker produced the event.
        mainHandler = new Handler(context.getMainLooper());
    }

    @Override
    public synchronized DownloadInfo getDownloadById(String id) {
        return tasks.get(id);
    }

    @Override
    public synchronized void download(DownloadInfo downloadInfo) {
        // Registering an id again replaces the stored DownloadInfo with this object.
        tasks.put(downloadInfo.getGame_id(), downloadInfo);
        downloadInfo.setShow_status(DownloadInfo.STATUS_DOWNLOADING);
        DownloadTask task = running.get(downloadInfo.getGame_id());
        // A worker for this id is still alive; clearing its flag here makes finish() restart that
        // worker instead of reporting the task as paused.
        if (task != null) {
            //线程还在运行，取消尚未生效的暂停
            task.paused = false;
            return;
        }
        task = new DownloadTask(downloadInfo);
        running.put(downloadInfo.getGame_id(), task);
        // The worker reports its outcome back through finish(), which is where the running entry
        // gets cleared.
        new Thread(task, "download-" + downloadInfo.getGame_id()).start();
    }

    @Override
    public synchronized void pause(DownloadInfo downloadInfo) {
        DownloadTask task = running.get(downloadInfo.getGame_id());
        if (task != null) {
            //下载线程读到下一块数据时停止，并回调onPaused
            task.paused = true;
        }
        // The status is set even when no worker is running, so a task that was never started also
        // reads as paused.
        downloadInfo.setShow_status(DownloadInfo.STATUS_PAUSED);
    }

    @Override
    public void resume(DownloadInfo downloadInfo) {
        // Takes the same path as a fresh download; the worker resumes from the saved byte count
        // when the server supports ranges.
        download(downloadInfo);
    }

    @Override
    public synchronized void pushList(DownloadInfo downloadInfo) {
        // Adds the task without starting it, and keeps any existing entry for the id, whereas
        // download() replaces it.
        if (!tasks.containsKey(downloadInfo.getGame_id())) {
            tasks.put(downloadInfo.getGame_id(), downloadInfo);
        }
    }

    @Override
    public synchronized void resetStatus(DownloadInfo downloadInfo) {
        downloadInfo.setShow_status(DownloadInfo.STATUS_PREPARE_DOWNLOAD);
        downloadInfo.setProgress(0);
    }

    @Override
    public synchronized void prepareStartUp(DownloadInfo downloadInfo) {
        downloadInfo.setShow_status(DownloadInfo.START_UP);
    }

    @Override
    public synchronized List<DownloadInfo> findAllDownloadTask() {
        // Returns a copy, so callers can iterate over it while workers and other calls change the
        // map.
        return new ArrayList<>(tasks.values());
    }

    private synchronized void finish(DownloadTask task, DownloadException e) {
        DownloadInfo info = task.downloadInfo;
        boolean pausedStop = e instanceof DownloadPauseException;
        // Both this method and download() hold the manager's lock, so a resume either lands before
        // this check and restarts the same task, or lands after running is cleared and starts a
        // new task.
        if (pausedStop && !task.paused) {
            //停止前又被继续了
            new Thread(task, "download-" + info.getGame_id()).start();
            return;
        }
        running.remove(info.getGame_id());
        if (pausedStop) {
            info.setShow_status(DownloadInfo.STATUS_PAUSED);
            notifyListener(info, EVENT_PAUSED, null);
        } else if (e != null) {
            info.setShow_status(DownloadInfo.STATUS_ERROR);
            notifyListener(info, EVENT_FAILED, e);
        } else {
            info.setShow_status(DownloadInfo.STATUS_COMPLETED);
            notifyListener(info, EVENT_SUCCESS, null);
        }
    }

    private void notifyListener(final DownloadInfo info, final int event, final DownloadException e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is looked up when the message runs, not when it is posted, so a
                // listener set after the event still receives it; a null listener skips the event.
                DownloadListener listener = info.getDownloadListener();
                if (listener == null) {
                    return;
                }
                switch (event) {
                    case EVENT_START:
                        listener.onStart();
                        break;
                    case EVENT_PROGRESS:
                        // Progress and size are read at delivery time, so a report shows the
                        // latest values rather than those at the moment of posting.
                        listener.onDownloading(info.getProgress(), info.getSize());
                        break;
                    case EVENT_PAUSED:
                        listener.onPaused();
                        break;
                    case EVENT_SUCCESS:
                        listener.onDownloadSuccess();
                        break;
                    case EVENT_FAILED:
                        listener.onDownloadFailed(e);
                        break;
                }
            }
        });
    }

    private static HttpURLConnection open(String url, long start) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        // An offset of 0 sends no Range header, so the server replies with the whole file.
        if (start > 0) {
            conn.setRequestProperty("Range", "bytes=" + start + "-");
        }
        return conn;
    }

    private class DownloadTask implements Runnable {
        private final DownloadInfo downloadInfo;
        /**
         * Written by pause() and download() on other threads and read by the worker after every
         * chunk, hence volatile.
         */
        private volatile boolean paused;

        DownloadTask(DownloadInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
        }

        @Override
        public void run() {
            notifyListener(downloadInfo, EVENT_START, null);
            try {
                fetch();
                finish(this, null);
            } catch (DownloadException e) {
                finish(this, e);
            } catch (IOException e) {
                // IO failures are wrapped with EXCEPTION_IO, so finish() receives a
                // DownloadException either way.
                finish(this, new DownloadException(DownloadException.EXCEPTION_IO, e));
            }
        }

        private void fetch() throws IOException {
            DownloadInfo info = downloadInfo;
            File file = new File(info.getPath());
            List<DownloadThreadInfo> threadInfos = info.getDownloadThreadInfos();
            // A task without saved progress gets a single entry starting at 0; only index 0 is
            // ever used.
            if (threadInfos == null || threadInfos.isEmpty()) {
                threadInfos = new ArrayList<>();
                threadInfos.add(new DownloadThreadInfo());
                info.setDownloadThreadInfos(threadInfos);
            }
            DownloadThreadInfo threadInfo = threadInfos.get(0);
            // The resume offset is the saved count capped at the bytes actually on disk; for
            // example, a saved count of 1000 with a 1500-byte file resumes at 1000, and with a
            // 600-byte file at 600. Without range support the download starts over.
            long start = info.isSupportRanges() ? Math.min(threadInfo.getProgress(), file.length()) : 0;
            if (start > 0 && start == info.getSize()) {
                //上次已下载完整
                info.setProgress(start);
                return;
            }
            HttpURLConnection conn = open(info.getDownload_url(), start);
            // getResponseCode() sends the request; 416 is the standard "Range Not Satisfiable"
            // reply.
            if (conn.getResponseCode() == 416) {
                //已写入的部分与服务器文件对不上，从头下载
                conn.disconnect();
                start = 0;
                conn = open(info.getDownload_url(), 0);
            }
            int code = conn.getResponseCode();
            // A 206 reply confirms that the server honoured Range, so later resumes may send one.
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                info.setSupportRanges(true);
            } else if (code == HttpURLConnection.HTTP_OK) {
                // A 200 reply to a ranged request means the Range was ignored and the whole file
                // follows, so writing restarts at 0 and ranges are switched off for this task.
                if (start > 0) {
                    info.setSupportRanges(false);
                }
                start = 0;
            } else {
                // Any other status ends the task, with the HTTP code as its errorCode.
                conn.disconnect();
                throw new DownloadException(code, "HTTP " + code + ": " + info.getDownload_url());
            }
            long length = conn.getContentLength();
            // Content-Length counts only the remaining bytes, so the total is start + length; for
            // example, a start of 1000 with 4000 remaining gives 5000. A missing length (-1)
            // leaves the size unknown and the stored size unchanged.
            long size = length < 0 ? -1 : start + length;
            if (size >= 0) {
                info.setSize(size);
            }
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            InputStream in = conn.getInputStream();
            RandomAccessFile out = new RandomAccessFile(file, "rw");
            try {
                // Cuts the file at the resume offset, so bytes past it are rewritten from the
                // response rather than kept.
                out.setLength(start);
                out.seek(start);
                threadInfo.setProgress(start);
                byte[] buffer = new byte[BUFFER_SIZE];
                long pos = start;
                long lastRefresh = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    pos += n;
                    // Saved before the pause check, so the chunk just written counts toward the
                    // next resume offset.
                    threadInfo.setProgress(pos);
                    if (paused) {
                        // run() catches this as a DownloadException, and finish() tells it apart
                        // by its type.
                        throw new DownloadPauseException(DownloadException.EXCEPTION_PAUSE);
                    }
                    info.setProgress(pos);
                    info.setShow_status(DownloadInfo.STATUS_DOWNLOADING);
                    long now = SystemClock.uptimeMillis();
                    // Progress events are throttled to one per 300 ms; since lastRefresh starts at
                    // 0, the first chunk is reported whenever uptime is past 300 ms.
                    if (now - lastRefresh >= REFRESH_INTERVAL) {
                        lastRefresh = now;
                        notifyListener(info, EVENT_PROGRESS, null);
                    }
                }
                // A body that ends short of a known size is an error, for example a stream ending
                // at 3000 of 5000 bytes; the saved progress remains, so a retry can resume from
                // there.
                if (size >= 0 && pos != size) {
                    throw new DownloadException(DownloadException.EXCEPTION_IO,
                            "connection closed at " + pos + " of " + size + " bytes");
                }
                // When the size was unknown, the number of bytes received becomes the final size.
                info.setSize(pos);
                info.setProgress(pos);
            } finally {
                out.close();
                in.close();
                conn.disconnect();
            }
        }
    }
}
