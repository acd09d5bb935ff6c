/*
 * Reply to a rating update: a numeric code and a message, both null when absent.
 */
package com.pelvemex.mba.tsoperator.pojo.update_rating

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateFeedbackRating {
    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("message")
    @Expose
    var message: String? = null
}
