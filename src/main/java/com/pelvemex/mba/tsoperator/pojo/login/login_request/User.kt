/*
 * Gson model of the login credentials, an email and a password, both nullable strings.
 */
package com.pelvemex.mba.tsoperator.pojo.login.login_request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class User {
    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("password")
    @Expose
    var password: String? = null
}
