/*
 * Gson name-value pair of strings. Both are null when their keys are missing.
 */
package com.pelvemex.mba.tsoperator.pojo.booking

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TicketData {
    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("value")
    @Expose
    var value: String? = null
}
