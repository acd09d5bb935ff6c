/*
 * Gson model of one route listing: ids, origin and destination names, departure and arrival times,
 * duration, bus type, name, fare and available seats. Times, duration and fare are strings, so any
 * comparison or sum needs parsing first.
 */
package com.pelvemex.mba.tsoperator.pojo.available_routes

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Result {
    /**
     * Typed Any so Gson accepts any JSON value. A number arrives as a Double, for example 12
     * becomes 12.0.
     */
    @SerializedName("id")
    @Expose
    var id: Any? = null

    @SerializedName("reservation_id")
    @Expose
    var reservationId: Any? = null

    @SerializedName("origin")
    @Expose
    var origin: String? = null

    @SerializedName("destination")
    @Expose
    var destination: String? = null

    @SerializedName("dep_time")
    @Expose
    var depTime: String? = null

    @SerializedName("arr_time")
    @Expose
    var arrTime: String? = null

    @SerializedName("duration")
    @Expose
    var duration: String? = null

    @SerializedName("bus_type")
    @Expose
    var busType: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("fare")
    @Expose
    var fare: String? = null

    @SerializedName("available_seats")
    @Expose
    var availableSeats: Int? = null
}
