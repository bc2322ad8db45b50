/*
 * Drives the VIP and album pay screens under Robolectric against BackendServer. Each test logs in,
 * opens a pay screen and replaces the screen's wxApi with a recording proxy, so that the click's
 * PayReq is captured instead of reaching WeChat. It then checks that nothing is granted until
 * BackendServer.markOrdersPaid settles the user's open orders. VIP grants are read back through
 * AccountManager.queryUserInfo into App.sUserInfoEntity. Album grants are read through the
 * bought-albums fragment of MainActivity and through AlbumCache.
 */
package com.study.privatestudy.ui.pay

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import backend.BackendServer
import com.study.privatestudy.AlbumCache
import com.study.privatestudy.App
import com.study.privatestudy.R
import com.study.privatestudy.TestSupport
import com.study.privatestudy.account.AccountManager
import com.study.privatestudy.bean.PriceEntity
import com.study.privatestudy.db.entity.CourseAlbumDbEntity
import com.study.privatestudy.ui.main.MainActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.time.Duration

/** Bought albums, prices and WeChat orders: unpaid until the test pays them. */
@RunWith(RobolectricTestRunner::class)
class PurchaseTest {

    @Before
    fun setUp() = TestSupport.reset()

    /** Stands in for WeChat's API on a pay screen: keeps what the screen sends. */
    private fun wechatOf(screen: Activity): List<BaseReq> {
        val sent = ArrayList<BaseReq>()
        // getDeclaredField only sees fields declared on the screen's own class, so a wxApi field
        // inherited from a base class would throw NoSuchFieldException here.
        val field = screen.javaClass.getDeclaredField("wxApi").apply { isAccessible = true }
        // Every IWXAPI call lands in this handler. sendReq is recorded, any boolean-returning
        // method answers true so checks made before paying pass, and everything else gets null.
        field.set(screen, Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, m, args ->
            if (m.name == "sendReq") sent.add(args[0] as BaseReq)
            if (m.returnType == java.lang.Boolean.TYPE) true else null
        })
        // The list is live: requests sent after this returns are appended to it, which is what the
        // callers' idleUntil { sent.isNotEmpty() } waits on.
        return sent
    }

    private fun refreshUser() {
        // done flips on failure as well as success, so a failed query also ends the wait and
        // leaves App.sUserInfoEntity as it was.
        var done = false
        AccountManager.getInstance().queryUserInfo(TestSupport.context, object : AccountManager.QueryCallback {
            override fun onSuccess(json: String) { done = true }
            override fun onFailure(msg: String) { done = true }
        })
        TestSupport.idleUntil { done }
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun vipOrderSendsAPayRequestAndOnlyPayingMakesVip() {
        val userId = TestSupport.login()
        val buy = Robolectric.buildActivity(BuyActivity::class.java).setup().get()
        // The screen fills its prices only after the price request answers, so the wait must come
        // before either text is read.
        TestSupport.idleUntil { text(buy, R.id.price_txt) == "98.0" }
        assertEquals("原价:198.0", text(buy, R.id.price_0_txt))
        // Installed after setup but before the click, so the proxy overwrites whatever wxApi the
        // screen made in onCreate.
        val sent = wechatOf(buy)
        assertEquals("立即支付", text(buy, R.id.pay_img)) // it pays with WeChat too
        buy.findViewById<View>(R.id.pay_img).performClick()
        TestSupport.idleUntil { sent.isNotEmpty() }
        val req = sent[0] as PayReq
        assertEquals("YOUR_WECHAT_APP_ID", req.appId)
        assertEquals("Sign=WXPay", req.packageValue)
        // prepayId is the backend's order id and sign is BackendServer.sign: 16 MD5 bytes
        // formatted with %02X, giving 32 hex characters.
        assertTrue(req.prepayId.isNotEmpty() && req.nonceStr.isNotEmpty() && req.sign.length == 32)
        // timeStamp is the answer's epoch seconds (milliseconds / 1000), sent as a string.
        assertTrue(req.timeStamp.toLong() > 0)
        assertEquals("vip", App.payType)

        // At this point the order exists but is unpaid, so a fresh query must still report no VIP.
        refreshUser()
        assertFalse(App.sUserInfoEntity.isVip)
        BackendServer.markOrdersPaid(userId)
        refreshUser()
        assertTrue(App.sUserInfoEntity.isVip)
        // markOrdersPaid adds the order's days to max(old validity, now). With a 365-day order,
        // validity is about now + 365 days, which clears now + 364 days with a day of slack for
        // elapsed time.
        assertTrue(App.sUserInfoEntity.data.userValidityTime > System.currentTimeMillis() + 364 * 86_400_000L)
    }

    @Test
    fun boughtAlbumsListStaysEmptyUntilTheAlbumOrderIsPaid() {
        val userId = TestSupport.login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Idles 100 ms of looper time so MainActivity's fragments exist before haveAlbumFragment
        // is read with !!.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val bought = main.haveAlbumFragment!!
        // Both loads must have finished. itemCount 0 then shows that a new user owns no album.
        TestSupport.idleUntil { bought.adapter!!.albums != null && App.sPriceEntity.data != null }
        assertEquals(0, bought.adapter!!.itemCount)

        // caId has to name an album in the backend data, otherwise /price/album answers 404 and
        // the price text never appears.
        val abc = CourseAlbumDbEntity().apply { caId = "album-abc"; caName = "英语字母歌" }
        val buy = Robolectric.buildActivity(BuyAlbumActivity::class.java,
            Intent(main, BuyAlbumActivity::class.java).putExtra("album", abc)).setup().get()
        TestSupport.idleUntil { text(buy, R.id.albume_price_txt) == "9.9 元" }
        assertEquals("立即支付", text(buy, R.id.pay_img))
        val sent = wechatOf(buy)
        App.sPriceEntity = PriceEntity() // the VIP price list plays no part in an album's order
        buy.findViewById<View>(R.id.pay_btn).performClick()
        TestSupport.idleUntil { sent.isNotEmpty() }
        assertEquals("album", App.payType)

        fun reload(): List<CourseAlbumDbEntity> {
            // Clearing the list first makes the wait below see the fresh answer rather than the
            // previous one.
            bought.adapter!!.albums = null
            bought.refreshData()
            TestSupport.idleUntil { bought.adapter!!.albums != null }
            return bought.adapter!!.albums!!
        }
        // /album/bought keeps only albums whose isBuy is true, and isBuy needs the user's
        // album:album-abc validity to lie in the future, so an unpaid order gives an empty list.
        assertTrue(reload().isEmpty())
        BackendServer.markOrdersPaid(userId)
        val albums = reload()
        assertEquals(listOf("album-abc"), albums.map { it.caId })
        // markOrdersPaid set album:album-abc to now plus the order's days, so isBuy is true and
        // the validity is after now.
        assertTrue(albums[0].isBuy && albums[0].userAlbumValidityTime > System.currentTimeMillis())
        // The same reload also refreshed AlbumCache with the bought album.
        assertEquals(listOf("album-abc"), AlbumCache.albums.map { it.caId })
    }
}
