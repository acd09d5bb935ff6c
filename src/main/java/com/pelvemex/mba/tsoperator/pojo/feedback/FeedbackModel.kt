/*
 * Gson response to a feedback submission: a numeric code and a message.
 */
package com.pelvemex.mba.tsoperator.pojo.feedback

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FeedbackModel {
    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("message")
    @Expose
    var message: String? = null
}
