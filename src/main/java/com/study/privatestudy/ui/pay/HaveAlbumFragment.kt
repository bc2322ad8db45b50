/*
 * Hosts the album list in a RecyclerView backed by HaveAlbumAdapter and fills it through a
 * presenter. onCreateView runs first and creates the adapter. onActivityCreated then creates the
 * presenter, passing this fragment as its view, and asks it for the album list. Results arrive in
 * onAlbumsLoaded, which hands them to the adapter on the main thread and sends a local
 * ACTION_UPDATE_HAVEALBUM broadcast. refreshData repeats the load on demand.
 */
package com.study.privatestudy.ui.pay

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.study.privatestudy.R
import com.study.privatestudy.db.entity.CourseAlbumDbEntity
import com.study.privatestudy.album.contract.BannerView
import com.study.privatestudy.album.contract.AlbumView
import com.study.privatestudy.data.presenter.LoginPresenter

class HaveAlbumFragment : Fragment(), AlbumView {

    private var recyclerView: RecyclerView? = null

    /**
     * Stays null until onActivityCreated, so refreshData before then does nothing.
     */
    private var presenter: BannerView? = null

    private var gson: Gson = Gson()

    var adapter: HaveAlbumAdapter? = null
    override fun onAlbumsLoaded(list: List<CourseAlbumDbEntity>) {
        // Adapter changes must run on the main thread, so the update is posted there whatever
        // thread the presenter calls back on; a detached fragment drops the result.
        val activity = activity ?: return
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                adapter?.updateAlbums(list)
                adapter?.notifyDataSetChanged()
                // Sent after every adapter update with no extras, so receivers in the same app
                // learn only that the list changed and must read the data themselves.
                val intent = Intent("ACTION_UPDATE_HAVEALBUM")
                val localBroadcastManager =
                    LocalBroadcastManager.getInstance(activity)
                localBroadcastManager.sendBroadcast(intent)
            }
        })


    }

    override fun onQueryResult(from: String, funName: String) {

    }

    /**
     * Left empty, so a failed query leaves the list showing its previous albums.
     */
    override fun onQueryFailed(msg: String) {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_have_album, container, false)
        recyclerView = view.findViewById(R.id.recyclerView)
        adapter = HaveAlbumAdapter(requireActivity())
        recyclerView?.layoutManager = LinearLayoutManager(requireActivity())
        recyclerView?.adapter = adapter

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Created after onCreateView has built the adapter, so any loaded list has an adapter to
        // go into.
        presenter = LoginPresenter(this, this.requireContext())
        presenter?.loadAlbumList()


    }

    fun refreshData() {
        // Skipped when detached.
        if (isAdded) {
            presenter?.loadAlbumList()
            // Redraws whatever list the adapter holds at this moment; a new list reaches it only
            // through onAlbumsLoaded.
            adapter?.notifyDataSetChanged()
        }
    }
}
