/*
 * Runnable that asks AccountManager to refresh the vip state for ConvertVipActivity; its callback
 * ignores completion.
 */
package com.study.privatestudy.ui.my

import com.study.privatestudy.account.AccountManager

class ConvertVipRunnable(private val activity: ConvertVipActivity) : Runnable {
    class ConvertVipCallback() : AccountManager.Finished {
        override fun onFinished() {}
    }

    override fun run() {
        AccountManager.getInstance().refreshVip(activity, ConvertVipCallback())
    }
}
