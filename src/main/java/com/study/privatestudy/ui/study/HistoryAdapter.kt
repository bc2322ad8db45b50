/*
 * Shows the user's study history as a RecyclerView list and routes each tap to the album screen,
 * the player, the purchase screen or login. setCourseList stores the courses and builds a video
 * URL list in the same order. onBindViewHolder binds one course, loads its cover and attaches
 * click handlers. The album title and record button go through AlbumClickListener, then openAlbum,
 * then findAlbumById. A tap on the row picks its target by the account's VIP state.
 */
package com.study.privatestudy.ui.study

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.dotools.umlibrary.UMPostUtils
import com.study.privatestudy.App
import com.study.privatestudy.AlbumCache
import com.study.privatestudy.Constant
import com.study.privatestudy.R
import com.study.privatestudy.account.AccountManager
import com.study.privatestudy.account.AccountManager.VipState
import com.study.privatestudy.account.CourseManager
import com.study.privatestudy.bean.CourseDo
import com.study.privatestudy.databinding.ItemHistoryCourselistBinding
import com.study.privatestudy.db.entity.CourseAlbumDbEntity
import com.study.privatestudy.ui.LoginWXActivity
import com.study.privatestudy.ui.album.AlbumActivity
import com.study.privatestudy.ui.pay.BuyActivity
import com.study.privatestudy.ui.play.PlayerActivity

import common.util.display.DpFloatUtils

class HistoryAdapter(cxt: Activity) : RecyclerView.Adapter<HistoryAdapter.CourseViewHolder>() {

    val context:Activity
    init {
        context = cxt
    }
    /**
     * Null until setCourseList runs. getItemCount reports 0 meanwhile, and the `!!` reads in
     * binding and click handling rely on the list being set before any item is bound or clicked.
     */
    private var courseList: ArrayList<CourseDo>? = null
    /**
     * Parallel to courseList, so index i holds course i's video URL. It is replaced, not cleared,
     * on each setCourseList, so a list handed out earlier by getVideoUrlList keeps its old
     * contents.
     */
    private var videoUrlList: ArrayList<String> = ArrayList()
    /**
     * The 8dp corner radius is converted to pixels once, and every cover image load shares these
     * options.
     */
    private val requestOptions = RequestOptions.bitmapTransform(RoundedCorners(DpFloatUtils.dpToPx(context, 8f)))

    override fun getItemCount(): Int {
        return courseList?.size?:0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseViewHolder {
        return createCourseViewHolder(parent)
    }

    fun getCourseList(): ArrayList<CourseDo>?{
        return courseList
    }

    fun getVideoUrlList(): ArrayList<String>{
        return videoUrlList
    }

    fun createCourseViewHolder(parent: ViewGroup): CourseViewHolder {
        val binding: ItemHistoryCourselistBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context),
            R.layout.item_history_courselist,
            parent,
            false
        )
        return CourseViewHolder(binding)
    }

    inner class CourseViewHolder(val binding: ItemHistoryCourselistBinding) :
        RecyclerView.ViewHolder(binding.root)


    /**
     * Looks up the album in the bought and home-page caches and passes it to AlbumActivity under
     * the key "album", then records a click event.
     */
    fun openAlbum(courseCourseAlbumId: String){
        var albumEntity = findAlbumById(courseCourseAlbumId)
        var intent: Intent = Intent(context,AlbumActivity::class.java)
        var mBundle:Bundle = Bundle()
        mBundle.putSerializable("album",albumEntity)
        intent.putExtras(mBundle)
        context.startActivity(intent)
        UMPostUtils.onEvent(context,"record_page_jump_to_album_click")
    }

    override fun onBindViewHolder(holder: CourseViewHolder, position: Int) {
        val binding = holder.binding
        binding.courseDo = courseList!![position]
        Glide.with(context)
            .load(courseList!![position].courseCoverImageUrl)
            .apply(requestOptions)
            .into(binding.courseItemImageAnim)

        // Both the record button and the album title open the course's album through the same
        // listener type.
        binding.studyRecordBtn.setOnClickListener(AlbumClickListener(0,position,this))
        binding.albumTitle.setOnClickListener(AlbumClickListener(1,position,this))


        binding.xLinearlayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Blocks repeat taps while the navigation starts; the delayed post below turns
                // clicks back on after 1000 ms.
                holder.binding.xLinearlayout.isClickable = false
                // VIP users get the full playlist context: their position as videoindex plus the
                // whole URL list, whose indices match courseList. Logged-in non-VIP users get only
                // this course's URL and its isFree flag. Users who are not logged in are sent to
                // buy if App.bindPhone is set, otherwise to login.
                if (AccountManager.getInstance().getVipState() === VipState.VIP) {
                    // The course is saved through CourseManager before the player starts, in both
                    // playing branches.
                    CourseManager.getInstance().saveCourse(getCourseList()!![position])
                    val intent = Intent(context, PlayerActivity::class.java)
                    intent.putExtra("videoindex", position)
                    intent.putExtra("name", getCourseList()!![position].courseName)
                    intent.putExtra("albumId", getCourseList()!![position].courseCourseAlbumId)
                    intent.putExtra("videoUrl", getCourseList()!![position].courseVideoUrl)
                    intent.putStringArrayListExtra("videoUrlList", getVideoUrlList())
                    context.startActivity(intent)
                } else  if(AccountManager.getInstance().getVipState() !== VipState.NOLOGIN){
                    CourseManager.getInstance().saveCourse(getCourseList()!![position])
                    val intent = Intent(context, PlayerActivity::class.java)
                    intent.putExtra("isfree", getCourseList()!![position].isFree)
                    intent.putExtra("albumId", getCourseList()!![position].courseCourseAlbumId)
                    intent.putExtra("videoUrl", getCourseList()!![position].courseVideoUrl)
                    context.startActivity(intent)
                }else{
                    if(App.bindPhone){
                        Toast.makeText(context, "请购买VIP会员 即可解锁全部视频", Toast.LENGTH_LONG).show()
                        context.startActivity(Intent(context,BuyActivity::class.java))
                    }else{
                        //去登录
                        Toast.makeText(context, "请先登录", Toast.LENGTH_LONG).show()
                        context.startActivity(Intent(context,LoginWXActivity::class.java))
                    }
                }
                UMPostUtils.onEvent(context,"study_recored_video_click")
                // re-enable the item after a short delay to avoid double clicks
                Handler().postDelayed({
                    holder.binding.xLinearlayout.isClickable = true
                }, 1000)
            }
        })

        // Applies the new courseDo at once, so a recycled view does not show the previous course's
        // data for a frame.
        binding.executePendingBindings()
    }

    //找到专辑
    fun findAlbumById(id: String): CourseAlbumDbEntity? {
        // An empty id returns null without scanning the lists.
        if (TextUtils.isEmpty(id)) {
            return null
        }
        // The bought albums first, then the home page's (an album the user has not bought).
        val list: List<CourseAlbumDbEntity> = AlbumCache.albums + Constant.albumList
        for (album in list) {
            if (id.equals(album.caId)) {
                return album
            }
        }
        return null
    }

    /**
     * Holds the position from bind time and reads the course at click time.
     */
    class AlbumClickListener(private val kind: Int, val position: Int, val adapter:HistoryAdapter) :
        View.OnClickListener {
        override fun onClick(v: View) {
            var courseAlbumId = adapter.getCourseList()!!.get(position).courseCourseAlbumId
            adapter.openAlbum(courseAlbumId)

        }
    }

    /**
     * Example: three courses give a videoUrlList of three URLs, and a tap on position 2 sends
     * videoindex 2, which points at that course's URL.
     */
    fun setCourseList(list: ArrayList<CourseDo>){
        videoUrlList = ArrayList()
        courseList= list
        for(course in list){
            videoUrlList.add(course.courseVideoUrl)
        }

    }
}
