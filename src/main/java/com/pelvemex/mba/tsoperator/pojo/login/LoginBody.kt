/*
 * Body of a login response: a message and the Customer, which is null when absent.
 */
package com.pelvemex.mba.tsoperator.pojo.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LoginBody {
    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("customer")
    @Expose
    var customer: Customer? = null
}
