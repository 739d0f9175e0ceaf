/*
 * Receives download progress and the final result, either the file or an error.
 */
package com.sylevik.zcgame.wzzc.update

import java.io.File

interface IDownloadCallback {
    fun progress(progress: Int)

    fun onSuccess(apkFile: File)

    fun onFailure(throwable: Throwable)
}
