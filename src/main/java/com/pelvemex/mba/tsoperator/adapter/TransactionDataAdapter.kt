/*
 * Binds a list of TransactionData records to rows of a RecyclerView, one inflated item layout per
 * row. Each ViewHolder looks up its row's TextViews once, and onBindViewHolder fills them from the
 * record at the bound position, turning numeric fields into text with toString. The transaction
 * date is reformatted using the format detected for it, and the raw date is shown when that fails.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pojo.payment.TransactionData
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.common.inputFormatToEDMY

class TransactionDataAdapter(private val context: Context, private var transactionDataList: List<TransactionData>) :
    RecyclerView.Adapter<TransactionDataAdapter.ViewHolder>() {

    private var TAG = TransactionDataAdapter::class.java.simpleName

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout's params apply.
        val view = LayoutInflater.from(context).inflate(R.layout.item_wallet_transactions, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return transactionDataList.size
    }

    /**
     * Every field is rewritten on each bind, so a recycled holder keeps no text from its previous
     * row.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val transactionData = transactionDataList[position]
        holder.transactioNumber.text = transactionData.transactionNumber
        holder.transactionType.text = transactionData.transactionType
        holder.paymentType.text = transactionData.paymentTransactionType.toString()
        holder.amount.text = transactionData.amount.toString()
        holder.balance.text = transactionData.balanceAmount.toString()
        holder.description.text = transactionData.description
        try {
            // A null date throws on purpose so the catch branch runs, which then sets the
            // still-null date as the text.
            transactionData?.transactionDate?.let {
                // The detected format becomes the input pattern for inputFormatToEDMY, and an
                // exception from either call lands in the catch below.
                val dateFormat = getServerDateFormat(it)
                Log.d(TAG, "dateFormat=> $dateFormat")
                holder.transactionDate.text = transactionData.transactionDate?.let { date -> inputFormatToEDMY(date, dateFormat) }
            } ?: throw NullPointerException()
        } catch (exceptionMessage: Exception) {
            Log.d(TAG, "exceptionMessage ${exceptionMessage.message}")
            // Show the unformatted date when it cannot be formatted
            holder.transactionDate.text = transactionData.transactionDate
        }
    }

    /**
     * findViewById runs once per holder here, so binds on recycled rows reuse these lookups.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var transactioNumber: TextView = view.findViewById(R.id.text_transaction_number)
        var transactionType: TextView = view.findViewById(R.id.text_transaction_type)
        var paymentType: TextView = view.findViewById(R.id.text_payment_transaction_type)
        var transactionDate: TextView = view.findViewById(R.id.text_transaction_date)
        var amount: TextView = view.findViewById(R.id.text_amount)
        var balance: TextView = view.findViewById(R.id.text_balance_amount)
        var description: TextView = view.findViewById(R.id.text_description)
    }
}
