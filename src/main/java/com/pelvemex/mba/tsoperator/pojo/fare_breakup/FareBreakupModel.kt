/*
 * Maps the fare calculation response: snake_case amounts, a status code and message, wallet and
 * balance figures, and a nested FareBreakUpHash that holds labelled amounts under different keys.
 * Amounts are typed Any?, so each keeps the JSON type the server sent, such as Double for a number
 * or String for text.
 */
package com.pelvemex.mba.tsoperator.pojo.fare_breakup

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FareBreakupModel {

    @SerializedName("ticket_fare")
    @Expose
    var ticketFare: Any? = null

    @SerializedName("service_tax_amount")
    @Expose
    var serviceTaxAmount: Any? = null

    @SerializedName("ebooking_discount")
    @Expose
    var ebookingDiscount: Any? = null

    @SerializedName("total_fare")
    @Expose
    var totalFare: Any? = null

    @SerializedName("payble_amount")
    @Expose
    var paybleAmount: Any? = null

    @SerializedName("cc_charges")
    @Expose
    var ccCharges: Any? = null

    /**
     * Unlike the keys around it, this key keeps the spaced label also used in FareBreakUpHash, so
     * only that exact text fills it.
     */
    @SerializedName("Net payable Phonebook")
    @Expose
    var netPaybleAmountPhonebooking: Any? = null

    @SerializedName("privilege_card_discount")
    @Expose
    var privilegeCardDiscount: Any? = null

    @SerializedName("offer_discount")
    @Expose
    var offerDiscount: Any? = null

    @SerializedName("smart_miles_disc")
    @Expose
    var smartMilesDisc: Any? = null

    @SerializedName("cash_coupon")
    @Expose
    var cashCoupon: Any? = null

    @SerializedName("previous_pnr_discount")
    @Expose
    var previousPnrDiscount: Any? = null

    /**
     * Parsed as Int, so a non-integer value such as 1.5 makes Gson throw rather than fill this
     * property.
     */
    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("fare_break_up_hash")
    @Expose
    var fareBreakUpHash: FareBreakUpHash? = null

    @SerializedName("message")
    @Expose
    var message: String? = null
    
    @SerializedName("usable_promotional_balance")
    @Expose
    var usablePromotionalBalance: Any? = null

    @SerializedName("transaction_charges")
    @Expose
    var transactionCharges: Any? = null

    @SerializedName("wallet_balance")
    @Expose
    var walletBalance: Any? = null

    @SerializedName("pre_post_balance")
    @Expose
    var prePostBalance: Any? = null
}
