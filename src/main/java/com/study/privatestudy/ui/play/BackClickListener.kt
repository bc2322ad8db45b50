/*
 * Finishes the given player activity whenever the clicked view is tapped.
 */
package com.study.privatestudy.ui.play

import android.view.View

class BackClickListener(
        private val activity: PlayerActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }

}
