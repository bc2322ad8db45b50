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
 * Same handling as the save callback: replaces the global user, caches it under "userinfo" and
 * marks the app logged in.
 */
internal class FetchUserInfoCallback(private val client: AccountManager, private val listener: AccountManager.QueryCallback?) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Logger.log(e.message.toString())
        listener?.onFailure(e.message.toString())
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            // A missing body or data throws inside the try and reaches onFailure.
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
            // Reported as success even when parsing yields null.
            listener?.onSuccess(s)
        } catch (e: Exception) {
            listener?.onFailure(e.message.toString())
            e.printStackTrace()
        }
    }
}
