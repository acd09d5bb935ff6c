/*
 * Holds used smart mile points as Any, so a JSON number arrives as a Double.
 */
package com.pelvemex.mba.tsoperator.pojo.deal_for_reservation

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SmartMile {
    @SerializedName("used_points")
    @Expose
    var usedPoints: Any? = null
}
