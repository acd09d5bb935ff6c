/*
 * Sign-up reply: a code and a message at top level, and a nested body with its own message.
 */
package com.pelvemex.mba.tsoperator.pojo.sign_up

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SignUpModel {
    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("body")
    @Expose
    var body: SignUpBody? = null
}
