/*
 * Gson model of one stage of a service: ids, type, name, landmark, time, coordinates, next-day
 * flag and travel date. The coordinates, time and next-day flag are kept as strings.
 * UpdateTicketActivity builds spinner labels from time and name and sends the id.
 */
package com.pelvemex.mba.tsoperator.pojo.service_details

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StageDetail {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("city_id")
    @Expose
    var cityId: Int? = null

    @SerializedName("type")
    @Expose
    var type: Int? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("landmark")
    @Expose
    var landmark: String? = null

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
