package com.study.privatestudy.ui.my

import com.study.privatestudy.account.AccountManager
import com.study.privatestudy.account.Finished

/**
 * Refreshes VIP state for ConvertVipActivity; completion is ignored by ConvertVipCallback.
 */
class ConvertVipRunnable(private val activity: ConvertVipActivity) : Runnable {
    class ConvertVipCallback() : Finished {
        override fun onFinished() {}
    }

    override fun run() {
        AccountManager.getApi().refreshVip(activity, ConvertVipCallback())
    }
}
