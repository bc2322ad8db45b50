/*
 * Reads and writes stored course albums through the course DAO, choosing the query by login state.
 * Reads run on an IO thread and reach the caller's observer on the main thread. When a user is
 * logged in, reads are filtered by that user's id. Writes run on a new thread and are skipped
 * while no user is logged in; before a write, the current user id is stamped onto the entity.
 */
package com.study.privatestudy.album.remote

import android.content.Context
import com.google.gson.Gson
import com.study.privatestudy.App
import com.study.privatestudy.db.database.PicturebookDatabase
import com.study.privatestudy.db.entity.CourseAlbumDbEntity
import com.study.privatestudy.album.contract.BaseView
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.study.privatestudy.account.AccountManager
import com.study.privatestudy.account.AccountManager.VipState

class CourseAlbumRepository(cxt: Context): BaseView{

    private val gson =  Gson()

    fun loadAlbumInfo(albumId: String, observer: SingleObserver<CourseAlbumDbEntity>){
        try {
            // Without a login there is no user id to filter by, so the query uses only the album
            // id.
            if (AccountManager.getInstance().vipState === VipState.NOLOGIN) {
                PicturebookDatabase.getDatabase(App.sContext).courseDao()
                        .queryAlbumInfo(albumId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(observer)
            } else {
                // Any state other than NOLOGIN requires App.sUserInfoEntity.data to be filled,
                // since its userId is read here.
                PicturebookDatabase.getDatabase(App.sContext).courseDao()
                        .queryAlbumInfoSafe(albumId, App.sUserInfoEntity.data.userId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(observer)
            }
        }catch (e: Exception){
            // This only catches exceptions thrown while building and subscribing the chain; errors
            // from the query itself reach observer.onError instead.
            e.printStackTrace()
        }
    }

    fun updateAlbum(bean: CourseAlbumDbEntity){
        try {
            val task =  UpdateAlbumTask(bean)
            // Each call starts its own thread, so two quick updates to the same album have no
            // guaranteed order.
            val thread =  Thread(task)
            thread.start()
        }catch (e: Exception){
            e.printStackTrace()
        }
    }


    companion object {
        /**
         * Being nested in the companion, the task holds no reference to the repository, only to
         * the entity it writes.
         */
        private class UpdateAlbumTask(private val bean: CourseAlbumDbEntity) : Runnable{
            override fun run() {
                // The login state is checked again when the thread runs, so a logout between the
                // call and the run drops the write.
                if (AccountManager.getInstance().vipState !== VipState.NOLOGIN) {
                    // This changes the caller's own entity object, not a copy.
                    bean.userId = App.sUserInfoEntity.data.userId
                    PicturebookDatabase.getDatabase(App.sContext)
                            .courseDao().updateCourseAlbum(bean)
                }
            }

        }
    }
}
