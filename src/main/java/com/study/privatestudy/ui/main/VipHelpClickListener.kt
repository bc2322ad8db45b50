/*
 * Opens VipHelpActivity and logs a click event when the floating VIP image set up in
 * MainActivity.onCreate is tapped.
 */
package com.study.privatestudy.ui.main

import android.content.Intent
import android.view.View
import com.dotools.umlibrary.UMPostUtils
import com.study.privatestudy.ui.my.VipHelpActivity

internal class VipHelpClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.startActivity(Intent(activity,VipHelpActivity::class.java))
        UMPostUtils.onEvent(activity, "float_box_click")
    }
}
