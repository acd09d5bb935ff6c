/*
 * Request part holding one privilege card number, sent under the card_number key.
 */
package com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PrivilegeCardDetails {
    @SerializedName("card_number")
    @Expose
    var cardNumber: String? = null
}
