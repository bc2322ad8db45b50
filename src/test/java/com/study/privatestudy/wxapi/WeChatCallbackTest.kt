/*
 * Checks the app's WeChat entry activities by building the intents the WeChat app would send back.
 * fromWeChat packs a BaseResp into a bundle together with the token, SDK version, package and
 * checksum extras that IWXAPI.handleIntent reads. installWeChat registers a com.tencent.mm package
 * in Robolectric's package manager, carrying the certificate found in the SDK's class file. The
 * login test follows LoginWXActivity to WeChat, then WXEntryActivity, then back to
 * LoginWXActivity, which routes by App.sFromByLogin. The pay test follows WXPayEntryActivity back
 * to MainActivity, and users and orders held by BackendServer decide what the app sees after a
 * paid answer.
 */
package com.study.privatestudy.wxapi

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import android.view.View
import android.widget.TextView
import backend.BackendServer
import com.study.privatestudy.App
import com.study.privatestudy.R
import com.study.privatestudy.TestSupport
import com.study.privatestudy.ui.LoginWXActivity
import com.study.privatestudy.ui.main.MainActivity
import com.study.privatestudy.ui.my.ConvertVipActivity
import com.study.privatestudy.ui.pay.BuyActivity
import com.tencent.mm.opensdk.channel.a.b as WxChecksum
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** WeChat login and pay result, delivered to the wxapi activities as WeChat delivers them. */
@RunWith(RobolectricTestRunner::class)
class WeChatCallbackTest {

    @Before
    fun setUp() = TestSupport.reset()

    /** WeChat's answer intent: the response bundle plus the token and checksum that IWXAPI.handleIntent checks. */
    private fun fromWeChat(target: Class<*>, resp: BaseResp, token: String = "com.tencent.mm.openapi.token"): Intent {
        val bundle = Bundle()
        // toBundle writes the response's fields under the keys the SDK reads back on the receiving
        // side.
        resp.toBundle(bundle)
        // The same SDK version goes into both the version extra and the checksum, and the checksum
        // is also built from the package named in its own extra. Changing either extra without
        // changing the checksum call makes them disagree.
        val sdk = Build.SDK_INT
        return Intent(TestSupport.context, target).putExtras(bundle)
                .putExtra("wx_token_key", token)
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", WxChecksum.a(null, sdk, "com.tencent.mm"))
    }

    /** Installs a WeChat with the signing certificate the SDK checks for (read from the SDK's class). */
    private fun installWeChat() {
        // Reads the SDK's class file from the test classpath; !! fails at once if the SDK is not
        // on it.
        val cls = javaClass.classLoader!!.getResourceAsStream("com/tencent/mm/opensdk/openapi/WXApiImplComm.class")!!.readBytes()
        // ISO_8859_1 maps each byte to one char, so the class bytes survive as a string the regex
        // can scan. The first hex run with that prefix is taken.
        val cert = Regex("308202eb[0-9a-f]+").find(String(cls, Charsets.ISO_8859_1))!!.value
        shadowOf(TestSupport.context.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
            // Android's Signature(String) takes the certificate as a hex string, which is the form
            // found above.
            signatures = arrayOf(Signature(cert))
        })
    }

    @Test
    fun wechatLoginReturnsWhereTheLoginSourceSays() {
        installWeChat()
        for ((source, target) in listOf("vip" to ConvertVipActivity::class.java, "pay" to BuyActivity::class.java,
                "home" to MainActivity::class.java)) {
            // Reset on each pass, so every login starts as a guest whose source is the one under
            // test.
            App.sIsLogin = false
            App.sFromByLogin = source
            val login = Robolectric.buildActivity(LoginWXActivity::class.java).setup()
            login.get().findViewById<View>(R.id.wx_login_btn).performClick()
            val request = shadowOf(login.get()).nextStartedActivity
            assertEquals("com.tencent.mm", request.component?.packageName)
            // The click has sent the auth request to WeChat's package, and the requested scope is
            // recorded in the extras.
            assertEquals("snsapi_userinfo", request.getStringExtra("_wxapi_sendauth_req_scope"))

            // A different code on each pass makes /user/wxLogin create a new user every time,
            // since the same code returns the same user.
            val resp = SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "wx-$source"; state = "wechat_auth_shici" }
            val entry = Robolectric.buildActivity(WXEntryActivity::class.java, fromWeChat(WXEntryActivity::class.java, resp)).setup().get()
            // The entry activity finishes as soon as it has handed the answer on.
            assertTrue(entry.isFinishing)
            // The forwarded intent reaches the still-running login screen through newIntent.
            login.newIntent(shadowOf(entry).nextStartedActivity)
            TestSupport.idleUntil { login.get().isFinishing }
            assertTrue(App.sIsLogin)
            assertEquals(target.name, shadowOf(login.get()).nextStartedActivity.component?.className)
            // Whatever the source was, it is back to home after the routing.
            assertEquals("home", App.sFromByLogin)
        }
    }

    @Test
    fun onlyAGrantedAnswerFromWeChatLogsIn() {
        val denied = SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }
        val cancelled = Robolectric.buildActivity(WXEntryActivity::class.java, fromWeChat(WXEntryActivity::class.java, denied)).setup().get()
        // A cancelled answer starts nothing.
        assertNull(shadowOf(cancelled).nextStartedActivity)
        val forged = SendAuth.Resp().apply { errCode = 0; code = "forged" }
        // The token differs from the one fromWeChat uses by default. The entry activity still
        // finishes, but it starts nothing.
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, fromWeChat(WXEntryActivity::class.java, forged, "other")).setup().get()
        assertTrue(entry.isFinishing)
        assertNull(shadowOf(entry).nextStartedActivity)
    }

    @Test
    fun paidOrderBringsMainActivityBackWithIsBuyOk() {
        val userId = TestSupport.login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Drains the activities MainActivity started during setup, so the later reads see only new
        // starts.
        while (shadowOf(main.get()).nextStartedActivity != null) Unit
        TestSupport.order("vip-year")

        val failed = fromWeChat(WXPayEntryActivity::class.java, PayResp().apply { errCode = BaseResp.ErrCode.ERR_COMM })
        // A failed pay answer starts nothing.
        assertNull(shadowOf(Robolectric.buildActivity(WXPayEntryActivity::class.java, failed).setup().get()).nextStartedActivity)

        // Paid on the server before the answer, so the user refresh that MainActivity makes
        // afterwards already sees VIP.
        BackendServer.markOrdersPaid(userId)
        val paid = fromWeChat(WXPayEntryActivity::class.java, PayResp().apply { errCode = BaseResp.ErrCode.ERR_OK })
        val back = shadowOf(Robolectric.buildActivity(WXPayEntryActivity::class.java, paid).setup().get()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, back.component?.className)
        assertTrue(back.getBooleanExtra("isBuyOk", false))
        // Hands isBuyOk to the existing MainActivity as a new intent, not as a fresh launch.
        main.newIntent(back)
        val vipText = main.get().findViewById<TextView>(R.id.e0)
        // Waits until both the VIP flag and the text of view e0 have changed after that intent.
        TestSupport.idleUntil { App.sUserInfoEntity.isVip && vipText.text.contains("到期") }
    }
}
