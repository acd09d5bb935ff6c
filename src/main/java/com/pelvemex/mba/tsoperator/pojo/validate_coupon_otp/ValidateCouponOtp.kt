/*
 * Reply to a coupon OTP check: code, message and couponAmount typed Any, read as a Double when
 * numeric.
 */
package com.pelvemex.mba.tsoperator.pojo.validate_coupon_otp

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ValidateCouponOtp {
    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("coupon_amount")
    @Expose
    var couponAmount: Any? = null

    @SerializedName("message")
    @Expose
    var message: String? = null
}
