/*
 * Shows the courses held in courseList as RecyclerView rows, each a data-bound item whose cover
 * image Glide loads with rounded corners. A tap on a row logs an analytics event and passes the
 * course, its position and the album set through setCourseAlbum to the presenter's
 * jumpCoursePlayerActivity. Binding and clicking dereference courseList and album with !!, so
 * callers must set both before rows are bound or tapped.
 */
package com.study.privatestudy.ui.study

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.dotools.umlibrary.UMPostUtils
import com.study.privatestudy.R
import com.study.privatestudy.bean.CourseListEntity
import com.study.privatestudy.album.contract.LoginResultCallback
import com.study.privatestudy.data.presenter.BannerPresenter
import com.study.privatestudy.databinding.ItemCourselistBinding
import com.study.privatestudy.db.entity.CourseAlbumDbEntity
import com.study.privatestudy.ui.play.PlayerActivity
import common.util.display.DpFloatUtils

class CourseAdapter(
    act: Activity,
    coursePresent: LoginResultCallback
) : RecyclerView.Adapter<CourseAdapter.CourseViewHolder>() {

    val activity: Activity
    /**
     * Built once in init and reused for every cover load. The 8 dp corner radius is converted to
     * pixels for the activity's screen density.
     */
    private val requestOptions: RequestOptions
    val coursePresenter: LoginResultCallback?
    var courseList: CourseListEntity? = null
    /**
     * Writable only through setCourseAlbum. The row click passes it with !!, so it must be set
     * before any row is tapped.
     */
    var album: CourseAlbumDbEntity? = null
        private set


    init {
        this.activity = act
        this.coursePresenter = coursePresent
        requestOptions = RequestOptions.bitmapTransform(
            RoundedCorners(
                DpFloatUtils.dpToPx(
                    activity,
                    8f
                )
            )
        )
    }

    fun setJumpPlayerListener(listener: PlayerActivity.JumpPlayerListener?) {

    }

    fun setOnJumpPlayerListener(listener: PlayerActivity.JumpPlayerListener) {

    }

    override fun getItemCount(): Int {
        // A null courseList, dataList or data throws here and is caught, so the list shows zero
        // rows instead of crashing.
        try {
            return courseList?.dataList!!.data!!.size
        } catch (e: Exception) {

        }
        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseViewHolder {
        val binding = DataBindingUtil.inflate<ItemCourselistBinding>(
            LayoutInflater.from(parent.context),
            R.layout.item_courselist,
            parent,
            false
        )
        return CourseViewHolder(binding)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: CourseViewHolder, position: Int) {
        val binding = holder.binding
        binding.course = courseList!!.dataList!!.data!!.get(position)
        Glide.with(activity).load(courseList!!.dataList!!.data!![position].courseCoverImageUrl)
            .apply(requestOptions)
            .into(holder.binding.coverImage)
        // Hidden on every bind, so a recycled row never keeps a visible free label.
        holder.binding.freeTxt.visibility = View.GONE

        holder.binding.itemLayout.setOnClickListener {
            //友盟保存数据
            UMPostUtils.onEvent(activity, "fp_video_click")
            val itemLayout = holder.binding.itemLayout
            // Clicks stay off until the posted task re-enables them 1000 ms later, so a quick
            // double tap cannot start the jump twice.
            itemLayout.isClickable = false
            if (coursePresenter != null) {
                (coursePresenter as BannerPresenter).jumpCoursePlayerActivity(
                    activity,
                    courseList?.dataList?.data!![position],
                    position,
                    album!!
                )
            }
            Handler().postDelayed({ itemLayout.isClickable = true }, 1000)
        }
        // Applies the new course binding now rather than on the next frame, so a recycled row does
        // not briefly show the previous course.
        holder.binding.executePendingBindings()
    }

    fun setCourseAlbum(album: CourseAlbumDbEntity) {
        this.album = album
    }

    inner class CourseViewHolder(binding: ItemCourselistBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val binding: ItemCourselistBinding

        init {
            // Kept so onBindViewHolder can reach the row's views directly without looking them up.
            this.binding = binding
        }
    }
}
