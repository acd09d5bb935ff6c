/*
 * Serializable drop-off point of a ticket: arrival time, address, landmark and coordinates.
 * Latitude and longitude are strings and must be parsed before use as numbers.
 */
package com.pelvemex.mba.tsoperator.pojo.ticket_details

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class DropOffDetails : Serializable {
    @SerializedName("arr_time")
    @Expose
    var arrTime: String? = null

    @SerializedName("address")
    @Expose
    var address: String? = null

    @SerializedName("landmark")
    @Expose
    var landmark: String? = null

    @SerializedName("latitude")
    @Expose
    var latitude: String? = null

    @SerializedName("longitude")
    @Expose
    var longitude: String? = null
}
