/*
 * A lazily created singleton that starts a WeChat OAuth login through the OpenSDK. login registers
 * a fresh IWXAPI on every call, then sends a SendAuth request with the userinfo scope and a fixed
 * state string.
 */
package com.study.privatestudy.account

import android.content.Context

import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXLoginManager private constructor() {

    private var wxApi: IWXAPI? = null

    /**
     * 注册微信
     */
    fun register(cxt: Context) {
        wxApi = WXAPIFactory.createWXAPI(cxt, "YOUR_WECHAT_APP_ID", true)
    }

    /**
     * 微信登录
     */
    fun login(cxt: Context) {
        // Registering first ensures wxApi is set, so the !! below cannot fail.
        register(cxt)
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_auth_shici"
        wxApi!!.sendReq(req)
    }

    companion object {
        @Volatile
        private var instance: WXLoginManager? = null
        fun getInstance(): WXLoginManager {
            // Double-checked locking on the volatile field creates a single instance.
            if (instance == null) synchronized(WXLoginManager::class.java) {
                if (instance == null) {
                    instance = WXLoginManager()
                }
            }
            return instance!!
        }
    }
}
