/*
 * Robolectric tests that drive login, user info, the QR code and redeem codes through the app's
 * own activities and fragments, against the local backend on port 18080. Each test starts from
 * TestSupport.reset and waits with its idle helpers, because answers arrive on OkHttp threads and
 * are handled on the main looper. whileServerDown stops the backend around a block to reach the
 * failure paths, then starts it again so later steps and tests find it running.
 */
package com.study.privatestudy.account

import android.Manifest
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import com.study.privatestudy.App
import com.study.privatestudy.R
import com.study.privatestudy.TestSupport
import com.study.privatestudy.bean.UserInfoEntity
import com.study.privatestudy.dialog.ConfirmDialog
import com.study.privatestudy.dialog.RedeemCodeDialog
import com.study.privatestudy.dialog.RedeemResultDialog
import com.study.privatestudy.ui.LoginWXActivity
import com.study.privatestudy.ui.main.MainActivity
import com.study.privatestudy.ui.my.ConvertVipActivity
import com.study.privatestudy.ui.my.VipHelpActivity
import com.study.privatestudy.utils.QrCodeDownloader
import common.cache.util.UserInfoCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import java.io.File
import java.time.Duration

/** WeChat login's server side, user info refresh, the QR code, redeem answers and their dialogs. */
@RunWith(RobolectricTestRunner::class)
class AccountServerTest {

    @Before
    fun setUp() = TestSupport.reset()

    /** Runs [block] while the backend cannot answer. */
    private fun whileServerDown(block: () -> Unit) {
        BackendServer.stop()
        // finally restarts the backend even when an assertion in the block fails.
        try { block() } finally { BackendServer.start(18080) }
    }

    /**
     * Starts LoginWXActivity with a code extra, as WXEntryActivity does after WeChat grants the
     * login.
     */
    private fun wechatLogin(code: String) = Robolectric.buildActivity(LoginWXActivity::class.java,
        Intent(TestSupport.context, LoginWXActivity::class.java).putExtra(LoginWXActivity.EXTRA_CODE, code)).setup().get()

    @Test
    fun wechatCodeGivesOneUserPerCode() {
        val first = wechatLogin("wx-a")
        // The activity finishing shows the code was handed over; loggedIn then waits for the user
        // info.
        TestSupport.idleUntil { first.isFinishing }
        TestSupport.loggedIn()
        val user = App.sUserInfoEntity.data
        // The cache, the third-login ticket and the in-memory user must all hold the same user id.
        assertEquals(user.userId, UserInfoCache.get("userinfo", UserInfoEntity::class.java)!!.data.userId)
        assertEquals(user.userId, App.sThirdLoginTicket.data.userDo.userId)
        assertFalse(App.sUserInfoEntity.isVip)

        AccountManager.getInstance().logout()
        // The same code after logout gives the same user id; a new code gives another user.
        wechatLogin("wx-a")
        TestSupport.loggedIn()
        assertEquals(user.userId, App.sUserInfoEntity.data.userId)
        AccountManager.getInstance().logout()
        wechatLogin("wx-b")
        TestSupport.loggedIn()
        assertNotEquals(user.userId, App.sUserInfoEntity.data.userId)

        AccountManager.getInstance().logout()
        whileServerDown {
            wechatLogin("wx-c")
            // With no backend, the login fails with a toast and leaves sIsLogin false.
            TestSupport.idleUntil { ShadowToast.getTextOfLatestToast() == "微信登录失败" }
            assertFalse(App.sIsLogin)
        }
    }

    @Test
    fun userInfoIsRefreshedAndAnUnknownUserMustLogInAgain() {
        TestSupport.login()
        // A local nickname that the server's answer has to replace.
        App.sUserInfoEntity.data.userNickName = "stale"
        val main = TestSupport.startMain()
        val my = main.myFragment!!
        var loaded: String? = null
        my.loadUserInfo(object : CourseManager.Listener {
            override fun onUserInfoLoaded(json: String) { loaded = json }
        })
        TestSupport.idleUntil { loaded != null }
        val name = App.sUserInfoEntity.data.defaultNickName
        // The server's default nickname is also set as the nickname and reaches the fragment's
        // text.
        assertTrue(name.startsWith("微信用户"))
        assertEquals(name, App.sUserInfoEntity.data.userNickName)
        TestSupport.idleUntil { my.nicknameText!!.text.toString() == name }

        // An answer without data (an error payload) fails and leaves the user as it was.
        val request = Request.Builder().url("http://127.0.0.1:18080/user/info").build()
        // A 200 answer built by hand, whose body has a code and msg but no data, passed straight
        // to FetchUserInfoCallback.onResponse without executing the call.
        val noData = Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
            .body(ResponseBody.create(MediaType.parse("application/json"), "{\"code\":500,\"msg\":\"busy\"}")).build()
        var failed = false
        FetchUserInfoCallback(AccountManager.getInstance(), object : AccountManager.QueryCallback {
            override fun onSuccess(json: String) {}
            override fun onFailure(msg: String) { failed = true }
        }).onResponse(OkHttpClient().newCall(request), noData)
        assertTrue(failed)
        assertEquals(name, App.sUserInfoEntity.data.userNickName)

        // A user id the backend does not know makes the refresh log the user out: the in-memory
        // data and the cache are cleared, a toast shows, and LoginWXActivity starts.
        App.sUserInfoEntity.data.userId = "a-user-the-server-never-made"
        my.loadUserInfo(null)
        TestSupport.idleUntil { !App.sIsLogin }
        assertNull(App.sUserInfoEntity.data)
        assertNull(UserInfoCache.get("userinfo", UserInfoEntity::class.java))
        assertEquals("用户不存在或已过期请重新登录!", ShadowToast.getTextOfLatestToast())
        assertEquals(LoginWXActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun qrCodeIsDownloadedAndShownAfterARetry() {
        shadowOf(TestSupport.context as Application)
            .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A cached file that does not decode offers the retry.
        ShadowBitmapFactory.setAllowInvalidImageData(false) // as on a device: no image, no bitmap
        QrCodeDownloader.clearCache()
        File(QrCodeDownloader.getQrcodeDir()).mkdirs()
        // A file with the expected name that holds text, not an image.
        File(QrCodeDownloader.getQrcodeDir(), "qrcode.png").writeText("not an image")
        val cached = TestSupport.startMain().myFragment!!
        // answered lets the fragment's start-up calls finish before the layout is checked.
        TestSupport.answered()
        assertEquals(View.VISIBLE, cached.qrcodeLayout!!.visibility)

        // With no cached file and no server, the download fails and the retry layout shows.
        QrCodeDownloader.clearCache()
        lateinit var main: MainActivity
        whileServerDown {
            main = TestSupport.startMain()
            TestSupport.idleUntil { main.myFragment!!.qrcodeLayout!!.visibility == View.VISIBLE } // retry offered
        }
        val my = main.myFragment!!
        // This click comes after the backend is back: it downloads the image, hides the retry
        // layout and shows the image.
        my.qrcodeLayout!!.performClick()
        TestSupport.idleUntil { my.qrcodeLayout!!.visibility == View.GONE && my.qrcodeImage!!.drawable != null }
        val file = File(App.sWxQrcodeImgPath!!)
        // The image is saved as qrcode.png in getQrcodeDir().
        assertEquals(File(QrCodeDownloader.getQrcodeDir(), "qrcode.png"), file)
        assertTrue(file.length() > 0)

        // VIP help's save button fetches a missing image first and opens WeChat after it, sharing nothing before.
        QrCodeDownloader.clearCache()
        // The uri still points at the file that clearCache has just deleted.
        App.sWxQrcodeImgUri = Uri.fromFile(file)
        val help = Robolectric.buildActivity(VipHelpActivity::class.java).setup().get()
        help.findViewById<View>(R.id.save_and_openwx).performClick()
        // The test's package manager has no WeChat, so opening it ends in the toast.
        TestSupport.idleUntil { ShadowToast.getTextOfLatestToast() == "请先安装微信" }
        // The file exists again, so the image was fetched before WeChat was tried.
        assertTrue(file.length() > 0)
        // No activity was started, so nothing was shared.
        assertNull(shadowOf(help).nextStartedActivity)
    }

    @Test
    fun usedExpiredAndUnanswerableCodesReachTheirDialogs() {
        TestSupport.login()
        // A redeem code that the backend accepts once.
        BackendServer.addRedeemCode("ONCE7", 7)
        val convert = Robolectric.buildActivity(ConvertVipActivity::class.java).setup().get()
        fun redeem(code: String): Dialog {
            // Remembers the current dialog, so the wait below ends only when a new one appears.
            val before = ShadowDialog.getLatestDialog()
            convert.findViewById<EditText>(R.id.code_edit).setText(code)
            convert.findViewById<View>(R.id.convert_btn).performClick()
            TestSupport.idleUntil { ShadowDialog.getLatestDialog().let { it != null && it !== before } }
            return ShadowDialog.getLatestDialog()
        }
        // The cast fails the test if another type of dialog shows up.
        fun message(d: Dialog) = (d as RedeemResultDialog).findViewById<TextView>(R.id.msg_txt).text.toString()

        // The first use succeeds with a ConfirmDialog and moves the validity more than six days
        // ahead.
        assertTrue(redeem("ONCE7") is ConfirmDialog)
        val until = App.sUserInfoEntity.data.userValidityTime
        assertTrue(until > System.currentTimeMillis() + 6 * 86_400_000L)
        // The same code again gives a result dialog, SPRING2020 is answered as expired, and
        // neither changes the validity.
        assertEquals("兑换码已被兑换", message(redeem("ONCE7")))
        assertEquals("兑换码已过期", message(redeem("SPRING2020")))
        assertEquals(until, App.sUserInfoEntity.data.userValidityTime)

        whileServerDown {
            val dialog = redeem("ANY123")
            // With no answer, a RedeemCodeDialog offers to type the code again.
            assertTrue(dialog is RedeemCodeDialog)
            dialog.findViewById<View>(R.id.btn_add).performClick() // type the code by hand
            val typed = shadowOf(convert).nextStartedActivity
            assertEquals(ConvertVipActivity::class.java.name, typed.component?.className)
            // That button restarts ConvertVipActivity with CLEAR_TOP.
            assertTrue(typed.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        }
    }
}
