/*
 * Gson model of one booking: PNR, status, travel date and time, origin and destination names,
 * boarding point with landmark, coordinates, and a phone-booking flag. It implements Serializable
 * so BookingListFragment can put a list of them in a Bundle and pass a single one as an intent
 * extra. Latitude and longitude are strings, so they need parsing before any numeric use.
 */
package com.pelvemex.mba.tsoperator.pojo.booking

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Transaction : Serializable {
    @SerializedName("pnr_number")
    @Expose
    var pnrNumber: String? = null

    @SerializedName("transaction_status")
    @Expose
    var transactionStatus: String? = null

    @SerializedName("travel_date")
    @Expose
    var travelDate: String? = null

    @SerializedName("time")
    @Expose
    var time: String? = null

    @SerializedName("origin_name")
    @Expose
    var originName: String? = null

    @SerializedName("destination_name")
    @Expose
    var destinationName: String? = null

    @SerializedName("landmark")
    @Expose
    var landmark: String? = null

    @SerializedName("boarding_point")
    @Expose
    var boardingPoint: String? = null

    @SerializedName("latitude")
    @Expose
    var latitude: String? = null

    @SerializedName("longitude")
    @Expose
    var longitude: String? = null

    @SerializedName("is_e_phone_booking")
    @Expose
    var isEPhoneBooking: Boolean? = null
}
