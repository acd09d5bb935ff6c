/*
 * Serializable contact block of a booking: an emergency contact name, an email and a mobile
 * number, all nullable strings.
 */
package com.pelvemex.mba.tsoperator.pojo.seats

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Contacts : Serializable {
    @SerializedName("emergency_name")
    @Expose
    var emergencyName: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("mobile_number")
    @Expose
    var mobileNumber: String? = null
}
