/*
 * Presenter operations, not view callbacks: setup, clipboard clearing, album loading and login
 * with a WeChat code.
 */
package com.study.privatestudy.album.contract

import android.content.Context

/** The presenter contract that LoginPresenter implements. */
interface BannerView {
    fun setInstance()
    fun clearClipboard()
    fun loadAlbumList()
    fun loginByWxCode(cxt: Context, code: String)
}
