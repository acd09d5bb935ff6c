/*
 * Gson model of a promotion coupon's rules: its code, round-trip and all-trip flags, wallet
 * exclusion, skipped dates, routes, start and end dates with a date type, and what the discount
 * applies to. Dates and routes are plain strings that callers must parse. skipDates is null, not
 * empty, when the key is missing.
 */
package com.pelvemex.mba.tsoperator.pojo.deal_for_reservation

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PromotionCoupon {
    @SerializedName("coupon_code")
    @Expose
    var couponCode: String? = null

    @SerializedName("is_round_trip")
    @Expose
    var isRoundTrip: Boolean? = null

    @SerializedName("is_all_trip")
    @Expose
    var isAllTrip: Boolean? = null

    @SerializedName("exclude_wallet")
    @Expose
    var excludeWallet: Boolean? = null

    @SerializedName("skip_dates")
    @Expose
    var skipDates: List<String>? = null

    @SerializedName("routes")
    @Expose
    var routes: String? = null

    @SerializedName("start_date")
    @Expose
    var startDate: String? = null

    @SerializedName("end_date")
    @Expose
    var endDate: String? = null

    @SerializedName("date_type")
    @Expose
    var dateType: String? = null

    @SerializedName("discount_applicable_on")
    @Expose
    var discountApplicableOn: String? = null
}
