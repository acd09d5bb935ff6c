/*
 * Serializable passenger line of a ticket: name, age, gender and seat number, all strings, so age
 * must be parsed before any numeric use.
 */
package com.pelvemex.mba.tsoperator.pojo.ticket_details

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PassengerDetail : Serializable {
    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("age")
    @Expose
    var age: String? = null

    @SerializedName("gender")
    @Expose
    var gender: String? = null

    @SerializedName("seat_number")
    @Expose
    var seatNumber: String? = null
}
