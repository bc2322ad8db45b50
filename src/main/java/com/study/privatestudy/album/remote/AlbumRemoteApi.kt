/*
 * Holds the application context and passes key, value pairs to RemoteCall for each endpoint,
 * reducing failures to a message. Reads go through get as GET queries. History saving and WeChat
 * login are POSTs, each with its own reply: history only logs failures, and login answers through
 * AccountManager's QueryCallback.
 */
package com.study.privatestudy.album.remote

import android.content.Context
import com.study.privatestudy.App
import com.study.privatestudy.account.AccountManager
import common.log.util.Logger

/** Albums, courses, study history and WeChat login on the backend; callbacks run on OkHttp's thread. */
class AlbumRemoteApi(cxt: Context) {
    interface QueryCallback {
        fun onSuccess(json: String)
        fun onError(msg: String)
    }

    /**
     * Keeps the application context instead of the one passed in, so an Activity given to the
     * constructor is not held by this object.
     */
    private val context: Context = cxt.applicationContext

    /** The album holding the course with this video url, with the user's isBuy. */
    fun queryAlbumInfoByVideoUrl(videoUrl: String, cb: QueryCallback) =
        get("album/byVideoUrl", cb, "url", videoUrl, "userId", if (App.sIsLogin) App.sUserInfoEntity.data?.userId else null)

    fun queryCourseList(albumId: String, cb: QueryCallback) = get("course/list", cb, "albumId", albumId)

    fun queryCourseDayFree(userId: String, cb: QueryCallback) = get("course/dayFree", cb, "userId", userId)

    /** The app's albums; an empty userId (logged out) gets none bought. */
    fun queryAlbumListWithPermission(appId: String, userId: String, cb: QueryCallback) =
        get("album/list", cb, "appId", appId, "userId", userId)

    /** The albums this user has bought. */
    fun queryAlbumList(userId: String, cb: QueryCallback) = get("album/bought", cb, "userId", userId)

    /**
     * Success is ignored and a failure is only logged. An unreachable server logs "saveHistoryList
     * 502 502".
     */
    fun saveHistoryList(json: String, userId: String) =
        RemoteCall.call(context, "history/save", true, object : RemoteCall.Reply {
            override fun ok(json: String) {}
            override fun fail(msg: String, code: Int) = Logger.log("saveHistoryList $code $msg")
        }, "userId", userId, "json", json)

    /** Exchanges WeChat's auth code for the user's ticket. */
    fun thirdAuthLogin(cxt: Context, code: String, cb: AccountManager.QueryCallback) =
        RemoteCall.call(cxt, "user/wxLogin", true, object : RemoteCall.Reply {
            override fun ok(json: String) = cb.onSuccess(json)
            override fun fail(msg: String, code: Int) = cb.onFailure(msg)
        }, "code", code)

    /**
     * Every pair with a non-null value becomes a query parameter. The failure code is dropped.
     */
    private fun get(path: String, cb: QueryCallback, vararg kv: String?) =
        RemoteCall.call(context, path, false, object : RemoteCall.Reply {
            override fun ok(json: String) = cb.onSuccess(json)
            override fun fail(msg: String, code: Int) = cb.onError(msg)
        }, *kv)
}
