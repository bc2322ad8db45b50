/*
 * Creates LoginPresenter with this activity passed twice, then looks for a code both in the
 * launching intent and in any later intent through onNewIntent. A non-empty code goes to
 * loginByWxCode. The presenter answers through onQueryResult, whose from value picks the next
 * screen, or through onQueryFailed, which shows the message. Both callbacks post their work with
 * runOnUiThread.
 */
package com.study.privatestudy.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import com.study.privatestudy.R
import com.study.privatestudy.account.WXLoginManager
import com.study.privatestudy.album.contract.AlbumView
import com.study.privatestudy.data.presenter.LoginPresenter
import com.study.privatestudy.db.entity.CourseAlbumDbEntity
import com.study.privatestudy.ui.main.MainActivity
import com.study.privatestudy.ui.my.ConvertVipActivity
import com.study.privatestudy.ui.pay.BuyActivity

/**
 * WeChat login. The button sends WeChat's auth request; WeChat answers through wxapi.WXEntryActivity, which hands
 * the code back here (extra "code"); the login then goes where App's login source says.
 */
class LoginWXActivity : BaseActivity(), AlbumView {

    private var presenter: LoginPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_wx)
        presenter = LoginPresenter(this, this)
        findViewById<Button>(R.id.wx_login_btn).setOnClickListener { WXLoginManager.getInstance().login(this) }
        // The activity may be started with the code already in its intent, so onCreate checks too.
        handleCode(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // When the running activity receives a new intent, the code arrives here. setIntent is not
        // called, so intent still returns the original one.
        handleCode(intent)
    }

    private fun handleCode(intent: Intent?) {
        val code = intent?.getStringExtra(EXTRA_CODE)
        // A null or empty code does nothing, so a plain launch only shows the login button.
        if (!code.isNullOrEmpty()) presenter?.loginByWxCode(this, code)
    }

    /**
     * Album loads are not handled here.
     */
    override fun onAlbumsLoaded(list: List<CourseAlbumDbEntity>) {}

    override fun onQueryResult(from: String, funName: String) {
        runOnUiThread {
            // "pay" opens BuyActivity, "vip" opens ConvertVipActivity, and any other value,
            // including an unknown one, opens MainActivity.
            val target = when (from) {
                "pay" -> BuyActivity::class.java
                "vip" -> ConvertVipActivity::class.java
                else -> MainActivity::class.java
            }
            // CLEAR_TOP with SINGLE_TOP closes whatever sits above an existing target instance and
            // hands it the intent instead of creating a new one.
            startActivity(Intent(this, target).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
            // Closes the login screen so going back does not return to it.
            finish()
        }
    }

    override fun onQueryFailed(msg: String) {
        runOnUiThread { Toast.makeText(this, msg, Toast.LENGTH_LONG).show() }
    }

    companion object {
        /**
         * handleCode reads the code under this key, so the sending activity must use the same
         * name.
         */
        const val EXTRA_CODE = "code"
    }
}
