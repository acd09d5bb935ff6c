/*
 * Gson model of an offer coupon: its code, a description, and whether it applies to round trips.
 */
package com.pelvemex.mba.tsoperator.pojo.deal_for_reservation

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OfferCoupon {
    @SerializedName("coupon_code")
    @Expose
    var couponCode: String? = null

    @SerializedName("description")
    @Expose
    var description: String? = null

    @SerializedName("is_round_trip")
    @Expose
    var isRoundTrip: Boolean? = null
}
