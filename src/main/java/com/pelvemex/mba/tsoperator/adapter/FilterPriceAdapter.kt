/*
 * A RecyclerView adapter that shows price filter choices as a single-select list. The public
 * lastSelectedPosition is read in onBindViewHolder to pick each row's styling and written by the
 * row click handler. A tap stores the row's position, rebinds every row so only that row stays
 * highlighted, and then reports the position to onItemClickListener. A price of "ALL" is shown as
 * it is, and every other price gets AppData.currencyType in front.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.filter_price.FilterPriceModel

class FilterPriceAdapter(private val context: Context, val onItemClickListener: OnItemClickListener, private var filterPriceList: List<FilterPriceModel>) :
    RecyclerView.Adapter<FilterPriceAdapter.ViewHolder>() {

    /**
     * Index of the highlighted row. It starts at 0, so the first row is highlighted before any
     * tap, and a change made from outside only shows once the rows are rebound.
     */
    var lastSelectedPosition = 0
    private var TAG = FilterPriceAdapter::class.java.simpleName

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.child_filter_price, parent, false))
    }

    override fun getItemCount(): Int {
        return filterPriceList.size
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val filterModel = filterPriceList[position]

        // Only a price equal to "ALL" is shown without a currency; for example, currencyType "$"
        // and price 500 display as "$ 500".
        if (filterModel.price.equals("ALL")){
            holder.tvFilterPrice.text = filterModel.price.toString()
        }else{
            holder.tvFilterPrice.text = AppData.currencyType + " " + filterModel.price
        }

        // Both branches set the background and the text colour, because a recycled holder would
        // otherwise keep the styling of the row it showed before.
        if (lastSelectedPosition == position) {
            holder.layoutFilter.setBackgroundColor(Color.parseColor("#4a4a4a"))
            holder.tvFilterPrice.setTextColor(context.resources.getColor(R.color.colorWhite))
        }else{
            holder.layoutFilter.background = context.resources.getDrawable(R.drawable.layout_rounded_shape_without_corner)
            holder.tvFilterPrice.setTextColor(context.resources.getColor(R.color.colorBlackShadow))
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvFilterPrice: TextView = view.findViewById(R.id.tvFilterPrice)
        val layoutFilter: LinearLayout = view.findViewById(R.id.layoutFilter)

        init {
            layoutFilter.setOnClickListener {
                // adapterPosition is read at tap time rather than captured at bind time, so it
                // reflects the row's current place in the list.
                lastSelectedPosition = adapterPosition
                // Rebinding every row clears the old highlight; the listener is called afterwards,
                // so it sees the updated position.
                notifyDataSetChanged()
                onItemClickListener.onClick(it, lastSelectedPosition)
            }
        }
    }
}
