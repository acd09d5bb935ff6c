/*
 * Shows promotion coupons as check boxes with their validity dates, with at most one box checked.
 * lastSelectedPosition decides which box onBindViewHolder checks. A click either clears it or
 * moves it, tags the view to say which, tells the listener, and then redraws all rows.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon

// Promotion coupons: tap to apply, tap again to remove.
class PromoCouponAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var promoCouponList: List<PromotionCoupon>,
    lastPosition: Int
) : RecyclerView.Adapter<PromoCouponAdapter.ViewHolder>() {

    /**
     * The caller's starting choice. A value such as -1 that matches no row leaves every box clear.
     */
    var lastSelectedPosition = lastPosition

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.child_offer_coupon, parent, false))
    }

    override fun getItemCount(): Int {
        return promoCouponList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val promoCoupon = promoCouponList[position]
        holder.chkOfferCoupon.text = promoCoupon.couponCode
        // Null dates become empty text, so a coupon with no dates reads "Valid  to ".
        holder.tvOfferDescription.text = "Valid ${promoCoupon.startDate ?: ""} to ${promoCoupon.endDate ?: ""}"
        holder.chkOfferCoupon.isChecked = lastSelectedPosition == position
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val chkOfferCoupon: CheckBox = view.findViewById(R.id.chkOfferCoupon)
        val tvOfferDescription: TextView = view.findViewById(R.id.tvOfferDescription)

        init {
            chkOfferCoupon.setOnClickListener {
                // With row 1 applied, tapping row 1 sets -1 with a REMOVE_OFFER tag. Tapping row 3
                // instead sets 3 with an APPLY_OFFER tag, and row 1 is cleared on the redraw.
                if (lastSelectedPosition == adapterPosition) {
                    lastSelectedPosition = -1
                    it.tag = context.getString(R.string.REMOVE_OFFER)
                } else {
                    lastSelectedPosition = adapterPosition
                    it.tag = context.getString(R.string.APPLY_OFFER)
                }
                // The tapped row's position is reported in both cases, so on removal the listener
                // still learns which coupon was dropped. The redraw happens after the callback.
                onItemClickListener.onClick(it, adapterPosition)
                notifyDataSetChanged()
            }
        }
    }
}
