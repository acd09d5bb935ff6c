/*
 * Body of a forgot-password response: a key string and a message, both nullable.
 */
package com.pelvemex.mba.tsoperator.pojo.forgot_password

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ForgotPasswordBody {
    @SerializedName("key")
    @Expose
    var key: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null
}
