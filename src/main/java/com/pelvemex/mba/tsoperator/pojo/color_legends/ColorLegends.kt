/*
 * Gson key-value pair of strings. Each is null when the JSON lacks that key.
 */
package com.pelvemex.mba.tsoperator.pojo.color_legends

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ColorLegends {
    @SerializedName("key")
    @Expose
    var key: String? = null

    @SerializedName("value")
    @Expose
    var value: String? = null
}
