/*
 * Serves a fixed list of fragments to the main ViewPager, where position n is simply the n-th list
 * element.
 */
package com.study.privatestudy.ui.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * FragmentPagerAdapter 主界面的 ViewPagerAdapter
 * Simple class PagerAdapter
 */
class MainPagerAdapter(private val fragments: List<Fragment>, fm: FragmentManager?) : FragmentPagerAdapter(fm!!) {
    private var pageTitles: Array<String>? = null

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return pageTitles!![position]
    }
}
