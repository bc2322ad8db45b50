/*
 * Loads banners, a free daily course and the user's albums for a CourseView, and opens
 * PlayerActivity when something is tapped. loadBanners reads banners from LocalCourseStore. Each
 * EVERYDAY_API banner starts loadAlbumByUrl. An empty or failed banner load falls back to
 * loadDailyCourse, which also ends in loadAlbumByUrl. loadUserAlbums merges locally stored study
 * progress into the fetched albums, publishes them through Constant.albumList and the view, then
 * calls syncAlbumsToDatabase. The fields banners, course, album and albumsByUrl are written by
 * asynchronous callbacks and read later by onBannerClick and playCourse, which return early until
 * those callbacks have filled them. Playback paths record the course through addToHistory, which
 * appends to AlbumCache.courseList and uploads the whole list.
 */
package com.study.privatestudy.data.presenter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.dotools.umlibrary.UMPostUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.study.privatestudy.App
import com.study.privatestudy.AlbumCache
import com.study.privatestudy.Constant
import com.study.privatestudy.account.AccountManager
import com.study.privatestudy.account.CourseManager
import com.study.privatestudy.account.AccountManager.VipState
import com.study.privatestudy.album.remote.AlbumRemoteApi
import com.study.privatestudy.album.remote.LocalCourseStore
import com.study.privatestudy.bean.BannerDo
import com.study.privatestudy.bean.CourseDo
import com.study.privatestudy.bean.CourseEntity
import com.study.privatestudy.bean.CourseListEntity
import com.study.privatestudy.db.database.PicturebookDatabase
import com.study.privatestudy.db.entity.CourseAlbumDbEntity
import com.study.privatestudy.db.entity.ResponseData
import com.study.privatestudy.ui.LoginWXActivity
import com.study.privatestudy.ui.play.PlayerActivity
import com.study.privatestudy.album.contract.CourseView
import com.study.privatestudy.album.contract.LoginResultCallback
import common.log.util.Logger
import java.util.Collections

/**
 * banner、每日课程及专辑的加载与播放逻辑
 */
class BannerPresenter(view: CourseView, cxt: Context) : LoginResultCallback {

    /**
     * One Gson instance parses every response and also serializes the history list.
     */
    private val gson = Gson()
    /**
     * Every use goes through ?., so while this is null, view updates are skipped rather than
     * failing.
     */
    private var view: CourseView? = view
    /**
     * Set only when the banner response has at least one entry; onBannerClick indexes it by the
     * clicked position.
     */
    private var banners: List<BannerDo>? = null
    /**
     * Starts as an empty entity and is replaced by each parsed daily course; playCourse needs its
     * data to be non-null.
     */
    private var course: CourseEntity? = CourseEntity()
    /**
     * Whichever loadAlbumByUrl response arrived last, whether it came from a banner or from the
     * daily course.
     */
    private var album: CourseAlbumDbEntity? = null
    /**
     * Wrapped by Collections.synchronizedMap, so puts from request callbacks and gets from click
     * handling are synchronized; keyed by the video URL that was queried.
     */
    private val albumsByUrl = Collections.synchronizedMap(HashMap<String, CourseAlbumDbEntity>())
    /**
     * Id of the most recently loaded daily course.
     */
    private var dailyCourseId: String? = null
    private val apiClient: AlbumRemoteApi = AlbumRemoteApi(cxt)
    private val localStore: LocalCourseStore = LocalCourseStore(cxt)

    /**
     * A null or empty URL returns before any request. onError is empty, so a failure leaves album
     * and the map unchanged.
     */
    override fun loadAlbumByUrl(videoUrl: String) {
        if (TextUtils.isEmpty(videoUrl)) return

        apiClient.queryAlbumInfoByVideoUrl(videoUrl, object : AlbumRemoteApi.QueryCallback {
            override fun onSuccess(json: String) {
                // The TypeToken subclass keeps the generic ResponseData type that Gson needs to
                // build the nested data object.
                val response: ResponseData<CourseAlbumDbEntity>? = gson.fromJson(json, AlbumTypeToken().type)
                if (response != null && response.data != null) {
                    // playCourse uses the last album found; a banner click uses the one found
                    // for its own video url.
                    album = response.data
                    // The validity time comes from AlbumCache.albums and is 0 when the album
                    // is not in that list.
                    val validTime = getAlbumValidityTime(response.data.caId)
                    response.data.userAlbumValidityTime = validTime
                    // The key is the URL that was requested, not a field of the response, so a
                    // banner finds the album under its own bannerOriginVideoUrl.
                    albumsByUrl[videoUrl] = response.data
                    Logger.d("根据url 查到专辑名：" + album?.caName + "-购买状态:" + album?.isBuy)
                }
            }

            override fun onError(msg: String) {}
        })
    }

    /**
     * 根据专辑id拉取课程列表
     */
    override fun loadAlbumCourses(albumId: String) {
        // On success the raw JSON goes to Constant.courseListJson and the parsed list goes to
        // AlbumCache.courseListEntity, which jumpCoursePlayerActivity reads to build the playlist
        // for VIP or bought albums.
        apiClient.queryCourseList(albumId, object : AlbumRemoteApi.QueryCallback {
            override fun onSuccess(json: String) {
                Constant.courseListJson = json
                val courseListEntity = gson.fromJson(json, CourseListEntity::class.java)
                AlbumCache.courseListEntity = courseListEntity
                view?.hideLoading()
            }

            override fun onError(msg: String) {
                view?.showError(msg)
            }
        })
    }

    /**
     * 将缓存的专辑同步到数据库
     */
    fun syncAlbumsToDatabase(userId: String) {
        // Runs synchronously and fetches the DAO again for each call. It reads Constant.albumList,
        // so it must follow an assignment of that list, as loadUserAlbums does. For example,
        // cached caIds [A, B] and a stored row for A: A is updated with the stored id and
        // progress, and B is inserted.
        if (TextUtils.isEmpty(userId)) { //未登录
            val albumListNoUser = PicturebookDatabase.getDatabase(App.sContext).courseDao().queryAlbumListNoUser()
            if (albumListNoUser == null || albumListNoUser.size == 0) {
                //表示数据库没有这个用户的专辑，所以直接插入接口拉取到的专辑
                for (cachedAlbum in Constant.albumList) {
                    PicturebookDatabase.getDatabase(App.sContext).courseDao().insertCourseAlbum(cachedAlbum)
                }
            } else {
                // Cached albums with a stored row update it and keep its progress; the others are
                // inserted.
                for (cachedAlbum in Constant.albumList) {
                    // If several stored rows share a caId, an update is issued for each, and the
                    // last row's id and progress remain on the cached album.
                    for (dbAlbum in albumListNoUser) {
                        if (cachedAlbum.caId == dbAlbum.caId) {
                            cachedAlbum.id = dbAlbum.id
                            cachedAlbum.studyProcess = dbAlbum.studyProcess
                            PicturebookDatabase.getDatabase(App.sContext).courseDao().updateCourseAlbum(cachedAlbum)
                        }
                    }
                    // Inserted only when no stored row has the same caId.
                    if (albumListNoUser.none { it.caId == cachedAlbum.caId }) PicturebookDatabase.getDatabase(App.sContext).courseDao().insertCourseAlbum(cachedAlbum)
                }
            }
        } else { //已登录
            val albumListByUserId = PicturebookDatabase.getDatabase(App.sContext).courseDao().queryAlbumListByUserId(userId)
            if (albumListByUserId == null || albumListByUserId.size == 0) {
                for (cachedAlbum in Constant.albumList) {
                    // Each album is stamped with the user before the insert so that
                    // queryAlbumListByUserId finds it later.
                    cachedAlbum.userId = userId
                    PicturebookDatabase.getDatabase(App.sContext).courseDao().insertCourseAlbum(cachedAlbum)
                }
            } else {
                // Cached albums whose caId is already stored for this user update that row; new
                // albums are inserted under the user.
                for (cachedAlbum in Constant.albumList) {
                    for (dbAlbum in albumListByUserId) {
                        if (cachedAlbum.caId == dbAlbum.caId) {
                            cachedAlbum.id = dbAlbum.id
                            // Keeps the stored row's userId on the album that is written back.
                            cachedAlbum.userId = dbAlbum.userId
                            //缓存的学习进度仅保存在本地，不使用网络中的数据
                            cachedAlbum.studyProcess = dbAlbum.studyProcess
                            PicturebookDatabase.getDatabase(App.sContext).courseDao().updateCourseAlbum(cachedAlbum)
                        }
                    }
                    // Inserted only when no stored row for this user has the same caId.
                    if (albumListByUserId.none { it.caId == cachedAlbum.caId }) {
                        cachedAlbum.userId = userId
                        PicturebookDatabase.getDatabase(App.sContext).courseDao().insertCourseAlbum(cachedAlbum)
                    }
                }
            }
        }
    }

    /**
     * 拉取banner，失败或无数据时拉取每日课程
     */
    override fun loadBanners() {
        // Banners come from the local store, not from the remote API.
        localStore.queryBanners(object : LocalCourseStore.LoadCallback {
            override fun onSuccess(json: String) {
                val response: ResponseData<List<BannerDo>>? = gson.fromJson(json, BannerListTypeToken().type)
                // A null response, null data or an empty list all go to the daily course fallback,
                // so banners stays at its previous value.
                if (response != null && response.data != null && !response.data.isEmpty()) {
                    banners = response.data
                    view?.showBanners(response.data)
                    // Each EVERYDAY_API banner starts its own album lookup, kept by its video url
                    // for the click.
                    for ((i, bd) in response.data.withIndex()) {
                        // Each matching banner fires its own request, and the responses can finish
                        // in any order, which decides the final value of album.
                        if (bd.bannerActionType == "EVERYDAY_API") {
                            val videoUrl = response.data[i].bannerOriginVideoUrl
                            loadAlbumByUrl(videoUrl)
                        }
                    }
                } else {
                    Logger.d("多功能banner接口无数据")
                    loadDailyCourse()
                }
            }

            override fun onError(msg: String) {
                Logger.d("多功能banner接口错误:$msg")
                loadDailyCourse()
            }
        })
    }

    override fun loadDailyCourse() {
        // The daily course query always sends this fixed id, whatever the login state.
        val userId = "c3eb8448afc111eba4c67cd30ae45c2e"

        //根据userid，实时刷取每日课程
        apiClient.queryCourseDayFree(userId, object : AlbumRemoteApi.QueryCallback {
            override fun onSuccess(json: String) {
                // course is replaced on every success. If parsing gives null, playCourse returns
                // early until a later load succeeds.
                course = gson.fromJson(json, CourseEntity::class.java)
                if (course != null && course!!.data != null) {
                    dailyCourseId = course!!.data!!.courseId
                    view?.showCourse(course!!.data)
                    // The album is looked up by originCourseVideoUrl, while playCourse plays
                    // courseVideoUrl.
                    loadAlbumByUrl(course!!.data!!.originCourseVideoUrl)
                }
            }

            override fun onError(msg: String) {
                Logger.d("每日轮播 接口异常:$msg")
            }
        })
    }


    /**
     * 拉取专辑列表
     */
    override fun loadUserAlbums() {
        // An empty id makes fillStudyProgress return without changes and sends
        // syncAlbumsToDatabase into its no-user branch.
        var permissionCurrentUserId = ""  //默认未登录

        if (AccountManager.getInstance().vipState != VipState.NOLOGIN) {
            // App.sUserInfoEntity is read only when the account is not in the NOLOGIN state.
            permissionCurrentUserId = App.sUserInfoEntity.data.userId //用户ID
        }
        apiClient.queryAlbumListWithPermission("37b8b744afa911eba39598673bf10956", permissionCurrentUserId, object : AlbumRemoteApi.QueryCallback {
            override fun onSuccess(json: String) {
                val albumsResponse: ResponseData<List<CourseAlbumDbEntity>> = gson.fromJson(json, AlbumListTypeToken().type)
                // Progress is merged before the list is published, so the view shows local
                // progress instead of the server values.
                fillStudyProgress(albumsResponse.data, permissionCurrentUserId) //加入学习记录

                // Shared with syncAlbumsToDatabase, which reads this list right after.
                Constant.albumList = albumsResponse.data as ArrayList<CourseAlbumDbEntity>
                view?.showAlbums(albumsResponse.data)

                // Runs after showAlbums, so the database write takes place after the view is
                // updated.
                syncAlbumsToDatabase(permissionCurrentUserId)
            }

            override fun onError(msg: String) {
                view?.showError(msg)
            }
        })
    }

    /**
     * 为每个专辑取出学习进度
     */
    fun fillStudyProgress(list: List<CourseAlbumDbEntity>, userId: String) {
        // An album with no stored row for the user keeps the server value.
        try {
            // For example, with userId "" every album keeps the server's studyProcess.
            if (list.isEmpty()
                    || TextUtils.isEmpty(userId)) return
            val len = list.size
            for (i in 0 until len) {
                // Runs one database query per album, matched by caId and userId.
                val albumDb = PicturebookDatabase.getDatabase(App.sContext).courseDao().queryAlbumInfo(list[i].caId, userId) ?: continue
                list[i].studyProcess = albumDb.studyProcess
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Scans AlbumCache.albums in order and returns the first match's value. It returns 0L when no
     * album has this caId, including when the cache is empty.
     */
    fun getAlbumValidityTime(albumId: String): Long? {
        for (cachedAlbum in AlbumCache.albums) {
            if (cachedAlbum.caId == albumId) {
                return cachedAlbum.userAlbumValidityTime
            }
        }
        return 0L
    }

    /**
     * banner点击事件
     */
    override fun onBannerClick(act: Activity, position: Int) {
        // Returns without action when no banners are loaded or the clicked banner has no action
        // type.
        if (banners == null || banners!!.isEmpty() || banners!![position].bannerActionType == null) return
        when (banners!![position].bannerActionType) {
            "DOWNLOAD", "OPEN_URL" -> if (!TextUtils.isEmpty(banners!![position].bannerActionUrl)) {
                try {
                    val actionView = Intent()
                    actionView.action = Intent.ACTION_VIEW
                    actionView.data = Uri.parse(banners!![position].bannerActionUrl)
                    act.startActivity(actionView)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "EVERYDAY_API" -> {
                // The click does nothing until this banner's album lookup has succeeded.
                val album = albumsByUrl[banners!![position].bannerOriginVideoUrl] ?: return
                val intent = Intent(act, PlayerActivity::class.java)
                // The player receives bannerActionUrl as its video, while the album was found
                // under bannerOriginVideoUrl.
                intent.putExtra("videoUrl", banners!![position].bannerActionUrl)
                val bundle = Bundle()
                bundle.putSerializable("album", album)
                intent.putExtras(bundle)
                // Request code 1 matches playCourse and jumpCoursePlayerActivity, so the caller
                // handles every player return the same way.
                act.startActivityForResult(intent, 1)
                val course = banners!![position]
                // The history entry is built from the banner's image, action URL and pack name
                // only.
                val courseEntity = CourseDo()
                courseEntity.courseCoverImageUrl = course.bannerImageUrl
                courseEntity.courseVideoUrl = course.bannerActionUrl
                courseEntity.courseName = course.bannerPackName

                addToHistory(courseEntity) //banner 试听的视频入历史
            }
            "INNER_JUMP" -> if (!TextUtils.isEmpty(banners!![position].bannerActionUrl)) {
                val uri = Uri.parse("scheme://" + act.packageName + banners!![position].bannerActionUrl)
                act.startActivity(Intent(Intent.ACTION_VIEW, uri))
                // The analytics event is sent only after startActivity returns without an
                // exception.
                UMPostUtils.onEvent(act, "how_get_vip_banner_click")
            }
            else -> {}
        }
    }

    /**
     * 播放每日轮播专辑
     */
    override fun playCourse(act: Activity) {
        // Both the daily course and an album are required. The album is the last one looked up,
        // which may belong to a banner rather than to the daily course.
        if (course == null || course!!.data == null) return
        if (album == null || TextUtils.isEmpty(album!!.caId)) return

        val intent = Intent(act, PlayerActivity::class.java)
        intent.putExtra("videoUrl", course!!.data!!.courseVideoUrl)
        // The daily course always opens as free, whatever the VIP state.
        intent.putExtra("isfree", true)
        val bundle = Bundle()
        bundle.putSerializable("album", album)
        intent.putExtras(bundle)
        act.startActivityForResult(intent, 1)

        if (course!!.data != null) {
            // Copies the daily course fields into a CourseDo so addToHistory can match it by
            // courseId.
            val courseEntity = CourseDo()
            courseEntity.courseCoverImageUrl = course!!.data!!.courseCoverImageUrl
            courseEntity.courseDuratio = course!!.data!!.courseDuratio
            courseEntity.courseNo = course!!.data!!.courseNo
            courseEntity.courseVideoUrl = course!!.data!!.courseVideoUrl
            courseEntity.courseId = course!!.data!!.courseId
            courseEntity.courseName = course!!.data!!.courseName
            courseEntity.courseCourseAlbumId = course!!.data!!.courseCourseAlbumId
            courseEntity.courseCourseAlbumName = course!!.data!!.courseCourseAlbumName

            addToHistory(courseEntity) //播放每日轮播 入历史
        }
    }

    /**
     * 打开课程播放页：未登录去登录，VIP或已购专辑播放整个列表，否则试看
     */
    fun jumpCoursePlayerActivity(act: Activity, course: CourseDo, position: Int, album: CourseAlbumDbEntity) {
        // A user who is not logged in is sent to the WeChat login screen, and no course is saved.
        val state = AccountManager.getInstance().vipState
        if (state == VipState.NOLOGIN) {
            act.startActivity(Intent(act, LoginWXActivity::class.java))
            return
        }
        val intent = Intent(act, PlayerActivity::class.java)
        intent.putExtra("videoUrl", course.courseVideoUrl)
        intent.putExtra("name", course.courseName)
        intent.putExtra("albumId", album.caId)
        intent.putExtra("album", album)
        // VIP users and buyers get the whole playlist from AlbumCache.courseListEntity, and
        // position is its start index. For example, position 2 starts at the third URL. Everyone
        // else gets only the course's isFree flag.
        if (state == VipState.VIP || album.isBuy) {
            val urls = ArrayList<String>()
            for (item in AlbumCache.courseListEntity.dataList.data) urls.add(item.courseVideoUrl)
            intent.putExtra("videoindex", position)
            intent.putStringArrayListExtra("videoUrlList", urls)
        } else {
            intent.putExtra("isfree", course.isFree)
        }
        // The course is saved before the player starts.
        CourseManager.getInstance().saveCourse(course)
        // Request code 1 makes AlbumActivity refresh when the player returns.
        act.startActivityForResult(intent, 1)
    }

    /**
     * These TypeToken subclasses capture the full generic types that Gson needs to parse
     * ResponseData wrappers.
     */
    private class AlbumTypeToken : TypeToken<ResponseData<CourseAlbumDbEntity?>>()
    private class AlbumListTypeToken : TypeToken<ResponseData<List<CourseAlbumDbEntity?>?>>()
    private class BannerListTypeToken : TypeToken<ResponseData<List<BannerDo?>?>?>()

    /**
     * 将课程加入历史记录
     */
    @SuppressLint("CheckResult")
    override fun addToHistory(course: CourseDo) {
        /**
         * Nothing is recorded or uploaded while App.sIsLogin is false.
         */
        if (!App.sIsLogin) return
        var isExisted = false
        try {
            // Duplicate check by courseId. If the list already holds id X, playing X again adds
            // nothing. An exception while iterating leaves isExisted false, so the course is still
            // added.
            for (historyCourse in AlbumCache.courseList) {
                if (historyCourse.courseId == course.courseId) {
                    isExisted = true //已存在
                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (!isExisted) {
            // The whole history list, not only the new course, is serialized and sent under the
            // current user's id.
            AlbumCache.courseList.add(course)
            val dataJson = gson.toJson(AlbumCache.courseList)
            val userId = App.sUserInfoEntity.data.userId
            apiClient.saveHistoryList(dataJson, userId)
        }
    }
}
