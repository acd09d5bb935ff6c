/*
 * Request wrapper that nests a User under the "user" key.
 */
package com.pelvemex.mba.tsoperator.pojo.forgot_password.forgot_password_request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ForgotPasswordRequest {
    @SerializedName("user")
    @Expose
    var user: User? = null
}
