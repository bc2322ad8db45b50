/*
 * Runnable that VipHelpActivity posts after resuming; it requests a vip refresh and ignores the
 * completion callback.
 */
package com.study.privatestudy.ui.my

import com.study.privatestudy.account.AccountManager

class VipHelpRunnable(private val activity: VipHelpActivity) : Runnable {
    class VipHelpCallback() : AccountManager.Finished {
        override fun onFinished() {}
    }

    override fun run() {
        AccountManager.getInstance().refreshVip(activity, VipHelpCallback())
    }
}
