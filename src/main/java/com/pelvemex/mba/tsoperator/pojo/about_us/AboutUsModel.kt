/*
 * Gson model holding the about-us text, which stays an empty string when the key is absent.
 */
package com.pelvemex.mba.tsoperator.pojo.about_us

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AboutUsModel {
    @SerializedName("about_us")
    @Expose
    var aboutUs: String = ""
}
