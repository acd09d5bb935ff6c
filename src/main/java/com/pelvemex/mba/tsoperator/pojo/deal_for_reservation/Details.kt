/*
 * Groups the deals of one reservation into offer coupons, promotion coupons and smart mile
 * entries. Each list is null when its key is missing.
 */
package com.pelvemex.mba.tsoperator.pojo.deal_for_reservation

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Details {
    @SerializedName("offer_coupon")
    @Expose
    var offerCoupon: List<OfferCoupon>? = null

    @SerializedName("promotion_coupons")
    @Expose
    var promotionCoupons: List<PromotionCoupon>? = null

    @SerializedName("smart_miles")
    @Expose
    var smartMiles: List<SmartMile>? = null
}
