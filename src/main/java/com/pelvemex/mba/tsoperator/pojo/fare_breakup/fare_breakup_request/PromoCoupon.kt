/*
 * Request part for a promo coupon, nested in FareBreakupRequest: its code and ID proof details.
 */
package com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PromoCoupon {
    @SerializedName("coupon_code")
    @Expose
    var couponCode: String? = null

    @SerializedName("id_proof_details")
    @Expose
    var idProofDetails: String? = null
}
