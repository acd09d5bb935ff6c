/*
 * Serializable boarding point of a ticket: departure time and address, both strings as the JSON
 * gives them.
 */
package com.pelvemex.mba.tsoperator.pojo.ticket_details

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class BoardingDetails : Serializable {
    @SerializedName("dep_time")
    @Expose
    var depTime: String? = null

    @SerializedName("address")
    @Expose
    var address: String? = null
}
