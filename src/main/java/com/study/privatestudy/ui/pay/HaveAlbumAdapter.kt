/*
 * Shows course albums in a RecyclerView, one data-bound row per album, with each cover loaded by
 * Glide using a shared rounded-corner transform. Tapping a row opens AlbumActivity for that album.
 * The list is set through updateAlbums, which does not notify the adapter, so the caller must call
 * a notify method afterwards. getItemCount reports zero until a list is set, which keeps
 * onBindViewHolder away from the null list.
 */
package com.study.privatestudy.ui.pay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.study.privatestudy.R
import com.study.privatestudy.databinding.ItemHaveAlbumBinding
import com.study.privatestudy.db.entity.CourseAlbumDbEntity
import com.study.privatestudy.ui.album.AlbumActivity
import common.util.display.DpFloatUtils

class HaveAlbumAdapter(cxt: Activity) : RecyclerView.Adapter<HaveAlbumAdapter.CourseViewHolder>() {

    /**
     * Built once and shared by every row's Glide request, so every cover gets the same corner
     * transform without rebuilding the options per bind.
     */
    private var requestOptions: RequestOptions =
        RequestOptions.bitmapTransform(RoundedCorners(DpFloatUtils.dpToPx(cxt, 8f)));
    var albums: List<CourseAlbumDbEntity>? = null
    var activity: Activity = cxt
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseViewHolder {
        return this.createViewHolder(parent)
    }

    override fun onBindViewHolder(holder: CourseViewHolder, position: Int) {
        val binding = holder.binding
        // Relies on getItemCount returning 0 while albums is null, so binding never runs without a
        // list.
        binding.item = albums!![position]
        val requestManager = Glide.with(activity)
        requestManager
            .load(albums!![position].caCoverImageUrl)
            .apply(requestOptions)
            .into(binding.image)

        binding!!.itemLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(activity, AlbumActivity::class.java);
                var bundle = Bundle();
                // The album travels as a Serializable extra under the key album, which
                // AlbumActivity must read back with the same key.
                bundle.putSerializable("album", albums!![position]);
                intent.putExtras(bundle)
                activity.startActivity(intent)

            }
        })

        // Applies the item variable now rather than on the next frame, so the row shows the new
        // album before RecyclerView measures it.
        binding.executePendingBindings()
    }

    override fun getItemCount(): Int {

        // A null list and an empty list both give 0; a list of 3 albums gives 3.
        return if ((albums != null && albums!!.size > 0)) albums!!.size else 0

    }


    fun createViewHolder(parent: ViewGroup): CourseViewHolder {
        val binding =
            DataBindingUtil.inflate<ItemHaveAlbumBinding>(
                LayoutInflater.from(parent.context),
                R.layout.item_have_album,
                parent,
                false
            )
        return CourseViewHolder(binding)
    }


    /**
     * Only swaps the reference; HaveAlbumFragment calls notifyDataSetChanged right after to
     * redraw.
     */
    fun updateAlbums(list: List<CourseAlbumDbEntity>) {
        this.albums = list
    }

    inner class CourseViewHolder(val binding: ItemHaveAlbumBinding) :
        RecyclerView.ViewHolder(binding.root) {

    }
}
