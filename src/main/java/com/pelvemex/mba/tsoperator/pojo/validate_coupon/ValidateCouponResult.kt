/*
 * One coupon result: its own code, a mobile number, a key and couponAmount typed Any, so a numeric
 * amount arrives as a Double.
 */
package com.pelvemex.mba.tsoperator.pojo.validate_coupon

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ValidateCouponResult {
    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("coupon_amount")
    @Expose
    var couponAmount: Any? = null

    @SerializedName("mobile")
    @Expose
    var mobile: String? = null

    @SerializedName("key")
    @Expose
    var key: String? = null
}
