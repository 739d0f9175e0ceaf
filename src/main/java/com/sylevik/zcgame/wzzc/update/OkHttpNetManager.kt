/*
 * Implements INetManager on one OkHttpClient shared by every instance. Calls are enqueued
 * asynchronously, so OkHttp runs them on its own threads, and each result is posted through a
 * main-looper Handler. get reads the whole body into a string, while download streams the body to
 * a file in 8 KB chunks and reports a percentage. cancel finds calls by the fixed tag set on each
 * request and works on both the queued and the running lists of the client's dispatcher.
 */
package com.sylevik.zcgame.wzzc.update

import android.os.Handler
import android.os.Looper
import com.sylevik.zcgame.wzzc.utils.LogUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class OkHttpNetManager : INetManager {
    companion object {
        private val builder =
            OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)

        /**
         * This is a public var, so other code can replace it, and later calls then use the new
         * client.
         */
        var sOkHttpClient: OkHttpClient = builder.build()
    }

    /**
     * OkHttp callbacks run on worker threads, so each caller callback is posted here and runs on
     * the main thread.
     */
    private val sHandler: Handler = Handler(Looper.getMainLooper())

    override fun get(url: String, netCallback: INetCallback?, tag: Any?) {
        // every request is tagged with the same fixed id so cancel() can find it
        val request: Request = Request.Builder()
            .url(url)
            .get()
            .tag(android.R.attr.tag)
            .build()

        sOkHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                sHandler.post { netCallback!!.onFailed(e) }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    if (!response.isSuccessful) {
                        // Closing releases the connection before the throw. The catch below then
                        // reports the code, so a 404 reaches onFailed as IOException("HTTP 404").
                        response.close()
                        throw IOException("HTTP " + response.code)
                    }
                    // string() reads the whole body and closes it on the worker thread, so only
                    // the finished text is posted.
                    val responseBody = response.body!!.string()
                    sHandler.post { netCallback!!.onSuccess(responseBody) }
                } catch (e: IOException) {
                    e.printStackTrace()
                    sHandler.post { netCallback!!.onFailed(e) }
                }
            }
        })
    }

    override fun download(
        url: String,
        targetFile: File,
        downloadCallback: IDownloadCallback?,
        tag: Any?
    ) {
        // Only the parent directories are created. An existing file is truncated when
        // FileOutputStream opens it below.
        if (!targetFile.exists()) {
            targetFile.parentFile.mkdirs()
        }

        val request: Request = Request.Builder()
            .url(url)
            .get()
            .tag(android.R.attr.tag)
            .build()

        sOkHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                sHandler.post {
                    downloadCallback!!.onFailure(e)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                var inputStream: InputStream? = null
                var fileOutputStream: OutputStream? = null
                try {
                    // An error status is reported as a failure, so its page never lands in the file.
                    if (!response.isSuccessful) {
                        response.close()
                        throw IOException("HTTP " + response.code)
                    }
                    val contentLength = response.body!!.contentLength()
                    inputStream = response.body!!.byteStream()
                    fileOutputStream = FileOutputStream(targetFile)

                    val byteArr = ByteArray(8192)

                    var sumByte = 0
                    var len = -1

                    // Cancellation is checked before each read, so a cancel stops the loop after
                    // at most one more chunk. The also block stores the byte count in len.
                    while (!call.isCanceled() && inputStream.read(byteArr).also { len = it } != -1) {
                        fileOutputStream.write(byteArr, 0, len)
                        fileOutputStream.flush()

                        sumByte += len
                        // Worked example: with contentLength 1,000,000 and 10 chunks of 8192
                        // bytes, sumByte is 81920, which gives 8.192 and truncates to 8. A post
                        // happens after every chunk, so the same value often arrives repeatedly.
                        val progress =
                            (sumByte * 1.0f / contentLength * 100).toInt()

                        // Without a content length (-1) no percentage can be given.
                        if (contentLength > 0) sHandler.post { downloadCallback!!.progress(progress) }
                    }
                    // A cancelled download returns with neither onSuccess nor onFailure, and the
                    // partly written file stays on disk.
                    if (call.isCanceled()) {
                        return
                    }
                    sHandler.post { downloadCallback!!.onSuccess(targetFile) }
                } catch (e: IOException) {
                    // Cancellation can also surface here as an exception. It stays silent, like
                    // the loop exit; any other I/O error, such as a dropped connection, fails.
                    if (call.isCanceled()) {
                        return
                    }
                    e.printStackTrace()
                    sHandler.post { downloadCallback!!.onFailure(e) }
                } finally {
                    // These closes run on every path, including the early returns taken after a
                    // cancel.
                    if (null != inputStream) {
                        inputStream.close()
                    }
                    if (null != fileOutputStream) {
                        fileOutputStream.close()
                    }
                }
            }
        })
    }

    /**
     * Cancels every call on the shared client that carries the fixed tag, so one call stops any
     * pending get or download.
     */
    override fun cancel(tag: Any?) {
        sOkHttpClient.dispatcher.queuedCalls().forEach {
            val requestTag = it.request().tag()
            // tag() returns an untyped object, so the Int check guards the comparison with the
            // fixed tag id.
            if (requestTag is Int && android.R.attr.tag == requestTag) {
                LogUtils.d("cancel update find call = ${android.R.attr.tag}")
                it.cancel()
            }
        }

        // Running calls are cancelled too. A download in progress then leaves its loop, or hits an
        // IOException, and returns silently.
        sOkHttpClient.dispatcher.runningCalls().forEach {
            val requestTag = it.request().tag()
            if (requestTag is Int && android.R.attr.tag == requestTag) {
                LogUtils.d("cancel update find call = ${android.R.attr.tag}")
                it.cancel()
            }
        }
    }

}
