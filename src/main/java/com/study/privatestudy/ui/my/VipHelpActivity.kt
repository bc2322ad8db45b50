/*
 * Shows the QR code image used to get vip, keeps it as a local file, and saves or shares it when
 * the button is tapped. onCreate displays any image already recorded in App.sWxQrcodeImgPath. A
 * network query starts only from the button, the retry row or a permission grant, through
 * checkPermissionsAndLoad. QrCodeCallback turns the query JSON into a local path, downloads the
 * file if it is missing, then calls loadQrCode, which decodes the file and toggles the retry row.
 * Every 500 ms after onResume, VipHelpRunnable refreshes the vip state.
 */
package com.study.privatestudy.ui.my

import android.Manifest
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import com.dotools.umlibrary.UMPostUtils
import com.google.gson.Gson
import com.study.privatestudy.App
import com.study.privatestudy.R
import com.study.privatestudy.account.AccountManager
import com.study.privatestudy.bean.ApplicationQRcodeEntity
import com.study.privatestudy.ui.BaseActivity
import com.study.privatestudy.utils.QrCodeDownloader
import com.study.privatestudy.utils.ShareUtils
import com.tools.permissions.library.DOPermissions
import common.log.util.Logger
import java.io.File

/**
 * 获取vip
 */
class VipHelpActivity : BaseActivity(), DOPermissions.DOPermissionsCallbacks {
    /**
     * Storage access is needed because the QR code image is saved to and read from
     * QrCodeDownloader.getQrcodeDir().
     */
    private val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * The no-argument Handler binds to the looper of the creating thread, so the delayed vip
     * refresh runs on the main thread.
     */
    private var handler: Handler = Handler()

    /**
     * Used by QrCodeCallback to parse the queryQrcode response.
     */
    val gson = Gson()

    /**
     * The share flag travels into QrCodeCallback, where it opens WeChat after a fresh download. If
     * permission is missing, this only requests it and returns. The grant path then calls again
     * with share false.
     */
    private fun checkPermissionsAndLoad(share: Boolean) {
        //6.0权限申请
        var permission = true
        // Below API 23 no runtime request is needed, so permission stays true.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!DOPermissions.getInstance().hasPermission(this, *permissions)) {
                DOPermissions.getInstance().requestPermissions(this, "运行程序需要权限", 0x00b, *permissions)
                permission = false
            }
        }
        if (!permission) {
            return
        }
        // The result arrives in QrCodeCallback, which owns the rest of the download and display
        // flow.
        AccountManager.getInstance().queryQrcode(QrCodeCallback(this, share))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_help)
        findViewById<ImageView>(R.id.back_img).setOnClickListener(ClickListener(0, this))
        findViewById<Button>(R.id.save_and_openwx).setOnClickListener(ClickListener(1, this))
        UMPostUtils.onEvent(this, "how_get_vip_page_show")
        // This does nothing until some earlier query has set App.sWxQrcodeImgPath.
        loadQrCode()
        findViewById<LinearLayout>(R.id.retry_layout).setOnClickListener(ClickListener(2, this))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded to DOPermissions, which issued the request with the request code used above.
        DOPermissions.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // refresh the vip state shortly after returning to the page
        handler.postDelayed(VipHelpRunnable(this), 500)
    }

    /**
     * An empty or null path returns without touching the retry row. The callbacks call this
     * method, so decoding and the view update are posted through runOnUiThread.
     */
    fun loadQrCode() {
        if (TextUtils.isEmpty(App.sWxQrcodeImgPath)) {
            return
        }
        runOnUiThread(object : Runnable {
            override fun run() {
                // Returns null when the file is missing or cannot be decoded, which leads to the
                // retry row.
                val bitmap = BitmapFactory.decodeFile(App.sWxQrcodeImgPath)
                if (bitmap != null) {
                    val imageView = findViewById<ImageView>(R.id.qcode)
                    imageView?.setImageBitmap(bitmap)
                    setRetryVisible(false)
                } else {
                    Logger.d("加载失败图片")
                    setRetryVisible(true)
                }
            }
        })
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Denial is only logged, and the page keeps its current image and retry state.
        Logger.d("onPermissionsDenied")
    }

    /**
     * GONE also removes the row's space from the layout, unlike INVISIBLE.
     */
    fun setRetryVisible(visible: Boolean) {
        runOnUiThread(object : Runnable {
            override fun run() {
                if (visible) {
                    findViewById<LinearLayout>(R.id.retry_layout)?.visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.retry_layout)?.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Reloads with share false, so a share started from button 1 is not resumed here.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        Logger.d("onPermissionsGranted")
        QrCodeDownloader.clearCache()
        checkPermissionsAndLoad(false)
    }

    class QrCodeCallback(private val activity: VipHelpActivity, private val shareAfterLoad: Boolean) : AccountManager.QueryCallback {

        override fun onSuccess(json: String) {
            val qrcodeEntity: ApplicationQRcodeEntity = activity.gson.fromJson(json, ApplicationQRcodeEntity::class.java)
            // The file name is the text after the last slash: a URL ending in /img/qr.png gives
            // qr.png. With no slash, index is -1 and the whole URL is used.
            val index = qrcodeEntity.data.wxQrcodeUrl.lastIndexOf("/")
            val fileName = qrcodeEntity.data.wxQrcodeUrl.substring(index + 1)
            // The name is appended without a separator, so getQrcodeDir() must end with one.
            val imgPath = QrCodeDownloader.getQrcodeDir() + fileName
            // Set before any download finishes. Until the file exists, loadQrCode decodes null and
            // shows the retry row.
            App.sWxQrcodeImgPath = imgPath
            //判断文件是否存在，不存在则下载
            val file = File(imgPath)
            // Only existence is checked, so an existing file is reused as is.
            if (!file.exists()) {
                Logger.d("二维码不存在 开始下载")
                QrCodeDownloader.download(qrcodeEntity.data.wxQrcodeUrl, imgPath, DownloadCallback())
            } else {
                Logger.d("二维码已存在")
                // This cached branch never opens WeChat, even when shareAfterLoad is true.
                activity.loadQrCode()
                activity.setRetryVisible(false)
            }
        }

        /**
         * Inner, so it can read activity and shareAfterLoad from the enclosing callback.
         */
        inner class DownloadCallback : QrCodeDownloader.QrDownloadListener {

            override fun success() {
                // The row is hidden first, but loadQrCode shows it again if decoding fails.
                activity.setRetryVisible(false)
                activity.loadQrCode()
                if (shareAfterLoad) {
                    ShareUtils.openWeixin(activity)
                }
            }

            override fun onFailure() {
                activity.setRetryVisible(true)
            }
        }

        override fun onFailure(msg: String) {
            // The message is ignored, and the user can retry from the retry row.
            activity.setRetryVisible(true)
        }
    }

    // index 0: back, 1: save the QR code and open WeChat, 2: retry loading
    class ClickListener(private val index: Int, private val activity: VipHelpActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            when (index) {
                0 -> {
                    activity.finish()
                }
                1 -> {
                    UMPostUtils.onEvent(activity, "112version_jumpto_wechat_click")
                    // When the image is not ready, it is loaded with share true so WeChat opens
                    // after a download. When it is ready but App.sWxQrcodeImgUri is null, the tap
                    // does nothing.
                    if (!ShareUtils.isQrcodeReady(activity, App.sWxQrcodeImgPath)) {
                        activity.checkPermissionsAndLoad(true)
                    } else if (App.sWxQrcodeImgUri != null) {
                        ShareUtils.shareQrcode(activity, App.sWxQrcodeImgPath, activity.getString(com.dotools.toutiaolibrary.R.string.app_name), App.sWxQrcodeImgUri)
                    }
                }
                2 -> {
                    // Retry never shares, even if the earlier attempt came from button 1.
                    activity.checkPermissionsAndLoad(false)
                }
            }
        }
    }
}
