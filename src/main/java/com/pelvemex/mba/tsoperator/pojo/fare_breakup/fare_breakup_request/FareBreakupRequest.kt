/*
 * Request body for a fare breakup. It holds onward and return seat numbers, passenger titles, an
 * earlier PNR, and boarding and drop points for both legs. It also holds every discount input:
 * offer coupon, promo coupon, smart miles, privilege card, e-discount and coupon details.
 * useSmartMiles and useEDiscount are strings, not Booleans, so whatever text the caller sets is
 * sent.
 */
package com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FareBreakupRequest {
    @SerializedName("seat_numbers")
    @Expose
    var seatNumbers: List<String>? = null

    /**
     * Set apart from seatNumbers; nothing in this class ties the count to that list's size.
     */
    @SerializedName("no_of_seats")
    @Expose
    var noOfSeats: Int? = null

    @SerializedName("return_seat_numbers")
    @Expose
    var returnSeatNumbers: List<String>? = null

    @SerializedName("passenger_titles")
    @Expose
    var passengerTitles: PassengerTitles? = null

    @SerializedName("previous_pnr_details")
    @Expose
    var previousPnrDetails: PreviousPnrDetails? = null

    @SerializedName("boarding_at")
    @Expose
    var boardingAt: String? = null

    @SerializedName("drop_off")
    @Expose
    var dropOff: String? = null

    @SerializedName("return_boarding_at")
    @Expose
    var returnBoardingAt: String? = null

    @SerializedName("return_dropoff")
    @Expose
    var returnDropoff: String? = null

    @SerializedName("offer_coupon")
    @Expose
    var offerCoupon: String? = null

    @SerializedName("promo_coupon")
    @Expose
    var promoCoupon: PromoCoupon? = null

    @SerializedName("use_smart_miles")
    @Expose
    var useSmartMiles: String? = null

    @SerializedName("priv_card_number")
    @Expose
    var privCardNumber: String? = null

    @SerializedName("use_e_discount")
    @Expose
    var useEDiscount: String? = null

    @SerializedName("coupon_details")
    @Expose
    var couponDetails: List<CouponDetails>? = null
}
