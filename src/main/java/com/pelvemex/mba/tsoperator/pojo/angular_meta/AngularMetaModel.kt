/*
 * Gson response envelope with a numeric code, a message and a list of AngularMetaResult entries,
 * each field null when its key is missing.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AngularMetaModel {
    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("result")
    @Expose
    var result: List<AngularMetaResult>? = null
}
