/*
 * Keeps a per-user course viewing history. The working copy is AlbumCache.courseList, and each
 * change is mirrored to the database as one JSON string keyed by the "historylist" type and the
 * current user id. saveCourse and playByUrl add to it, loadHistory replaces it from the database,
 * and clearHistory empties it. Database work runs on the io scheduler, and results arrive on the
 * main thread.
 */
package com.study.privatestudy.account

import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.orhanobut.logger.Logger
import com.study.privatestudy.AlbumCache
import com.study.privatestudy.App
import com.study.privatestudy.account.AccountManager.VipState
import com.study.privatestudy.bean.CourseDo
import com.study.privatestudy.db.database.PicturebookDatabase
import com.study.privatestudy.db.entity.RequestPictureEntity
import com.study.privatestudy.store.UserStore
import io.reactivex.CompletableObserver
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CourseManager private constructor() {

    interface Listener {
        fun onUserInfoLoaded(json: String)
    }

    companion object {
        @Volatile
        private var instance: CourseManager? = null


        fun getInstance(): CourseManager {

            if (instance == null) {
                synchronized(CourseManager::class.java) {
                    if (instance == null)
                        instance = CourseManager()
                }

            }

            return instance!!
        }
    }

    private val gson = Gson()

    @SuppressLint("CheckResult")
    fun saveCourse(course: CourseDo) {

        // When App.sSaveHistory is false, nothing is cached or written.
        if (!App.sSaveHistory) return
        var isAdded = false
        try {
            // Duplicates are matched by courseId only. An exception while iterating is printed,
            // and the course is then treated as not yet added.
            for (item in AlbumCache.courseList) {
                if (item.courseId == course.courseId) {
                    isAdded = true
                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (!isAdded) {
            AlbumCache.courseList.add(course)
            val dao = PicturebookDatabase.getDatabase(App.sContext).JsonDao()
            // The whole list is serialized, not just the new course, so with three cached courses
            // and a fourth added, the written JSON holds four entries.
            val historyJson = gson.toJson(AlbumCache.courseList)
            dao.insertJson(RequestPictureEntity("historylist", historyJson, App.sUserInfoEntity.data.userId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(LogErrorObserver())
        }

    }

    fun playByUrl(url: String) {
        if (TextUtils.isEmpty(url)) return
        var isExisted = false
        try {
            // Courses already in history are matched here by video url, not by courseId, and a
            // match ends the method without writing.
            for (item in AlbumCache.courseList) {
                if (item.courseVideoUrl == url) {
                    isExisted = true
                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // A url with no matching course saves nothing.
        if (!isExisted) {
            var found: CourseDo? = null
            // The first course in AlbumCache.courseListEntity whose url matches is passed to
            // saveCourse, which still applies its own courseId check.
            for (index in 0 until AlbumCache.courseListEntity.dataList.data.size) {
                if (AlbumCache.courseListEntity.dataList.data[index].courseVideoUrl == url) {
                    found = AlbumCache.courseListEntity.dataList.data[index]
                    break
                }
            }
            if (found == null) return
            saveCourse(found)
        }
    }

    fun loadHistory() {
        // This is skipped when the account state is NOLOGIN, and the cache then keeps whatever it
        // already held.
        if (AccountManager.getInstance().vipState === VipState.NOLOGIN) return
        PicturebookDatabase
                .getDatabase(App.sContext).JsonDao().getJsonByUserId("historylist", App.sUserInfoEntity.data.userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<String> {
                    override fun onSuccess(historyListJson: String) {
                        Logger.d("init history:$historyListJson")
                        // The decoded list replaces the cache outright instead of merging with it,
                        // and the broadcast is sent only after the swap.
                        AlbumCache.courseList = gson.fromJson(historyListJson, CourseListTypeToken().type)
                        LocalBroadcastManager.getInstance(App.sContext).sendBroadcast(Intent("ACTION_UPDATE_HISTORY"))
                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }
                })
    }

    fun clearHistory() {
        if (AccountManager.getInstance().vipState === VipState.NOLOGIN) return
        PicturebookDatabase
                .getDatabase(App.sContext).JsonDao().delJsonByType("historylist", App.sUserInfoEntity.data.userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ClearHistoryObserver())
    }

    fun clearUserData(userId: String) {

        // A user's data is cleared by storing an empty string under their id in UserStore. History
        // rows are not touched here.
        UserStore.put(userId, "")
        Logger.d(" ${userId}--被执行清理")

    }

    class ClearHistoryObserver : CompletableObserver {
        override fun onError(e: Throwable) {

        }

        override fun onSubscribe(d: Disposable) {

        }

        override fun onComplete() {
            // The cache is emptied only after the database delete completes, so a failed delete
            // leaves the in-memory list as it was.
            AlbumCache.courseList = ArrayList()
        }

    }

    class LogErrorObserver : CompletableObserver {
        override fun onComplete() {
        }

        override fun onError(e: Throwable) {
            Log.e("ttyy", e.message.toString())
        }

        override fun onSubscribe(d: Disposable) {
        }


    }

}
