/*
 * Turns a successful WeChat payment response into a return to MainActivity.
 */
package com.study.privatestudy.wxapi

import android.content.Intent
import com.study.privatestudy.ui.main.MainActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp

/** WeChat's pay callback: a paid PayResp brings MainActivity back with isBuyOk, whose onNewIntent refreshes. */
class WXPayEntryActivity : WXCallbackActivity() {

    override fun onResp(resp: BaseResp?) {
        // A failed or cancelled payment starts nothing, so MainActivity is not told to refresh.
        if (resp is PayResp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // CLEAR_TOP with SINGLE_TOP closes the screens above an existing MainActivity and
            // delivers the extra to it instead of creating a new one.
            startActivity(Intent(this, MainActivity::class.java)
                    .putExtra("isBuyOk", true)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP))
        }
    }
}
