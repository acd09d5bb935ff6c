/*
 * Wraps the Details holding the deals for one reservation entry.
 */
package com.pelvemex.mba.tsoperator.pojo.deal_for_reservation

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ResIdDetail {
    @SerializedName("details")
    @Expose
    var details: Details? = null
}
