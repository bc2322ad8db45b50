/*
 * Two volatile app-wide holders: the raw course-list json as received, and the home page's albums
 * with local progress.
 */
package com.study.privatestudy

import com.study.privatestudy.db.entity.CourseAlbumDbEntity

object Constant {
    /** The last course list answer as it came. */
    @Volatile
    var courseListJson: String = ""

    /** The home page's album list, with local study progress. */
    @Volatile
    var albumList: ArrayList<CourseAlbumDbEntity> = ArrayList()
}
