package com.sylevik.filedownloader.callback

/**
 * 下载回调接口类
 */
interface DownloadManager2 {
}
