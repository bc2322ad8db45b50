/*
 * Fetches the banner list with a GET to banner/list through RemoteCall, using the application
 * context, and reduces failures to their message for LoadCallback.
 */
package com.study.privatestudy.album.remote

import android.content.Context

/** The home page's banners from the backend; callbacks run on OkHttp's thread. */
class LocalCourseStore(cxt: Context) {
    interface LoadCallback {
        fun onSuccess(json: String)
        fun onError(msg: String)
    }

    private val context: Context = cxt.applicationContext

    fun queryBanners(cb: LoadCallback) =
        RemoteCall.call(context, "banner/list", false, object : RemoteCall.Reply {
            override fun ok(json: String) = cb.onSuccess(json)
            override fun fail(msg: String, code: Int) = cb.onError(msg)
        })
}
