/*
 * One listener class serves two views, told apart by the index fixed at construction. All other
 * state is read from the fragment at click time, so the listener holds no copy of it.
 */
package com.study.privatestudy.ui.home

import android.view.View

/** 0: the recommend area (banner mode: the daily banner; course mode: the daily course); 1: the loading layout's retry. */
class HomeClickListener(private val index: Int, private val fragment: HomeFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> {
                // With no adapter or no presenter the click is ignored, and the guide image stays
                // visible.
                val presenter = fragment.getAlbumAdapter()?.presenter ?: return
                val act = fragment.requireActivity()
                if (fragment.isShowingBanners()) presenter.onBannerClick(act, fragment.getSpecialBannerIndex())
                else presenter.playCourse(act)
                // Hidden after either action; a null guide view is skipped.
                fragment.getGuideImageView()?.visibility = View.GONE
            }
            1 -> {
                // Reloads banners and albums together. Any index other than 0 or 1 does nothing.
                fragment.reloadBanners()
                fragment.reloadAlbums()
            }
        }
    }
}
