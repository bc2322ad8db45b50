/*
 * Shows the courses of one album, passed in the launching intent's "album" extra. onCreate wires
 * the views and builds a BannerPresenter with this activity as its CourseView. It hands that
 * presenter to the CourseAdapter and then asks it to load the album's courses. The presenter
 * reports back through showLoading, hideLoading and showError, each switching to the UI thread.
 * hideLoading fills the list from AlbumCache.courseListEntity, so the rows shown are whatever that
 * cache holds at that moment.
 */
package com.study.privatestudy.ui.album

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.study.privatestudy.AlbumCache
import com.study.privatestudy.R
import com.study.privatestudy.bean.BannerDo
import com.study.privatestudy.bean.CourseDo
import com.study.privatestudy.db.entity.CourseAlbumDbEntity
import com.study.privatestudy.album.contract.CourseView
import com.study.privatestudy.album.contract.LoginResultCallback
import com.study.privatestudy.data.presenter.BannerPresenter
import com.study.privatestudy.ui.BaseActivity
import com.study.privatestudy.ui.study.CourseAdapter
import com.study.privatestudy.util.AlbumRefresher

class AlbumActivity : BaseActivity(), CourseView {

    private var recyclerView: RecyclerView? = null
    var loadingLayout: LinearLayout? = null
        private set
    var courseAdapter: CourseAdapter? = null
        private set
    private var presenter: LoginResultCallback? = null
    private var currentAlbum: CourseAlbumDbEntity? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result for request code 1 triggers a refresh; any other request code is ignored.
        if (requestCode == 1) {
            AlbumRefresher.refresh(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.album_layout)

        // The non-nullable cast throws if the extra is missing or of another type, so the later
        // currentAlbum!! cannot fail.
        currentAlbum = intent.getSerializableExtra("album") as CourseAlbumDbEntity
        val caId = currentAlbum?.caId
        val albumName = currentAlbum?.caName

        recyclerView = findViewById(R.id.album_list)
        loadingLayout = findViewById(R.id.container_loading)

        val albumNameView = findViewById<TextView>(R.id.album_name)
        albumNameView.text = albumName

        val backBtn = findViewById<ImageView>(R.id.back_txt)
        backBtn.setOnClickListener { finish() }

        // The presenter is created before the adapter because the adapter takes it as a non-null
        // argument.
        presenter = BannerPresenter(this, this)
        courseAdapter = CourseAdapter(this, presenter!!)
        courseAdapter?.setCourseAlbum(currentAlbum!!)
        recyclerView?.layoutManager = LinearLayoutManager(this)
        recyclerView?.adapter = courseAdapter

        // Loading starts only after the adapter is attached, so hideLoading always has an adapter
        // to fill; a null caId throws here.
        presenter?.loadAlbumCourses(caId!!)
    }

    override fun showLoading() {
        runOnUiThread { loadingLayout?.visibility = View.VISIBLE }
    }

    // Hides the loading panel and reloads the list from the cached album courses
    override fun hideLoading() {
        runOnUiThread {
            loadingLayout?.visibility = View.GONE
            courseAdapter?.courseList = AlbumCache.courseListEntity
            courseAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * On error only the panel is hidden, and the list keeps its current rows.
     */
    override fun showError(json: String) {
        runOnUiThread { loadingLayout?.visibility = View.GONE }
    }

    /**
     * These CourseView callbacks do nothing on this screen.
     */
    override fun showCourse(courseDo: CourseDo) {}
    override fun showBanners(list: List<BannerDo>) {}
    override fun showAlbums(list: List<CourseAlbumDbEntity>) {}
}
