/*
 * Sign-up user fields sent under user: first and last name, email, mobile number, password with
 * its confirmation, date of birth and gender. All are nullable strings; dob and gender get no
 * format or check here, and the two passwords are not compared.
 */
package com.pelvemex.mba.tsoperator.pojo.sign_up.signup_request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class User {
    @SerializedName("first_name")
    @Expose
    var firstName: String? = null

    @SerializedName("last_name")
    @Expose
    var lastName: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("mobile_number")
    @Expose
    var mobileNumber: String? = null

    @SerializedName("password")
    @Expose
    var password: String? = null

    @SerializedName("password_confirmation")
    @Expose
    var passwordConfirmation: String? = null

    @SerializedName("dob")
    @Expose
    var dob: String? = null

    @SerializedName("gender")
    @Expose
    var gender: String? = null
}
