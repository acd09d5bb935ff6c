/*
 * Shows a user's booked trips as rows of PNR, route, travel date and time, and status, and reports
 * taps to the listener. Views are reached through Kotlin synthetic properties on the row view, so
 * the holder keeps no fields of its own.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.booking.Transaction
import kotlinx.android.synthetic.main.item_booking.view.*

/** Rows of one my-bookings tab; a tap is reported to [onItemClickListener]. */
class BookingListAdapter(
    private val context: Context,
    private val list: List<Transaction>,
    private val onItemClickListener: OnItemClickListener
) : RecyclerView.Adapter<BookingListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_booking, parent, false))
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val transaction = list[position]
        holder.itemView.tvBookingPnr.text = transaction.pnrNumber
        holder.itemView.tvBookingRoute.text = "${transaction.originName} - ${transaction.destinationName}"
        // A null date or time becomes empty text, which leaves a lone space when both are missing.
        holder.itemView.tvBookingDate.text = "${transaction.travelDate ?: ""} ${transaction.time ?: ""}"
        holder.itemView.tvBookingStatus.text = transaction.transactionStatus
        // The listener is set again on each bind and reads holder.adapterPosition only when
        // clicked, so a recycled row reports the position it shows now.
        holder.itemView.setOnClickListener { onItemClickListener.onClick(it, holder.adapterPosition) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
