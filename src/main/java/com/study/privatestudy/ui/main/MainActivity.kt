/*
 * Hosts the main screen, a four-page ViewPager with a bottom navigation bar whose selection is
 * kept in step with the page in both directions. onCreate builds the fragments and then the
 * adapter, wires both listeners, loads prices and course history, and registers a local broadcast
 * receiver that onDestroy unregisters. Purchase results that arrive through onNewIntent reload
 * user info first and then refresh the pages on the main thread. The bought-albums tab is shown or
 * hidden from the account's VIP state and the album cache on create, on every resume and on a
 * broadcast.
 */
package com.study.privatestudy.ui.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.dotools.umlibrary.UMPostUtils
import com.google.gson.Gson
import com.study.privatestudy.App
import com.study.privatestudy.R
import com.study.privatestudy.account.FixedPriceApi
import com.study.privatestudy.account.CourseManager
import com.study.privatestudy.account.AccountManager
import com.study.privatestudy.account.AccountManager.VipState
import com.study.privatestudy.bean.PriceEntity
import com.study.privatestudy.ui.BaseActivity
import com.study.privatestudy.ui.LoginWXActivity
import com.study.privatestudy.ui.home.HomeFragment
import com.study.privatestudy.ui.my.MyFragment
import com.study.privatestudy.ui.pay.HaveAlbumFragment
import com.study.privatestudy.ui.study.StudyHistoryFragment
import com.study.privatestudy.AlbumCache
import com.tools.permissions.library.DOPermissions
import common.log.util.Logger
import kotlinx.android.synthetic.main.activity_main.*

/**
 * MainActivity 主页面
 */
class MainActivity : BaseActivity(),DOPermissions.DOPermissionsCallbacks {

    // Built once in onCreate from the four fragments, in the page order that the tab and page
    // listeners rely on.
    private var pagerAdapter: MainPagerAdapter? = null

    var haveAlbumFragment: HaveAlbumFragment? = null
    private var studyHistoryFragment:StudyHistoryFragment? = null
    var myFragment:MyFragment? = null
    var homeFragment:HomeFragment? = null
    // Shared parser for the fixed-price response in onCreate.
    val gson = Gson()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        homeFragment = HomeFragment()
        myFragment = MyFragment()
        studyHistoryFragment = StudyHistoryFragment()
        haveAlbumFragment = HaveAlbumFragment()
        img_getvip.setOnClickListener(VipHelpClickListener(this))
        // List order fixes the page indices: 0 home, 1 bought albums, 2 study history, 3 my;
        // TabSelectionListener and onPageSelected hard-code these numbers.
        val fragments = listOf<Fragment>(homeFragment!!,haveAlbumFragment!!,studyHistoryFragment!!,myFragment!!)
        pagerAdapter = MainPagerAdapter(fragments, supportFragmentManager)
        // With four pages, a limit of 3 keeps every fragment alive, so the refresh calls in
        // onResume and the receiver reach fragments that still exist.
        home_vp.offscreenPageLimit = 3
        home_vp.adapter = pagerAdapter
        updateBottomTabVisibility()
        // A null tint list keeps the menu icons' own colours instead of the default tint.
        bottomView.itemIconTintList = null
        bottomView.setOnNavigationItemSelectedListener(TabSelectionListener(this))
        home_vp.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Setting selectedItemId also runs TabSelectionListener, so swiping to page 2 also
            // goes through ensureLoggedIn.
            override fun onPageSelected(position: Int) {
                when(position){
                    0 ->{
                        bottomView.selectedItemId = R.id.tab_home
                    }
                    1 ->{
                        bottomView.selectedItemId = R.id.tab_havealbum
                        UMPostUtils.onEvent(this@MainActivity, "bought_bottom_page_show")
                    }
                    2 ->{
                        UMPostUtils.onEvent(this@MainActivity, "bottom_record_click")
                        bottomView.selectedItemId = R.id.tab_study
                    }
                    3 ->{
                        bottomView.selectedItemId = R.id.tab_my
                    }
                }

            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
        FixedPriceApi.factory.getInstance().queryFixedPrices(this, object :FixedPriceApi.ResultCallback{
            override fun onSuccess(response: String) {
                // The price is stored only when both the parsed entity and its data are non-null.
                // Otherwise App.sPriceEntity keeps its previous value.
                val entity = gson.fromJson(response, PriceEntity::class.java)
                if (entity != null) {
                    if (entity.data != null) {
                        App.sPriceEntity = entity
                    }
                }
            }

            // On failure App.sPriceEntity is left unchanged.
            override fun onError(error: String) {
            }

        })
        CourseManager.getInstance().loadHistory()
        registerJumpReceiver()
        UMPostUtils.onEvent(this, "fp_show")
    }

    // Item 1 is the bought-albums tab. It shows only for a logged-in non-VIP user with at least
    // one cached album: a logged-in non-VIP user with 2 albums sees it, while a VIP or NOLOGIN
    // user, or one with a null or empty cache, does not. Any exception is printed and the tab
    // keeps its current visibility.
    private fun updateBottomTabVisibility() {
        try {
            val vip = AccountManager.getInstance().vipState
            bottomView.menu.getItem(1).isVisible =
                vip != VipState.VIP && vip != VipState.NOLOGIN
                        && AlbumCache.albums != null
                        && AlbumCache.albums!!.size != 0
            if (bottomView.menu.getItem(1).isVisible) UMPostUtils.onEvent(this, "bought_bottom_show")
        }catch (e:Exception){
            e.printStackTrace()
        }

    }


    override fun onDestroy() {
        super.onDestroy()
        localBroadcastManager?.unregisterReceiver(receiver!!)
        System.exit(0)
    }

    // Handles relaunches that carry isBuyOk=true. It logs the album purchase event when
    // App.payType is "album", then reloads user info before refreshing banners, albums, user info
    // and bought albums.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            if (intent.getBooleanExtra("isBuyOk", false)) {
                try {
                    Logger.log("isBuyOk")
                    if (App.payType.equals("album")) {
                        Logger.log("购买专辑成功")
                        UMPostUtils.onEvent(this, "purchase_single_purchase_succeed")
                    }
                    if (myFragment != null) {
                        myFragment?.loadUserInfo(object : CourseManager.Listener {
                            override fun onUserInfoLoaded(json: String) {
                                Logger.log("isBuyOk:queryUserInfo querySuccess")
                                // runOnUiThread runs the fragment refreshes on the main thread,
                                // whichever thread delivers the callback.
                                runOnUiThread(Runnable {
                                    if (homeFragment != null)
                                        homeFragment!!.reloadBanners()
                                    if (homeFragment != null)
                                        homeFragment!!.reloadAlbums()
                                    if (myFragment != null) myFragment!!.refreshUserInfo()
                                    if (haveAlbumFragment != null) haveAlbumFragment!!.refreshData()
                                })
                            }
                        })
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This is the intent that started the activity; onNewIntent does not replace it, so a
        // purchase relaunch still gets this refresh. A launch intent with isBuyOk=true skips it on
        // every resume.
        if (intent != null && !intent.getBooleanExtra("isBuyOk", false)) {
            if (homeFragment != null) homeFragment!!.reloadAlbums()
            if (myFragment != null) myFragment!!.refreshUserInfo()
            if (studyHistoryFragment != null) studyHistoryFragment!!.refreshData()
            if (haveAlbumFragment != null) haveAlbumFragment!!.refreshData()
        }

        // Runs on every resume so that a login, VIP change or album purchase made in another
        // screen updates the tab.
        updateBottomTabVisibility()
    }

    // Both are set in registerJumpReceiver and used by onDestroy to unregister the same receiver
    // instance.
    private var localBroadcastManager: LocalBroadcastManager? = null
    private var receiver: BroadcastReceiver? = null

    // Only the four actions below are handled. LocalBroadcastManager delivers them on the main
    // thread, so the receiver changes views directly.
    fun registerJumpReceiver() {
        localBroadcastManager =
            LocalBroadcastManager.getInstance(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction("ACTION_JUMP_HOME")
        intentFilter.addAction("ACTION_UPDATE_USER")
        intentFilter.addAction("ACTION_UPDATE_HAVEALBUM")
        intentFilter.addAction("ACTION_UPDATE_HISTORY")
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                Logger.log("接收:" + intent?.action)
                when (intent?.action) {
                    "ACTION_JUMP_HOME" -> {
                        // Moves to page 2, the study history page, which in turn selects tab_study
                        // through onPageSelected.
                        home_vp.currentItem = (2)
                    }
                    "ACTION_UPDATE_USER" -> {
                        if (myFragment != null) myFragment!!.refreshUserInfo()
                    }
                    "ACTION_UPDATE_HAVEALBUM" ->{
                        updateBottomTabVisibility()
                    }
                    "ACTION_UPDATE_HISTORY" -> studyHistoryFragment?.refreshData()
                }
            }
        }
        localBroadcastManager?.registerReceiver(
            receiver!!,
            intentFilter
        )
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    // Returns false and opens LoginWXActivity when the account state is NOLOGIN; otherwise returns
    // true. The context is used only to build the login intent.
    fun ensureLoggedIn(context: Context): Boolean {
        if(AccountManager.getInstance().vipState == VipState.NOLOGIN){
            startActivity(Intent(context,LoginWXActivity::class.java))
            return false
        }
        return true
    }
}
