/*
 * Reply to a mobile number check, carrying a numeric code and a message string.
 */
package com.pelvemex.mba.tsoperator.pojo.validate_mobile

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ValidateMobileModel {
    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("message")
    @Expose
    var message: String? = null
}
