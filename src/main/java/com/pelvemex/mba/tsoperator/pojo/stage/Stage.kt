/*
 * Serializable stop on a route: id, name, landmark, time, coordinates and travel date. Every value
 * is a string, including latitude, longitude and isNextDay, so callers must parse coordinates and
 * test isNextDay as text rather than as a Boolean.
 */
package com.pelvemex.mba.tsoperator.pojo.stage

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Stage : Serializable {
    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("land_mark")
    @Expose
    var landMark: String? = null

    @SerializedName("time")
    @Expose
    var time: String? = null

    @SerializedName("latitude")
    @Expose
    var latitude: String? = null

    @SerializedName("longitude")
    @Expose
    var longitude: String? = null

    @SerializedName("is_next_day")
    @Expose
    var isNextDay: String? = null

    @SerializedName("travel_date")
    @Expose
    var travelDate: String? = null
}
