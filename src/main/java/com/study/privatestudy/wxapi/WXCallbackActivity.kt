/*
 * Base class for the WeChat SDK callback screens. It passes each incoming intent, the first one or
 * a new one, to the SDK, which calls the subclass's onResp, and then closes at once. Subclasses
 * only decide what a response leads to.
 */
package com.study.privatestudy.wxapi

import android.content.Intent
import android.os.Bundle
import com.study.privatestudy.ui.BaseActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/** A screen WeChat calls back: hands WeChat's intent to the SDK, which calls onResp, then closes. */
abstract class WXCallbackActivity : BaseActivity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the intent being handled.
        setIntent(intent)
        handle(intent)
    }

    private fun handle(intent: Intent?) {
        // handleIntent answers false for an intent that does not come from WeChat.
        WXAPIFactory.createWXAPI(this, null, false).handleIntent(intent, this)
        // Closes whether or not the intent was handled, so the screen does not stay visible.
        finish()
    }

    /**
     * Requests that WeChat sends are ignored.
     */
    override fun onReq(req: BaseReq?) {}
}
