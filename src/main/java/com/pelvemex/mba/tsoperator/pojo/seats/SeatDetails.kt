/*
 * Serializable seat selection: passengers in seats and in seatsReturn as separate lists, with one
 * Contacts object shared by both.
 */
package com.pelvemex.mba.tsoperator.pojo.seats

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class SeatDetails : Serializable {
    @SerializedName("seats")
    @Expose
    var seats: List<Seats>? = null

    @SerializedName("seats_return")
    @Expose
    var seatsReturn: List<Seats>? = null

    @SerializedName("contacts")
    @Expose
    var contacts: Contacts? = null
}
