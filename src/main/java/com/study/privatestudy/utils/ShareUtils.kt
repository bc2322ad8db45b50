/*
 * Opens WeChat, or shares a saved image to it, through intents aimed at WeChat's package, and
 * shows a toast when WeChat cannot be reached. isQrcodeReady lets callers check the saved file
 * before they share it.
 */
package com.study.privatestudy.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.Toast
import java.io.File

/** Hands the QR code over to WeChat. */
object ShareUtils {

    private const val WECHAT = "com.tencent.mm"

    fun openWeixin(ctx: Context) {
        // Null when the package is not installed or is not visible to this app.
        val launch = ctx.packageManager.getLaunchIntentForPackage(WECHAT)
        if (launch == null) {
            Toast.makeText(ctx, "请先安装微信", Toast.LENGTH_SHORT).show()
            return
        }
        // NEW_TASK is needed because ctx may be an application context rather than an activity.
        ctx.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** True when the path is set and the file there decodes as an image. */
    fun isQrcodeReady(ctx: Context, path: String?): Boolean {
        if (path.isNullOrEmpty() || !File(path).isFile) return false
        // Decodes only the header: no bitmap is allocated, only outWidth and outHeight are filled,
        // and they stay non-positive when the data is not an image.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        return options.outWidth > 0 && options.outHeight > 0
    }

    /** Sends the image to WeChat's share screen. */
    fun shareQrcode(ctx: Context, path: String?, title: String, uri: Uri?) {
        // An explicit uri wins over the path; with neither, nothing is sent and no toast is shown.
        val stream = uri ?: path?.takeIf { it.isNotEmpty() }?.let { Uri.fromFile(File(it)) } ?: return
        // setPackage keeps the share inside WeChat; the read grant lets WeChat open a content uri
        // that belongs to this app.
        val intent = Intent(Intent.ACTION_SEND)
                .setType("image/*")
                .setPackage(WECHAT)
                .putExtra(Intent.EXTRA_STREAM, stream)
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // ActivityNotFoundException means nothing in that package accepts the share; it gets the
        // same toast as openWeixin.
        try {
            ctx.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(ctx, "请先安装微信", Toast.LENGTH_SHORT).show()
        }
    }
}
