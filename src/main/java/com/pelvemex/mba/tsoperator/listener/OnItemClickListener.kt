/*
 * Reports a clicked view and its position, as OfferCouponAdapter does.
 */
package com.pelvemex.mba.tsoperator.listener

import android.view.View

interface OnItemClickListener {
    fun onClick(view: View, position: Int)
}
