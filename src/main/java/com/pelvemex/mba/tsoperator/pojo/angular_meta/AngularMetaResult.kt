/*
 * Holds one parsed JSON result as a flat set of mutable, nullable properties that Gson fills by
 * matching each @SerializedName key, with nested objects and arrays handed to their own model
 * types. The class has no logic, so callers read it directly and must handle null for every
 * property, since any key the payload leaves out stays at its default. Each property carries
 * @Expose, so the mapping works the same whether or not the Gson instance was built to exclude
 * fields lacking that annotation.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A plain class rather than a data class, so equals and hashCode compare identity only; Gson can
 * build it through the no-argument constructor, which means the property initializers run before
 * JSON values are assigned.
 */
class AngularMetaResult {
    @SerializedName("allow_bp_dp_fare")
    @Expose
    var allowBpDpFare: Boolean? = null

    /**
     * Declared as one String, so a JSON array under this key makes Gson fail with a
     * JsonSyntaxException instead of producing a list.
     */
    @SerializedName("allowed_country_codes")
    @Expose
    var allowedCountryCodes: String? = null

    @SerializedName("android_url")
    @Expose
    var androidUrl: String? = null

    @SerializedName("app_color_codes")
    @Expose
    var appColorCodes: AppColorCodes? = null

    @SerializedName("apply_offer_coupon_manually")
    @Expose
    var applyOfferCouponManually: Boolean? = null

    @SerializedName("big_logo")
    @Expose
    var bigLogo: String? = null

    @SerializedName("blood_groups")
    @Expose
    var bloodGroups: List<String>? = null

    @SerializedName("can_cancel_mul_tics_with_cash_credit")
    @Expose
    var canCancelMulTicsWithCashCredit: Boolean? = null

    @SerializedName("channel_partner")
    @Expose
    var channelPartner: String? = null

    @SerializedName("charges_inclusive")
    @Expose
    var chargesInclusive: Boolean? = null

    @SerializedName("chili_currency_str")
    @Expose
    var chiliCurrencyStr: String? = null

    @SerializedName("color")
    @Expose
    var color: String? = null

    /**
     * Read as Double, so a JSON integer such as 5 arrives as 5.0; it stays null when the key is
     * absent, and any code doing arithmetic with it must check for that first.
     */
    @SerializedName("convenience_charge_percent")
    @Expose
    var convenienceChargePercent: Double? = null

    @SerializedName("convenience_charges_label")
    @Expose
    var convenienceChargesLabel: String? = null

    @SerializedName("converted_currency_in_usd")
    @Expose
    var convertedCurrencyInUsd: Double? = null

    /**
     * An empty JSON array gives an empty list, while an absent key or JSON null leaves null, so
     * callers may need to treat both the same.
     */
    @SerializedName("corporate_companies_list")
    @Expose
    var corporateCompaniesList: List<CorporateCompaniesList>? = null

    /**
     * The property name differs from the JSON key; renaming the property is harmless because the
     * annotation fixes the key, but editing the annotation string stops this value from being
     * read.
     */
    @SerializedName("coupon_id_proof_details")
    @Expose
    var couponIdDetails: Boolean? = null

    @SerializedName("currency_type")
    @Expose
    var currencyType: String? = null

    @SerializedName("customer_already_booked")
    @Expose
    var customerAlreadyBooked: Boolean? = null

    @SerializedName("customer_helpline_call")
    @Expose
    var customerHelplineCall: String? = null

    @SerializedName("customer_helpline_number")
    @Expose
    var customerHelplineNumber: String? = null

    @SerializedName("do_not_show_timings_for_stages")
    @Expose
    var doNotShowTimingsForStages: Boolean? = null

    @SerializedName("enable_otp_on_signup")
    @Expose
    var enableOtpOnSignup: Boolean? = null

    @SerializedName("eticket_discount_percent")
    @Expose
    var eticketDiscountPercent: Double? = null

    @SerializedName("favicon")
    @Expose
    var favicon: String? = null

    @SerializedName("feedback_type")
    @Expose
    var feedbackType: List<FeedbackType>? = null

    @SerializedName("footer_data")
    @Expose
    var footerData: String? = null

    @SerializedName("google_analytics_key")
    @Expose
    var googleAnalyticsKey: String? = null

    @SerializedName("head_office_address")
    @Expose
    var headOfficeAddress: String? = null

    @SerializedName("head_office_name")
    @Expose
    var headOfficeName: String? = null

    @SerializedName("head_office_number")
    @Expose
    var headOfficeNumber: String? = null

    @SerializedName("ho_contact_details")
    @Expose
    var hoContactDetails: String? = null

    @SerializedName("id_card_types")
    @Expose
    var idCardTypes: List<IdCardType>? = null

    @SerializedName("ios_url")
    @Expose
    var iosUrl: String? = null

    @SerializedName("is_allow_cash_credit_in_public_side")
    @Expose
    var isAllowCashCreditInPublicSide: Boolean? = null

    @SerializedName("is_allow_discount")
    @Expose
    var isAllowDiscount: Boolean? = null

    @SerializedName("is_allow_promotion_offers")
    @Expose
    var isAllowPromotionOffers: Boolean? = null

    @SerializedName("is_allow_smart_miles")
    @Expose
    var isAllowSmartMiles: Boolean? = null

    @SerializedName("is_bima_enabled")
    @Expose
    var isBimaEnabled: Boolean? = null

    /**
     * Despite the boolean-style name, the type is an object, so the JSON value must be an object;
     * a bare true or false here makes Gson throw during parsing.
     */
    @SerializedName("is_check_for_update")
    @Expose
    var isCheckForUpdate: UpdatePojo? = null

    @SerializedName("is_coupon_allowed")
    @Expose
    var isCouponAllowed: Boolean? = null

    @SerializedName("is_coupon_validate_with_otp")
    @Expose
    var isCouponValidateWithOtp: Boolean? = null

    @SerializedName("is_drop_off_mandatory")
    @Expose
    var isDropOffMandatory: Boolean? = null

    @SerializedName("is_general_login")
    @Expose
    var isGeneralLogin: Boolean? = null

    @SerializedName("is_passport_detail_enabled")
    @Expose
    var isPassportDetailEnabled: Boolean? = null

    @SerializedName("is_phone_booking_allowed")
    @Expose
    var isPhoneBookingAllowed: Boolean? = null

    @SerializedName("is_promotional_wallet")
    @Expose
    var isPromotionalWallet: Boolean? = null

    @SerializedName("is_push_notification")
    @Expose
    var isPushNotification: Boolean? = null

    @SerializedName("is_recent_searches")
    @Expose
    var isRecentSearches: Boolean? = null

    @SerializedName("is_remove_cancel_option_from_public_side")
    @Expose
    var isRemoveCancelOptionFromPublicSide: Boolean? = null

    @SerializedName("is_round_trip")
    @Expose
    var isRoundTrip: Boolean? = null

    @SerializedName("is_searchresults_fare_includes_service_tax")
    @Expose
    var isSearchresultsFareIncludesServiceTax: Boolean? = null

    @SerializedName("locale")
    @Expose
    var locale: String? = null

    @SerializedName("login_type")
    @Expose
    var loginType: String? = null

    /**
     * The only property with a non-null default: an absent key leaves false, but an explicit JSON
     * null still overwrites it with null because the type is nullable.
     */
    @SerializedName("hide_prepost_pone")
    @Expose
    var hidePrepostPone: Boolean? = false

    /**
     * Parsed as Int, so a fractional JSON number such as 2.5 makes Gson fail with a
     * JsonSyntaxException for the whole result.
     */
    @SerializedName("maxseats_per_eticket")
    @Expose
    var maxseatsPerEticket: Int? = null

    /**
     * Typed as String even though numbers may be sent; Gson reads a JSON number here as its text,
     * so 1500 becomes "1500" and any numeric use needs an explicit conversion.
     */
    @SerializedName("milli_second_time")
    @Expose
    var milliSecondTime: String? = null

    @SerializedName("mobikwik_terms_and_cond")
    @Expose
    var mobikwikTermsAndCond: String? = null

    @SerializedName("offer_message")
    @Expose
    var offerMessage: String? = null

    @SerializedName("offer_pages")
    @Expose
    var offerPages: List<OfferPage>? = null

    @SerializedName("offers_dropdown")
    @Expose
    var offersDropdown: List<OffersDropdown>? = null

    @SerializedName("open_tic_tnc")
    @Expose
    var openTicTnc: String? = null

    @SerializedName("operator_api_key")
    @Expose
    var operatorApiKey: String? = null

    @SerializedName("operator_currency")
    @Expose
    var operatorCurrency: String? = null

    @SerializedName("operator_email")
    @Expose
    var operatorEmail: String? = null

    @SerializedName("operator_internal_url")
    @Expose
    var operatorInternalUrl: String? = null

    /**
     * Typed as Any, so Gson picks the runtime type from the JSON shape: a string stays a String, a
     * number becomes a Double (42 becomes 42.0), an object becomes a map and an array becomes a
     * list, and callers must check the type before casting.
     */
    @SerializedName("owner_number")
    @Expose
    var ownerNumber: Any? = null

    @SerializedName("passenger_details_config")
    @Expose
    var passengerDetailsConfig: PassengerDetailsConfig? = null

    @SerializedName("payment_gateway_charges")
    @Expose
    var paymentGatewayCharges: Double? = null

    @SerializedName("payment_gateway_charges_type")
    @Expose
    var paymentGatewayChargesType: String? = null

    /**
     * Like allowedCountryCodes, this is a single String, so any splitting into separate values is
     * left to the code that reads it.
     */
    @SerializedName("payment_types")
    @Expose
    var paymentTypes: String? = null

    @SerializedName("paytm_terms_and_cond")
    @Expose
    var paytmTermsAndCond: String? = null

    /**
     * Element type comes from the service_details package, so changes to that class alter how this
     * list is parsed as well.
     */
    @SerializedName("pg_charges")
    @Expose
    var pgCharges: List<PayGayType>? = null

    @SerializedName("phone_number_count")
    @Expose
    var phoneNumberCount: Int? = null

    @SerializedName("popular_cites")
    @Expose
    var popularCites: List<PopularCite>? = null

    @SerializedName("pre_post_tnc")
    @Expose
    var prePostTnc: String? = null

    /**
     * Same Any typing as ownerNumber, so the stored value may be a String, Double, map or list
     * depending on what the payload sends.
     */
    @SerializedName("promotional_wallet_key_value")
    @Expose
    var promotionalWalletKeyValue: Any? = null

    @SerializedName("restrict_partial_cancellation")
    @Expose
    var restrictPartialCancellation: Boolean? = null

    @SerializedName("search_autocomplete")
    @Expose
    var searchAutocomplete: Boolean? = null

    @SerializedName("selection_mode")
    @Expose
    var selectionMode: String? = null

    @SerializedName("send_booking_via_whatsapp")
    @Expose
    var sendBookingViaWhatsapp: Boolean? = null

    /**
     * Date and time arrive as separate strings alongside their format key; nothing here parses
     * them, so readers have to combine them and guard against a null in any of the three.
     */
    @SerializedName("server_date")
    @Expose
    var serverDate: String? = null

    @SerializedName("server_date_format")
    @Expose
    var serverDateFormat: String? = null

    @SerializedName("server_time")
    @Expose
    var serverTime: String? = null

    @SerializedName("service_tax_percent")
    @Expose
    var serviceTaxPercent: Double? = null

    @SerializedName("small_logo")
    @Expose
    var smallLogo: String? = null

    @SerializedName("subdomain")
    @Expose
    var subdomain: String? = null

    @SerializedName("theme_name")
    @Expose
    var themeName: String? = null

    @SerializedName("trackingo_api_key")
    @Expose
    var trackingoApiKey: String? = null

    @SerializedName("trackingo_url")
    @Expose
    var trackingoUrl: String? = null

    @SerializedName("travels_name")
    @Expose
    var travelsName: String? = null

    /**
     * Last mapped key; adding a new property requires both annotations and a nullable type so that
     * payloads without the key still parse.
     */
    @SerializedName("wallet_booking")
    @Expose
    var walletBooking: Boolean? = null
}
