/*
 * Body of a bookings response: a list of Transaction and a message. The list is null, not empty,
 * when the key is absent.
 */
package com.pelvemex.mba.tsoperator.pojo.booking

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BookingBody {
    @SerializedName("transactions")
    @Expose
    var transactions: List<Transaction>? = null

    @SerializedName("message")
    @Expose
    var message: String? = null
}
