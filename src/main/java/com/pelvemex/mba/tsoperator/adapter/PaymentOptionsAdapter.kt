/*
 * Lets the user pick one payment gateway from a radio list. lastSelectedPosition is the only
 * state. A click stores the tapped row, redraws all rows so only that one stays checked, tags the
 * view with TAG and reports the position to the listener.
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
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType

// Radio list of the payment gateways ("id:name" from the operator's settings).
class PaymentOptionsAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var paymentOptionList: List<PayGayType?>
) : RecyclerView.Adapter<PaymentOptionsAdapter.ViewHolder>() {

    /**
     * -1 matches no row, so the list opens with no gateway checked, and a value of -1 read back
     * means nothing has been chosen.
     */
    var lastSelectedPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.child_payment_gateway, parent, false))
    }

    override fun getItemCount(): Int {
        return paymentOptionList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Entries may be null, and a null entry gets a radio button with no label.
        holder.radioPaymentGateway.text = paymentOptionList[position]?.payGayTypeName
        holder.radioPaymentGateway.isChecked = lastSelectedPosition == position
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val radioPaymentGateway: RadioButton = view.findViewById(R.id.radioPaymentGateway)

        init {
            radioPaymentGateway.setOnClickListener {
                lastSelectedPosition = adapterPosition
                notifyDataSetChanged()
                it.tag = TAG
                onItemClickListener.onClick(it, lastSelectedPosition)
            }
        }
    }

    companion object {
        val TAG: String = PaymentOptionsAdapter::class.java.simpleName

        /**
         * Takes a list of non-null gateways, which Kotlin accepts where the constructor expects a
         * list of nullable ones.
         */
        fun newInstance(context: Context, listener: OnItemClickListener, list: List<PayGayType>) =
            PaymentOptionsAdapter(context, listener, list)
    }
}
