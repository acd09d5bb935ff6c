/*
 * Gson response of saved travellers: a status code, a message, and a list that uses the Seats type
 * for each traveller.
 */
package com.pelvemex.mba.tsoperator.pojo.existing_travellers

import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetTravellers {
    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("travellers")
    @Expose
    var travellers: List<Seats>? = null
}
