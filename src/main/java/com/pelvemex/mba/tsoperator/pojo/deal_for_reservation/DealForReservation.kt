/*
 * Gson response of deals for a reservation: a message, a list of ResIdDetail entries holding
 * coupon details, and an e-ticket discount object.
 */
package com.pelvemex.mba.tsoperator.pojo.deal_for_reservation

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DealForReservation {
    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("res_id_details")
    @Expose
    var resIdDetails: List<ResIdDetail>? = null

    @SerializedName("e_ticket_discount")
    @Expose
    var eTicketDiscount: ETicketDiscount? = null
}
