/*
 * Drives the account page: it binds the menu rows to the screens they open, shows the nickname,
 * VIP state and avatar from App.sUserInfoEntity, and keeps a local copy of a QR code image whose
 * address the server returns. Most rows turn themselves unclickable on tap, and a Handler turns
 * them back on 1000 ms later, so repeated taps within that time start one screen. The QR path runs
 * from fetchQrcode, which needs storage permission, to QrcodeFetchCallback, which derives the file
 * name and downloads only when the file is absent, to loadQrcodeBitmap, which shows the image,
 * rewrites it on a worker thread and shows the VIP popup once. App.sWxQrcodeImgPath and
 * App.sWxQrcodeImgUri are app-wide state that this flow writes and the WeChat button reads, and
 * view updates from callbacks go through runOnUiThread.
 */
package com.study.privatestudy.ui.my

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dotools.privacy.AgreementActivity
import com.dotools.privacy.PrivacyPolicyActivity
import com.dotools.privacy.WebFeedBackActivity
import com.dotools.toutiaolibrary.R
import com.dotools.umlibrary.UMPostUtils
import com.google.gson.Gson
import com.study.privatestudy.App
import com.study.privatestudy.bean.ApplicationQRcodeEntity
import com.study.privatestudy.account.AccountManager
import com.study.privatestudy.account.CourseManager
import com.study.privatestudy.dialog.VipPopupDialog
import com.study.privatestudy.ui.LoginWXActivity
import com.study.privatestudy.ui.Setting.SettingActivity
import com.study.privatestudy.ui.pay.BuyActivity
import com.study.privatestudy.utils.QrCodeDownloader
import com.study.privatestudy.utils.ShareUtils
import com.study.privatestudy.utils.SpUtils
import com.tools.permissions.library.DOPermissions
import common.log.util.Logger
import common.time.DateUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.HashMap

/**
 * Implements DOPermissions.DOPermissionsCallbacks so the storage request made in fetchQrcode
 * reports back through onPermissionsGranted and onPermissionsDenied.
 */
class MyFragment : Fragment(),
    DOPermissions.DOPermissionsCallbacks {
    private var root: View? = null
    private var feedbackLayout: RelativeLayout? = null
    private var privateLayout: RelativeLayout? = null
    private var agreementLayout: RelativeLayout? = null
    private var recordLayout: RelativeLayout? = null
    private var buyLayout: RelativeLayout? = null
    private var aboutLayout: RelativeLayout? = null
    var qrcodeImage: ImageView? = null
    private var presentLayout: RelativeLayout? = null
    private var addWeixin: Button? = null
    private var vipHelpLayout: RelativeLayout? = null
    var avatarImage: ImageView? = null
    var nicknameText: TextView? = null
    private var tipText: TextView? = null
    var vipIcon: ImageView? = null
    var vipDescText: TextView? = null
    /**
     * Retry area: shown while the QR image is missing or failed to load; tapping it calls
     * fetchQrcode(false).
     */
    var qrcodeLayout: LinearLayout? = null

    var gson = Gson()
    /**
     * Both permissions must be held before fetchQrcode queries the server; they are checked only
     * on API 23 and above, where runtime grants exist.
     */
    private val BASE_PERMISSIONS = arrayOf(
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE"
    )

    /**
     * Shows the popup at most once per stored preference: the key defaults to false, is set to
     * true right after the first show, and stays true until the preference is cleared.
     */
    private fun showVipCodeDialog() {
        val shown = SpUtils.getBoolean("isshowvipcodedialog", false)
        if (!shown) {
            VipPopupDialog(requireContext(), "home").show()
            SpUtils.putBoolean("isshowvipcodedialog", true)
            UMPostUtils.onEvent(requireContext(), "fp_vip_pop_show")
        }
    }

    /**
     * flag travels into QrcodeFetchCallback and decides only whether WeChat opens after a fresh
     * download. Without permission the method asks with request code 11 and returns; the query
     * then runs again from onPermissionsGranted, always with flag false.
     */
    private fun fetchQrcode(flag: Boolean) {
        var permission = true
        if (Build.VERSION.SDK_INT >= 23) {
            if (!DOPermissions.getInstance().hasPermissions(
                    requireContext(),
                    *BASE_PERMISSIONS
                )
            ) {
                DOPermissions.getInstance().requestPermissions(
                    this, "运行程序需要权限", 11,
                    *BASE_PERMISSIONS
                )
                permission = false
            }
        }
        if (!permission) {
            return
        }
        AccountManager.getInstance().queryQrcode(
            QrcodeFetchCallback(flag)
        )
    }

    inner class QrcodeFetchCallback(private val flag: Boolean) : AccountManager.QueryCallback {
        override fun onSuccess(json: String) {
            val applicationQRcodeEntity =
                gson.fromJson(json, ApplicationQRcodeEntity::class.java)
            // The local name is the URL's last path segment under the QR directory: a URL ending
            // in /img/a.png gives getQrcodeDir() + "a.png"; with no slash, lastIndexOf gives -1,
            // the substring starts at 0 and the whole URL is appended.
            App.sWxQrcodeImgPath =
                QrCodeDownloader.getQrcodeDir() + applicationQRcodeEntity.data.wxQrcodeUrl.substring(
                    applicationQRcodeEntity.data.wxQrcodeUrl.lastIndexOf("/") + 1
                )
            val qrcodeFile = File(App.sWxQrcodeImgPath)
            // An existing file is reused as is, so each file name is downloaded once and later
            // calls go straight to loadQrcodeBitmap.
            if (!qrcodeFile.exists()) {
                Logger.d("二维码不存在 开始下载")
                QrCodeDownloader.download(applicationQRcodeEntity.data.wxQrcodeUrl, App.sWxQrcodeImgPath, QrcodeDownloadCallback())
            } else {
                Logger.d("二维码已存在")
                setQrcodeVisible(false)
                loadQrcodeBitmap()
            }
        }

        /**
         * A failed query shows the retry area so the user can tap to try again.
         */
        override fun onFailure(msg: String) {
            setQrcodeVisible(true)
        }

        /**
         * Reads flag from the enclosing callback: only a fetch started from the WeChat button
         * opens WeChat, right after loadQrcodeBitmap has been called.
         */
        private inner class QrcodeDownloadCallback : QrCodeDownloader.QrDownloadListener {
            override fun success() {
                setQrcodeVisible(false)
                loadQrcodeBitmap()
                if (flag) {
                    activity?.let { ShareUtils.openWeixin(it) }
                }
            }

            override fun onFailure() {
                setQrcodeVisible(true)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // root and each clickable row are dereferenced with !!, so inflation and those ids must
        // succeed or creation throws.
        root = inflater.inflate(R.layout.fragment_my, container, false)
        feedbackLayout = root!!.findViewById(R.id.a17)
        // Each row repeats this pattern: disable, start the screen, re-enable after 1000 ms
        // through a Handler on the Looper of the click's thread.
        feedbackLayout!!.setOnClickListener {
            feedbackLayout!!.isClickable = false
            val intent = Intent(activity, WebFeedBackActivity::class.java)
            intent.putExtra("isShowTitle", false)
            startActivity(intent)
            Handler().postDelayed({ feedbackLayout!!.isClickable = true }, 1000)
        }
        privateLayout = root!!.findViewById(R.id.i7)
        privateLayout!!.setOnClickListener {
            privateLayout!!.isClickable = false
            val intent = Intent(activity, PrivacyPolicyActivity::class.java)
            startActivity(intent)
            Handler().postDelayed({ privateLayout!!.isClickable = true }, 1000)
        }
        agreementLayout = root!!.findViewById(R.id.p8)
        agreementLayout!!.setOnClickListener {
            agreementLayout!!.isClickable = false
            val intent = Intent(activity, AgreementActivity::class.java)
            startActivity(intent)
            Handler().postDelayed({ agreementLayout!!.isClickable = true }, 1000)
        }
        recordLayout = root!!.findViewById(R.id.p0)
        // A user whose VipState is NOLOGIN is sent to login; anyone else triggers the
        // ACTION_JUMP_HOME local broadcast, handled by whatever receiver registered for that
        // action.
        recordLayout!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                UMPostUtils.onEvent(requireActivity(), "mine_study_recored_click")

                if (AccountManager.getInstance()
                        .getVipState() == AccountManager.VipState.NOLOGIN
                ) {
                    val intent = Intent(requireContext(), LoginWXActivity::class.java)
                    startActivity(intent)
                } else {
                    val intent = Intent("ACTION_JUMP_HOME")
                    LocalBroadcastManager.getInstance(requireActivity())
                        .sendBroadcast(intent)
                }
            }
        })
        buyLayout = root!!.findViewById(R.id.cp)
        buyLayout!!.setOnClickListener {
            buyLayout!!.isClickable = false
            val intent = Intent(activity, BuyActivity::class.java)
            startActivity(intent)
            UMPostUtils.onEvent(requireActivity(), "mine_perchase_click")
            Handler().postDelayed({ buyLayout!!.isClickable = true }, 1000)
        }
        aboutLayout = root!!.findViewById(R.id.ee)
        aboutLayout!!.setOnClickListener {
            aboutLayout!!.isClickable = false
            val intent = Intent(activity, AboutActivity::class.java)
            startActivity(intent)
            Handler().postDelayed({ aboutLayout!!.isClickable = true }, 1000)
        }
        vipDescText = root!!.findViewById(R.id.e0)
        avatarImage = root!!.findViewById(R.id.d6)
        nicknameText = root!!.findViewById(R.id.gn)
        vipIcon = root!!.findViewById(R.id.db)
        qrcodeImage = root!!.findViewById(R.id.d8)
        qrcodeLayout =
            root!!.findViewById(R.id.o2)
        tipText = root!!.findViewById(R.id.d5)
        // && binds tighter than ||, so touxiang_nan shows when userSex is 0 (with entity and data
        // present) or 2; any other value, a null sex or no user info gives zhenren. Example:
        // userSex 1 picks zhenren.
        if (App.sUserInfoEntity != null && App.sUserInfoEntity!!.data != null && App.sUserInfoEntity!!.data!!.userSex == 0 || (App.sUserInfoEntity?.data?.userSex != null && App.sUserInfoEntity?.data?.userSex == 2)
        ) {
            avatarImage?.setImageResource(R.mipmap.touxiang_nan)
        } else {
            avatarImage?.setImageResource(R.mipmap.zhenren)
        }
        qrcodeLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                fetchQrcode(false)
            }
        })
        // Flag 2 marks the nickname and 3 the avatar; both open settings when logged in and login
        // otherwise.
        nicknameText?.setOnClickListener(MenuClickListener(2, this))
        // Sets the tip from the VIP state known now, before user info has been queried;
        // refreshUserInfo sets it again later.
        updateHintText()
        avatarImage?.setOnClickListener(MenuClickListener(3, this))

        presentLayout = root!!.findViewById(R.id.o0)
        presentLayout!!.setOnClickListener {
            presentLayout!!.isClickable = false
            UMPostUtils.onEvent(requireContext(), "mine_vip_exchange_click")
            // When logged out, login starts with from = vip both as an intent extra and in
            // App.sFromByLogin, and the row is re-enabled by PresentLayoutResetTask as on the
            // other branch.
            if (!App.sIsLogin) {
                Toast.makeText(requireContext(), "请先登录", Toast.LENGTH_LONG).show()
                val intent = Intent(requireContext(), LoginWXActivity::class.java)
                intent.putExtra("from","vip")
                App.sFromByLogin = "vip";
                startActivity(intent)
                Handler().postDelayed(PresentLayoutResetTask(0, presentLayout), 1000)
                // Leaves the lambda so the exchange screen is not started as well.
                return@setOnClickListener
            }
            val intent = Intent(activity, ConvertVipActivity::class.java)
            startActivity(intent)
            Handler().postDelayed(PresentLayoutResetTask(1, presentLayout), 1000)
        }
        addWeixin = root!!.findViewById(R.id.d3)
        addWeixin!!.setOnClickListener {
            addWeixin!!.isClickable = false
            UMPostUtils.onEvent(requireContext(), "mine_vip_wechat_click")
            // A missing or unreadable image is fetched and WeChat opens after its download; only a
            // ready image is shared. App.sWxQrcodeImgUri is assigned only in onCreateView.
            if (!ShareUtils.isQrcodeReady(requireContext(), App.sWxQrcodeImgPath)) {
                fetchQrcode(true)
            } else if (App.sWxQrcodeImgUri != null) {
                ShareUtils.shareQrcode(
                    requireContext(),
                    App.sWxQrcodeImgPath,
                    getString(R.string.app_name),
                    App.sWxQrcodeImgUri
                )
            }
            // Re-enabled whichever branch ran, including when the image is ready but no media URI
            // is known and neither call is made.
            Handler().postDelayed({ addWeixin!!.isClickable = true }, 1000)
        }
        vipHelpLayout = root!!.findViewById(R.id.p_)
        vipHelpLayout!!.setOnClickListener {
            vipHelpLayout!!.isClickable = false
            UMPostUtils.onEvent(requireContext(), "mine_how_get_vip_click")
            val intent = Intent(requireContext(), VipHelpActivity::class.java)
            startActivity(intent)
            Handler().postDelayed({ vipHelpLayout!!.isClickable = true }, 1000)
        }
        // onPermissionsGranted repeats this call before it fetches again.
        QrCodeDownloader.createQrcodeDir()
        loadUserInfo(null)
        fetchQrcode(false)
        // Uses the value App.sWxQrcodeImgPath holds when this line runs; a path set later by the
        // fetch above does not update this URI.
        App.sWxQrcodeImgUri = getImageURI(App.sWxQrcodeImgPath, requireActivity())
        return root
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Hands the system result to DOPermissions together with this fragment, which implements
        // its callbacks.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        DOPermissions.getInstance().onRequestPermissionsResult(
            this,
            requestCode,
            permissions,
            grantResults
        )
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on each return to the page, so state changed while it was hidden is shown.
        refreshUserInfo()
    }

    fun refreshUserInfo() {
        // isAdded stops work after detachment; the view work is posted with runOnUiThread, so
        // query callbacks on any thread may call this.
        if (!isAdded) return
        if (activity != null) {
            activity?.runOnUiThread {
                if (App.sUserInfoEntity != null && App.sUserInfoEntity!!.data != null) {
                    if (nicknameText != null) {
                        nicknameText!!.text = App.sUserInfoEntity!!.data!!.defaultNickName
                    }
                    if (App.sUserInfoEntity!!.isVip) {
                        // userValidityTime is divided by 1000 before formatting, so a stored
                        // 86,400,000 reaches DateUtils.formatDate as 86,400; !! throws if a VIP
                        // has no validity time.
                        if (vipDescText != null) vipDescText!!.text =
                            "会员 " + DateUtils.formatDate(
                                App.sUserInfoEntity!!.data!!.userValidityTime!!
                                    .toLong() / 1000
                            ) + " 到期"
                    } else {
                        if (vipDescText != null) vipDescText!!.text = "购买会员解锁全部视频"
                    }
                    if (vipIcon != null) vipIcon!!.setImageResource(R.mipmap.v)
                    if (App.sUserInfoEntity != null && App.sUserInfoEntity!!.data != null && App.sUserInfoEntity!!.data!!.userSex == 0 || (App.sUserInfoEntity?.data?.userSex != null) && (App.sUserInfoEntity?.data?.userSex == 2)
                    ) {
                        avatarImage?.setImageResource(R.mipmap.touxiang_nan)
                    } else {
                        avatarImage?.setImageResource(R.mipmap.zhenren)
                    }
                } else {
                    // Logged out: the views as a logged-out start shows them.
                    nicknameText?.text = ""
                    vipDescText?.text = ""
                    vipIcon?.setImageDrawable(null)
                    avatarImage?.setImageResource(R.mipmap.zhenren)
                }
                // Runs in both branches so the tip follows the current VIP state.
                updateHintText()
            }
        }
    }

    /**
     * Decodes on the UI thread. A readable image is shown, rewritten in the background, triggers
     * the one-time VIP popup and hides the retry area; null from decodeFile, for a missing or
     * undecodable file, shows the retry area instead.
     */
    fun loadQrcodeBitmap() {
        if (TextUtils.isEmpty(App.sWxQrcodeImgPath)) return
        activity?.runOnUiThread(Runnable {
            val bitmap = BitmapFactory.decodeFile(App.sWxQrcodeImgPath)
            if (bitmap != null) {
                qrcodeImage?.setImageBitmap(bitmap)
                // requireContext runs inside the posted Runnable and throws if the fragment has
                // detached by then.
                saveQrcodeImage(bitmap, requireContext())
                showVipCodeDialog()
                setQrcodeVisible(false)
            } else {
                setQrcodeVisible(true)
                Logger.d("加载失败图片")
            }
        })
    }

    fun updateHintText() {
        // NOLOGIN picks the first text; every other state picks the second.
        tipText?.text = if (AccountManager.getInstance()
                .getVipState() === AccountManager.VipState.NOLOGIN
        ) "如何领取全部专辑" else "如何领取VIP会员"
    }

    /**
     * listener is optional; with null, as from onCreateView, a successful query only refreshes the
     * views.
     */
    fun loadUserInfo(listener: CourseManager.Listener?) {
        // The try swallows any exception thrown while starting the query, such as requireContext
        // on a detached fragment, and the call then does nothing.
        try {
            AccountManager.getInstance().queryUserInfo(requireContext(), object : AccountManager.QueryCallback {
                override fun onSuccess(json: String) {
                    refreshUserInfo()
                    listener?.onUserInfoLoaded(json)
                }

                // Only the exact re-login message reacts: on the UI thread the account is logged
                // out, a toast is shown and login starts; any other failure is ignored and the
                // views keep their content.
                override fun onFailure(msg: String) {
                    //如果是用户不存在 直接提示重新登录
                    if (msg == "重新登录") {
                        activity?.runOnUiThread {
                            AccountManager.getInstance().logout()
                            Toast.makeText(
                                requireContext(),
                                "用户不存在或已过期请重新登录!",
                                Toast.LENGTH_LONG
                            ).show()

                            val intent =
                                Intent(requireContext(), LoginWXActivity::class.java)
                            startActivity(intent)
                        }

                    }
                }
            })
        } catch (e: Exception) {
        }
    }

    // shows the retry area when the QR code could not be loaded
    fun setQrcodeVisible(flag: Boolean) {
        // Posted to the UI thread so query and download callbacks can call it directly; false uses
        // GONE, so the area takes no layout space.
        activity?.runOnUiThread(Runnable {
            if (flag) {
                qrcodeLayout?.visibility = View.VISIBLE
            } else {
                qrcodeLayout?.visibility = View.GONE
            }
        })
    }

    fun saveQrcodeImage(bmp: Bitmap, cxt: Context) {
        // SaveQrcodeTask reads App.sWxQrcodeImgPath again when it runs, not the value checked
        // here.
        if (TextUtils.isEmpty(App.sWxQrcodeImgPath)) return
        val thread = Thread(SaveQrcodeTask(bmp, cxt))
        thread.start()
    }

    /**
     * Overwrites the file the bitmap came from with a PNG of it; PNG is lossless, so the quality
     * 100 has no effect. Failures are only logged, and the stream is flushed and closed in finally
     * either way.
     */
    private class SaveQrcodeTask(private val bmp: Bitmap, private val cxt: Context) : Runnable {
        override fun run() {
            // !! throws inside the worker thread if the path became null after saveQrcodeImage
            // checked it.
            val path: String = App.sWxQrcodeImgPath!!
            var fos: FileOutputStream? = null
            val qrcodeFile = File(path)
            try {
                fos = FileOutputStream(qrcodeFile)
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos)
                Logger.d("保存成功" + qrcodeFile.absolutePath)
                // Reached only when opening the stream and compress threw nothing; the path is
                // passed to QrCodeDownloader.notifyGallery.
                QrCodeDownloader.notifyGallery(
                    cxt,
                    App.sWxQrcodeImgPath
                )
            } catch (e: Exception) {
                Log.i("saveImage", "保存失败")
            } finally {
                try {
                    fos?.flush()
                    fos?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Prepares the directory again and refetches with flag false whatever requestCode is; the only
     * request made here uses 11.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        Logger.d("onPermissionsGranted")
        QrCodeDownloader.createQrcodeDir()
        fetchQrcode(false)
    }

    /**
     * Denial is only logged; nothing else changes until fetchQrcode runs again.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        Logger.d("onPermissionsDenied")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Flags 0 and 1 both re-enable the row and any other flag does nothing; layout!! throws if the
     * reference is null when the delay ends.
     */
    private class PresentLayoutResetTask(private val flag: Int, private val layout: RelativeLayout?) :
        Runnable {
        override fun run() {
            when (flag) {
                0, 1 -> layout!!.isClickable = true
            }
        }
    }

    /**
     * A nested class without inner, so it holds the fragment explicitly. Only flags 2 and 3 act;
     * logged out, it records the sign-up page event with a source tag and the sign click, adds the
     * detail event for flag 3, then opens login.
     */
    private class MenuClickListener(private val flag: Int, private val fragment: MyFragment) :
        View.OnClickListener {
        override fun onClick(v: View) {
            when (flag) {
                2, 3 -> {
                    if (App.sIsLogin) {
                        val intent = Intent(fragment.activity, SettingActivity::class.java)
                        fragment.startActivity(intent)
                    } else {
                        val hashMap: MutableMap<String, String> = HashMap()
                        hashMap["from"] = "我的页"
                        UMPostUtils.onEventMap(
                            fragment.requireActivity(),
                            "sign_up_page_show",
                            hashMap
                        )
                        UMPostUtils.onEvent(fragment.requireActivity(), "mine_sign_click")
                        if (flag == 3) {
                            UMPostUtils.onEvent(fragment.requireActivity(), "mine_detail_click")
                        }
                        val intent = Intent(fragment.activity, LoginWXActivity::class.java)
                        fragment.startActivity(intent)
                    }
                }
            }
        }
    }

    /**
     * Scans the external image rows, ordered by bucket_display_name, and returns the content URI
     * of the first row whose DATA column equals path exactly; an empty path or no match gives
     * null. managedQuery leaves the cursor to mActivity's management.
     */
    fun getImageURI(path: String?, mActivity: Activity): Uri? {
        if (TextUtils.isEmpty(path)) return null
        var uri: Uri? = null
        val cursor: Cursor = mActivity.managedQuery(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            null,
            null,
            null,
            "bucket_display_name"
        )
        val baseUri = Uri.parse("content://media/external/images/media")
        // On an empty cursor isAfterLast is already true, so the loop never runs and null is
        // returned.
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            val name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            var cuid = -1
            if (path.equals(name)) {
                cuid = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID))
                Logger.d(
                    "    " + cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)) +
                            "    " + cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED))
                )
                // The row's _ID is appended to baseUri: an _ID of 42 gives baseUri followed by
                // /42.
                uri = Uri.withAppendedPath(baseUri, "$cuid")
                break
            }
            cursor.moveToNext()
        }
        return uri
    }
}
