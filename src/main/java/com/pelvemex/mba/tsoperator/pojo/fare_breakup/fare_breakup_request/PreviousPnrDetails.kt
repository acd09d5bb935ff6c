/*
 * Request part identifying an earlier booking by phone number and previous PNR, both sent as
 * strings.
 */
package com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PreviousPnrDetails {
    @SerializedName("phone_number")
    @Expose
    var phoneNumber: String? = null

    @SerializedName("previous_pnr")
    @Expose
    var previousPnr: String? = null
}
