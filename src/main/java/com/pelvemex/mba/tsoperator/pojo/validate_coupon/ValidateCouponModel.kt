/*
 * Coupon check reply: a code, a message and a list of ValidateCouponResult entries, null if result
 * is missing.
 */
package com.pelvemex.mba.tsoperator.pojo.validate_coupon

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ValidateCouponModel {
    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("result")
    @Expose
    var result: List<ValidateCouponResult>? = null
}
