/*
 * Reports a failed redemption. The result code picks the background image, the message and the
 * analytics event, and the OK link dismisses the dialog and then asks the optional listener to
 * retry through onReConvert. The layout is set before the when block because the views it looks up
 * come from that layout.
 */
package com.study.privatestudy.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.dotools.umlibrary.UMPostUtils
import com.study.privatestudy.R

class RedeemResultDialog(context: Context, private val resultCode: Int, val listener: VipConvertDialogListener?) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_layout_convert_result)
        setCanceledOnTouchOutside(false)
        // Only 2401, 2402 and 2404 are handled; any other code keeps the layout's default image
        // and text and logs no event. For example, 2404 sets the ic_bg_convert_no image and its
        // message and logs code_no_exist.
        when (resultCode) {
            2401 -> {
                findViewById<ImageView>(R.id.bg).setImageResource(R.drawable.ic_bg_convert_timeout)
                findViewById<TextView>(R.id.msg_txt).text = "兑换码已过期"
                UMPostUtils.onEvent(context, "code_time_out")
            }
            2402 -> {
                findViewById<ImageView>(R.id.bg).setImageResource(R.drawable.ic_bg_convert_exchanged)
                findViewById<TextView>(R.id.msg_txt).text = "兑换码已被兑换"
                UMPostUtils.onEvent(context, "code_exchanged")
            }
            2404 -> {
                findViewById<ImageView>(R.id.bg).setImageResource(R.drawable.ic_bg_convert_no)
                findViewById<TextView>(R.id.msg_txt).text = "兑换码不存在"
                UMPostUtils.onEvent(context, "code_no_exist")
            }
        }
        findViewById<TextView>(R.id.ok_txt).setOnClickListener {
            dismiss()
            listener?.onReConvert()
        }
    }

    interface VipConvertDialogListener {
        fun onReConvert()
    }
}
