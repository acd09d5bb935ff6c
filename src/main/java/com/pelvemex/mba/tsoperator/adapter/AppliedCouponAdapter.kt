/*
 * Shows the coupons already applied to a booking as rows of code, price and email, and lets the
 * user remove one. The list passed in is shown as it is, and notifyData swaps in a new reference
 * and redraws every row. A tap on a row's remove icon is tagged with TAG and reported to the
 * listener with that row's position. The owner then decides what removal means and hands the new
 * list back through notifyData.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.applied_coupon.AppliedCoupon

class AppliedCouponAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var appliedCouponList: List<AppliedCoupon>
) : RecyclerView.Adapter<AppliedCouponAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.child_applied_coupon, parent, false))
    }

    override fun getItemCount(): Int {
        return appliedCouponList.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val appliedCoupon = appliedCouponList[position]
        holder.tvCouponCode.text = appliedCoupon.couponCode
        // The price is the app-wide currency label, one space, then the coupon price: with
        // currencyType "USD" and couponPrice 50 the row reads "USD 50".
        holder.tvCouponPrice.text = "${AppData.currencyType} ${appliedCoupon.couponPrice}"
        holder.tvCouponEmail.text = appliedCoupon.email
    }

    // the activity hands back the list it mutates: keep that reference and redraw
    fun notifyData(appliedCoupons: List<AppliedCoupon>) {
        appliedCouponList = appliedCoupons
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvCouponCode: TextView = view.findViewById(R.id.tvCouponCode)
        val tvCouponPrice: TextView = view.findViewById(R.id.tvCouponPrice)
        val tvCouponEmail: TextView = view.findViewById(R.id.tvCouponEmail)
        val imgRemoveCoupon: ImageView = view.findViewById(R.id.imgRemoveCoupon)

        init {
            imgRemoveCoupon.setOnClickListener {
                // The tag lets a listener shared by several adapters tell that this click came
                // from a coupon's remove icon.
                it.tag = TAG
                onItemClickListener.onClick(it, adapterPosition)
            }
        }
    }

    companion object {
        val TAG: String = AppliedCouponAdapter::class.java.simpleName
    }
}
