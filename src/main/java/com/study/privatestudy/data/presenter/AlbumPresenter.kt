/*
 * Loads course album records through a CourseAlbumRepository built from the given context.
 * loadAlbum passes the caller's observer straight to the repository. incrementStudyProcess reads
 * the album, raises its study progress by one and hands the changed entity back for updating. The
 * view argument is accepted but not stored.
 */
package com.study.privatestudy.data.presenter

import android.content.Context
import com.study.privatestudy.album.contract.LoginView
import com.study.privatestudy.album.contract.ThirdLoginCallback
import com.study.privatestudy.album.remote.CourseAlbumRepository
import com.study.privatestudy.db.entity.CourseAlbumDbEntity
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

class AlbumPresenter(view: LoginView, cxt: Context) : ThirdLoginCallback {


    private var repository: CourseAlbumRepository? = null


    init {
        repository = CourseAlbumRepository(cxt)

    }

    fun loadAlbum(albumId: String, observer: SingleObserver<CourseAlbumDbEntity>) {
        repository?.loadAlbumInfo(albumId, observer)
    }

    fun incrementStudyProcess(albumId: String) {
        repository?.loadAlbumInfo(albumId, object : SingleObserver<CourseAlbumDbEntity> {
            override fun onError(e: Throwable) {
                e.printStackTrace()
            }

            override fun onSubscribe(d: Disposable) {

            }

            override fun onSuccess(o: CourseAlbumDbEntity) {

                // A null studyProcess counts as 0, so the first increment stores 1.
                o.studyProcess = (o.studyProcess ?: 0) + 1
                repository?.updateAlbum(o)

            }

        })
    }


}
