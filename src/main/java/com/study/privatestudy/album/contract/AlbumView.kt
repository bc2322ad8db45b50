/*
 * Contract a view implements to receive bought albums, the login outcome and failure messages from
 * its presenter.
 */
package com.study.privatestudy.album.contract

import com.study.privatestudy.db.entity.CourseAlbumDbEntity

/** What LoginPresenter reports: bought albums and the WeChat login result. */
interface AlbumView : BaseView {
    fun onAlbumsLoaded(list: List<CourseAlbumDbEntity>)
    fun onQueryResult(from: String, funName: String)
    fun onQueryFailed(msg: String)
}
