/*
 * Gson model of an applied coupon: its code, an email, and its price kept as a string rather than
 * a number, so any arithmetic needs parsing first.
 */
package com.pelvemex.mba.tsoperator.pojo.applied_coupon

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AppliedCoupon {
    @SerializedName("coupon_code")
    @Expose
    var couponCode: String? = null

    @SerializedName("coupon_price")
    @Expose
    var couponPrice: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null
}
