/*
 * Lists recent route searches showing origin, destination and search time, and reports a tap on a
 * row with its position to the listener.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch

class RecentSearchAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var recentSearchList: List<RecentSearch>
) : RecyclerView.Adapter<RecentSearchAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_recent_search, parent, false))
    }

    override fun getItemCount(): Int {
        return recentSearchList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = recentSearchList[position]
        // A missing origin or destination becomes empty text, so the route line always keeps its "
        // - " separator.
        holder.tvRecentRoute.text = "${item.originName ?: ""} - ${item.destName ?: ""}"
        holder.tvRecentSearchTime.text = item.searchTime ?: ""
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! makes a view id missing from item_recent_search throw as soon as the holder is
         * made, instead of leaving a null text view for later.
         */
        val tvRecentRoute: TextView = view.findViewById(R.id.tvRecentRoute)!!
        val tvRecentSearchTime: TextView = view.findViewById(R.id.tvRecentSearchTime)!!

        init {
            view.setOnClickListener {
                onItemClickListener.onClick(it, adapterPosition)
            }
        }
    }
}
