/*
 * Maps a fare breakdown object whose keys are labels with spaces and capitals, so a key must match
 * the annotation text exactly or its property stays null. Every amount is typed Any?, so Gson
 * keeps whatever JSON type arrives.
 */
package com.pelvemex.mba.tsoperator.pojo.fare_breakup

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FareBreakUpHash {
    /**
     * With Any?, Gson reads 500 as the Double 500.0 and "500" as a String, so readers must handle
     * both.
     */
    @SerializedName("Ticket fare")
    @Expose
    var ticketFare: Any? = null

    @SerializedName("Service Tax Amount")
    @Expose
    var serviceTaxAmount: Any? = null

    @SerializedName("e-Booking Discount")
    @Expose
    var eBookingDiscount: Any? = null

    @SerializedName("Total Fare")
    @Expose
    var totalFare: Any? = null

    @SerializedName("Payble Amount")
    @Expose
    var paybleAmount: Any? = null

    @SerializedName("CC Charges")
    @Expose
    var ccCharges: Any? = null

    @SerializedName("Net payable Phonebook")
    @Expose
    var netPaybleAmountPhonebooking: Any? = null

    @SerializedName("Privilege Card Discount")
    @Expose
    var privilegeCardDiscount: Any? = null

    @SerializedName("Offer Discount")
    @Expose
    var offerDiscount: Any? = null

    @SerializedName("Smart Miles Disc")
    @Expose
    var smartMilesDisc: Any? = null

    @SerializedName("Cash Coupon")
    @Expose
    var cashCoupon: Any? = null

    @SerializedName("Previous Pnr Discount")
    @Expose
    var previousPnrDiscount: Any? = null
}
