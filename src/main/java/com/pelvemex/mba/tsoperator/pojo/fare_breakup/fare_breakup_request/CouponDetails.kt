/*
 * Request part pairing a coupon code with an email. FareBreakupRequest carries a list of these.
 */
package com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CouponDetails {
    @SerializedName("coupon_code")
    @Expose
    var couponCode: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null
}
