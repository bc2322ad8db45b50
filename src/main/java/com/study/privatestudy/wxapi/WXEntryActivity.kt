/*
 * Turns WeChat's login response into a start of LoginWXActivity that carries the auth code.
 */
package com.study.privatestudy.wxapi

import android.content.Intent
import com.study.privatestudy.ui.LoginWXActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth

/** WeChat's callback for the login request: a granted SendAuth.Resp's code goes on to LoginWXActivity. */
class WXEntryActivity : WXCallbackActivity() {

    override fun onResp(resp: BaseResp?) {
        // A cancel, a denial, another type of response or an empty code starts nothing; the base
        // class closes the screen anyway.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK && !resp.code.isNullOrEmpty()) {
            // CLEAR_TOP with SINGLE_TOP reuses a LoginWXActivity already in the task, which then
            // receives the code through onNewIntent.
            startActivity(Intent(this, LoginWXActivity::class.java)
                    .putExtra(LoginWXActivity.EXTRA_CODE, resp.code)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        }
    }
}
