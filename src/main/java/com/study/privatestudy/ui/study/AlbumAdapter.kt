/*
 * Shows course albums in a RecyclerView grid. setAlbumList only swaps the list reference and
 * triggers no refresh by itself, and getItemCount reports that list's size. Each bound row shows
 * the album name and loads a rounded cover with Glide. It also hides the study-progress view for
 * logged-out users. Tapping a row opens AlbumActivity with the album as a serializable extra, logs
 * a click event, and then blocks taps on that row for one second.
 */
package com.study.privatestudy.ui.study

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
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
import com.google.gson.Gson
import com.study.privatestudy.R
import com.study.privatestudy.account.AccountManager
import com.study.privatestudy.databinding.ItemGridAlbumBinding
import com.study.privatestudy.db.entity.CourseAlbumDbEntity
import com.study.privatestudy.ui.album.AlbumActivity
import com.study.privatestudy.ui.play.PlayerActivity
import com.study.privatestudy.album.contract.LoginResultCallback
import common.util.display.DpFloatUtils

class AlbumAdapter(
    internal var activity: Activity,
    coursePresent: LoginResultCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only checked for null before starting AlbumActivity; none of its methods is called here.
     */
    val presenter: LoginResultCallback?
    private val cornerOptions: RequestOptions?
    var gson = Gson()
    var courseAlbums: List<CourseAlbumDbEntity>? = null
        private set

    init {
        this.presenter = coursePresent
        cornerOptions = RequestOptions.bitmapTransform(RoundedCorners(
            DpFloatUtils.dpToPx(
                activity,
                8f
            )
        ))
    }

    override fun getItemCount(): Int {
        // Before any list is set, the !! on null throws, and the catch turns that into a count of
        // 0.
        return try {
            courseAlbums!!.size
        } catch (e: Exception) {
            0
        }

    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // Every holder comes from createViewHolder, so this cast holds; the internal overload
        // below does the actual binding.
        this.onBindViewHolder(holder as CourseViewHolder, position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return createViewHolder(parent)
    }

    fun setAlbumList(list: List<CourseAlbumDbEntity>) {
        courseAlbums = list
    }

    internal fun createViewHolder(parent: ViewGroup): CourseViewHolder {
        // Inflated without attaching to parent, since RecyclerView adds the row itself.
        val binding = DataBindingUtil.inflate<ItemGridAlbumBinding>(
            LayoutInflater.from(
                parent.context
            ), R.layout.item_grid_album, parent, false
        )
        return CourseViewHolder(binding)
    }

    @SuppressLint("SetTextI18n")
    internal fun onBindViewHolder(
        holder: CourseViewHolder,
        position: Int
    ) {
        val binding = holder.binding
        binding.album = courseAlbums!![position]
        Glide.with(activity).load(courseAlbums!![position].caCoverImageUrl).apply(cornerOptions!!).into(holder.binding.albumImage)
        holder.binding.albumName.text = courseAlbums!![position].caName
        // Progress is hidden only for the NOLOGIN state; any other VIP state shows it.
        if (AccountManager.getInstance().vipState == AccountManager.VipState.NOLOGIN) {
            holder.binding.studyProcess.visibility = View.GONE
        } else {
            holder.binding.studyProcess.visibility = View.VISIBLE
        }
        holder.binding.itemLayout.setOnClickListener {
            holder.binding.itemLayout.isClickable = false
            if (presenter != null) {
                activity.startActivity(Intent(activity,AlbumActivity::class.java).apply {
                    // The album is read at click time from the current list, using the position
                    // captured when the row was bound.
                    putExtras(Bundle().apply { putSerializable("album",courseAlbums!![position]) })
                })
            }
            UMPostUtils.onEvent(activity, "fp_album_click")
            // Re-enable clicks after a short delay to prevent double taps
            Handler().postDelayed({ holder.binding.itemLayout.isClickable = true }, 1000)
        }
        // Applies the album binding now rather than on the next frame, so a recycled row does not
        // briefly show the previous album.
        binding.executePendingBindings()
    }

    fun setJumpPlayerListener(playerListener: PlayerActivity.JumpPlayerListener?) {

    }

    /**
     * Inner, so each holder keeps a reference to its adapter; it carries only the row binding.
     */
    inner class CourseViewHolder internal constructor(val binding: ItemGridAlbumBinding) :
        RecyclerView.ViewHolder(binding.root)
}
