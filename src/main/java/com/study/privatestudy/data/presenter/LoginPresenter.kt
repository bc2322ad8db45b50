/*
 * Handles album and login actions for an AlbumView. It fetches the logged-in user's album list
 * from the remote API, then merges in study progress from the local database. Albums are cached
 * with their timestamp and handed to the view. A WeChat code login stores the returned ticket and
 * the converted user data in App's global fields and in UserInfoCache, and marks the user logged
 * in. It then refreshes server user info, loads history and tells the view which page to open.
 * Login failures show a fixed message; album list errors are ignored.
 */
package com.study.privatestudy.data.presenter

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.study.privatestudy.App
import com.study.privatestudy.account.AccountManager
import com.study.privatestudy.account.AccountManager.VipState
import com.study.privatestudy.account.CourseManager
import com.study.privatestudy.album.remote.AlbumRemoteApi
import com.study.privatestudy.bean.ThirdUserTicket
import com.study.privatestudy.bean.ThirdUserTicketTest
import com.study.privatestudy.bean.UserDoBean
import com.study.privatestudy.bean.UserInfoEntity
import com.study.privatestudy.db.database.PicturebookDatabase
import com.study.privatestudy.db.entity.CourseAlbumDbEntity
import com.study.privatestudy.db.entity.ResponseData
import com.study.privatestudy.album.contract.AlbumView
import com.study.privatestudy.album.contract.BannerView
import com.study.privatestudy.AlbumCache
import common.cache.util.UserInfoCache
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import common.log.util.Logger

class LoginPresenter(view: AlbumView, cxt: Context): BannerView{

    private val gson = Gson()

    private val view: AlbumView

    private val context: Context

    private val albumRepository:  AlbumRemoteApi

    init {
        this.view = view
        this.context = cxt
        this.albumRepository = AlbumRemoteApi(cxt)
    }

    override fun setInstance(){
        AccountManager.getInstance().setInstance(context)
    }

    override fun clearClipboard(){
        AccountManager.getInstance().clearClipboard(context)
    }

    override fun loadAlbumList(){
        // The remote query needs a user id, so nothing is fetched or shown before login.
        if(AccountManager.getInstance().vipState === VipState.NOLOGIN) {
            return
        }
        val userId = App.sUserInfoEntity.data.userId
        albumRepository.queryAlbumList(userId, object : AlbumRemoteApi.QueryCallback{
            override fun onSuccess(json: String) {
                // The TypeToken subclass keeps the generic arguments that erasure would drop, so
                // Gson builds CourseAlbumDbEntity items rather than maps.
                var data = gson.fromJson<ResponseData<List<CourseAlbumDbEntity>>>(json, AlbumListTypeToken().type)
                // Progress is merged before saving, so the cache and the view both get the locally
                // stored progress.
                fillStudyProcess(data, App.sUserInfoEntity.data.userId)
                if(data.data != null && !data.data.isEmpty()){
                    // The cast holds because Gson builds fields declared as List as an ArrayList.
                    AlbumCache.saveAlbums(data.data as ArrayList<CourseAlbumDbEntity>)
                    val timeStamp = data.timeStamp
                    AlbumCache.saveTimeStamp(timeStamp.toLong())
                }
                // The view is called even when the list is null or empty; in that case the cache
                // and timestamp stay as they were.
                view?.onAlbumsLoaded(data.data)
            }

            override fun onError(msg: String) {
            }

        })
    }

    override fun loginByWxCode(cxt: Context, code: String){
        albumRepository.thirdAuthLogin(cxt, code, object : AccountManager.QueryCallback{
            override fun onSuccess(json: String) {
                val thirdUserTicket = gson.fromJson<ThirdUserTicket>(json, ThirdUserTicket::class.java)
                // A ticket that parses but has no data counts as a failed login.
                if (thirdUserTicket?.data != null) {
                    // The VIP conversion flag is read from the same JSON through a second model
                    // type.
                    recordConvertVip(json)
                    App.sThirdLoginTicket = thirdUserTicket
                    UserInfoCache.save(thirdUserTicket, "login_third")
                    // This reads App.sThirdLoginTicket, so it must come after the assignment
                    // above.
                    App.sUserInfoEntity.data = toUserInfoData(App.sThirdLoginTicket.data.userDo)
                    App.sUserInfoEntity.timeStamp = App.sThirdLoginTicket.timeStamp
                    UserInfoCache.save(App.sUserInfoEntity, "userinfo")
                    // The login flag is set only after user data is stored, so later readers find
                    // userId in place.
                    App.sIsLogin = true
                    // As at a start: the user's server info (the my page redraws on ACTION_UPDATE_USER) and history.
                    AccountManager.getInstance().queryUserInfo(context, object : AccountManager.QueryCallback {
                        override fun onSuccess(json: String) {
                            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("ACTION_UPDATE_USER"))
                        }

                        override fun onFailure(msg: String) {}
                    })
                    CourseManager.getInstance().loadHistory()
                    // App.sFromByLogin is a one-shot destination: it is used once, then reset to
                    // "home".
                    if (!TextUtils.isEmpty(App.sFromByLogin)) {
                        view?.onQueryResult(App.sFromByLogin, "loginByWxCode")
                        App.sFromByLogin = "home"
                    } else {
                        view?.onQueryResult("home", "loginByWxCode")
                    }
                } else {
                   Logger.log("thirdUserTicket is null")
                    view?.onQueryFailed("微信登录失败")
                }
            }

            override fun onFailure(msg: String) {
                view?.onQueryFailed("微信登录失败")
            }

        })
    }

    /* Copies the locally stored study progress onto the fetched albums */
    fun fillStudyProcess(list: ResponseData<List<CourseAlbumDbEntity>>, userId: String) {
        try {
            // An empty userId skips the merge, so every album keeps the progress parsed from the
            // server.
            if (list.data != null && !list.data.isEmpty() && !TextUtils.isEmpty(userId)) {
                for (i in list.data.indices) {
                    // This runs one database query per album. An album with no stored row keeps
                    // its parsed progress.
                    val albumDbEntity = PicturebookDatabase.getDatabase(App.sContext).courseDao()
                            .queryAlbumInfo(list.data[i].caId, userId) ?: continue
                    // For example, if the server sent progress 0 and the stored row has 5, the
                    // album shows 5.
                    list.data[i].studyProcess = albumDbEntity.studyProcess
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /* Stores whether the user has already redeemed a VIP conversion */
    fun recordConvertVip(json: String) {
        try {
            // If data or userDo is null, the resulting exception is caught below and
            // App.isConvertVip keeps its previous value.
            val userTicketTest = gson.fromJson<ThirdUserTicketTest>(json, ThirdUserTicketTest::class.java)
            if (userTicketTest != null) {
                App.isConvertVip = userTicketTest.data.userDo.isConvertVip
                Logger.log("是否兑换过:" + App.isConvertVip)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Copies ten fields one to one; any other DataBean field keeps its default value.
     */
    fun toUserInfoData(userNew: UserDoBean): UserInfoEntity.DataBean {

        val bean = UserInfoEntity.DataBean()
        bean.userId = userNew.userId
        bean.userPortraitUrl = userNew.userPortraitUrl
        bean.userPhone = userNew.userPhone
        bean.userApplicationId = userNew.userApplicationId
        bean.isUserIsDeleted = userNew.isUserIsDeleted
        bean.userNickName = userNew.userNickName
        bean.userSex = userNew.userSex
        bean.userSchoolYear = userNew.userSchoolYear
        bean.userValidityTime = userNew.userValidityTime
        bean.userCreateTime = userNew.userCreateTime
        return bean
    }

    private class AlbumListTypeToken : TypeToken<ResponseData<List<CourseAlbumDbEntity>>>() {

    }
}
