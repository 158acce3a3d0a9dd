/*
 * Downloads a URL to a file path on OkHttp's background threads and reports progress, success or
 * failure through a WKProgressManager.IProgress, always posted to the main thread with the URL as
 * tag. The body streams into savePath plus ".tmp", which is renamed to savePath only once fully
 * written, so a partial file never sits at the final path. One shared OkHttpClient serves every
 * call through the lazily created singleton.
 */
package com.chat.base.net.ud

import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException

/**
 * 文件下载：先写临时文件，完成后改名为 savePath，进度与结果在主线程回调，tag 为下载地址。
 */
class WKDownloader private constructor() {
    companion object {
        private val downloader by lazy { WKDownloader() }
        fun getInstance(): WKDownloader = downloader
    }

    private val client = OkHttpClient()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun download(url: String, savePath: String, iProgress: WKProgressManager.IProgress) {
        val request = Request.Builder().url(url).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { iProgress.onFail(url, e.message) }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response on every path, including the early return for a non-2xx
                // status.
                response.use {
                    if (!response.isSuccessful) {
                        mainHandler.post { iProgress.onFail(url, "http ${response.code}") }
                        return
                    }
                    val file = File(savePath)
                    val temp = File("$savePath.tmp")
                    try {
                        val body = response.body!!
                        val total = body.contentLength()
                        var read = 0L
                        var lastProgress = -1
                        body.byteStream().use { input ->
                            temp.outputStream().use { output ->
                                val buffer = ByteArray(8192)
                                while (true) {
                                    val n = input.read(buffer)
                                    if (n < 0) break
                                    output.write(buffer, 0, n)
                                    read += n
                                    // Progress is reported only when the server gives a length;
                                    // with an unknown length of -1 only success or failure arrive.
                                    if (total > 0) {
                                        val progress = (read * 100 / total).toInt()
                                        // Posts only when the whole percent changes, so there are
                                        // at most 101 posts: with total 200000, the first
                                        // 8192-byte chunk gives 8192 * 100 / 200000 = 4.
                                        if (progress != lastProgress) {
                                            lastProgress = progress
                                            mainHandler.post { iProgress.onProgress(url, progress) }
                                        }
                                    }
                                }
                            }
                        }
                        // A failed rename takes the same path as a write error: the temp file is
                        // deleted and onFail is posted.
                        if (!temp.renameTo(file)) throw IOException("rename failed: $savePath")
                        mainHandler.post { iProgress.onSuccess(url, file.absolutePath) }
                    } catch (e: IOException) {
                        temp.delete()
                        mainHandler.post { iProgress.onFail(url, e.message) }
                    }
                }
            }
        })
    }
}
