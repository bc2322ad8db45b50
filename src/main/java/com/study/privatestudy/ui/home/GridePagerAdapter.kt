/*
 * Serves a fixed list of fragments as ViewPager pages; the page count follows the fragment list
 * and each title comes from the same index in titles.
 */
package com.study.privatestudy.ui.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class GridePagerAdapter(
    fm: FragmentManager,
    private var fragments: List<Fragment>,
    private var titles: List<String>?
) : FragmentPagerAdapter(fm) {
    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    /**
     * This throws if titles is null or shorter than the fragment list.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return titles!![position]
    }
}
