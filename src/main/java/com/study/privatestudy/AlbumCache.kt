/*
 * Holds process-wide references that screens read and replace whole. @Volatile makes a new
 * reference visible across threads, but the lists themselves are not synchronized.
 * AccountManager.logout resets albums and courseList to empty lists.
 */
package com.study.privatestudy

import com.study.privatestudy.bean.CourseDo
import com.study.privatestudy.bean.CourseListEntity
import com.study.privatestudy.db.entity.CourseAlbumDbEntity

/** In-memory caches shared by the screens. */
object AlbumCache {
    /** The study history of the logged-in user (CourseManager keeps it in the database). */
    @Volatile
    var courseList: ArrayList<CourseDo> = ArrayList()

    /** The courses of the album that is open. */
    @Volatile
    var courseListEntity: CourseListEntity = CourseListEntity()

    /** The albums the user bought. */
    @Volatile
    var albums: ArrayList<CourseAlbumDbEntity> = ArrayList()

    /** The server time of the last album list. */
    @Volatile
    var timeStamp: Long = 0

    /**
     * Keeps the caller's list itself, not a copy, so later edits to that list show through here.
     */
    fun saveAlbums(list: ArrayList<CourseAlbumDbEntity>) {
        albums = list
    }

    fun saveTimeStamp(time: Long) {
        timeStamp = time
    }
}
