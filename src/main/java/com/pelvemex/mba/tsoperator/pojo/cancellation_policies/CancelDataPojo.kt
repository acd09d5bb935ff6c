/*
 * Gson response for a cancellation: a status code, a message, and the cancellation charges and
 * refund amount. The two amounts are strings, so any sums need parsing first.
 */
package com.pelvemex.mba.tsoperator.pojo.cancellation_policies

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CancelDataPojo {
    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("cancellation_charges")
    @Expose
    var cancellationCharges: String? = null

    @SerializedName("refund_amount")
    @Expose
    var refundAmount: String? = null
}
