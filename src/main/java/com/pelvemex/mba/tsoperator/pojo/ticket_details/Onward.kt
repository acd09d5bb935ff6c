/*
 * Serializable details of one journey on a ticket: route, date, bus type, service number, boarding
 * and drop-off points and the passengers; TicketDetailsModel holds one as onwardJourney. code is
 * typed Any, so a numeric code arrives as a Double: 200 reads as 200.0, and comparing it with the
 * Int 200 gives false.
 */
package com.pelvemex.mba.tsoperator.pojo.ticket_details

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Onward : Serializable {
    @SerializedName("code")
    @Expose
    var code: Any? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("ticket_number")
    @Expose
    var ticketNumber: String? = null

    @SerializedName("origin")
    @Expose
    var origin: String? = null

    @SerializedName("destination")
    @Expose
    var destination: String? = null

    @SerializedName("travel_date")
    @Expose
    var travelDate: String? = null

    @SerializedName("bus_type")
    @Expose
    var busType: String? = null

    @SerializedName("service_number")
    @Expose
    var serviceNumber: String? = null

    @SerializedName("boarding_details")
    @Expose
    var boardingDetails: BoardingDetails? = null

    @SerializedName("drop_off_details")
    @Expose
    var dropOffDetails: DropOffDetails? = null

    @SerializedName("passenger_details")
    @Expose
    var passengerDetails: List<PassengerDetail>? = null
}
