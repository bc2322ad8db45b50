/*
 * Wires three views. The back view closes the screen. clear_history calls CourseManager's
 * clearHistory and shows a short toast once the call returns, without checking any result. The
 * logout button calls AccountManager's logout and then closes the screen.
 */
package com.study.privatestudy.ui.Setting

import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.study.privatestudy.R
import com.study.privatestudy.account.AccountManager
import com.study.privatestudy.account.CourseManager
import com.study.privatestudy.ui.BaseActivity

/** Settings of a logged-in user: clear the study history, log out. */
class SettingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        findViewById<View>(R.id.back_img).setOnClickListener { finish() }
        findViewById<View>(R.id.clear_history).setOnClickListener {
            CourseManager.getInstance().clearHistory()
            Toast.makeText(this, "学习记录已清除", Toast.LENGTH_SHORT).show()
        }
        findViewById<View>(R.id.logout_btn).setOnClickListener {
            AccountManager.getInstance().logout()
            // Closes the screen after logout so the settings of a logged-out user stay shown no
            // longer.
            finish()
        }
    }
}
