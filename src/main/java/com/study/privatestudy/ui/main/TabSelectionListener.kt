/*
 * Moves the main ViewPager to the page that matches the tapped bottom tab, using the same 0–3 page
 * order as MainActivity.
 */
package com.study.privatestudy.ui.main

import android.view.MenuItem
import com.dotools.umlibrary.UMPostUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.study.privatestudy.R
import kotlinx.android.synthetic.main.activity_main.*

internal class TabSelectionListener(private val activity: MainActivity) : BottomNavigationView.OnNavigationItemSelectedListener {
    override fun onNavigationItemSelected(it: MenuItem): Boolean {
        var isSuccess = true
        when (it.itemId) {
            R.id.tab_home -> {
                activity.home_vp.currentItem = (0)
            }
            R.id.tab_my -> {
                activity.home_vp.currentItem = (3)
            }
            R.id.tab_study -> {
                // When the user is not logged in, ensureLoggedIn has already opened the login
                // screen. Returning false then leaves the previous tab highlighted.
                if(activity.ensureLoggedIn(activity)) {
                    activity.home_vp.currentItem = (2)
                }else{
                    isSuccess = false
                }
            }
            R.id.tab_havealbum -> {
                activity.home_vp.currentItem = (1)
                UMPostUtils.onEvent(activity, "bought_page_item_click")
            }

        }
        // Unknown item ids fall through and return true without changing the page.
        return isSuccess
    }
}
