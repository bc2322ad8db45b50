/*
 * Puts AlbumCache.courseListEntity into an AlbumActivity's course adapter and redraws the whole
 * list.
 */
package com.study.privatestudy.util

import com.study.privatestudy.AlbumCache
import com.study.privatestudy.ui.album.AlbumActivity

/** Redraws AlbumActivity's course list from the cached course list of the open album. */
object AlbumRefresher {
    fun refresh(albumActivity: AlbumActivity) {
        // If the activity has no adapter yet, there is nothing to refresh.
        val adapter = albumActivity.courseAdapter ?: return
        adapter.courseList = AlbumCache.courseListEntity
        adapter.notifyDataSetChanged()
    }
}
