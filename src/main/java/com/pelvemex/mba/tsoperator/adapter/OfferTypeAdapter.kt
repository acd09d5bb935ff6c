/*
 * Shows the kinds of offer as a single-choice list of radio buttons. lastSelectedPosition is the
 * only state: onBindViewHolder checks just the row that matches it. A click moves it and redraws
 * every row, so at most one button stays checked, and then the listener receives the tagged view
 * and the new position.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OffersDropdown

class OfferTypeAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var offerTypeList: List<OffersDropdown>,
    lastPosition: Int
) : RecyclerView.Adapter<OfferTypeAdapter.ViewHolder>() {

    /**
     * Starts at the position the caller passes, and nothing is checked if that value matches no
     * row (for example -1). The caller can read it back later.
     */
    var lastSelectedPosition = lastPosition

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.child_offer_type, parent, false))
    }

    override fun getItemCount(): Int {
        return offerTypeList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.radioOfferType.text = offerTypeList[position].name
        holder.radioOfferType.isChecked = lastSelectedPosition == position
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val radioOfferType: RadioButton = view.findViewById(R.id.radioOfferType)

        init {
            radioOfferType.setOnClickListener {
                // With row 2 checked and row 0 tapped, this becomes 0 and the full redraw unchecks
                // row 2.
                lastSelectedPosition = adapterPosition
                notifyDataSetChanged()
                it.tag = TAG
                onItemClickListener.onClick(it, lastSelectedPosition)
            }
        }
    }

    companion object {
        val TAG: String = OfferTypeAdapter::class.java.simpleName
    }
}
