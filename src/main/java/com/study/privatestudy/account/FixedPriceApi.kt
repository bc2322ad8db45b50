/*
 * Lazily built singleton that wraps the price and order endpoints in RemoteCall and reduces each
 * failure to its message for ResultCallback.
 */
package com.study.privatestudy.account

import android.content.Context
import com.study.privatestudy.App
import com.study.privatestudy.PayMethod
import com.study.privatestudy.album.remote.RemoteCall

/** VIP and album prices and orders on the backend; callbacks run on OkHttp's thread, onError("502") when it cannot answer. */
class FixedPriceApi private constructor() {
    interface ResultCallback {
        fun onSuccess(json: String)
        fun onError(msg: String)
    }

    /**
     * The companion is named factory, so Java callers write FixedPriceApi.factory.getInstance().
     * lazy is synchronized by default, so concurrent first calls share one instance.
     */
    companion object factory {
        private val single by lazy { FixedPriceApi() }
        fun getInstance(): FixedPriceApi = single
    }

    fun queryFixedPrices(cxt: Context, cb: ResultCallback) = call(cxt, "price/vip", false, cb)

    fun queryAlbumPrices(cxt: Context, albumId: String, cb: ResultCallback) =
        call(cxt, "price/album", false, cb, "albumId", albumId)

    /** An order for the VIP price [afpId] at the price the user was shown; the server refuses a changed price. */
    fun submitCustomPriceOrder(cxt: Context, method: PayMethod, price: String, afpId: String, cb: ResultCallback) =
        call(cxt, "order/submit", true, cb, "userId", userId(), "payMethod", method.name, "afpId", afpId, "price", price)

    /** An order for the album price [afpId]. */
    fun submitOrder(cxt: Context, method: PayMethod, afpId: String, cb: ResultCallback) =
        call(cxt, "order/submit", true, cb, "userId", userId(), "payMethod", method.name, "afpId", afpId)

    /**
     * Null when logged out. RemoteCall.request then leaves userId out of the order form.
     */
    private fun userId(): String? = App.sUserInfoEntity.data?.userId

    /**
     * kv is passed on as key, value pairs. The failure code is dropped, so callers see only the
     * message, which is "502" for server and network failures.
     */
    private fun call(cxt: Context, path: String, post: Boolean, cb: ResultCallback, vararg kv: String?) =
        RemoteCall.call(cxt, path, post, object : RemoteCall.Reply {
            override fun ok(json: String) = cb.onSuccess(json)
            override fun fail(msg: String, code: Int) = cb.onError(msg)
        }, *kv)
}
