/*
 * Request body for feedback: sender name, email, mobile number, a feedback type string and the
 * message text. Fields left unset are null, and Gson leaves them out by default.
 */
package com.pelvemex.mba.tsoperator.pojo.feedback.feedback_request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FeedbackRequest {
    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("mobile_number")
    @Expose
    var mobileNumber: String? = null

    @SerializedName("feedback_type")
    @Expose
    var feedbackType: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null
}
