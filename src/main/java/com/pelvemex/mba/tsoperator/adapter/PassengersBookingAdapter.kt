/*
 * Turns the passenger list of one booked ticket into labelled rows of name, age, gender and seat.
 * Views are found through Kotlin synthetic properties on itemView, so the holder keeps no fields,
 * and no click handling is set on the rows.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.ticket_details.PassengerDetail
import kotlinx.android.synthetic.main.item_passenger_booking.view.*

/**
 * The passengers of a booked ticket (BookingDetailsActivity), one row each.
 */
class PassengersBookingAdapter(
    private val context: Context,
    onItemClickListener: OnItemClickListener,
    private val passengerList: List<PassengerDetail>,
    private val ticketNumber: String
) : RecyclerView.Adapter<PassengersBookingAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_passenger_booking, parent, false))
    }

    override fun getItemCount(): Int {
        return passengerList.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val passenger = passengerList[position]
        // Only the first passenger in the list is labelled Primary Passenger and every later one
        // Co-Passenger, so the list order decides who is primary.
        holder.itemView.tvPassengerNumber.text = if (position == 0) "Primary Passenger" else "Co-Passenger"
        holder.itemView.tvPassengerName.text = "Name - ${passenger.name}"
        holder.itemView.tvPassengerAge.text = "Age - ${passenger.age}"
        holder.itemView.tvPassengerGender.text = "Gender - ${passenger.gender}"
        holder.itemView.tvPassengerSeat.text = "Seat - ${passenger.seatNumber}"
        // Every row repeats the one ticket number given to the constructor.
        holder.itemView.tvTicketNumber.text = "Ticket - $ticketNumber"
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
