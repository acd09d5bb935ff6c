/*
 * Gson model of a listed promotion: the bookings it applies to and a description, both strings.
 */
package com.pelvemex.mba.tsoperator.pojo.deals

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PromotionCoupon {
    @SerializedName("applicable_bookings")
    @Expose
    var applicableBookings: String? = null

    @SerializedName("description")
    @Expose
    var description: String? = null
}
