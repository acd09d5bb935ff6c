/*
 * Shows a ticket's details as name and value pairs, one per row, from the list it is given. Views
 * are read through Kotlin synthetic properties on itemView, so the holder keeps no fields, and
 * rows have no click handling.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pojo.booking.TicketData
import kotlinx.android.synthetic.main.item_ticket_detail.view.*

class TicketDetailAdapter(private val context: Context, private val ticketDataList: ArrayList<TicketData>) :
    RecyclerView.Adapter<TicketDetailAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_ticket_detail, parent, false))
    }

    override fun getItemCount(): Int {
        return ticketDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.tvTicketDataName.text = ticketDataList[position].name
        // A null value shows as "-", while an empty string is shown as it is.
        holder.itemView.tvTicketDataValue.text = ticketDataList[position].value ?: "-"
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
