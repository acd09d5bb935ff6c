/*
 * Holds only the deal type, typed Any so Gson accepts any JSON value there.
 */
package com.pelvemex.mba.tsoperator.pojo.deal_for_reservation

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ETicketDiscount {
    @SerializedName("deal_type")
    @Expose
    var dealType: Any? = null
}
