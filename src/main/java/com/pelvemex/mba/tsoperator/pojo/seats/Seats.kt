/*
 * Serializable passenger-and-seat entry used in booking requests. Age is a String and fare a
 * nullable Double. isPrimary and isRoundTripSeat are nullable Booleans, so an unset flag reads as
 * null, not false, and checks need == true. The id card and passport fields are free strings, with
 * no date or format check here.
 */
package com.pelvemex.mba.tsoperator.pojo.seats

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Seats : Serializable {
    @SerializedName("seat_number")
    @Expose
    var seatNumber: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("age")
    @Expose
    var age: String? = null

    @SerializedName("sex")
    @Expose
    var sex: String? = null

    @SerializedName("fare")
    @Expose
    var fare: Double? = null

    @SerializedName("is_primary")
    @Expose
    var isPrimary: Boolean? = null

    @SerializedName("is_round_trip_seat")
    @Expose
    var isRoundTripSeat: Boolean? = null

    @SerializedName("id_card_type")
    @Expose
    var idCardType: String? = null

    @SerializedName("id_card_number")
    @Expose
    var idCardNumber: String? = null

    @SerializedName("passport_issue_date")
    @Expose
    var passportIssueDate: String? = null

    @SerializedName("passport_expiry_date")
    @Expose
    var passportExpiryDate: String? = null

    @SerializedName("place_of_issue")
    @Expose
    var placeOfIssue: String? = null
}
