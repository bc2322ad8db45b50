/*
 * Display callbacks for the home page and album screen: show and hide loading, an error message, a
 * single course, the banner list and the album list.
 */
package com.study.privatestudy.album.contract

import com.study.privatestudy.bean.BannerDo
import com.study.privatestudy.bean.CourseDo
import com.study.privatestudy.db.entity.CourseAlbumDbEntity

/** What BannerPresenter shows on the home page and the album screen. */
interface CourseView : BaseView {
    fun showLoading()
    fun hideLoading()
    fun showError(msg: String)
    fun showCourse(courseDo: CourseDo)
    fun showBanners(list: List<BannerDo>)
    fun showAlbums(list: List<CourseAlbumDbEntity>)
}
