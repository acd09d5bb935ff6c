/*
 * Shows a legend of colour swatches, where each row is a name beside a block of its colour. The
 * list is kept as given and read on each bind, so changes to it appear only after the owner
 * notifies the adapter.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pojo.color_legends.ColorLegends

import kotlinx.android.synthetic.main.child_color_legends.view.*

class ColorLegendsAdapter(private val context: Context, private var colorLegendsList: MutableList<ColorLegends>) :
    RecyclerView.Adapter<ColorLegendsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.child_color_legends, parent, false))
    }

    override fun getItemCount(): Int {
        return colorLegendsList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val legend = colorLegendsList[position]
        holder.tvLegendName.text = legend.key
        // value must be a colour string that Color.parseColor accepts, such as "#RRGGBB" or
        // "#AARRGGBB". Any other string makes it throw IllegalArgumentException and the bind
        // fails.
        holder.viewLegendColor.setBackgroundColor(Color.parseColor(legend.value))
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val viewLegendColor: View = view.viewLegendColor
        val tvLegendName: TextView = view.tvLegendName
    }
}
