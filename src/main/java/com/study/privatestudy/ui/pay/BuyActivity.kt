/*
 * Shows a VIP purchase screen. On creation it checks the login and VIP state, registers the WeChat
 * API and fetches a price list. The first entry of that list fills the price labels and is kept in
 * App.sPriceEntity. Taps on the pay button or pay image go through ClickListener to pay(), which
 * throttles repeated taps, sends users who are not logged in to login, and submits a WeChat Pay
 * order for that first price entry. A successful order response becomes a PayReq sent through
 * wxApi, so initWxApi must run before any payment.
 */
package com.study.privatestudy.ui.pay

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.alipay.sdk.app.EnvUtils
import com.dotools.umlibrary.UMPostUtils
import com.google.gson.Gson
import com.study.privatestudy.App
import com.study.privatestudy.PayMethod
import com.study.privatestudy.R
import com.study.privatestudy.account.AccountManager
import com.study.privatestudy.account.AccountManager.VipState
import com.study.privatestudy.account.FixedPriceApi
import com.study.privatestudy.bean.PriceEntity
import com.study.privatestudy.bean.WxSubmitOrderEntity
import com.study.privatestudy.dialog.GetVipDialog
import com.study.privatestudy.ui.BaseActivity
import com.study.privatestudy.ui.LoginWXActivity
import com.study.privatestudy.ui.my.VipHelpActivity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import common.log.util.Logger

class BuyActivity : BaseActivity() {
    /**
     * Only the value 1 has a branch in pay(); with any other value pay() passes its checks but
     * submits nothing.
     */
    private var payType: Int = 1//付款方式,1-微信支付
    private val gson = Gson()
    private var wxApi: IWXAPI? = null
    /**
     * Holds whole seconds since the epoch, cut to Int; the starting 0 lets the first tap always
     * pass the throttle.
     */
    private var lastClickTime: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy)
        // gotoLogin() finishes the activity when no one is logged in, but the setup below still
        // runs afterwards.
        checkVipStatus()
        initWxApi(this)
        findViewById<TextView>(R.id.price_0_txt).paintFlags = findViewById<TextView>(R.id.price_0_txt).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG//删除线
        loadPrice()
        findViewById<View>(R.id.back_img).setOnClickListener(ClickListener(0, this))
        findViewById<View>(R.id.pay_btn).setOnClickListener(ClickListener(1, this))
        findViewById<View>(R.id.pay_img).setOnClickListener(ClickListener(2, this))
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Re-fetches the price list each time an existing instance receives a new intent.
        loadPrice()
    }

    /**
     * 初始化微信SDK
     */
    fun initWxApi(context: Context) {
        // wxApi stays null until this runs, and sendWxPayRequest dereferences it with !!.
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
        wxApi?.registerApp("YOUR_WECHAT_APP_ID")
    }

    /**
     * 如果没有登录前往登录
     */
    fun gotoLogin() {
        Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show()
        UMPostUtils.onEventMap(this, "sign_up_page_show", mutableMapOf("from" to "支付页"))
        val intent = Intent(this, LoginWXActivity::class.java)
        intent.putExtra("from", "pay")
        // The "pay" origin is stored both as an intent extra and in the App static.
        App.sFromByLogin = "pay"
        startActivity(intent)
        finish() // 结束当前Activity
    }

    /**
     * 请求价目表
     */
    fun loadPrice() {
        // View updates go through runOnUiThread, so the callback is not assumed to arrive on the
        // main thread.
        FixedPriceApi.getInstance().queryFixedPrices(this, object : FixedPriceApi.ResultCallback {
            override fun onSuccess(json: String) {
                val data: PriceEntity? = gson.fromJson(json, PriceEntity::class.java)
                // Only a parsed, non-empty list replaces App.sPriceEntity; an empty or failed
                // result leaves the earlier list and labels as they were.
                if (data != null && data.data != null && data.data.size > 0) {
                    App.sPriceEntity = data
                    this@BuyActivity.runOnUiThread(object : Runnable {
                        override fun run() {
                            findViewById<TextView>(R.id.price_0_txt).text = "原价:" + App.sPriceEntity.data[0].afpOriginalPrice
                            findViewById<TextView>(R.id.price_txt).text = App.sPriceEntity.data.get(0).afpPrice.toString()
                        }
                    })
                }
            }

            override fun onError(msg: String) {
                // Only the message "502" shows a toast; any other error is dropped silently.
                when {
                    msg == "502" -> this@BuyActivity.runOnUiThread {
                        Toast.makeText(this@BuyActivity, R.string.loading_price_table, Toast.LENGTH_LONG).show()
                    }
                }
            }
        })
    }

    /**
     * 支付方法
     */
    fun pay() {
        // Example: a last tap at 1000 s and a tap now at 1001 s gives 1 < 2, so the tap is
        // ignored; at 1002 s it passes. An ignored tap does not move lastClickTime.
        if (System.currentTimeMillis() / 1000 - lastClickTime < 2) {
            Logger.log("太频繁点击")
            return
        }
        UMPostUtils.onEvent(this, "perchase_click")
        // The time is recorded before the login and price checks, so a tap that leads to login
        // also starts the 2-second window.
        lastClickTime = (System.currentTimeMillis() / 1000).toInt()//需要间隔2秒点击
        if (AccountManager.getInstance().getVipState() == VipState.NOLOGIN) {//如果没有登录前往登录
            gotoLogin()
            return
        }
        // With no loaded price list no order is placed and no message is shown.
        if (App.sPriceEntity.data == null || App.sPriceEntity.data.size <= 0) {//如果是空的
            return
        }
        when (payType) {
            // The order uses the first entry's afpPrice, turned into a string, together with its
            // afpId.
            1 -> FixedPriceApi.getInstance().submitCustomPriceOrder(this, PayMethod.WECHAT_PAY, App.sPriceEntity.data.get(0).afpPrice.toString(), App.sPriceEntity.data.get(0).afpId, object : FixedPriceApi.ResultCallback {
                override fun onSuccess(json: String) {
                    val data: WxSubmitOrderEntity? = gson.fromJson(json, WxSubmitOrderEntity::class.java)
                    // App.payType is set and payment starts only when the response has data; the
                    // raw JSON is logged either way.
                    if (data != null && data.data != null) {
                        App.payType = "vip"
                        sendWxPayRequest(data)//发起微信支付
                    }
                    Logger.log("submitOrder:$json")
                }

                override fun onError(msg: String) {
                    runOnUiThread { Toast.makeText(this@BuyActivity, R.string.error_server, Toast.LENGTH_LONG).show() }
                }
            })
        }
    }

    /**
     * 确定是否是vip
     */
    fun checkVipStatus() {
        if (AccountManager.getInstance().getVipState() == VipState.NOLOGIN) {//如果没有登录前往登录
            gotoLogin()
        } else {
            // Only logged-in non-VIP users see GetVipDialog; its get-VIP action opens
            // VipHelpActivity.
            if (!App.sUserInfoEntity.isVip) {
                UMPostUtils.onEvent(this, "perchase_new_pop_show")
                val dialog = GetVipDialog(this, object : GetVipDialog.GetVipListener {
                    override fun onGetVip() {
                        UMPostUtils.onEvent(this@BuyActivity, "perchase_new_pop_get_vip_click")
                        startActivity(Intent(this@BuyActivity, VipHelpActivity::class.java))
                    }
                    override fun onBuy() {}
                })
                dialog.show()
            }

        }
    }

    /**
     * 获取json序列化对象
     */
    fun getGson(): Gson {
        return gson
    }

    /**
     * 跳转到支付
     */
    fun sendWxPayRequest(submitOrderBean: WxSubmitOrderEntity) {
        val req = PayReq()
        req.appId = submitOrderBean.data.appid
        req.nonceStr = submitOrderBean.data.noncestr
        req.partnerId = submitOrderBean.data.partnerid
        req.prepayId = submitOrderBean.data.prepayid
        // packageValue is a fixed string, and timeStamp is read from the entity's top level rather
        // than from data.
        req.packageValue = "Sign=WXPay"
        req.timeStamp = submitOrderBean.timeStamp.toString()
        req.sign = submitOrderBean.data.sign
        // This throws if initWxApi has not run; onCreate calls it before any click listener is
        // set.
        wxApi!!.sendReq(req)
    }

    // 0-返回, 1和2-支付
    internal class ClickListener(private var index: Int, private var target: BuyActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            // Indexes 1 and 2 both call pay(), and any other index does nothing.
            when (index) {
                0 -> {
                    target.finish()
                }
                1 -> {
                    target.pay()
                }
                2 -> {
                    target.pay()
                }
            }
        }
    }
}
