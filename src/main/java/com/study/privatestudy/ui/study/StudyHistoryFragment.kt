/*
 * Shows the history of played courses in a RecyclerView and shows an empty-state text when there
 * are none. onCreateView builds the list. refreshData loads AlbumCache.courseList into the
 * adapter, both then and on every onResume, so changes made on other screens appear when the page
 * comes back.
 */
package com.study.privatestudy.ui.study

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.study.privatestudy.AlbumCache
import com.study.privatestudy.R

/** The study history page: the played courses (AlbumCache.courseList). */
class StudyHistoryFragment : Fragment() {

    private var adapter: HistoryAdapter? = null
    private var emptyView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_study_history, container, false)
        emptyView = root.findViewById(R.id.empty_txt)
        val list = root.findViewById<RecyclerView>(R.id.history_list)
        list.layoutManager = LinearLayoutManager(requireContext())
        adapter = HistoryAdapter(requireActivity())
        list.adapter = adapter
        refreshData()
        return root
    }

    override fun onResume() {
        super.onResume()
        refreshData()
    }

    /** Re-reads the history list; before the view exists there is nothing to redraw. */
    fun refreshData() {
        val historyAdapter = adapter ?: return
        historyAdapter.setCourseList(AlbumCache.courseList)
        historyAdapter.notifyDataSetChanged()
        // Only the empty text toggles; the list stays visible, just with no rows.
        emptyView?.visibility = if (AlbumCache.courseList.isEmpty()) View.VISIBLE else View.GONE
    }
}
