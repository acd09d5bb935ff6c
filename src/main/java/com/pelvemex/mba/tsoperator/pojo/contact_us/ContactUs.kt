/*
 * Gson model of one branch contact: city, branch name, address, phone number and email. Each is a
 * nullable string that stays null when its key is absent.
 */
package com.pelvemex.mba.tsoperator.pojo.contact_us

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ContactUs {
    @SerializedName("city_name")
    @Expose
    var cityName: String? = null

    @SerializedName("branch_name")
    @Expose
    var branchName: String? = null

    @SerializedName("address")
    @Expose
    var address: String? = null

    @SerializedName("contact_number")
    @Expose
    var contactNumber: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null
}
