/*
 * Handles the server answer to an automatic VIP exchange, an event tagged type auto. onSuccess
 * parses the JSON and, when it grants a later expiry, updates the global user, logs analytics and
 * shows a confirmation whose button calls listener. onError picks a dialog by server code on the
 * UI thread and ignores codes not listed.
 */
package com.study.privatestudy.account

import android.app.Activity
import android.content.Intent

import com.dotools.umlibrary.UMPostUtils
import com.study.privatestudy.App
import com.study.privatestudy.bean.UserInfoEntity
import com.study.privatestudy.dialog.ConfirmDialog
import com.study.privatestudy.dialog.RedeemCodeDialog
import com.study.privatestudy.dialog.RedeemResultDialog
import com.study.privatestudy.ui.my.ConvertVipActivity

import java.util.HashMap

internal class LoginResultHandler(private val client: AccountManager, private val activity: Activity, private val listener: AccountManager.Finished?) : AccountManager.ApiCallback {
    override fun onSuccess(json: String) {
        val entity = AccountManager.getGson(client).fromJson(json, UserInfoEntity::class.java)
        // The global user must already have data, or this throws. Only a strictly later expiry
        // counts: with a current value of 100, an answer of 100 shows nothing and never calls the
        // listener.
        if (entity != null && entity.data != null && entity.data?.userValidityTime!! > App.sUserInfoEntity.data!!.userValidityTime) {
            App.isVipExchanged = true
            client.clearClipboard(activity)
            // Only the expiry is copied, and the rest of the global user stays as it was.
            App.sUserInfoEntity.data!!.userValidityTime = entity.data!!.userValidityTime

            val map: MutableMap<String, String> = HashMap()
            map["type"] = "auto"
            UMPostUtils.onEventMap(activity, "vip_exchange_succeed", map)
            activity.runOnUiThread {
                ConfirmDialog(activity, object : ConfirmDialog.Callback {
                    override fun onConfirm() {
                        listener?.onFinished()
                    }
                }).show()
            }
        }
    }

    override fun onError(msg: String, code: Int) {
        activity.runOnUiThread {
            when (code) {
                // These codes clear the clipboard and show the result dialog keyed by code. 502
                // leaves the clipboard as it is and offers manual entry in ConvertVipActivity,
                // where CLEAR_TOP closes activities above an existing instance.
                2404, 2401, 2402 -> {
                    client.clearClipboard(activity)
                    RedeemResultDialog(activity, code, object : RedeemResultDialog.VipConvertDialogListener {
                        override fun onReConvert() {}
                    }).show()
                }
                502 -> {
                    UMPostUtils.onEvent(activity, "code_servise_pop_show")
                    RedeemCodeDialog(activity, object : RedeemCodeDialog.ConfirmCallback {
                        override fun onConfirm() {
                            UMPostUtils.onEvent(activity, "code_servise_pop_by_hand_click")
                            val intent = Intent(activity, ConvertVipActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            activity.startActivity(intent)
                        }
                    }).show()
                }
            }
        }
    }
}
