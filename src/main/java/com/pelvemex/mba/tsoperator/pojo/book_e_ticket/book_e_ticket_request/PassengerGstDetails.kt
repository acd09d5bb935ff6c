/*
 * Request part carrying a GST registration name and a GST id for the passenger. Both stay null
 * unless set.
 */
package com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PassengerGstDetails {
    @SerializedName("registration_name")
    @Expose
    var registrationName: String? = null

    @SerializedName("gst_id")
    @Expose
    var gstId: String? = null
}
