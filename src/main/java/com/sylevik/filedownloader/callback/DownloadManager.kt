/*
 * Operations on download tasks, implemented by DownloadManagerImpl, which keeps the tasks in
 * memory keyed by game id and runs each one on a worker thread.
 */
package com.sylevik.filedownloader.callback

import com.sylevik.filedownloader.domain.DownloadInfo

/**
 * 下载回调接口类
 */
interface DownloadManager {
    fun getDownloadById(id: String): DownloadInfo?

    fun download(downloadInfo: DownloadInfo)

    fun pause(downloadInfo: DownloadInfo)

    fun resume(downloadInfo: DownloadInfo)

    fun pushList(downloadInfo: DownloadInfo)

    fun resetStatus(downloadInfo: DownloadInfo)

    fun prepareStartUp(downloadInfo: DownloadInfo)

    fun findAllDownloadTask(): List<DownloadInfo>
}
