/*
 * Request body for resetting a password: key, new password with its confirmation, an OTP and
 * mobile number, plus action, controller and format strings.
 */
package com.pelvemex.mba.tsoperator.pojo.reset_password.reset_password_request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ResetPasswordRequest {
    @SerializedName("key")
    @Expose
    var key: String? = null

    /**
     * Nothing in this class checks that newPassword equals confirmPassword; both are sent exactly
     * as set.
     */
    @SerializedName("new_password")
    @Expose
    var newPassword: String? = null

    @SerializedName("confirm_password")
    @Expose
    var confirmPassword: String? = null

    @SerializedName("new_otp")
    @Expose
    var newOtp: String? = null

    @SerializedName("mobile_number")
    @Expose
    var mobileNumber: String? = null

    @SerializedName("action")
    @Expose
    var action: String? = null

    @SerializedName("controller")
    @Expose
    var controller: String? = null

    @SerializedName("format")
    @Expose
    var format: String? = null
}
