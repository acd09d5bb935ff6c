/*
 * Request part with an emergency contact name, an email and a mobile number, sent under snake_case
 * keys such as mobile_number.
 */
package com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ContactDetail {
    @SerializedName("emergency_name")
    @Expose
    var emergencyName: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("mobile_number")
    @Expose
    var mobileNumber: String? = null
}
