/*
 * Runs MainActivity and AlbumActivity against the test backend through TestSupport and checks what
 * the home page shows. It covers the album grid with its bought flags, the daily banner and daily
 * course that open PlayerActivity, a banner that jumps to VIP help, and an album's course list or
 * its error state. dailyCourse reads the same backend-data.json the backend serves, so the
 * expected free course follows the current date. Loading finishes later, so every check first
 * waits with TestSupport.idleUntil.
 */
package com.study.privatestudy.data.presenter

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import backend.BackendServer
import com.google.gson.JsonParser
import com.study.privatestudy.R
import com.study.privatestudy.TestSupport
import com.study.privatestudy.db.entity.CourseAlbumDbEntity
import com.study.privatestudy.ui.album.AlbumActivity
import com.study.privatestudy.ui.main.MainActivity
import com.study.privatestudy.ui.my.VipHelpActivity
import com.study.privatestudy.ui.play.PlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.time.LocalDate

/** Home albums, banners and the daily course, an album's course list, from the backend. */
@RunWith(RobolectricTestRunner::class)
class HomeContentTest {

    @Before
    fun setUp() = TestSupport.reset()

    /** Today's free course by the backend's rule (day number mod the number of courses): album id, course id, name. */
    private fun dailyCourse(): Triple<String, String, String> {
        // The resource must be on the test classpath; the !! fails the test at once if it is not.
        val db = JsonParser.parseString(javaClass.getResource("/backend-data.json")!!.readText()).asJsonObject
        // Flattens all albums into one list of courses in album order, each paired with its album
        // id.
        val all = db["albums"].asJsonArray.flatMap { a ->
            a.asJsonObject["courses"].asJsonArray.map { c ->
                Triple(a.asJsonObject["caId"].asString, c.asJsonObject["courseId"].asString, c.asJsonObject["courseName"].asString)
            }
        }
        // floorMod keeps the index in range for any day number. For example, with 10 courses and
        // day 19800 the index is 0.
        return all[Math.floorMod(LocalDate.now().toEpochDay(), all.size.toLong()).toInt()]
    }

    @Test
    fun homeGridShowsTheAlbumsWithWhatThisUserBought() {
        val main = TestSupport.startMain()
        val adapter = main.homeFragment!!.getAlbumAdapter()!!
        TestSupport.idleUntil { adapter.courseAlbums?.size == 3 }
        assertEquals("刷新", main.findViewById<TextView>(R.id.action_data).text.toString()) // HomeClickListener(1) reloads
        assertEquals(listOf("古诗启蒙", "趣味数学", "英语字母歌"), adapter.courseAlbums!!.map { it.caName })
        // The first album is expected to report four courses in total.
        assertEquals(4, adapter.courseAlbums!![0].caTotalNumber)
        assertTrue(adapter.courseAlbums!!.none { it.isBuy })

        val userId = TestSupport.login()
        // Ordering the math product and marking the order paid for this user makes the reload
        // below expect only album-math as bought.
        TestSupport.order("afp-math")
        BackendServer.markOrdersPaid(userId)
        main.homeFragment!!.reloadAlbums()
        TestSupport.idleUntil { adapter.courseAlbums!!.any { it.isBuy } }
        assertEquals(listOf("album-math"), adapter.courseAlbums!!.filter { it.isBuy }.map { it.caId })
    }

    @Test
    fun dailyBannerAndDailyCourseOpenTodaysFreeCourseInItsAlbum() {
        val (albumId, courseId, name) = dailyCourse()
        val main = TestSupport.startMain()
        val home = main.homeFragment!!
        val recommend = main.findViewById<View>(R.id.layout_recommend)
        TestSupport.idleUntil { home.isShowingBanners() }
        // The daily banner is expected at position 0 of the banner list.
        assertEquals(0, home.getSpecialBannerIndex())
        var player: Intent? = null
        // The daily banner plays once its album has been looked up by the video url.
        TestSupport.idleUntil { recommend.performClick(); player = shadowOf(main).nextStartedActivity; player != null }
        assertEquals(PlayerActivity::class.java.name, player!!.component?.className)
        assertTrue(player!!.getStringExtra("videoUrl")!!.endsWith("/media/$courseId.mp4"))
        assertEquals(albumId, (player!!.getSerializableExtra("album") as CourseAlbumDbEntity).caId)

        home.getAlbumAdapter()!!.presenter!!.onBannerClick(main, 3) // INNER_JUMP "/viphelp"
        // resolveActivity maps the started intent to its activity, since the intent is checked
        // through the package manager rather than by its component.
        assertEquals(VipHelpActivity::class.java.name, main.packageManager.resolveActivity(shadowOf(main).nextStartedActivity, 0)!!.activityInfo.name)

        home.getAlbumAdapter()!!.presenter!!.loadDailyCourse() // what a failed banner load falls back to
        // After the fallback, the view shows the daily course instead of banners, titled with the
        // course dailyCourse predicted.
        TestSupport.idleUntil { !home.isShowingBanners() }
        assertEquals(name, home.getTitleView()!!.text.toString())
        // Cleared so the next wait accepts only an intent started by the click that follows.
        player = null
        TestSupport.idleUntil { recommend.performClick(); player = shadowOf(main).nextStartedActivity; player != null }
        // The daily course is expected to be played with the free flag set.
        assertTrue(player!!.getBooleanExtra("isfree", false))
        assertTrue(player!!.getStringExtra("videoUrl")!!.endsWith("/media/$courseId.mp4"))
        assertEquals(albumId, (player!!.getSerializableExtra("album") as CourseAlbumDbEntity).caId)
    }

    @Test
    fun albumScreenListsTheAlbumsCoursesOrNone() {
        val main = TestSupport.startMain()
        val adapter = main.homeFragment!!.getAlbumAdapter()!!
        TestSupport.idleUntil { adapter.courseAlbums != null }
        // Index 1 is the math album, in the grid order asserted in the first test.
        val math = adapter.courseAlbums!![1]
        val album = Robolectric.buildActivity(AlbumActivity::class.java, Intent(main, AlbumActivity::class.java).putExtra("album", math)).setup().get()
        TestSupport.idleUntil { album.courseAdapter!!.itemCount == 3 }
        assertEquals(listOf("认识数字", "加法入门", "减法入门"), album.courseAdapter!!.courseList!!.dataList.data.map { it.courseName })
        album.showLoading()
        album.hideLoading() // what a loaded list ends with (on the main thread it runs at once)
        assertEquals(View.GONE, album.loadingLayout!!.visibility)
        assertEquals("趣味数学", album.findViewById<TextView>(R.id.album_name).text.toString())

        // The backend does not know this album id, so the load is expected to end in the error
        // path, which hides the spinner and leaves the list empty.
        val gone = CourseAlbumDbEntity().apply { caId = "album-gone"; caName = "?" }
        val missing = Robolectric.buildActivity(AlbumActivity::class.java, Intent(main, AlbumActivity::class.java).putExtra("album", gone)).setup().get()
        TestSupport.answered()
        assertEquals(View.GONE, missing.loadingLayout!!.visibility) // the error leaves no spinner
        assertEquals(0, missing.courseAdapter!!.itemCount)
    }
}
