/*
 * Shows each cancellation policy entry as one sentence in a single TextView, one row per list
 * item, with nothing to select.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pojo.cancellation_policies.CancellationPolicyModel

class CancellationPolicyAdapter(
    private val context: Context,
    private var cancellationPolicyList: List<CancellationPolicyModel>
) : RecyclerView.Adapter<CancellationPolicyAdapter.ViewHolder>() {

    private var TAG = CancellationPolicyAdapter::class.java.simpleName

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CancellationPolicyAdapter.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.child_cancellation_policy,
                parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return cancellationPolicyList.size
    }

    override fun onBindViewHolder(holder: CancellationPolicyAdapter.ViewHolder, position: Int) {
        val item = cancellationPolicyList[position]
        // Any null field is replaced by the R.string.empty resource. For example, from 24, to 48
        // and percent 10 give "Between 24 to 48 from the station departure time: 10%". The
        // connecting words are fixed English text, not resources.
        holder.tvCancellationPolicies.text = "Between " + (if (item.timeLimitFrom != null) item.timeLimitFrom else context.resources.getString(R.string.empty)
        ) + " to " +(if (item.timeLimitTo != null) item.timeLimitTo else context.resources.getString(R.string.empty)
        )+ " from the station departure time: "+
                (if (item.percent != null) item.percent else context.resources.getString(R.string.empty)) + "%"
    }

    /**
     * The text view is looked up once when the row is inflated, and every later bind reuses it.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvCancellationPolicies = itemView.findViewById<TextView>(R.id.tvCancellationPolicies)

    }

}
