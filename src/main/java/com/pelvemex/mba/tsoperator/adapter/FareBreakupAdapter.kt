/*
 * Lists the parts of a fare, each row a title beside its value as ready-made text. The adapter
 * only reads the list it was given and has no method to replace or refresh it, so rows added to
 * that list later appear only when the owner calls a notify method.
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
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakup

// Keeps the caller's list: the activity fills it after handing it over.
class FareBreakupAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var fareBreakupList: List<FareBreakup>
) : RecyclerView.Adapter<FareBreakupAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.child_fare_breakup, parent, false))
    }

    override fun getItemCount(): Int {
        return fareBreakupList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val fareBreakup = fareBreakupList[position]
        // Both texts are shown exactly as the list holds them. No currency label or formatting is
        // added here, unlike the price in AppliedCouponAdapter.
        holder.tvFareTitle.text = fareBreakup.title
        holder.tvFareValue.text = fareBreakup.value
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvFareTitle: TextView = view.findViewById(R.id.tvFareTitle)
        val tvFareValue: TextView = view.findViewById(R.id.tvFareValue)
    }
}
