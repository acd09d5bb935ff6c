/*
 * Gson model of a place: an id typed Any, so a number arrives as a Double, and a name.
 */
package com.pelvemex.mba.tsoperator.pojo.destination_pair

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Origin {
    @SerializedName("id")
    @Expose
    var id: Any? = null

    @SerializedName("name")
    @Expose
    var name: String? = null
}
