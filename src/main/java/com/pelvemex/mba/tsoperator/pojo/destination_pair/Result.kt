/*
 * Pairs an Origin with a Destination of the same package. Either is null when its key is absent.
 */
package com.pelvemex.mba.tsoperator.pojo.destination_pair

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Result {
    @SerializedName("origin")
    @Expose
    var origin: Origin? = null

    @SerializedName("destination")
    @Expose
    var destination: Destination? = null
}
