/*
 * Shows one course album passed in the launching intent, loads its price from the server and
 * starts a WeChat payment for it. onCreate first checks login and VIP state, then reads the album,
 * requests the price and wires the buttons through ButtonClickListener. The loadPrice callback
 * fills afpId and price on the UI thread. onBuyClick submits an order only once afpId is set, and
 * a successful WeChat order goes to wxPay, which sends it through the wxApi created in onCreate.
 * onNewIntent reloads the price.
 */
package com.study.privatestudy.ui.pay

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.alipay.sdk.app.EnvUtils
import com.bumptech.glide.Glide
import com.dotools.umlibrary.UMPostUtils
import com.google.gson.Gson
import com.study.privatestudy.App
import com.study.privatestudy.PayMethod
import com.study.privatestudy.R
import com.study.privatestudy.account.AccountManager
import com.study.privatestudy.account.FixedPriceApi
import com.study.privatestudy.bean.PriceEntity
import com.study.privatestudy.bean.WxSubmitOrderEntity
import com.study.privatestudy.db.entity.CourseAlbumDbEntity
import com.study.privatestudy.dialog.GetVipDialog
import com.study.privatestudy.ui.BaseActivity
import com.study.privatestudy.ui.LoginWXActivity
import com.study.privatestudy.ui.my.VipHelpActivity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import common.log.util.Logger

class BuyAlbumActivity : BaseActivity() {

    /**
     * Sale price of the first entry returned by queryAlbumPrices, used here only for display.
     */
    private var price = 0.0

    private var wxApi: IWXAPI? = null
    private var album: CourseAlbumDbEntity? = null
    val gson = Gson()

    /**
     * 1:微信 0:支付宝
     */
    private var payType = 1
    /**
     * Price id of that first entry; empty until the price request succeeds.
     */
    private var afpId = ""

    // 上次点击支付的时间（秒）
    private var lastClickTime: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_album_new)

        UMPostUtils.onEvent(this, "purchase_single_show")
        // With no user logged in this opens the login screen and calls finish(), but onCreate
        // keeps running, so the views below are still bound.
        checkVipPopup()
        initWxApi(this)
        // Strikes through the original-price text so it reads as the crossed-out old price beside
        // the sale price.
        findViewById<TextView>(R.id.price_0_txt).paintFlags =
            findViewById<TextView>(R.id.price_0_txt).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        // The launching intent must carry a serializable "album" extra of this type; without it
        // the non-null cast throws, and loadPrice depends on album and its caId being set.
        album = intent.getSerializableExtra("album") as CourseAlbumDbEntity
        loadPrice()
        findViewById<ImageView>(R.id.back_img).setOnClickListener(
            ButtonClickListener(
                0, this
            )
        )
        findViewById<TextView>(R.id.album_name).text = album?.caName
        findViewById<TextView>(R.id.total_num).text = "${album?.caTotalNumber}" + "个课程"
        Glide.with(this).load(album?.caCoverImageUrl).placeholder(R.drawable.bf_force)
            .into(findViewById<ImageView>(R.id.album_img))
        // Both purchase controls share the same path, since indexes 1 and 2 each call onBuyClick.
        findViewById<Button>(R.id.pay_btn).setOnClickListener(ButtonClickListener(1, this))
        findViewById<Button>(R.id.pay_img).setOnClickListener(ButtonClickListener(2, this))
        findViewById<TextView>(R.id.buy_all_txt).setOnClickListener(ButtonClickListener(3, this))
    }

    /**
     * The index picks the action: 0 closes, 1 and 2 start a purchase, 3 opens the full purchase
     * screen. Any other index throws.
     */
    internal class ButtonClickListener constructor(
        private val index: Int,
        private val target: BuyAlbumActivity
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            when(index) {
                0 -> {
                    target.finish()
                }
                1 -> {
                    target.onBuyClick()
                }
                2 -> {
                    target.onBuyClick()
                }
                3 -> {
                    UMPostUtils.onEvent(target, "purchase_single_jump_to_all_click")
                    val intent = Intent(target, BuyActivity::class.java)
                    target.startActivity(intent)
                }
                else -> throw NullPointerException()
            }
        }

    }


    /**
     * Only the price is refreshed; the new intent's extras are not read, so album stays the one
     * set in onCreate.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        loadPrice()
    }

    /**
     * Marks the login as coming from payment both in the intent extra and in App.sFromByLogin,
     * then closes this screen.
     */
    fun showLoginRequired() {
        Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show()
        val map = mutableMapOf<String, String>()
        map["from"] = "支付页"
        UMPostUtils.onEventMap(this, "sign_up_page_show", map)
        val intent = Intent(this, LoginWXActivity::class.java)
        intent.putExtra("from", "pay")
        App.sFromByLogin = "pay"
        startActivity(intent)
        finish()
    }

    /**
     * caId!! throws if album or its id is null. Only the first price entry is used; null or empty
     * data leaves the old values and labels. For afpPrice 9.9, price_txt shows "9.9" and
     * albume_price_txt "9.9 元". Views and fields are written inside runOnUiThread because the
     * callback may not run on the main thread.
     */
    fun loadPrice() {
        FixedPriceApi.getInstance().queryAlbumPrices(this, album?.caId!!,
            object : FixedPriceApi.ResultCallback {
                override fun onSuccess(json: String) {
                    val priceEntity = gson.fromJson(json, PriceEntity::class.java)
                    if (priceEntity != null && priceEntity.data != null && priceEntity.data.size > 0) {
                        runOnUiThread {
                            afpId = priceEntity.data[0].afpId
                            price = priceEntity.data[0].afpPrice
                            findViewById<TextView>(R.id.price_0_txt).text = "原价:" + priceEntity.data[0].afpOriginalPrice
                            findViewById<TextView>(R.id.price_txt).text = price.toString()
                            findViewById<TextView>(R.id.albume_price_txt).text = price.toString() + " 元"
                        }
                    }

                }

                override fun onError(msg: String) {
                    // Only a "502" message shows the server-error toast; any other error is
                    // silent.
                    if (msg.equals("502")) {
                        runOnUiThread {
                            Toast.makeText(this@BuyAlbumActivity, R.string.error_server, Toast.LENGTH_LONG).show()
                        }
                    }
                }
            })
    }

    /**
     * The throttle works in whole seconds: a passing click at 100 s stores 100, a click at 101 s
     * gives 1 < 2 and returns, and a click at 102 s goes on. Rejected clicks do not update
     * lastClickTime, so rapid tapping never extends the wait. The throttle runs before the login
     * check, so a logged-out click also starts the two-second window.
     */
    fun onBuyClick() {
        val now = System.currentTimeMillis() / 1000
        if (now - lastClickTime < 2) {
            Logger.log("太频繁点击")
            return
        }
        UMPostUtils.onEvent(this, "purchase_single_purchase_click")
        lastClickTime = (System.currentTimeMillis() / 1000).toInt()
        if (AccountManager.getInstance().getVipState() === AccountManager.VipState.NOLOGIN) {
            showLoginRequired()
            return
        }
        // The order needs this album's price id; until it has loaded the click only logs the
        // event.
        if (afpId.isNotEmpty()) {
            // payType starts at 1, so the WeChat branch below runs unless payType is changed.
            if (payType == 0) {
                FixedPriceApi.getInstance().submitOrder(
                    this,
                    PayMethod.ALI_PAY,
                    afpId,
                    object : FixedPriceApi.ResultCallback {
                        override fun onSuccess(json: String) {
                        }

                        override fun onError(msg: String) {
                        }
                    })
            } else if (payType == 1) {
                FixedPriceApi.getInstance().submitOrder(
                    this,
                    PayMethod.WECHAT_PAY,
                    afpId,
                    object : FixedPriceApi.ResultCallback {
                        override fun onSuccess(json: String) {
                            val wxEntity = gson.fromJson<WxSubmitOrderEntity>(json, WxSubmitOrderEntity::class.java)
                            if (wxEntity != null && wxEntity.data != null) {
                                // Stores "album" in App.payType before wxPay sends the request.
                                App.payType = "album"
                                wxPay(wxEntity)
                            }
                            Logger.log("submitOrder:" + json)
                        }

                        // Any submit failure shows the generic server-error toast on the UI
                        // thread.
                        override fun onError(msg: String) {
                            runOnUiThread { Toast.makeText(this@BuyAlbumActivity, R.string.error_server, Toast.LENGTH_LONG).show() }
                        }
                    })
            }
        }
    }

    /**
     * App.sUserInfoEntity is read only after the login check, so the VIP test applies to a
     * logged-in user. A non-VIP user sees GetVipDialog, whose get-VIP action opens
     * VipHelpActivity.
     */
    fun checkVipPopup() {
        if (AccountManager.getInstance().getVipState() === AccountManager.VipState.NOLOGIN) {
            showLoginRequired()

            return
        }

        if (!App.sUserInfoEntity.isVip) {
            UMPostUtils.onEvent(this, "perchase_new_pop_show")
            var dialog: GetVipDialog = GetVipDialog(this, object : GetVipDialog.GetVipListener{
                override fun onGetVip() {
                    UMPostUtils.onEvent(this@BuyAlbumActivity, "perchase_new_pop_get_vip_click")
                    startActivity(Intent(this@BuyAlbumActivity, VipHelpActivity::class.java))
                }

                override fun onBuy() {
                }

            })
            dialog.show()
        }
    }

    /**
     * onCreate calls this before any click listener is set, which is what wxPay's wxApi!! depends
     * on.
     */
    fun initWxApi(context: Context) {
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
        wxApi?.registerApp("YOUR_WECHAT_APP_ID")

    }

    /**
     * Copies the signed fields from the order response into a PayReq. The timestamp comes from the
     * entity's top level, not from data. packageValue is the fixed "Sign=WXPay" string that WeChat
     * app payments use.
     */
    fun wxPay(submitOrderBean: WxSubmitOrderEntity) {
        val request = PayReq()
        request.appId = submitOrderBean.data.appid
        request.nonceStr = submitOrderBean.data.noncestr
        request.partnerId = submitOrderBean.data.partnerid
        request.prepayId = submitOrderBean.data.prepayid
        request.packageValue = "Sign=WXPay"
        request.timeStamp = submitOrderBean.timeStamp.toString()
        request.sign = submitOrderBean.data.sign
        wxApi!!.sendReq(request)
    }
}
