/*
 * Gson model pairing an integer status with a string value. Both are nullable.
 */
package com.pelvemex.mba.tsoperator.pojo.booking

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SeatStatusData {
    @SerializedName("status")
    @Expose
    var status: Int? = null

    @SerializedName("value")
    @Expose
    var value: String? = null
}
