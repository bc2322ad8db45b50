/*
 * Helpers shared by the Robolectric tests. reset runs before each test: it starts the local
 * backend on port 18080, waits for leftover calls, and resets the app's static fields and the
 * database singleton. The other helpers drive the main looper while backend calls run on OkHttp
 * threads: idleUntil polls a condition, and answered and loggedIn build on it. login and order go
 * through the app's own presenter and API, so the backend receives real requests.
 */
package com.study.privatestudy

import android.content.Context
import android.os.Looper
import backend.BackendServer
import com.study.privatestudy.account.FixedPriceApi
import com.study.privatestudy.album.contract.AlbumView
import com.study.privatestudy.album.remote.RemoteCall
import com.study.privatestudy.bean.CourseListEntity
import com.study.privatestudy.bean.PriceEntity
import com.study.privatestudy.data.presenter.LoginPresenter
import com.study.privatestudy.db.database.PicturebookDatabase
import com.study.privatestudy.db.entity.CourseAlbumDbEntity
import com.study.privatestudy.ui.main.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import okhttp3.OkHttpClient
import java.time.Duration
import java.util.UUID

/** Shared test setup: the stand-in backend, a clean app state, and waiting for asynchronous answers. */
object TestSupport {

    val context: Context get() = RuntimeEnvironment.getApplication()

    /** Starts the backend once and clears what outlives one test: statics and the database singleton. */
    fun reset() {
        // The same port that AccountServerTest's whileServerDown restarts and that its hand-built
        // request targets.
        BackendServer.start(18080)
        // A previous test's answers may still be writing to the database: let them finish first.
        val end = System.currentTimeMillis() + 5_000
        // Polls every 20 ms for at most 5 s, then carries on even if calls are still running.
        while (!callsDone() && System.currentTimeMillis() < end) Thread.sleep(20)
        val field = PicturebookDatabase::class.java.getDeclaredField("INSTANCE")
        field.isAccessible = true
        // Nulling the static field by reflection leaves no reference to the previous test's
        // database.
        field.set(null, null)
        // These statics would otherwise carry albums, prices and login flags from the last test
        // into the next one.
        AlbumCache.courseList = ArrayList()
        AlbumCache.courseListEntity = CourseListEntity()
        AlbumCache.albums = ArrayList()
        Constant.albumList = ArrayList()
        App.sPriceEntity = PriceEntity()
        App.sThirdLoginTicket = null
        App.sSaveHistory = true
        App.sFromByLogin = "home"
        App.payType = ""
        App.isConvertVip = false
        App.isVipExchanged = false
        App.bindPhone = false
        App.sWxQrcodeImgPath = null
        App.sWxQrcodeImgUri = null
    }

    /** True when no call to the backend is running: each answer has been handled. */
    private fun callsDone() =
        (RemoteCall::class.java.getDeclaredField("client").apply { isAccessible = true }.get(null) as OkHttpClient).dispatcher().runningCallsCount() == 0

    /** Runs the main looper until every backend answer has been handled, and then what they posted. */
    fun answered() {
        // Waits on RemoteCall's client only; calls made through another OkHttpClient, such as
        // QrCodeDownloader's, are not counted.
        idleUntil { callsDone() }
        // This second idle runs whatever the last answer posted after the condition was met.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper until [cond] holds; fails after [timeoutMs]. */
    fun idleUntil(timeoutMs: Long = 10_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Draining the looper first lets callbacks posted by OkHttp threads run before the
            // condition is read.
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            // The limit is wall-clock time: with the default 10 000 ms and 20 ms sleeps, that is
            // at most about 500 rounds.
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met within $timeoutMs ms")
            // The sleep gives the background threads time to progress.
            Thread.sleep(20)
        }
    }

    /** The app's start: MainActivity up, its start-up screens (e.g. login) taken off the list of started ones. */
    fun startMain(): MainActivity {
        // setup() takes the activity through create, start and resume.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Advancing the clock 100 ms runs start-up work that was posted with a short delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Each nextStartedActivity call removes one recorded start, so later checks see only new
        // ones.
        while (shadowOf(main).nextStartedActivity != null) Unit
        return main
    }

    /** Waits for a login and the user info it loads, and the calls they start (an answer after a logout would log the user in again). */
    fun loggedIn() = idleUntil { App.sIsLogin && App.sUserInfoEntity.data?.defaultNickName != null && callsDone() }

    /** The app's LoginPresenter, with a view that ignores its answers. */
    fun loginPresenter() = LoginPresenter(object : AlbumView {
        override fun onAlbumsLoaded(list: List<CourseAlbumDbEntity>) {}
        override fun onQueryResult(from: String, funName: String) {}
        override fun onQueryFailed(msg: String) {}
    }, context)

    /** Logs a user in through the app's WeChat login (as WeChat's code reaches LoginPresenter); a VIP gets a validity time a day ahead. Returns the user id. */
    fun login(vip: Boolean = false, code: String = "code-" + UUID.randomUUID()): String {
        // Without a given code, each call uses a fresh random one and so creates a new user;
        // reusing a code gives the same user back, as AccountServerTest shows.
        loginPresenter().loginByWxCode(context, code)
        loggedIn()
        // 86_400_000 ms is one day; the validity changes in memory only, not in UserInfoCache.
        if (vip) App.sUserInfoEntity.data.userValidityTime = System.currentTimeMillis() + 86_400_000L
        return App.sUserInfoEntity.data.userId
    }

    /** Submits the logged-in user's WeChat order for [afpId] (unpaid until BackendServer.markOrdersPaid) and waits for it. */
    fun order(afpId: String) {
        var ordered = false
        // The order goes through the app's FixedPriceApi with WeChat pay.
        FixedPriceApi.getInstance().submitOrder(context, PayMethod.WECHAT_PAY, afpId, object : FixedPriceApi.ResultCallback {
            override fun onSuccess(json: String) { ordered = true }
            override fun onError(msg: String) {}
        })
        // Only success sets the flag, so an onError ends in idleUntil's timeout failure.
        idleUntil { ordered }
    }
}
