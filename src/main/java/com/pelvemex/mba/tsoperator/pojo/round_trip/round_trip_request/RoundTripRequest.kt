/*
 * Request body for booking a round trip, built from types shared with the e-ticket and
 * fare-breakup requests. seat_details is the only seat list here, and each Seats carries its own
 * isRoundTripSeat flag. Contact, GST, previous-PNR and promotion details are single objects, while
 * coupon, smart-miles and offer-coupon details are lists.
 */
package com.pelvemex.mba.tsoperator.pojo.round_trip.round_trip_request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.ContactDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.OfferCouponDetailsParams
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PassengerGstDetails
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PreviousPnrDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PromotionCouponDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.SmartMilesDetails
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Seats

class RoundTripRequest {
    @SerializedName("seat_details")
    @Expose
    var seatDetails: List<Seats>? = null

    @SerializedName("contact_detail")
    @Expose
    var contactDetail: ContactDetail? = null

    @SerializedName("passenger_gst_details")
    @Expose
    var passengerGstDetails: PassengerGstDetails? = null

    /**
     * CouponDetails comes from the fare-breakup request package, so a change to that class also
     * changes the JSON sent here.
     */
    @SerializedName("coupon_details")
    @Expose
    var couponDetails: List<CouponDetails>? = null

    @SerializedName("smart_miles_details")
    @Expose
    var smartMilesDetails: List<SmartMilesDetails>? = null

    /**
     * The JSON key is plural, previous_pnr_details, while the property and its type are singular;
     * renaming either side changes the wire format.
     */
    @SerializedName("previous_pnr_details")
    @Expose
    var previousPnrDetail: PreviousPnrDetail? = null

    @SerializedName("promotion_coupon_details")
    @Expose
    var promotionCouponDetail: PromotionCouponDetail? = null

    @SerializedName("offer_coupon_details")
    @Expose
    var offerCouponDetails: List<OfferCouponDetailsParams>? = null
}
