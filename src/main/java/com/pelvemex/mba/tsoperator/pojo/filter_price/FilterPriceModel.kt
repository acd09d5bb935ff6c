/*
 * Holds one price as a string, null when the key is absent.
 */
package com.pelvemex.mba.tsoperator.pojo.filter_price

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FilterPriceModel {
    @SerializedName("price")
    @Expose
    var price: String? = null
}
