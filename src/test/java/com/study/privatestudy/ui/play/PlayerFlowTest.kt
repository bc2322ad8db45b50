/*
 * Walks the playback path the way a user does. The home grid of MainActivity opens AlbumActivity,
 * and a tap on a course starts either LoginWXActivity or PlayerActivity. PlayerActivity is then
 * driven through its static getPlayer and onPlaybackFinished hooks. The helpers share the main
 * field, which openFirstAlbum sets. Results are read from Robolectric's started-activity queue,
 * the latest dialog, AlbumCache and the course table behind PicturebookDatabase.courseDao. The
 * first test covers the 30-second preview before and after login. The second covers a VIP's full
 * list, progress counting, moving on to the next video and the cached list shown after returning.
 */
package com.study.privatestudy.ui.play

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.study.privatestudy.AlbumCache
import com.study.privatestudy.App
import com.study.privatestudy.R
import com.study.privatestudy.TestSupport
import com.study.privatestudy.bean.CourseListEntity
import com.study.privatestudy.db.database.PicturebookDatabase
import com.study.privatestudy.db.entity.CourseAlbumDbEntity
import com.study.privatestudy.dialog.VipPopupDialog
import com.study.privatestudy.ui.LoginWXActivity
import com.study.privatestudy.ui.album.AlbumActivity
import com.study.privatestudy.ui.main.MainActivity
import com.study.privatestudy.ui.pay.BuyAlbumActivity
import com.study.privatestudy.ui.study.AlbumAdapter
import com.study.privatestudy.ui.study.CourseAdapter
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.concurrent.Executors

/** Home album → album screen → course → player. */
@RunWith(RobolectricTestRunner::class)
class PlayerFlowTest {

    @Before
    fun setUp() = TestSupport.reset()

    /**
     * Advances the main looper 50 ms so RecyclerViews get layout passes and view holders appear.
     * It is called inside idleUntil conditions, so each poll moves the clock on.
     */
    private fun layout() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * Set by openFirstAlbum and read afterwards by the VIP test, so any use before openFirstAlbum
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var main: MainActivity

    /** Starts the app, taps the first album on the home page and opens the album screen it asks for. */
    private fun openFirstAlbum(): ActivityController<AlbumActivity> {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val grid = main.findViewById<RecyclerView>(R.id.home_recyclerview)
        TestSupport.idleUntil { layout(); grid.findViewHolderForAdapterPosition(0) != null }
        // Drains every activity MainActivity started during setup, so the nextStartedActivity read
        // after the click is the one the tile started.
        while (shadowOf(main).nextStartedActivity != null) Unit
        (grid.findViewHolderForAdapterPosition(0) as AlbumAdapter.CourseViewHolder).binding.itemLayout.performClick()
        // The intent the tap produced is replayed as AlbumActivity's launch intent, so the album
        // screen gets exactly the extras the home page set.
        val album = Robolectric.buildActivity(AlbumActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val list = album.get().findViewById<RecyclerView>(R.id.album_list)
        TestSupport.idleUntil { layout(); list.findViewHolderForAdapterPosition(0) != null }
        return album
    }

    private fun tapCourse(album: Activity, position: Int): Intent? {
        val list = album.findViewById<RecyclerView>(R.id.album_list)
        (list.findViewHolderForAdapterPosition(position) as CourseAdapter.CourseViewHolder).binding.itemLayout.performClick()
        // Null when the tap started nothing; callers use !! only where a start is expected.
        return shadowOf(album).nextStartedActivity
    }

    /** Plays a preview past 30 s and waits for PlaybackProgressConsumer to pause it. */
    private fun previewPastLimit(intent: Intent): PlayerActivity {
        val player = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        val exo = PlayerActivity.getPlayer(player)!!
        // playWhenReady must be true before the seek, otherwise the wait for it to turn false
        // would pass at once.
        exo.playWhenReady = true
        // 31 000 ms lies just past the 30 s preview limit.
        exo.seekTo(31_000)
        TestSupport.idleUntil { !exo.playWhenReady }
        return player
    }

    @Test
    fun previewsStopAt30SecondsAndOfferPurchase() {
        val album = openFirstAlbum().get()
        // Before login a course tap leads to the login screen instead of a player.
        assertEquals(LoginWXActivity::class.java.name, tapCourse(album, 1)?.component?.className)

        TestSupport.login()
        val paid = tapCourse(album, 1)!! // not free: preview, then this album's purchase
        // The default true makes the assertion fail if the extra is missing, not only if it is
        // true.
        assertFalse(paid.getBooleanExtra("isfree", true))
        // Without VIP no playlist is passed to the player.
        assertNull(paid.getStringArrayListExtra("videoUrlList"))
        val player = previewPastLimit(paid)
        val buy = shadowOf(player).nextStartedActivity
        assertEquals(BuyAlbumActivity::class.java.name, buy.component?.className)
        // The player passes on the album of the course it played, which for the first home tile is
        // album-poem.
        assertEquals("album-poem", (buy.getSerializableExtra("album") as CourseAlbumDbEntity).caId)

        val free = tapCourse(album, 0)!! // free: preview, then the VIP offer
        assertTrue(free.getBooleanExtra("isfree", false))
        val freePlayer = previewPastLimit(free)
        // A free course ends its preview with the VIP dialog instead of the purchase screen, so no
        // activity is started.
        assertTrue(ShadowDialog.getLatestDialog() is VipPopupDialog)
        assertNull(shadowOf(freePlayer).nextStartedActivity)
    }

    @Test
    fun vipPlaysTheListAndAFinishedVideoCountsAndGoesOn() {
        val userId = TestSupport.login()
        val user = App.sUserInfoEntity
        val album = openFirstAlbum().get()
        TestSupport.idleUntil { App.sUserInfoEntity !== user } // the start's refresh of the user is in
        // Only App's in-memory user becomes VIP, for one day. It must come after the wait above,
        // or the start's refresh would overwrite it.
        App.sUserInfoEntity.data.userValidityTime = System.currentTimeMillis() + 86_400_000L
        val dao = PicturebookDatabase.getDatabase(App.sContext).courseDao()
        // DAO queries run on their own thread and are joined with get(), so the test thread only
        // waits for them.
        val io = Executors.newSingleThreadExecutor()
        fun row() = io.submit<CourseAlbumDbEntity?> { dao.queryAlbumInfo("album-poem", userId) }.get()
        // A missing row counts as progress 0.
        fun progress() = row()?.studyProcess ?: 0
        TestSupport.idleUntil { row() != null } // the home page stored the user's albums

        val request = tapCourse(album, 0)!!
        val urls = request.getStringArrayListExtra("videoUrlList")!!
        // album-poem's list carries all 4 course URLs for a VIP.
        assertEquals(4, urls.size)
        val player = Robolectric.buildActivity(PlayerActivity::class.java, request).setup().get()
        val exo = PlayerActivity.getPlayer(player)!!
        exo.seekTo(31_000) // no preview limit for a VIP
        // The sleep lets real time pass, which idling the looper does not. idle() then runs
        // whatever was posted meanwhile; playWhenReady still true shows that no preview pause
        // happened.
        Thread.sleep(1_200)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(exo.playWhenReady)
        val before = progress()
        // Signals the end of playback directly instead of playing the video out.
        PlayerActivity.onPlaybackFinished(player)
        // Progress must rise by exactly one, for example from 0 to 1.
        TestSupport.idleUntil { progress() == before + 1 }
        // After finishing the first video the player has moved on to the second URL.
        assertEquals(urls[1], exo.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertTrue(AlbumCache.courseList.any { it.courseVideoUrl == urls[1] })
        main.homeFragment!!.reloadAlbums() // the tile shows the new progress
        val grid = main.findViewById<RecyclerView>(R.id.home_recyclerview)
        // The tile's text shows the new count over the album's 4 courses, for example 1/4 when
        // before was 0.
        TestSupport.idleUntil { layout(); (grid.findViewHolderForAdapterPosition(0) as AlbumAdapter.CourseViewHolder?)?.binding?.studyProcess?.text?.toString() == "已学 ${before + 1}/4" }

        player.findViewById<View>(R.id.back_img).performClick()
        assertTrue(player.isFinishing)
        // Back on the album screen, the list is redrawn from the cache.
        val cached = AlbumCache.courseListEntity
        // With 4 courses loaded before, only a redraw from this 2-course copy can give the
        // itemCount of 2 asserted below.
        AlbumCache.courseListEntity = CourseListEntity().apply {
            dataList = CourseListEntity.DataListBean().apply { data = cached.dataList.data.take(2) }
        }
        // Delivers the player's result to the album screen, matched by the original request
        // intent.
        shadowOf(album).receiveResult(request, Activity.RESULT_CANCELED, null)
        assertEquals(2, album.courseAdapter!!.itemCount)
        io.shutdown()
    }
}
