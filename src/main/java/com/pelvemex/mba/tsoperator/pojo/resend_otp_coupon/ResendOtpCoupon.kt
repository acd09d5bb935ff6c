/*
 * Gson reply model with a numeric code and a message, both null when absent.
 */
package com.pelvemex.mba.tsoperator.pojo.resend_otp_coupon

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ResendOtpCoupon {
    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("message")
    @Expose
    var message: String? = null
}
