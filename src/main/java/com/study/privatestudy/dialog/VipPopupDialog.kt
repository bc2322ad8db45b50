/*
 * Promotes membership on a transparent window that cannot be cancelled by tapping outside. The
 * button logs an analytics event chosen by the page argument, opens VipHelpActivity and then
 * dismisses; the close icon only dismisses.
 */
package com.study.privatestudy.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import com.dotools.umlibrary.UMPostUtils
import com.study.privatestudy.R
import com.study.privatestudy.ui.my.VipHelpActivity

class VipPopupDialog(context: Context, private val page: String) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_layout_vip_popup)
        setCanceledOnTouchOutside(false)
        findViewById<Button>(R.id.btn_add).setOnClickListener {
            // Only "home" and "player" log an event; any other page value skips logging but still
            // opens VipHelpActivity.
            when (page) {
                "home" -> UMPostUtils.onEvent(context, "fp_vip_pop_wechat_click")
                "player" -> UMPostUtils.onEvent(context, "free_video_vip_pop_wechat_click")
            }
            context.startActivity(Intent(context, VipHelpActivity::class.java))
            dismiss()
        }
        findViewById<ImageView>(R.id.close_img).setOnClickListener {
            dismiss()
        }
    }

}
