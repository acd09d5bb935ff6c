/*
 * A read-only adapter that shows one card per Seats entry, with labelled name, age, title and seat
 * text. The first row is labelled the primary passenger and every later row a co-passenger, so the
 * order of passengerList decides who counts as primary.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.seats.Seats

class PassengerDetailsAdapter(private val context: Context, private val onItemClickListener: OnItemClickListener, private var passengerList: List<Seats>) :
    RecyclerView.Adapter<PassengerDetailsAdapter.ViewHolder>() {

    private var TAG = PassengerDetailsAdapter::class.java.simpleName

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.child_passengers, parent, false))
    }

    override fun getItemCount(): Int {
        return passengerList.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val passengerModel = passengerList[position]
        holder.tvPassengerName.text = "Name - ${passengerModel.name}"
        holder.tvPassengerAge.text = "Age - ${passengerModel.age}"
        // The sex field is shown under the label "Title".
        holder.tvPassengerGender.text = "Title - ${passengerModel.sex}"
        holder.tvPassengerSeat.text = "Seat - ${passengerModel.seatNumber}"

        // The label depends only on the list index, and both branches set it because holders are
        // reused across positions.
        if (position == 0)
            holder.tvPassengerNumber.text = "Primary Passenger"
        else
            holder.tvPassengerNumber.text = "Co-Passenger"
    }

    /**
     * A nested class, not an inner one, so it keeps no adapter reference; each view is looked up
     * once when the holder is created.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvPassengerName: TextView = view.findViewById(R.id.tvPassengerName)
        val tvPassengerAge: TextView = view.findViewById(R.id.tvPassengerAge)
        val tvPassengerGender: TextView = view.findViewById(R.id.tvPassengerGender)
        val tvPassengerSeat: TextView = view.findViewById(R.id.tvPassengerSeat)
        val tvPassengerNumber: TextView = view.findViewById(R.id.tvPassengerNumber)
    }
}
