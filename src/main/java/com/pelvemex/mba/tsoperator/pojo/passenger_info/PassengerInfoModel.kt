/*
 * Gson model of a passenger-info reply: a numeric code and a message alongside the passenger's
 * name, email and mobile number. Each field keeps null when its key is absent.
 */
package com.pelvemex.mba.tsoperator.pojo.passenger_info

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PassengerInfoModel {
    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("mobile_number")
    @Expose
    var mobileNumber: String? = null
}
