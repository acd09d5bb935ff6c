/*
 * Gson model holding the image URL for an offer page, null when the key is absent.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OfferPage {
    @SerializedName("big_image_url")
    @Expose
    var bigImageUrl: String? = null
}
