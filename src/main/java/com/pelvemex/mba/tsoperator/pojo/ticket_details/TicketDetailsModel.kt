/*
 * Serializable ticket reply. Besides its own route, status, seat, boarding, drop-off and passenger
 * fields, it nests an Onward as onwardJourney and a Return as returnJourney, each with its own
 * journey fields.
 */
package com.pelvemex.mba.tsoperator.pojo.ticket_details

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TicketDetailsModel : Serializable {
    /**
     * Typed Any like Onward.code, so a JSON number arrives as a Double and must be converted
     * before comparing with an Int.
     */
    @SerializedName("code")
    @Expose
    var code: Any? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("ticket_number")
    @Expose
    var ticketNumber: String? = null

    @SerializedName("ticket_status")
    @Expose
    var ticketStatus: String? = null

    /**
     * Nullable, so a missing wallet_booking gives null, which a Kotlin check must handle apart
     * from false.
     */
    @SerializedName("wallet_booking")
    @Expose
    var walletBooking: Boolean? = null

    @SerializedName("origin")
    @Expose
    var origin: String? = null

    @SerializedName("destination")
    @Expose
    var destination: String? = null

    @SerializedName("reservation_id")
    @Expose
    var reservationId: String? = null

    @SerializedName("travel_date")
    @Expose
    var travelDate: String? = null

    @SerializedName("bus_type")
    @Expose
    var busType: String? = null

    @SerializedName("service_number")
    @Expose
    var serviceNumber: String? = null

    /**
     * One string for all seats, while per-seat data sits in passengerDetails.
     */
    @SerializedName("seat_numbers")
    @Expose
    var seatNumbers: String? = null

    @SerializedName("boarding_details")
    @Expose
    var boardingDetails: BoardingDetails? = null

    @SerializedName("drop_off_details")
    @Expose
    var dropOffDetails: DropOffDetails? = null

    @SerializedName("passenger_details")
    @Expose
    var passengerDetails: List<PassengerDetail>? = null

    @SerializedName("onward_journey")
    @Expose
    var onwardJourney: Onward? = null

    @SerializedName("return_journey")
    @Expose
    var returnJourney: Return? = null
}
