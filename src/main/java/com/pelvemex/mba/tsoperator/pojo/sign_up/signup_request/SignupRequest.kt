/*
 * Request wrapper that nests the sign-up User under the JSON key user.
 */
package com.pelvemex.mba.tsoperator.pojo.sign_up.signup_request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SignupRequest {
    @SerializedName("user")
    @Expose
    var user: User? = null
}
