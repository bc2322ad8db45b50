/*
 * Reads versionName for the app's own package. A lookup failure or a null versionName gives an
 * empty version, so the text is then just the app name followed by a space.
 */
package com.study.privatestudy.ui.my

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.study.privatestudy.R
import com.study.privatestudy.ui.BaseActivity

/** About: the app's name and version. */
class AboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        findViewById<View>(R.id.back_img).setOnClickListener { finish() }
        val version = try {
            // Flags 0 asks for no extra package details; versionName is enough here.
            packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
        findViewById<TextView>(R.id.version_txt).text = getString(R.string.app_name) + " " + version
    }
}
