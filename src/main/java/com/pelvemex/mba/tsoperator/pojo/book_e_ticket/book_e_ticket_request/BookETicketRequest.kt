/*
 * Holds the body of an e-ticket booking request for Gson to write as JSON, with each property
 * under the key its annotation names. Every property starts null, and Gson by default omits null
 * properties, so callers fill only the sections a booking uses.
 */
package com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request

import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BookETicketRequest {


    @SerializedName("contact_detail")
    @Expose
    var contactDetail: ContactDetail? = null

    @SerializedName("seat_details")
    @Expose
    var seatDetails: List<Seats>? = null

    @SerializedName("smart_miles_details")
    @Expose
    var smartMilesDetails: List<SmartMilesDetails>? = null

    @SerializedName("privilege_card_details")
    @Expose
    var privilegeCardDetails: PrivilegeCardDetails? = null

    /**
     * Shares its element type with offerCouponDetails, so only the key coupon_details sets the two
     * lists apart.
     */
    @SerializedName("coupon_details")
    @Expose
    var cashCouponDetails: List<OfferCouponDetailsParams>? = null

    @SerializedName("previous_pnr_details")
    @Expose
    var previousPnrDetail: PreviousPnrDetail? = null

    @SerializedName("passenger_gst_details")
    @Expose
    var passengerGstDetails: PassengerGstDetails? = null

    @SerializedName("promotion_coupon_details")
    @Expose
    var promotionCouponDetail: PromotionCouponDetail? = null

    @SerializedName("offer_coupon_details")
    @Expose
    var offerCouponDetails: List<OfferCouponDetailsParams>? = null

}
