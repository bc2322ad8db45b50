/*
 * Fetches the QR code image over HTTP with OkHttp, stores it under the app's qrcode directory, and
 * can tell the media scanner about the file. download enqueues the request, writes the whole body
 * to the given path on OkHttp's thread, and reports success or failure on the main thread.
 * getQrcodeDir, createQrcodeDir and clearCache manage the directory that callers save into.
 */
package com.study.privatestudy.utils

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Handler
import android.os.Looper
import com.study.privatestudy.App
import com.study.privatestudy.R
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException

/** Downloads the WeChat QR code image into the app's own QR directory. */
object QrCodeDownloader {

    interface QrDownloadListener {
        fun success()
        fun onFailure()
    }

    /**
     * One client serves every download, so connections and threads are shared.
     */
    private val client = OkHttpClient()
    private val main = Handler(Looper.getMainLooper())

    /** The app's external files dir (or its files dir) + "qrcode/", ending with "/". */
    fun getQrcodeDir(): String {
        // getExternalFilesDir answers null when shared storage is unavailable, hence the fallback
        // to the internal files dir.
        val base = App.sContext.getExternalFilesDir(null) ?: App.sContext.filesDir
        return File(base, "qrcode").absolutePath + "/"
    }

    fun createQrcodeDir() {
        // The result of mkdirs is ignored; a directory that already exists is fine.
        File(getQrcodeDir()).mkdirs()
    }

    fun clearCache() {
        // Empties the directory but keeps it; a missing directory gives a null listing and nothing
        // happens.
        File(getQrcodeDir()).listFiles()?.forEach { it.deleteRecursively() }
    }

    /** Asynchronous; a relative url is taken against the base url. success() (main thread) once the file is written. */
    fun download(url: String, path: String, listener: QrDownloadListener) {
        // Example: "/qr/a.png" becomes base_url followed by "qr/a.png"; any url starting with
        // "http", https included, is used as it is.
        val full = if (url.startsWith("http")) url else App.sContext.getString(R.string.base_url) + url.trimStart('/')
        val request = try {
            Request.Builder().url(full).build()
        } catch (e: IllegalArgumentException) {
            listener.onFailure()
            return
        }
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                main.post { listener.onFailure() }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response on every path; the body is read fully into memory before
                // the file is written.
                val ok = response.use {
                    val body = it.body()
                    if (!it.isSuccessful || body == null) return@use false
                    try {
                        val file = File(path)
                        // Creates missing parent directories, so any path works, not only one
                        // under getQrcodeDir.
                        file.parentFile?.mkdirs()
                        file.writeBytes(body.bytes())
                        true
                    } catch (e: IOException) {
                        false
                    }
                }
                // Exactly one of the listener's methods runs for each request that gets enqueued,
                // and it runs on the main thread.
                main.post { if (ok) listener.success() else listener.onFailure() }
            }
        })
    }

    /** Lets the gallery (MediaStore) know about the saved image. */
    fun notifyGallery(ctx: Context, path: String?) {
        if (path.isNullOrEmpty()) return
        // The MIME type is always declared as PNG; the scan runs in the background with no
        // completion callback.
        MediaScannerConnection.scanFile(ctx, arrayOf(path), arrayOf("image/png"), null)
    }
}
