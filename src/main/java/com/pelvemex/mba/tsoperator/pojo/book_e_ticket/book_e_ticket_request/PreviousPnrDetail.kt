/*
 * Request part holding a single earlier PNR number, sent under the pnr_number key.
 */
package com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PreviousPnrDetail {
    @SerializedName("pnr_number")
    @Expose
    var pnrNumber: String? = null
}
