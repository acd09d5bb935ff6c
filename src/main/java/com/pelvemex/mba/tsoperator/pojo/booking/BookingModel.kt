/*
 * Gson envelope pairing a numeric status code with a BookingBody. Either one is null when its key
 * is missing.
 */
package com.pelvemex.mba.tsoperator.pojo.booking

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BookingModel {
    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("body")
    @Expose
    var body: BookingBody? = null
}
