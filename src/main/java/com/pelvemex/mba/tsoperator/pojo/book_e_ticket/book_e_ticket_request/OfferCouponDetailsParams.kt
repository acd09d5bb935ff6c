/*
 * Request part naming an offer coupon code and the email it is applied with. Gson leaves null
 * fields out by default.
 */
package com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OfferCouponDetailsParams {
    @SerializedName("coupon_code")
    @Expose
    var couponCode: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null
}
