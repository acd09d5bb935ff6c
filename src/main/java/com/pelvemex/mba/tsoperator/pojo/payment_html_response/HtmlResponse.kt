/*
 * Serializable Gson model carrying one HTML string under html_body, null when the key is absent.
 */
package com.pelvemex.mba.tsoperator.pojo.payment_html_response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class HtmlResponse : Serializable {
    @SerializedName("html_body")
    @Expose
    var htmlBody: String? = null
}
