/*
 * Request wrapper that nests a User from the same package under the "user" key.
 */
package com.pelvemex.mba.tsoperator.pojo.login.login_request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LoginRequest {
    @SerializedName("user")
    @Expose
    var user: User? = null
}
