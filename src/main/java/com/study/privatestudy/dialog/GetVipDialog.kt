/*
 * Presents a membership offer with two actions and a close icon on a transparent window that
 * cannot be cancelled by tapping outside. Each action dismisses the dialog before forwarding to
 * the optional GetVipListener, so the listener runs after the dialog is gone. A null listener
 * leaves only the dismissal.
 */
package com.study.privatestudy.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.study.privatestudy.R

class GetVipDialog(context: Context, val listener: GetVipListener?) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_layout_get_vip)
        setCanceledOnTouchOutside(false)
        findViewById<Button>(R.id.get_vip).setOnClickListener {
            dismiss()
            listener?.onGetVip()
        }
        findViewById<TextView>(R.id.buy_txt).setOnClickListener {
            dismiss()
            listener?.onBuy()
        }
        // Closing reports nothing to the listener, unlike the other two controls.
        findViewById<ImageView>(R.id.close_img).setOnClickListener {
            dismiss()
        }
    }

    interface GetVipListener{
        fun onGetVip()
        fun onBuy()
    }
}
