/*
 * Gson response of the forgot-password call, with code and message as strings and a body parsed as
 * ForgotPasswordBody.
 */
package com.pelvemex.mba.tsoperator.pojo.forgot_password

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ForgotPasswordModel {
    @SerializedName("code")
    @Expose
    var code: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("body")
    @Expose
    var body: ForgotPasswordBody? = null
}
