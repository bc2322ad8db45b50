package com.study.privatestudy.account

import com.study.privatestudy.App
import com.study.privatestudy.bean.UserInfoEntity
import common.log.util.Logger
import common.cache.util.UserInfoCache

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * OkHttp callback: runs off the main thread, replaces the global user, caches it and marks the app
 * logged in.
 */
internal class SaveUserInfoCallback(private val client: AccountManager, private val listener: AccountManager.QueryCallback?) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Logger.log("error:" + e.message)
        listener?.onFailure(e.message.toString())
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            // A missing body or data throws inside the try and is reported through onFailure
            // rather than crashing.
            val s = response.body()!!.string()
            Logger.log("saveUserInfo:$s")
            val entity = AccountManager.getGson(client).fromJson(s, UserInfoEntity::class.java)
            if (entity != null) {
                // The nickname is overwritten with defaultNickName before caching; an answer
                // without data throws here, before it replaces the global user.
                entity.data!!.userNickName = entity.data!!.defaultNickName
                App.sUserInfoEntity = entity
                UserInfoCache.save(App.sUserInfoEntity, "userinfo")
                App.sIsLogin = true
            }
            // Success is reported even when Gson returns null, as for an empty body.
            listener?.onSuccess(s)
        } catch (e: Exception) {
            listener?.onFailure(e.message.toString())
            e.printStackTrace()
        }
    }
}
