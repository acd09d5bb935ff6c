/*
 * Request part pairing a promotion coupon code with ID proof details, both sent as plain strings.
 */
package com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PromotionCouponDetail {
    @SerializedName("coupon_code")
    @Expose
    var coupon_code: String? = null

    @SerializedName("id_proof_details")
    @Expose
    var idProofDetails: String? = null
}
