/*
 * Shows a one-button confirmation dialog on a transparent window that taps outside cannot cancel.
 * Pressing OK dismisses the dialog first and then notifies the caller's Callback.
 */
package com.study.privatestudy.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.TextView
import com.study.privatestudy.R

class ConfirmDialog(context: Context, callback: Callback) : Dialog(context) {
    /**
     * The property is nullable even though the constructor argument is not, so the click handler
     * reaches it through a safe call.
     */
    val callback: Callback? = callback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_layout_confirm)
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.ok_btn).setOnClickListener {
            dismiss()
            callback?.onConfirm()
        }
    }


    interface Callback{
        fun onConfirm()
    }
}
