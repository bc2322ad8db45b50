/*
 * Drives MainActivity and the screens it opens under Robolectric. It covers the four-page pager
 * and bottom bar, callbacks that arrive after the fragments are gone, the history tab and its play
 * rules, the my page entries, switching between users, and the settings actions. opened reads
 * which screen was started. Logins, orders and waits go through TestSupport and BackendServer.
 * Many checks depend on login state: logged out, the study tab and some entries lead to
 * LoginWXActivity; logged in, the same entries open settings or the redeem screen.
 */
package com.study.privatestudy.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dotools.privacy.AgreementActivity
import com.dotools.privacy.PrivacyPolicyActivity
import com.dotools.privacy.WebFeedBackActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import backend.BackendServer
import com.study.privatestudy.AlbumCache
import com.study.privatestudy.Constant
import com.study.privatestudy.App
import com.study.privatestudy.R
import com.study.privatestudy.TestSupport
import com.study.privatestudy.account.CourseManager
import com.study.privatestudy.db.database.PicturebookDatabase
import com.study.privatestudy.bean.CourseDo
import com.study.privatestudy.ui.LoginWXActivity
import com.study.privatestudy.ui.Setting.SettingActivity
import com.study.privatestudy.ui.album.AlbumActivity
import com.study.privatestudy.ui.my.AboutActivity
import com.study.privatestudy.ui.my.ConvertVipActivity
import com.study.privatestudy.ui.my.VipHelpActivity
import com.study.privatestudy.ui.pay.BuyActivity
import com.study.privatestudy.ui.play.PlayerActivity
import com.study.privatestudy.ui.study.HistoryAdapter
import common.cache.util.UserInfoCache
import com.study.privatestudy.bean.UserInfoEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import io.reactivex.schedulers.Schedulers
import java.util.UUID

/** The start, the history tab, the my page's entries and settings. */
@RunWith(RobolectricTestRunner::class)
class MainScreensTest {

    @Before
    fun setUp() = TestSupport.reset()

    /**
     * Returns the class name of the next activity started from a, or null if none was. Robolectric
     * removes that intent when it is read, so use one call per click.
     */
    private fun opened(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className

    @Test
    fun startShowsFourPagesAndTheBottomBarMovesThePager() {
        val main = TestSupport.startMain()
        val pager = main.findViewById<ViewPager>(R.id.home_vp)
        val bar = main.findViewById<BottomNavigationView>(R.id.bottomView)
        assertEquals(4, pager.adapter!!.count)
        bar.selectedItemId = R.id.tab_my
        // tab_my is pager index 3.
        assertEquals(3, pager.currentItem)
        bar.selectedItemId = R.id.tab_study // logged out: login instead of the history page
        // The pager stays on 3 because the study tab is refused while logged out.
        assertEquals(3, pager.currentItem)
        assertEquals(LoginWXActivity::class.java.name, opened(main))
        bar.selectedItemId = R.id.tab_home
        assertEquals(0, pager.currentItem)
        main.findViewById<View>(R.id.img_getvip).performClick()
        assertEquals(VipHelpActivity::class.java.name, opened(main))
    }

    @Test
    fun answersArrivingAfterTheAppIsLeftAreDropped() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Removing every fragment stands in for leaving the app. The late calls below must then
        // run without crashing, which is all this test checks.
        main.supportFragmentManager.beginTransaction().apply { main.supportFragmentManager.fragments.forEach { remove(it) } }.commitNow()
        main.homeFragment!!.showAlbums(emptyList())
        main.homeFragment!!.showError("502")
        main.myFragment!!.setQrcodeVisible(true)
        main.haveAlbumFragment!!.onAlbumsLoaded(emptyList())
    }

    @Test
    fun historyTabListsPlayedCoursesAndOpensThem() {
        TestSupport.login()
        CourseManager.getInstance().saveCourse(CourseDo().apply {
            courseId = "poem-2"; courseName = "春晓"; courseVideoUrl = "http://127.0.0.1:18080/media/poem-2.mp4"
            courseCourseAlbumId = "album-poem"
        })
        val user = App.sUserInfoEntity
        val main = TestSupport.startMain()
        // Waiting until App.sUserInfoEntity is replaced ensures the clicks below use the refreshed
        // user for the VIP check.
        TestSupport.idleUntil { App.sUserInfoEntity !== user } // the start's refresh of the user is in
        main.findViewById<BottomNavigationView>(R.id.bottomView).selectedItemId = R.id.tab_study
        assertEquals(2, main.findViewById<ViewPager>(R.id.home_vp).currentItem)
        val list = main.findViewById<RecyclerView>(R.id.history_list)
        TestSupport.idleUntil { list.findViewHolderForAdapterPosition(0) != null }
        val row = (list.findViewHolderForAdapterPosition(0) as HistoryAdapter.CourseViewHolder).binding
        assertEquals("春晓", row.courseName.text.toString())

        row.xLinearlayout.performClick() // logged in, not VIP: this course as a preview
        var player = shadowOf(main).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, player.component?.className)
        assertEquals("album-poem", player.getStringExtra("albumId"))
        assertNull(player.getStringArrayListExtra("videoUrlList"))

        // A validity time one day (86,400,000 ms) ahead makes the user VIP for the next click.
        App.sUserInfoEntity.data.userValidityTime = System.currentTimeMillis() + 86_400_000L
        row.xLinearlayout.performClick() // VIP: the whole history list
        player = shadowOf(main).nextStartedActivity
        assertEquals(listOf("http://127.0.0.1:18080/media/poem-2.mp4"), player.getStringArrayListExtra("videoUrlList"))

        TestSupport.idleUntil { Constant.albumList.isNotEmpty() } // the home page's albums; none is bought
        row.albumTitle.performClick()
        // The album screen is built from the intent the title click started, so its album name
        // must come from that intent.
        val album = Robolectric.buildActivity(AlbumActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("古诗启蒙", album.findViewById<TextView>(R.id.album_name).text.toString())
    }

    @Test
    fun myPageEntriesOpenTheirScreens() {
        val main = TestSupport.startMain()
        main.findViewById<BottomNavigationView>(R.id.bottomView).selectedItemId = R.id.tab_my
        fun tap(id: Int): String? {
            main.findViewById<View>(id).performClick()
            return opened(main)
        }
        // Each tap is expected to open the screen named in its assertion.
        assertEquals(WebFeedBackActivity::class.java.name, tap(R.id.a17))
        assertEquals(PrivacyPolicyActivity::class.java.name, tap(R.id.i7))
        assertEquals(AgreementActivity::class.java.name, tap(R.id.p8))
        assertEquals(AboutActivity::class.java.name, tap(R.id.ee))
        assertEquals(BuyActivity::class.java.name, tap(R.id.cp))
        assertEquals(VipHelpActivity::class.java.name, tap(R.id.p_))
        // While logged out, gn and o0 both lead to login, and the o0 path is expected to record
        // "vip" as the login source.
        assertEquals(LoginWXActivity::class.java.name, tap(R.id.gn))
        assertEquals(LoginWXActivity::class.java.name, tap(R.id.o0))
        assertEquals("vip", App.sFromByLogin)

        TestSupport.login()
        // After login, the same two entries open settings and the redeem screen.
        assertEquals(SettingActivity::class.java.name, tap(R.id.gn))
        assertEquals(ConvertVipActivity::class.java.name, tap(R.id.o0))
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("私学课堂 1.0", about.findViewById<TextView>(R.id.version_txt).text.toString())
    }

    @Test
    fun switchingUsersKeepsEachUsersPagesHistoryAndAlbumsApart() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val nickname = main.findViewById<TextView>(R.id.gn)
        val history = main.findViewById<RecyclerView>(R.id.history_list)
        val boughtTab = main.findViewById<BottomNavigationView>(R.id.bottomView).menu.getItem(1)
        val dao = PicturebookDatabase.getDatabase(main).JsonDao()
        // A failed read becomes an empty string, so the contains checks just fail and keep
        // waiting.
        fun stored(userId: String) = dao.getJsonByUserId("historylist", userId).onErrorReturnItem("").subscribeOn(Schedulers.io()).blockingGet()
        fun logIn(code: String): String { // WeChat's code reaches the login screen; the app is not restarted
            Robolectric.buildActivity(LoginWXActivity::class.java, Intent(main, LoginWXActivity::class.java).putExtra(LoginWXActivity.EXTRA_CODE, code)).setup()
            TestSupport.loggedIn()
            val name = App.sUserInfoEntity.data.defaultNickName
            // Waiting for the new nickname shows the my page has picked up the user who just
            // logged in.
            TestSupport.idleUntil { nickname.text.toString() == name }
            return App.sUserInfoEntity.data.userId
        }
        // Saves each course and waits until its id is in this user's stored history before the
        // next save.
        fun play(userId: String, vararg ids: String) = ids.forEach { id ->
            CourseManager.getInstance().saveCourse(CourseDo().apply { courseId = id; courseVideoUrl = "v/$id" })
            TestSupport.idleUntil { stored(userId).contains(id) }
        }
        fun logOut() {
            Robolectric.buildActivity(SettingActivity::class.java).setup().get().findViewById<View>(R.id.logout_btn).performClick()
            // Pausing and resuming lets the main screen refresh after logout. It must then show no
            // nickname, an empty e0 text, no bought tab and no history.
            controller.pause().resume()
            assertEquals("", nickname.text.toString())
            assertEquals("", main.findViewById<TextView>(R.id.e0).text.toString())
            assertFalse(boughtTab.isVisible)
            assertEquals(0, history.adapter!!.itemCount)
        }
        // The random suffix gives a user unique to this run, and keeping the code lets the same
        // user log in again later.
        val codeA = "switch-a-" + UUID.randomUUID()
        val userA = logIn(codeA)
        play(userA, "a1", "a2")
        TestSupport.order("afp-math")
        BackendServer.markOrdersPaid(userA)
        // This resume triggers a reload that must reveal the bought tab for A's paid order.
        controller.pause().resume()
        TestSupport.idleUntil { boughtTab.isVisible }
        logOut()

        val userB = logIn("switch-b-" + UUID.randomUUID())
        controller.pause().resume()
        TestSupport.idleUntil { main.haveAlbumFragment!!.adapter!!.albums?.isEmpty() == true } // B's own (no) albums
        assertFalse(boughtTab.isVisible)
        assertEquals(0, history.adapter!!.itemCount)
        play(userB, "b1")
        logOut()

        // Logging in with A's code again returns user A, whose two courses come back while B's
        // stored history remains.
        assertEquals(userA, logIn(codeA))
        TestSupport.idleUntil { history.adapter!!.itemCount == 2 }
        assertEquals(listOf("a1", "a2"), AlbumCache.courseList.map { it.courseId })
        assertTrue(stored(userB).contains("b1"))
    }

    @Test
    fun settingsClearHistoryAndLogOut() {
        TestSupport.login()
        CourseManager.getInstance().saveCourse(CourseDo().apply { courseId = "poem-1"; courseVideoUrl = "v1" })
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.clear_history).performClick()
        TestSupport.idleUntil { AlbumCache.courseList.isEmpty() }

        settings.findViewById<View>(R.id.logout_btn).performClick()
        // Logout is expected to clear the login flag and the cached user info, and to close the
        // settings screen.
        assertFalse(App.sIsLogin)
        assertNull(UserInfoCache.get("userinfo", UserInfoEntity::class.java))
        assertTrue(settings.isFinishing)
    }
}
