/*
 * Gson response envelope for a route search: a status code, a message and a list of route Result
 * items.
 */
package com.pelvemex.mba.tsoperator.pojo.available_routes

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AvailableRoutesModel {
    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("result")
    @Expose
    var result: List<Result>? = null
}
