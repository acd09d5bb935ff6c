/*
 * Lists the buses found for a searched route, one row per result showing name, bus type, times,
 * fare and free seats. Rows are filled straight from the result objects. A tap anywhere on a row
 * reports only its position to the listener, which must look up the route in its own copy of the
 * list.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result

import kotlinx.android.synthetic.main.child_available_routes.view.*

class AvailableRoutesAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var routesList: List<Result>
) : RecyclerView.Adapter<AvailableRoutesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.child_available_routes, parent, false))
    }

    override fun getItemCount(): Int {
        return routesList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val route = routesList[position]
        holder.tvBusName.text = route.name
        holder.tvBusType.text = route.busType
        // Missing values become empty text. With depTime "10:00", arrTime "14:30" and duration
        // "4h30m" the line reads "10:00 - 14:30  4h30m", and with none of them only the dash and
        // spaces remain.
        holder.tvTimes.text = "${route.depTime ?: ""} - ${route.arrTime ?: ""}  ${route.duration ?: ""}"
        holder.tvFare.text = AppData.currencyType + " " + (route.fare ?: "")
        // A null seat count shows as "0 seats".
        holder.tvSeats.text = "${route.availableSeats ?: 0} seats"
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvBusName: TextView = view.tvBusName
        val tvBusType: TextView = view.tvRouteBusType
        val tvTimes: TextView = view.tvRouteTimes
        val tvFare: TextView = view.tvRouteFare
        val tvSeats: TextView = view.tvRouteSeats

        init {
            view.setOnClickListener { onItemClickListener.onClick(it, adapterPosition) }
        }
    }
}
