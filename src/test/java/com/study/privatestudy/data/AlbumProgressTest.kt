/*
 * Checks how study progress on course albums is stored per user in Room.
 * AlbumPresenter.incrementStudyProcess raises only the logged-in user's row. BannerPresenter and
 * the login presenter merge server album lists with local rows so that a stored progress wins over
 * the server's value. syncAlbumsToDatabase writes Constant.albumList under the given user id, or,
 * for an empty id, as rows with no user. offMain runs blocking DAO calls on a helper thread, and
 * presenter work that finishes later is awaited with TestSupport.idleUntil.
 */
package com.study.privatestudy.data

import com.study.privatestudy.Constant
import com.study.privatestudy.TestSupport
import com.study.privatestudy.album.contract.CourseView
import com.study.privatestudy.album.contract.LoginView
import com.study.privatestudy.bean.BannerDo
import com.study.privatestudy.bean.CourseDo
import com.study.privatestudy.data.presenter.AlbumPresenter
import com.study.privatestudy.data.presenter.BannerPresenter
import com.study.privatestudy.db.database.PicturebookDatabase
import com.study.privatestudy.db.entity.CourseAlbumDbEntity
import com.study.privatestudy.db.entity.ResponseData
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class AlbumProgressTest {
    @Before
    fun setUp() = TestSupport.reset()

    private val dao get() = PicturebookDatabase.getDatabase(TestSupport.context).courseDao()

    /** Room refuses blocking queries on the main thread. */
    private fun <T> offMain(block: () -> T): T {
        var result: Result<T>? = null
        // Capturing a Result means an exception thrown inside the thread is rethrown on the test
        // thread by getOrThrow instead of being lost. join ensures the value is set before it is
        // read.
        thread { result = runCatching(block) }.join()
        return result!!.getOrThrow()
    }

    private fun album(caId: String, progress: Int?, userId: String? = null) =
        CourseAlbumDbEntity().apply { this.caId = caId; this.userId = userId; studyProcess = progress }

    /**
     * Gives null when there is no row for that album and user.
     */
    private fun progress(caId: String, userId: String) = offMain { dao.queryAlbumInfo(caId, userId)?.studyProcess }

    @Test
    fun playingToTheEndRaisesTheUsersStoredProgress() {
        val userId = TestSupport.login()
        offMain {
            // The user's row starts with null progress, so the first increment must give 1 and the
            // second 2, while the other user's 7 stays.
            dao.insertCourseAlbum(album("a1", null, userId))
            dao.insertCourseAlbum(album("a1", 7, "other"))
        }
        val presenter = AlbumPresenter(object : LoginView {}, TestSupport.context)
        presenter.incrementStudyProcess("a1")
        TestSupport.idleUntil { progress("a1", userId) == 1 }
        presenter.incrementStudyProcess("a1")
        TestSupport.idleUntil { progress("a1", userId) == 2 }
        assertEquals(7, progress("a1", "other"))
    }

    @Test
    fun localProgressIsKeptOverTheServers() {
        val userId = TestSupport.login()
        val presenter = BannerPresenter(object : CourseView {
            override fun showLoading() {}
            override fun hideLoading() {}
            override fun showError(msg: String) {}
            override fun showCourse(courseDo: CourseDo) {}
            override fun showBanners(list: List<BannerDo>) {}
            override fun showAlbums(list: List<CourseAlbumDbEntity>) {}
        }, TestSupport.context)
        // First sync: nothing stored for the user, so the server's albums are stored under the user.
        Constant.albumList = arrayListOf(album("a1", 0), album("a2", 0))
        offMain { presenter.syncAlbumsToDatabase(userId) }
        // Gives a1 a local progress of 3 after the first sync, so the merges below can be told
        // apart from the server's 9.
        offMain { dao.updateCourseAlbum(dao.queryAlbumInfo("a1", userId).apply { studyProcess = 3 }) }

        // A new album (no stored row yet) keeps the server's value and is stored with the next sync.
        val fromServer = arrayListOf(album("a0", 9), album("a1", 9).apply { caName = "renamed" }, album("a2", 9))
        // Worked example: the server sends 9 for a0, a1 and a2. Local rows give a1 3 and a2 0, and
        // a0 has no row and keeps 9, so the result is 9, 3, 0.
        offMain { presenter.fillStudyProgress(fromServer, userId) }
        assertEquals(listOf(9, 3, 0), fromServer.map { it.studyProcess })
        val bought = ResponseData<List<CourseAlbumDbEntity>>().apply { data = listOf(album("a0", 9), album("a1", 9)) }
        // The login presenter's fillStudyProcess applies the same rule to a bought list: a0
        // without a row keeps 9, and a1 takes the stored 3.
        offMain { TestSupport.loginPresenter().fillStudyProcess(bought, userId) }
        assertEquals(listOf(9, 3), bought.data.map { it.studyProcess })
        // The server value is put back on a1, so the sync below must itself keep the stored 3.
        fromServer[1].studyProcess = 9
        Constant.albumList = fromServer
        offMain { presenter.syncAlbumsToDatabase(userId) }
        val rows = offMain { dao.queryAlbumListByUserId(userId) }
        // Stored rows keep their order and progress, and the new a0 is appended with 9. The
        // server's name replaces the stored one for a1.
        assertEquals(listOf("a1" to 3, "a2" to 0, "a0" to 9), rows.map { it.caId to it.studyProcess })
        assertEquals("renamed", rows[0].caName)

        // Logged out: the albums are stored without a user, apart from the user's rows, and new ones are added.
        Constant.albumList = arrayListOf(album("a1", 0))
        offMain { presenter.syncAlbumsToDatabase("") }
        Constant.albumList = arrayListOf(album("a1", 5), album("a4", 0))
        // The second no-user sync keeps a1 at 0 even though the server now sends 5, and it adds
        // a4. The user's three rows stay untouched.
        offMain { presenter.syncAlbumsToDatabase("") }
        assertEquals(listOf("a1" to 0, "a4" to 0), offMain { dao.queryAlbumListNoUser() }.map { it.caId to it.studyProcess })
        assertEquals(3, offMain { dao.queryAlbumListByUserId(userId) }.size)
    }
}
