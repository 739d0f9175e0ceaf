/*
 * Network contract: text GET, file download, and cancelling calls by tag.
 */
package com.sylevik.zcgame.wzzc.update

import java.io.File

interface INetManager {
    fun get(url: String, netCallback: INetCallback?, tag: Any?)

    fun download(url: String, targetFile: File, downloadCallback: IDownloadCallback?, tag: Any?)

    fun cancel(tag: Any?)
}
