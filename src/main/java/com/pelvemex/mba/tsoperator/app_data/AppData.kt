/*
 * Holds the operator's settings and values shared across screens in one process-wide singleton,
 * which screens write and others read. For example, UpdateTicketActivity reads allowedCountryCodes
 * and WriteFeedbackActivity reads feedbackTypes. Many flags come in three forms, a var, an is…
 * property and an is…Fn function, and all three read the same field.
 */
package com.pelvemex.mba.tsoperator.app_data

import com.pelvemex.mba.tsoperator.pojo.angular_meta.FeedbackType
import com.pelvemex.mba.tsoperator.pojo.angular_meta.IdCardType
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OfferPage
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OffersDropdown
import com.pelvemex.mba.tsoperator.pojo.angular_meta.PassengerDetailsConfig
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch

/**
 * In-memory settings of the operator (filled from angular meta by Splash / login) and state shared between screens.
 * Defaults are safe for a process restarted without Splash. The `is…()` / `get…()` / `set…()` function forms are
 * the same values as the properties; they carry @JvmName only to avoid JVM accessor clashes.
 */
object AppData {
    var generalLogin: Boolean = false
    /**
     * On the JVM this getter is named isGeneralLogin, which is why the function below is renamed.
     */
    val isGeneralLogin: Boolean get() = generalLogin
    @JvmName("isGeneralLoginFn")
    fun isGeneralLogin(): Boolean = generalLogin

    var operatorName: String = ""
    var headOfficeNumber: String = ""
    var smallLogo: String = ""
    var bigLogo: String? = null
    @JvmName("getBigLogoFn")
    fun getBigLogo(): String? = bigLogo

    /**
     * Both counts are 10 until overwritten.
     */
    var maxSeats: Int = 10
    var phoneNumCount: Int = 10
    var androidUrl: String = ""
    var iosUrl: String = ""
    var currencyType: String = ""
    var offerMessage: String = ""

    var bimaEnabled: Boolean = false
    val isBimaEnabled: Boolean get() = bimaEnabled
    @JvmName("isBimaEnabledFn")
    fun isBimaEnabled(): Boolean = bimaEnabled

    var roundTrip: Boolean = false
    val isRoundTrip: Boolean get() = roundTrip
    @JvmName("isRoundTripFn")
    fun isRoundTrip(): Boolean = roundTrip

    var enableOtpOnSignUp: Boolean = false
    var feedbackTypes: List<FeedbackType> = emptyList()

    var offerDropDown: List<OffersDropdown> = emptyList()
    /** A copy: callers remove entries from it. */
    @JvmName("getOfferDropDownFn")
    fun getOfferDropDown(): MutableList<OffersDropdown>? = offerDropDown.toMutableList()

    var hidePostPone: Boolean = false
    var offerPages: List<OfferPage> = emptyList()
    var sendBookingViaWhatsapp: Boolean = false
    var passengerDetailsConfig: PassengerDetailsConfig? = null
    /**
     * Comma-separated; UpdateTicketActivity sends only its first entry, trimmed.
     */
    var allowedCountryCodes: String = ""
    var passportDetailEnabled: Boolean = false
    var allowCashCredit: Boolean = false
    var chargesInclusive: Boolean = false

    var phoneBookingAllowed: Boolean = false
    /**
     * No JvmName is needed here, because the property's getter is getPhoneBookingAllowed.
     */
    fun isPhoneBookingAllowed(): Boolean = phoneBookingAllowed

    var walletBooking: Boolean = false
    val isWalletBooking: Boolean get() = walletBooking
    @JvmName("isWalletBookingFn")
    fun isWalletBooking(): Boolean = walletBooking

    var couponAllowed: Boolean = false

    var allowBpDpFare: Boolean = false
    /**
     * Same as above: the property's getter is getAllowBpDpFare, so there is no clash.
     */
    fun isAllowBpDpFare(): Boolean = allowBpDpFare

    var removeCancelOptionFromPublicSide: Boolean = false
    /**
     * Read-only alias with no function form; writes go through removeCancelOptionFromPublicSide.
     */
    val isRemoveCancelOptionFromPublicSide: Boolean get() = removeCancelOptionFromPublicSide

    var promotionalWallet: Boolean = false
    val isPromotionalWallet: Boolean get() = promotionalWallet
    @JvmName("isPromotionalWalletFn")
    fun isPromotionalWallet(): Boolean = promotionalWallet

    var couponValidateWithOtp: Boolean = false
    val isCouponValidateWithOtp: Boolean get() = couponValidateWithOtp

    var customerHelplineNumber: String = ""
    var operatorEmail: String = ""
    var loginType: String = ""
    var searchAutocomplete: Boolean = false

    var recentSearches: Boolean = false
    val isRecentSearches: Boolean get() = recentSearches

    var trackingo_url: String? = ""
    var trackingo_api_key: String? = ""
    var idCardTypes: List<IdCardType> = emptyList()
    /**
     * A mutable list shared by reference, so an item added by one screen is seen by every reader.
     */
    var recentSearch: MutableList<RecentSearch> = ArrayList()

    /** True while PaymentGatewayActivity tops up the wallet instead of paying a booking. */
    var addMoney: Boolean = false
    /**
     * Kotlin names the setter of an is-prefixed property setAddMoney, the same as addMoney's
     * setter, so this one becomes setIsAddMoney; every writer sets the same field.
     */
    @set:JvmName("setIsAddMoney")
    var isAddMoney: Boolean
        get() = addMoney
        set(value) {
            addMoney = value
        }
    /**
     * Renamed to setAddMoneyFn because the addMoney property already owns setAddMoney.
     */
    @JvmName("setAddMoneyFn")
    fun setAddMoney(value: Boolean) {
        addMoney = value
    }

    var authToken: String = ""

    var selectFirstOption: Boolean = false
    /**
     * The property's setter is already setSelectFirstOption, so this function gets another JVM
     * name.
     */
    @JvmName("setSelectFirstOptionFn")
    fun setSelectFirstOption(value: Boolean) {
        selectFirstOption = value
    }

    var nextDate: String? = ""
    /**
     * Takes a non-null String while the property accepts null, yet both compile to
     * setNextDate(String), hence the rename.
     */
    @JvmName("setNextDateFn")
    fun setNextDate(value: String) {
        nextDate = value
    }

    /**
     * Private, so Kotlin generates no accessors and the plain setArrivalDate and getArrivalDate
     * functions do not clash.
     */
    private var arrivalDate: String? = null
    fun setArrivalDate(value: String) {
        arrivalDate = value
    }
    fun getArrivalDate(): String? = arrivalDate

    var departureDate: String? = null
    /**
     * departureDate already has a getDepartureDate accessor, so this function is renamed; writes
     * go through the property.
     */
    @JvmName("getDepartureDateFn")
    fun getDepartureDate(): String? = departureDate
}
