/*
 * Presenter operations for albums by url or id, banners, the daily course, bought albums, banner
 * taps, playback and adding a course to history.
 */
package com.study.privatestudy.album.contract

import android.app.Activity
import com.study.privatestudy.bean.CourseDo

/** The presenter contract that BannerPresenter implements. */
interface LoginResultCallback {
    fun loadAlbumByUrl(videoUrl: String)
    fun loadAlbumCourses(albumId: String)
    fun loadBanners()
    fun loadDailyCourse()
    fun loadUserAlbums()
    fun onBannerClick(act: Activity, position: Int)
    fun playCourse(act: Activity)
    fun addToHistory(course: CourseDo)
}
