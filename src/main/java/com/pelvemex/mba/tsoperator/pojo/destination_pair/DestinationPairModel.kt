/*
 * Gson response of origin and destination pairs: a status code and a list of Result pairs.
 */
package com.pelvemex.mba.tsoperator.pojo.destination_pair

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DestinationPairModel {
    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("result")
    @Expose
    var result: List<Result>? = null
}
