/*
 * Offers to redeem a code. Confirming dismisses the dialog and then calls the optional
 * ConfirmCallback. Closing asks AccountManager to clear the clipboard and dismisses without
 * notifying the callback.
 */
package com.study.privatestudy.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.study.privatestudy.R
import com.study.privatestudy.account.AccountManager

class RedeemCodeDialog(context: Context, val callback: ConfirmCallback?) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_layout_open_vip)
        setCanceledOnTouchOutside(false)
        findViewById<Button>(R.id.btn_add).setOnClickListener {
            dismiss()
            callback?.onConfirm()
        }
        // Only this path touches the clipboard; confirming leaves it as it is.
        findViewById<TextView>(R.id.close_txt).setOnClickListener {
            AccountManager.getInstance().clearClipboard(context)
            dismiss()
        }

    }

    interface ConfirmCallback {
        fun onConfirm()
    }
}
