/*
 * Request body carrying the current password, the new one and its confirmation under snake_case
 * keys. Gson omits null fields by default.
 */
package com.pelvemex.mba.tsoperator.pojo.change_password

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ChangePasswordRequest {
    @SerializedName("current_password")
    @Expose
    var currentPassword: String? = null

    @SerializedName("new_password")
    @Expose
    var newPassword: String? = null

    @SerializedName("confirm_password")
    @Expose
    var confirmPassword: String? = null
}
