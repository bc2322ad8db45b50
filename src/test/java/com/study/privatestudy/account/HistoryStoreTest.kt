/*
 * Checks the per-user course history kept by CourseManager. Saves and url-based plays update
 * AlbumCache.courseList and the JSON row stored under the "historylist" type for the logged-in
 * user. loadHistory rebuilds the list from that row, and clearHistory empties both. The database
 * writes finish later, so each step waits with TestSupport.idleUntil. The logged-out case shows
 * that loading and clearing leave the in-memory list untouched, and that logging in again with the
 * same code finds the same user's history.
 */
package com.study.privatestudy.account

import com.study.privatestudy.AlbumCache
import com.study.privatestudy.App
import com.study.privatestudy.TestSupport
import com.study.privatestudy.bean.CourseDo
import com.study.privatestudy.db.database.PicturebookDatabase
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HistoryStoreTest {
    @Before
    fun setUp() = TestSupport.reset()

    private val manager get() = CourseManager.getInstance()

    private fun course(id: String) = CourseDo().apply { courseId = id; courseName = id; courseVideoUrl = "http://v/$id.mp4" }

    private fun ids() = AlbumCache.courseList.map { it.courseId }

    /**
     * Reads the stored history JSON for a user on the io scheduler and turns any exception from
     * the read into null, which the check after clearHistory relies on.
     */
    private fun stored(userId: String): String? = try {
        PicturebookDatabase.getDatabase(TestSupport.context).JsonDao()
            .getJsonByUserId("historylist", userId).subscribeOn(Schedulers.io()).blockingGet()
    } catch (e: Exception) {
        null
    }

    @Test
    fun historyIsStoredOnceReloadedAndCleared() {
        val userId = TestSupport.login()
        manager.saveCourse(course("c1"))
        // Saving the same course twice must leave a single entry, as the final list of c1, c2
        // shows.
        manager.saveCourse(course("c1"))
        TestSupport.idleUntil { stored(userId)?.contains("c1") == true }
        // From the open album by url: a known url is added once, an unknown one adds nothing.
        AlbumCache.courseListEntity.dataList.data = listOf(course("c2"))
        manager.playByUrl("http://v/c2.mp4")
        manager.playByUrl("http://v/c1.mp4")
        manager.playByUrl("http://v/none.mp4")
        TestSupport.idleUntil { stored(userId)?.contains("c2") == true }
        assertEquals(listOf("c1", "c2"), ids())

        // Emptying the cache first makes the next wait prove that loadHistory refilled it from the
        // stored row.
        AlbumCache.courseList = ArrayList()
        manager.loadHistory()
        TestSupport.idleUntil { ids() == listOf("c1", "c2") }

        manager.clearHistory()
        TestSupport.idleUntil { AlbumCache.courseList.isEmpty() }
        // After clearing, the stored row is expected to be gone, so stored() returns null.
        assertNull(stored(userId))
    }

    @Test
    fun loggedOutUserIsSkippedAndFindsHistoryAfterLoggingInAgain() {
        val userId = TestSupport.login(code = "same-user")
        manager.saveCourse(course("c1"))
        TestSupport.idleUntil { stored(userId) != null }
        // With sSaveHistory off, a save is ignored and the list stays at c1. The flag is turned
        // back on right after, so later saves record normally.
        App.sSaveHistory = false
        manager.saveCourse(course("off"))
        assertEquals(listOf("c1"), ids())
        App.sSaveHistory = true

        AccountManager.getInstance().logout()
        AlbumCache.courseList = arrayListOf(course("x"))
        manager.loadHistory()
        manager.clearHistory()
        // The always-true condition just drains pending work once, so any load or clear would have
        // landed before the check that "x" is untouched.
        TestSupport.idleUntil { true }
        assertEquals(listOf("x"), ids())

        // The same login code must map to the same user id, so the history stored before logout is
        // found again.
        assertEquals(userId, TestSupport.login(code = "same-user"))
        manager.loadHistory()
        TestSupport.idleUntil { ids() == listOf("c1") }
    }
}
