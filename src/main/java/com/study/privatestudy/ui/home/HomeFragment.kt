/*
 * Shows a home screen with a two-column album grid and an image banner, both filled by a presenter
 * that calls back through the CourseView methods. onCreateView binds the views first;
 * onActivityCreated then builds the presenter and adapter and requests albums and banners. Each
 * callback posts its view changes to the UI thread through the activity, so nothing changes once
 * the fragment is detached. showBanners and showCourse both rebuild the banner through initBanner
 * and set showingBanners. The page listener and the click handler read that flag later to choose
 * between banner mode and single-course mode.
 */
package com.study.privatestudy.ui.home

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.dotools.umlibrary.UMPostUtils
import com.study.privatestudy.R
import com.study.privatestudy.bean.BannerDo
import com.study.privatestudy.bean.CourseDo
import com.study.privatestudy.db.entity.CourseAlbumDbEntity
import com.study.privatestudy.album.contract.CourseView
import com.study.privatestudy.album.contract.LoginResultCallback
import com.study.privatestudy.data.presenter.BannerPresenter
import com.study.privatestudy.ui.study.AlbumAdapter
import com.to.aboomy.banner.Banner
import com.to.aboomy.banner.HolderCreator
import com.to.aboomy.banner.IndicatorView
import com.to.aboomy.banner.ScaleInTransformer
import common.util.display.DpFloatUtils

class HomeFragment : Fragment(), CourseView {
    private var recyclerView: RecyclerView? = null
    private var albumAdapter: AlbumAdapter? = null
    private var banner: Banner? = null
    private var guideImageView: ImageView? = null
    private var recommendLayout: ConstraintLayout? = null
    private var titleView: TextView? = null
    private var actionButton: Button? = null
    private var loadingLayout: LinearLayout? = null

    /**
     * Holds the BannerPresenter built in onActivityCreated; until then it is null, so
     * reloadBanners and reloadAlbums do nothing.
     */
    private var presenter: LoginResultCallback? = null

    /**
     * Page index whose selection shows the guide image in banner mode. It starts at 0 and keeps
     * its old value if a new list has no EVERYDAY_API entry.
     */
    private var specialBannerIndex = 0
    /**
     * True after showBanners, false after showCourse; it decides how page selection and page
     * clicks behave.
     */
    private var showingBanners = false

    fun getAlbumAdapter(): AlbumAdapter? {
        return albumAdapter
    }

    fun getGuideImageView(): ImageView? {
        return guideImageView
    }

    fun getLoadingLayout(): LinearLayout? {
        return loadingLayout
    }

    fun getTitleView(): TextView? {
        return titleView
    }

    fun isShowingBanners(): Boolean {
        return showingBanners
    }

    fun setShowingBanners(showingBanners: Boolean) {
        this.showingBanners = showingBanners
    }

    fun getSpecialBannerIndex(): Int {
        return specialBannerIndex
    }

    fun setSpecialBannerIndex(specialBannerIndex: Int) {
        this.specialBannerIndex = specialBannerIndex
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Must be assigned before the next line, whose `!!` relies on it.
        presenter = BannerPresenter(this, requireContext())
        albumAdapter = AlbumAdapter(requireActivity(), presenter!!)
        // recyclerView was bound in onCreateView, which runs before this method; the safe calls
        // skip setup if the id was not found.
        recyclerView?.setLayoutManager(GridLayoutManager(getActivity(), 2))
        recyclerView?.setAdapter(albumAdapter)

        presenter?.loadUserAlbums()
        presenter?.loadBanners()
    }

    @SuppressLint("CheckResult")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        recyclerView = view.findViewById(R.id.home_recyclerview)
        titleView = view.findViewById(R.id.title)
        guideImageView = view.findViewById(R.id.guide_image)
        recommendLayout = view.findViewById(R.id.layout_recommend)
        actionButton = view.findViewById(R.id.action_data)
        loadingLayout = view.findViewById(R.id.layout_loading)
        // Both views share one listener type and are told apart by the 0 and 1 passed with the
        // fragment.
        recommendLayout?.setOnClickListener(HomeClickListener(0, this))
        actionButton?.setOnClickListener(HomeClickListener(1, this))

        banner = view.findViewById(R.id.banner1)
        return view
    }

    fun reloadBanners() {
        // Skipped while the fragment is not attached to an activity.
        if (isAdded) presenter?.loadBanners()
    }

    fun reloadAlbums() {
        if (isAdded) presenter?.loadUserAlbums()
    }

    override fun hideLoading() {
    }

    override fun showError(msg: String) {
        // Nothing is shown once the fragment is detached. View changes are posted to the UI
        // thread.
        getActivity()?.runOnUiThread {
            if (loadingLayout != null) {
                loadingLayout?.setVisibility(View.GONE)
            }
        }
    }

    override fun showAlbums(albums: List<CourseAlbumDbEntity>) {
        getActivity()?.runOnUiThread {
            if (loadingLayout != null) {
                loadingLayout?.setVisibility(View.GONE)
            }
            // The adapter gets the new list first, then is told to redraw everything.
            if (albumAdapter != null) {
                albumAdapter?.setAlbumList(albums)
            }
            albumAdapter?.notifyDataSetChanged()
        }
    }

    override fun showBanners(banners: List<BannerDo>) {
        getActivity()?.runOnUiThread {
            val urls = ArrayList<String?>()
            for (i in banners.indices) {
                val banner: BannerDo = banners[i]
                // i always equals the list's current size, so this appends URLs in banner order;
                // null URLs are kept as pages.
                urls.add(i, banner.bannerImageUrl)
                // Remember which page belongs to the daily banner
                if (banner.bannerActionType.equals("EVERYDAY_API")) {
                    specialBannerIndex = i
                }
            }
            // Set before initBanner so the new listener and page clicks already see banner mode.
            showingBanners = true
            initBanner(urls)
        }
    }

    override fun showLoading() {
        getActivity()?.runOnUiThread {
            if (loadingLayout != null) {
                loadingLayout?.setVisibility(View.VISIBLE)
            }
        }
    }

    override fun showCourse(courseDo: CourseDo) {
        getActivity()?.runOnUiThread {
            val urls = ArrayList<String?>()
            // Course mode shows a banner with just the course cover image.
            urls.add(courseDo.courseCoverImageUrl)
            showingBanners = false
            initBanner(urls)
            if (titleView != null) {
                titleView?.setText(courseDo.courseName)
            }
        }
    }

    /**
     * Rebuilds the banner from scratch on each call: a new indicator, a new page creator and a new
     * page change listener.
     */
    private fun initBanner(imageUrls: ArrayList<String?>) {
        val indicatorView = IndicatorView(getActivity())
            .setIndicatorColor(-0xbbbbbc)
            .setIndicatorSelectorColor(-0x1)

        if (banner != null) {
            banner?.setIndicator(indicatorView)
                ?.setHolderCreator(BannerImageLoader())
                ?.setPageMargin(DpFloatUtils.dpToPx(getActivity(), 10f), DpFloatUtils.dpToPx(getActivity(), 10f))
                ?.setPageTransformer(true, ScaleInTransformer())
                ?.setPages(imageUrls)

        }

        if (banner != null) banner?.setOuterPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Show the guide image shortly after the highlighted page is selected, hide it otherwise
            override fun onPageSelected(position: Int) {
                // The listener reads showingBanners when each page is selected, so it follows the
                // most recent showBanners or showCourse call.
                if (showingBanners){
                    if (position == specialBannerIndex) {
                        // The 500 ms delay postpones the guide image; the runnable checks the view
                        // again when it runs.
                        handler.postDelayed({
                            if (guideImageView != null) {
                                guideImageView?.visibility = View.VISIBLE
                            }
                        }, 500L)
                    } else {
                        if (guideImageView != null) {
                            guideImageView?.visibility = View.GONE
                        }
                    }
                }else{
                    // In course mode, page 1 rather than specialBannerIndex triggers the guide
                    // image.
                    if (position == 1) {
                        handler.postDelayed({
                            if (guideImageView != null) {
                                guideImageView?.visibility = View.VISIBLE
                            }
                        }, 500L)
                    } else {
                        if (guideImageView != null) {
                            guideImageView?.visibility = View.GONE
                        }
                    }
                }

            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Created with the fragment and bound to the looper of the thread that constructed it; it runs
     * the delayed guide-image posts.
     */
    val handler: Handler = Handler()

    /**
     * Called from onDestroyView; it clears the map only if one was assigned.
     */
    fun clearViewCache() {
        if (viewCache != null) {
            viewCache?.clear()
        }
    }

    private var viewCache: HashMap<*, *>? = null

    /**
     * Builds one rounded, stretched image view for each banner page and gives it the
     * mode-dependent click handling.
     */
    inner class BannerImageLoader : HolderCreator {
        override fun createView(context: Context, position: Int, banner: Any): View {
            val imageView = ImageView(context)
            // FIT_XY stretches the image to fill the view and ignores its aspect ratio.
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            var requestBuilder = Glide.with(imageView).asDrawable()
            requestBuilder.load(banner)
            // The 8 dp corner radius is converted to pixels for the current screen density before
            // Glide loads into the view.
            requestBuilder.apply(
                RequestOptions.bitmapTransform(
                    RoundedCorners(
                        DpFloatUtils.dpToPx(
                            requireContext(),
                            8f
                        )
                    )
                )
            ).into(imageView)

            imageView.setOnClickListener {

                // showingBanners is read at click time, not when the page was built.
                if (showingBanners) {
                    // In banner mode the page position goes straight to the presenter.
                    presenter?.onBannerClick(requireActivity(), position)
                } else {
                    if (presenter != null) {
                        val activity = requireActivity()
                        // In course mode, clicks on page 0 start the course and log
                        // recommend_banner_click; clicks on other pages only log the generic event
                        // below.
                        if (position == 0) {
                            presenter!!.playCourse(activity)
                            UMPostUtils.onEvent(activity, "recommend_banner_click")
                        }
                    }
                }
                // Logged on every click in either mode, after any mode-specific event.
                UMPostUtils.onEvent(getActivity()!!, "banner_click")
            }
            return imageView
        }
    }
}
