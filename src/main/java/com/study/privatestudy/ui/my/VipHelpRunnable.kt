package com.study.privatestudy.ui.my

import com.study.privatestudy.account.AccountManager
import com.study.privatestudy.account.Finished

/**
 * Refreshes VIP state for VipHelpActivity; completion is ignored by VipHelpCallback.
 */
class VipHelpRunnable(private val activity: VipHelpActivity) : Runnable {
    class VipHelpCallback() : Finished {
        override fun onFinished() {}
    }

    override fun run() {
        AccountManager.getApi().refreshVip(activity, VipHelpCallback())
    }
}
