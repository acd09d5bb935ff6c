/*
 * Identifies the account for password recovery by email and mobile number, either of which may be
 * null.
 */
package com.pelvemex.mba.tsoperator.pojo.forgot_password.forgot_password_request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class User {
    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("mobile_number")
    @Expose
    var mobileNumber: String? = null
}
