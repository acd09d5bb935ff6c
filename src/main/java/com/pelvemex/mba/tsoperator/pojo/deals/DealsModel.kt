/*
 * Gson model listing the promotion coupons of the deals package. The list is null when absent.
 */
package com.pelvemex.mba.tsoperator.pojo.deals

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DealsModel {
    @SerializedName("promotion_coupons")
    @Expose
    var promotionCoupons: List<PromotionCoupon>? = null
}
