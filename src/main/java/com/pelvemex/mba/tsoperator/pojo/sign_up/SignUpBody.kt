/*
 * Body of a sign-up reply, holding only a message string or null.
 */
package com.pelvemex.mba.tsoperator.pojo.sign_up

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SignUpBody {
    @SerializedName("message")
    @Expose
    var message: String? = null
}
