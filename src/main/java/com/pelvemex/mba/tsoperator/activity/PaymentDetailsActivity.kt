/*
 * Drives the payment step of a bus booking: it collects the chosen seats, stops and schedule, lets
 * the user apply one offer plus cash coupons, picks a payment method and gateway, then books the
 * ticket and, if something is still owed, hands the gateway page to PaymentGatewayActivity.
 * onCreate runs init, which reads intent extras and preferences and builds every list, then calls
 * the deals API; that response fills the coupon lists and starts the first fare breakup. Most user
 * actions change a few shared fields (offerCoupon, promoCoupon, couponDetails, isSmartMiles, the
 * wallet and phone flags, payGayType) and then call fareBreakupApi, which reads them all. Every
 * request goes through ApiRepo.callRetrofit with this activity as listener, and its request string
 * is stored in a URL field first. success() routes each response by comparing the returned url
 * with those fields. Continue leads to bookETicketApi or roundTripApi, then to a view-ticket
 * dialog or to paymentApi and the gateway screen.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.AppliedCouponAdapter
import com.pelvemex.mba.tsoperator.adapter.FareBreakupAdapter
import com.pelvemex.mba.tsoperator.adapter.OfferCouponAdapter
import com.pelvemex.mba.tsoperator.adapter.OfferTypeAdapter
import com.pelvemex.mba.tsoperator.adapter.PassengerDetailsAdapter
import com.pelvemex.mba.tsoperator.adapter.PaymentMethodAdapter
import com.pelvemex.mba.tsoperator.adapter.PaymentOptionsAdapter
import com.pelvemex.mba.tsoperator.adapter.PromoCouponAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OffersDropdown
import com.pelvemex.mba.tsoperator.pojo.applied_coupon.AppliedCoupon
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.DealForReservation
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.OfferCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.SmartMile
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakup
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import kotlinx.android.synthetic.main.activity_payment_details.*
import android.util.Log
import android.widget.ProgressBar
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakupModel
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.FareBreakupRequest
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.PassengerTitles
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.PreviousPnrDetails
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.PromoCoupon
import com.google.gson.Gson
import retrofit2.Call
import android.content.Intent
import com.pelvemex.mba.tsoperator.util.common.getSchedule
import com.pelvemex.mba.tsoperator.util.common.getScheduleReturn
import com.pelvemex.mba.tsoperator.util.common.getBoardingPoint
import com.pelvemex.mba.tsoperator.util.common.getDroppingPoint
import com.pelvemex.mba.tsoperator.util.common.getBoardingPointReturn
import com.pelvemex.mba.tsoperator.util.common.getDroppingPointReturn
import com.pelvemex.mba.tsoperator.util.common.inputFormatToEDMMMY
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelvemex.mba.tsoperator.util.common.getDateEDMY
import com.pelvemex.mba.tsoperator.util.common.getDateYMD
import com.pelvemex.mba.tsoperator.util.common.getTodayDate
import java.text.SimpleDateFormat
import com.pelvemex.mba.tsoperator.util.common.getPayGateWay
import android.annotation.SuppressLint
import androidx.core.view.isVisible
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.toast
import android.widget.CheckBox
import com.pelvemex.mba.tsoperator.util.common.isEmailValid
import com.google.android.material.textfield.TextInputEditText
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.BookETicketRequest
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.ContactDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.OfferCouponDetailsParams
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PassengerGstDetails
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PreviousPnrDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PrivilegeCardDetails
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PromotionCouponDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.SmartMilesDetails
import com.pelvemex.mba.tsoperator.pojo.round_trip.round_trip_request.RoundTripRequest
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.Details
import com.pelvemex.mba.tsoperator.pojo.payment.Wallet
import com.pelvemex.mba.tsoperator.pojo.payment_html_response.HtmlResponse
import com.pelvemex.mba.tsoperator.pojo.validate_coupon.ValidateCouponModel
import com.pelvemex.mba.tsoperator.pojo.validate_coupon_otp.ValidateCouponOtp
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.google.gson.GsonBuilder
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * The activity is the listener for adapters, widgets, ApiRepo and DialogUtils all at once. Adapter
 * rows report through onClick(View, Int), which is told apart from the widget onClick(View?) by
 * its parameters. Dialog buttons return through okClick, cancelClick and the three button
 * callbacks at the end of the class.
 */
@SuppressLint("SetTextI18n")
class PaymentDetailsActivity : AppCompatActivity(),
    OnItemClickListener, View.OnClickListener, ApiListener, AlertDialogListener,
    DialogInterface.OnClickListener, DialogButtonListener, DialogMultiButtonListener {

    /**
     * Each of these URL fields holds the string form of the last request of its kind, stored just
     * before the call is sent. success() compares the incoming url with every field, so a field
     * that is still null never matches. A newer call of the same kind overwrites the older string,
     * and a late reply from the older call then matches nothing.
     */
    private var customerBalanceUrl: String? = null
    private var bookTicketUrl: String? = null
    private var couponOtpUrl: String? = null
    private var resendOtpUrl: String? = null
    private var fareBreakupUrl: String? = null
    private var couponUrl: String? = null
    private var previousPnrUrl: String? = null
    /**
     * payGayUrl is used twice: first it takes the gateway address read from a booking response,
     * then paymentApi replaces it with the string of the payment request so the gateway reply can
     * be routed.
     */
    private var payGayUrl: String? = null
    private var roundTripUrl: String? = null

    /**
     * Built again by setFareBreakupAdapter after every fare breakup that succeeds.
     */
    private lateinit var fareBreakupAdapter: FareBreakupAdapter
    /**
     * Created only in setAppliedCouponAdapter, which runs when a cash coupon is validated. The
     * AppliedCouponAdapter.TAG branch calls notifyData on it, and that branch can only be reached
     * from rows this adapter shows.
     */
    private lateinit var appliedCouponAdapter: AppliedCouponAdapter
    /**
     * Shared by the onward and return passenger lists; when setPassengerAdapterReturn runs it
     * replaces the onward adapter held here.
     */
    private var passengerDetailsAdapter: PassengerDetailsAdapter? = null
    private val TAG : String = PaymentDetailsActivity::class.java.simpleName
    /**
     * Filled from the "gst_id" and "gst_name" extras when present and sent as passengerGstDetails
     * in both booking requests; without the extras they stay empty strings.
     */
    private var gstId: String = ""
    private var gstName: String = ""
    /**
     * Many flags are kept as "true"/"false" strings because they go straight into request
     * parameters; the code tests them with == "true" and never with toBoolean.
     */
    private var isMobileApp: String = "true"
    /**
     * init sets this to "true" only when AppData.isRoundTrip() holds and returnDate is non-empty.
     * That same pair of conditions decides round-trip handling everywhere else in the class.
     */
    private var isRoundTrip: String = "false"
    /**
     * Becomes "true" only when the smart-miles offer is applied. It is reset by Remove Offer, by
     * offer_clear, by picking any offer type, and by any failed fare breakup.
     */
    private var isSmartMiles: String = "false"
    /**
     * Return reservation id read from preferences; it is sent to fare breakup and round-trip
     * booking and stays empty on one-way trips.
     */
    private var returnResId: String = ""
    private var resId: String = ""
    private var boardingAt: String = ""
    private var boardingAtReturn: String = ""
    private var dropOff: String = ""
    private var dropOffReturn: String = ""
    private var deviceId: String = ""
    private var referralCode: String = ""
    /**
     * Set together by the payment method choice: method "1" gives false/false, "2" gives
     * true/true, and any other id or the promotional wallet tag gives false/true.
     * fareBreakupResponse and both booking calls read this pair.
     */
    private var isEPhoneBooking: String = "false"
    private var isWalletBooking: String = "false"
    private var isWalletPromotional: String = "false"
    /**
     * Id of the chosen payment method row, using the ids that setPaymentMethodAdapter gives ("1"
     * Book Online, "2" Phone Booking, "3" Pay From Wallet). It stays null until that adapter is
     * shown. Continue refuses to book while the method list is visible and this is null.
     */
    private var payMethodId: String? = null
    /**
     * Empty when no login response is stored. init uses the empty case to show the guest layout.
     * The field becomes null if a stored login response lacks a customer token, and every API call
     * here unwraps it with !!.
     */
    private var authToken: String? = ""
    private var totalFare: String? = "0.0"
    /**
     * True while a promotion coupon is waiting for the server to accept it. On a failed fare
     * breakup it makes fareBreakupResponse restore the promo list, drop the coupon and show the
     * server message.
     */
    private var offerSelected: Boolean = false
    /**
     * Passed to the promo and offer coupon adapters as the selected row. Callers set these to -1
     * before rebuilding an adapter after a coupon is rejected for the trip type.
     */
    private var lastSelectedPositionPromo: Int = -1
    private var lastSelectedPositionOffers: Int = -1
    /**
     * String form of AppData.isBimaEnabled(). When "true", checkBimaEnableCase hides the method
     * list, and both booking calls use totalFare rather than totalPayableFare as each onward
     * passenger's fare.
     */
    private var isBima: String = "false"

    /**
     * Onward seats copied from seatDetails.seats by setPassengerAdapter. init then reads element 0
     * for the header, and both booking calls rebuild their passenger entries from this list.
     */
    private var passengerList: List<Seats> = ArrayList()
    /**
     * Return seats copied from seatDetails.seatsReturn. Only roundTripApi reads them, and it pairs
     * each entry with the onward passenger at the same index.
     */
    private var passengerListReturn: List<Seats> = ArrayList()


    /**
     * Copied from the chosen promotion coupon when the coupon supplies it. Any value other than
     * "false" lets a round-trip-only promo apply to a one-way trip.
     */
    private var isAllTrip = "false"
    /**
     * Holds the last OK dialog or wallet-exclusion alert. It is separate from the dialog field
     * that okClick and cancelClick dismiss.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Worked out again on each Validate Coupon tap by checking the typed code against every
     * applied coupon.
     */
    private var isAlreadyApplied: Boolean = false

    /**
     * Parsed from a confirmed booking response and passed to BookingDetailsActivity when the user
     * taps VIEW TICKET.
     */
    private var ticketDetailsModel: TicketDetailsModel? = null
    /**
     * The deals response. getUseEDiscount reads its eTicketDiscount, so it stays null until the
     * deals call has returned.
     */
    private var dealForReservation: DealForReservation? = null

    // coupon list
    private var appliedCouponList: MutableList<AppliedCoupon> = arrayListOf()

    /**
     * Rebuilt by setOffersAdapter every time the offer types are filtered again.
     */
    private var offerTypeAdapter: OfferTypeAdapter? = null
    /**
     * Stops from the common helpers; their ids become boardingAt, dropOff and the return ids. The
     * return pair is set only in the round-trip branch of init and must not be read on one-way
     * trips.
     */
    private lateinit var boardingPoint: Stage
    private lateinit var boardingPointReturn: Stage
    private lateinit var dropOffPoint: Stage
    private lateinit var dropOffPointReturn: Stage
    /**
     * Onward schedule. Its reservationId keys the deals call, and its id is matched against each
     * promotion coupon's allowed routes.
     */
    private lateinit var schedules: Result
    /**
     * Assigned in onRightButtonClick just before the OTP is checked, so it is set by the time a
     * couponOtpUrl response arrives and can be cancelled there.
     */
    private lateinit var otpDialog: AlertDialog
    private lateinit var paymentOptionsAdapter: PaymentOptionsAdapter
    private lateinit var paymentMethodAdapter: PaymentMethodAdapter
    /**
     * One field reused for every RecyclerView. Each setup makes a new LinearLayoutManager first,
     * because a RecyclerView will not accept a LayoutManager that is already attached to another
     * one.
     */
    private lateinit var layoutManager: RecyclerView.LayoutManager
    /**
     * Shared dialog: it holds either the wallet-booking error alert or the promotion ID dialog,
     * whichever was shown last. The callbacks test isInitialized before cancelling because neither
     * dialog may have been created.
     */
    private lateinit var dialog: android.app.AlertDialog

    // Coupon
    private var offerCouponAdapter: OfferCouponAdapter? = null
    /**
     * Set to true once phone or wallet payment is chosen, and to false by Book Online. While it is
     * true, a failed promo check where an ID was entered shows no popup.
     */
    private var isAlreadyPopShowing: Boolean = false
    /**
     * Booleans from the intent, sent as "true"/"false" strings in both booking calls.
     */
    private var isWakeupOn: Boolean = false
    private var isWhatsappEnabled: Boolean = false

    //Strings

    private var originId: String = ""
    private var destinationId: String = ""
    private var seatNumber: String = ""
    /**
     * Payable amount from the last successful fare breakup, never below 0.0. A booking response
     * without passenger_details counts as confirmed when this is exactly 0.0; any other amount
     * goes on to the payment gateway.
     */
    private var totalPayableFare: Double = 0.0
    /**
     * Chosen gateway id; it defaults to the first gateway, or null if there are none. Phone and
     * wallet choices set it to "", and the booking calls replace that with the first gateway.
     * Continue requires it to be non-empty when the method list is hidden or Book Online is
     * chosen.
     */
    private var payGayType: String? = null
    /**
     * Gateway list from getPayGateWay; index 0 is the default that every reset and every wallet
     * booking falls back to.
     */
    private lateinit var paymentOptionList: List<PayGayType>
    /**
     * Empty until replaced by the SEAT_DETAILS extra; init requires that extra to include
     * contacts.
     */
    private var seatDetails: SeatDetails = SeatDetails()
    private var contactDetails: Contacts = Contacts()
    /**
     * Sent unchanged in fare breakup and booking requests.
     */
    private var nativeAppType = "10"
    /**
     * Number of onward seats as a string, for example "3" for three seats. It is empty when there
     * are no seats, and fareBreakupApi then leaves noOfSeats unset.
     */
    private var seats: String = ""
    /**
     * Row the payment method adapter marks as selected. Row 0 is Book Online, and cancelClick
     * returns to it when a wallet-excluding coupon is kept.
     */
    private var lastSelectedPositionPaymentMethod: Int = 0
    /**
     * Rebuilt by setPaymentMethodAdapter with Book Online first, then Phone Booking and Pay From
     * Wallet when AppData allows them.
     */
    private lateinit var paymentMethodList: MutableList<PayGayType>
    private lateinit var schedulesReturn: Result
    private var seatsReturn: String = ""
    private val idCardType = ""
    private val idCardNumber = ""
    /**
     * Set to "Failed" when a booking response carries a message, otherwise to the response text.
     * The gateway branch opens PaymentGatewayActivity only for text that is not "Failed" and holds
     * no passenger_details.
     */
    private var htmlBody: String? = ""
    /**
     * Filled from ticket_number, pnr_number, round_trip_number or Order_Id, whichever the booking
     * response holds. It is passed on to the gateway screen or the booking details screen.
     */
    private var pnrNumber: String? = ""
    /**
     * Starts as the logged-in customer's mobile number and also serves as the previous-PNR phone.
     * Choosing any offer type clears it.
     */
    private var phoneNumber: String = ""
    /**
     * Set before a promotion coupon is sent for fare breakup. When that breakup fails and no ID
     * proof was entered, it causes the server message to be shown in a dialog.
     */
    private var isFareBreakupFail: Boolean = false
    /**
     * Limits failed fare breakups to one automatic retry. A success sets it back to false, so a
     * later failure can retry once again.
     */
    private var isFareBreakupRetried: Boolean = false
    /**
     * Rebuilt from scratch on every successful fare breakup.
     */
    private lateinit var fareBreakupList: MutableList<FareBreakup>
    private var previousPnrNumber: String = ""
    /**
     * Comma-joined seat numbers from preferences; only the previous-PNR check sends it.
     */
    private var seatsWithComma: String = ""
    private val couponType: String = ""
    private val isAndroid: String = "true"

    /**
     * Code of the chosen offer coupon. When it is non-empty, both booking calls add
     * offerCouponDetails and fare breakup sends it as offerCoupon.
     */
    private var offerCoupon: String = ""
    /**
     * Promotion coupon code, either typed or picked from the list. promoCouponUserID is the ID
     * proof typed in showpromoDialog, sent along with it as idProofDetails.
     */
    private var promoCoupon = ""
    private var promoCouponUserID: String = ""
    /**
     * Name of the last chosen offer type, compared with literal names in the apply and remove
     * branches. Only the Offer Coupons, Promotion Coupons and Smart Miles rows set it.
     */
    private var selectedOfferType: String = ""
    /**
     * Cash coupon code and email typed on Validate. The validate, OTP and resend calls use them,
     * and the applied coupon is stored with both.
     */
    private var couponCode: String = ""


    private var promoCouponAdapter: PromoCouponAdapter? = null
    private var lastPositionOfferType: Int = -1
    private var otp: String? = ""
    private val isPrimary = false
    /**
     * Key returned by coupon validation when OTP is needed; validateCouponOtpApi sends it together
     * with the OTP.
     */
    private var key: String = ""
    private var email: String = ""
    private var responseFormat: String = "json"
    private var privilegeCardNumber = ""
    /**
     * "true" when the deals response has an e-ticket discount deal type. getUseEDiscount works it
     * out again whenever an offer is removed or rejected, and choosing an offer type sets it to
     * "false".
     */
    private var useEDiscount: String? = "false"
    /**
     * Filled from the first reservation detail of the deals response. setOffersAdapter replaces
     * promoCouponList with its filtered copy.
     */
    private var offerCouponList: MutableList<OfferCoupon> = arrayListOf()
    private var promoCouponList: MutableList<PromotionCoupon> = arrayListOf()
    private var smartMilesList: MutableList<SmartMile> = arrayListOf()


    /**
     * Return date from preferences. A non-empty value with AppData.isRoundTrip() makes the whole
     * screen handle a round trip.
     */
    private var returnDate: String = ""
    private var journeyDate: String? = ""
    private var journeyDateReturn: String? = ""
    /**
     * isRoundTrip flag of the coupon chosen last, kept as a string and compared with "true".
     */
    private var isRoundTripForOffer = "false"
    private var offersList: MutableList<OfferCoupon>? = null
    private var dealsUrl: String? = null
    /**
     * Taken from the chosen promotion coupon. While it is "true" and the promotion layout is
     * visible, choosing phone or wallet payment shows a "Booking Failed" alert whose Cancel button
     * goes back to Book Online.
     */
    private var excludeWallet = "false"
    /**
     * Set from the fare breakup's smart-miles discount only when that value is nonzero; both
     * booking calls send it when isSmartMiles is "true".
     */
    private var smartMilesDiscount = "0.0"
    private var taxStatus: String? = ""
    /**
     * "origin - destination" taken from the booking response; quotes are stripped when it is
     * passed to BookingDetailsActivity.
     */
    private var boardingDestination: String = ""
    /**
     * Tells which alert is open; okClick and cancelClick compare it with string resources to
     * choose what to do.
     */
    private var dialogType: String = ""
    /**
     * Cash coupons sent with every fare breakup and with round-trip booking. A failed fare breakup
     * clears it.
     */
    private var couponDetails: MutableList<CouponDetails> = ArrayList()
    private lateinit var offerTypeList: MutableList<OffersDropdown>
    /**
     * Fallback place names from the intent, used when the stored schedule has no origin or
     * destination.
     */
    private var source: String? = ""
    private var destination: String? = ""

    /**
     * Applies the saved colour scheme to the toolbar, headings and buttons; nothing changes when
     * no colour response is stored. Each call passes the icon colour, a view, a mode number and
     * the title colour on to changeColorCode. btnValidateCard is the one call with the two colours
     * swapped.
     */
    fun setColorTheme(){
        ModelPreferencesManager.getAppColorResponse()?.also {
            changeColorCode(it.iconsAndButtonsColor, payment_toolbar, 4,it.textTitleColor)
            changeColorCode(it.iconsAndButtonsColor, seat_number, 0,it.textTitleColor)
            changeColorCode(it.iconsAndButtonsColor, coupon_details, 0,it.textTitleColor)
            changeColorCode(it.iconsAndButtonsColor, text_return_journey, 0,it.textTitleColor)
            changeColorCode(it.iconsAndButtonsColor, offer_type, 0,it.textTitleColor)
            changeColorCode(it.iconsAndButtonsColor, text_payment_options_details, 0,it.textTitleColor)
            changeColorCode(it.iconsAndButtonsColor, text_payment_method, 0,it.textTitleColor)
            changeColorCode(it.iconsAndButtonsColor, text_select_offer_coupon, 0,it.textTitleColor)
            changeColorCode(it.iconsAndButtonsColor, text_privilege_card, 0,it.textTitleColor)
            changeColorCode(it.iconsAndButtonsColor, offer_clear, 0,it.textTitleColor)
            changeColorCode(it.iconsAndButtonsColor, text_select_offer_coupon1, 0,it.textTitleColor)
            changeColorCode(it.iconsAndButtonsColor, text_previous_pnr, 0,it.textTitleColor)
            changeColorCode(it.iconsAndButtonsColor, btnContinue, 4,it.textTitleColor)
            changeColorCode(it.iconsAndButtonsColor, imgPrePnr, 7,it.textTitleColor)
            changeColorCode(it.iconsAndButtonsColor, btnCancel, 11,it.textTitleColor)
            changeColorCode(it.iconsAndButtonsColor, btnValidateCoupon, 11,it.textTitleColor)
            changeColorCode(it.textTitleColor, btnValidateCard, 11,it.iconsAndButtonsColor)

        }
    }

    /**
     * setContentView must come before init, because init writes straight to the synthetic layout
     * views. The deals call waits until init has loaded the schedule and auth token it sends.
     * Without a network, neither the deals nor any fare breakup load, and only a toast is shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_details)
        AppData.setSelectFirstOption(true)
        init()
        setColorTheme()
        updateFirebase("paymentpage", "paymentPage", this@PaymentDetailsActivity)
        if (this.isNetworkAvailable()) {
            dealsForReservationApi()
        } else {
            this.noNetworkToast()
        }
    }

    /*
        api call repo for fare breakup data
     */
    private fun fareBreakupApi() {

        // Create API interface service
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)

        val callApi: Call<FareBreakupModel>
        val fareBreakupRequest = FareBreakupRequest()

        // Collects onward seat numbers; the !! throws if any seat has no number.
        val seatNumber = arrayListOf<String>()
        //get seat number
        seatDetails.seats?.forEachIndexed { index, seats ->
            seatNumber.add(seats.seatNumber!!)
        }
        fareBreakupRequest.seatNumbers = seatNumber
        // Only set when there is a count, for example "2" → 2; toInt would throw on an empty
        // string.
        if (seats.isNotEmpty())
            fareBreakupRequest.noOfSeats = seats.toInt()

        val seatNumberReturn = arrayListOf<String>()
        // Return seat numbers are sent only for a round trip; otherwise an empty list goes out.
        if (AppData.isRoundTrip && returnDate.isNotEmpty() && seatDetails.seatsReturn != null) {
            seatDetails.seatsReturn?.forEachIndexed { index, seats ->
                seatNumberReturn.add(seats.seatNumber!!)
            }
        }
        fareBreakupRequest.returnSeatNumbers = seatNumberReturn
        val passengerTitles: PassengerTitles = PassengerTitles()
        fareBreakupRequest.passengerTitles = passengerTitles

        // Previous-PNR details are always sent, with empty strings when no PNR has been quoted.
        val previousPnrDetails: PreviousPnrDetails = PreviousPnrDetails()
        previousPnrDetails.phoneNumber = phoneNumber
        previousPnrDetails.previousPnr = previousPnrNumber
        fareBreakupRequest.previousPnrDetails = previousPnrDetails

        //set boarding point
        fareBreakupRequest.boardingAt = boardingAt

        //set drop point
        fareBreakupRequest.dropOff = dropOff

        //set boarding point return journey
        fareBreakupRequest.returnBoardingAt = if (AppData.isRoundTrip && returnDate.isNotEmpty())
            boardingAtReturn
        else
            ""

        //set drop point return journey
        fareBreakupRequest.returnDropoff = if (AppData.isRoundTrip && returnDate.isNotEmpty())
            dropOffReturn
        else
            ""

        fareBreakupRequest.offerCoupon = offerCoupon
        // The promo object is always sent. Its code and ID proof are filled only when a promotion
        // coupon is set, so with no coupon it goes out empty.
        val promoCouponObject: PromoCoupon = PromoCoupon()
        if (promoCoupon.isNotEmpty()) {
            promoCouponObject.couponCode = promoCoupon
            promoCouponObject.idProofDetails = promoCouponUserID
        }
        val promoCouponBoolean: Boolean = ModelPreferencesManager.getPromotionBoolean("promotion coupon")!!
        if (promoCouponBoolean && offerSelected) {
            //set custom coupan code
            fareBreakupRequest.promoCoupon = promoCouponObject
        } else {
            fareBreakupRequest.promoCoupon = promoCouponObject
        }
        // Smart miles, privilege card and e-discount fields copy their current values, which are
        // "false" or "" unless an offer set them.
        fareBreakupRequest.useSmartMiles = isSmartMiles

        //smart miles card
        fareBreakupRequest.privCardNumber = privilegeCardNumber
        fareBreakupRequest.useEDiscount = useEDiscount // e_discount

        // Sends the shared cash coupon list as it is now, including coupons validated through OTP.
        fareBreakupRequest.couponDetails = couponDetails

        // Arguments are positional and must follow the order that ApiInterface.fareBreakup
        // declares. authToken!! throws here if the token is null.
        callApi = apiService.fareBreakup(
            resId,
            originId,
            destinationId,
            boardingAt,
            dropOff,
            seats,
            nativeAppType,
            isMobileApp,
            isRoundTrip,
            isBima,
            deviceId,
            returnResId,
            authToken!!,
            isWalletBooking,
            isEPhoneBooking,
            fareBreakupRequest
        )

        // The URL must be stored before the call starts, or success could not recognise the reply
        // as a fare breakup.
        fareBreakupUrl = callApi.request().toString()
        Log.d(TAG, "fareBreakupCall: fareBreakupUrl $fareBreakupUrl")
        Log.d(TAG, "fareBreakupRequest ${Gson().toJson(fareBreakupRequest)}")
        ApiRepo.callRetrofit(
            callApi,
            this@PaymentDetailsActivity,
            fareBreakupUrl!!,
            this@PaymentDetailsActivity,
            findViewById<ProgressBar>(R.id.progress_bar),
            this
        )
    }

    /**
     * Reads intent extras and preferences, fills the trip header, and connects all widgets and
     * adapters. It then chooses which payment sections to show and whether to show the return
     * trip. It must run after setContentView and before dealsForReservationApi.
     */
    private fun init() {
        if (intent.hasExtra(getString(R.string.SOURCE)))
            source = intent.getStringExtra(getString(R.string.SOURCE))

        if (intent.hasExtra(getString(R.string.DESTINATION)))
            destination = intent.getStringExtra(getString(R.string.DESTINATION))

        if (intent.hasExtra(getString(R.string.IS_WAKEUP_ON)))
            isWakeupOn = intent.getBooleanExtra(getString(R.string.IS_WAKEUP_ON), false)

        if (intent.hasExtra(getString(R.string.SEAT_DETAILS))) {
            // The SEAT_DETAILS extra must contain contacts, because the !! throws otherwise. Seat
            // counts are turned into strings, for example three seats gives seats = "3".
            seatDetails = intent.getSerializableExtra(getString(R.string.SEAT_DETAILS)) as SeatDetails
            contactDetails = seatDetails.contacts!!
            if (seatDetails.seats?.isNotEmpty() == true)
                seats = seatDetails.seats!!.size.toString()

            if (seatDetails.seatsReturn?.isNotEmpty() == true)
                seatsReturn = seatDetails.seatsReturn!!.size.toString()
        }

        // The string is set only when the extra exists and is non-null, so a missing GST value
        // leaves the empty default.
        if (intent.hasExtra("gst_id")) {
            if (intent.getStringExtra("gst_id") != null) {
                gstId = intent.getStringExtra("gst_id")!!
            }
        }

        if (intent.hasExtra("gst_name")) {
            if (intent.getStringExtra("gst_name") != null) {
                gstName = intent.getStringExtra("gst_name")!!
            }
        }

        if (intent.hasExtra(getString(R.string.IS_WHATSAPP_ENABLED)))
            isWhatsappEnabled = intent.getBooleanExtra(getString(R.string.IS_WHATSAPP_ENABLED), false)

        // Stored schedule and stops for the onward leg; their ids become the boardingAt and
        // dropOff request parameters.
        schedules = getSchedule()
        boardingPoint = getBoardingPoint()
        dropOffPoint = getDroppingPoint()

        // An exception while reading the ids is logged, and boardingAt and dropOff keep their
        // empty defaults.
        try {
            boardingPoint.id?.let { boardingAt = it }
            dropOffPoint.id?.let { dropOff = it }

        }catch (e:Exception){
            Log.d(TAG, "exceptionMsg "+e.message)
        }

        // When AppData allows stop-specific fares, the stored boarding and dropping strings
        // replace the stop ids; these are the same strings shown in the boarding and dropping
        // views below.
        if (AppData.isAllowBpDpFare())
        {
            boardingAt = ModelPreferencesManager.getString("pref boarding")!!
            dropOff = ModelPreferencesManager.getString("pref dropping")!!
        }

        isBima = AppData.isBimaEnabled().toString()

        // getting data from sharedPreferences
        getPrefData()


        // The schedule's names win; the intent extras are used only when the schedule has none.
        text_dest.text = (schedules.destination ?: destination).toString()
        text_source.text = (schedules.origin ?: source).toString()

        if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
            tvDeptTime.text = ModelPreferencesManager.getString("pref departure time return")
            tvArrivalTime.text = ModelPreferencesManager.getString("pref arrival time return")
        } else {
            tvDeptTime.text = ModelPreferencesManager.getString("pref departure time")
            tvArrivalTime.text = ModelPreferencesManager.getString("pref arrival time")
        }

        bus_name.text = ModelPreferencesManager.getString("pref bus name")
        bus_type.text = ModelPreferencesManager.getString("pref bus type")
        boarding.text = ModelPreferencesManager.getString("pref boarding")
        dropping.text = ModelPreferencesManager.getString("pref dropping")
        tvDateTime.text = journeyDate
        tvDateTime2.text = journeyDate
        etMobileNumber.setText(phoneNumber)

        // tvDateTime2 switches to the formatted arrival date only when arrival and departure
        // differ, ignoring case. If no server format is found for the arrival date, the empty
        // string resource is shown instead.
        try {
            if (AppData.getArrivalDate() != null && AppData.getDepartureDate() != null &&
                !AppData.getArrivalDate()!!.equals(AppData.getDepartureDate(), ignoreCase = true)
            ) {
                val outputFormatDate =
                    AppData.getArrivalDate()?.let { getServerDateFormat(it) }
                val finalDate =
                    if (outputFormatDate != null) inputFormatToEDMMMY(
                        AppData.getArrivalDate() ?: "",
                        outputFormatDate
                    ) else null
                tvDateTime2.text = (finalDate ?: getString(R.string.empty)).toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


        tvDuration.text = ModelPreferencesManager.getString("pref journey duration")


        // setPaymentAdapter runs before any payment method choice can happen, so paymentOptionList
        // is ready when onClick uses index 0.
        clickListener()
        setPaymentAdapter()
        setPassengerAdapter()
        // The header shows the first onward passenger's name and seat.
        passenger_name.text = passengerList[0].name
        seat_number.text = passengerList[0].seatNumber


        //promo code checkbox
        chkCoupon.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                visible(layout_cash_coupon)
            } else {
                // clearing applied coupons and reloading the fare breakup
                appliedCouponList.clear()
                couponDetails.clear()
                gone(layout_cash_coupon)
                gone(layout_applied_coupon)

                if (isNetworkAvailable(this)) {
                    fareBreakupApi()
                } else noNetworkToast(this)
            }
        }

        //pnr checkbox
        chkPnr.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                visible(layout_chk_pnr)

            } else {
                gone(layout_chk_pnr)
                gone(layout_applied_pnr)
            }
        }

        // A guest (empty token) sees the coupon and gateway sections with no method list. A
        // logged-in user gets the method list, which checkBimaEnableCase may hide again.
        if (authToken!!.isEmpty()) {
            visible(layout_coupon)
            gone(layout_payment_method)
            visible(layout_payment_option)

        } else {
            visible(layout_payment_method)
            setPaymentMethodAdapter()
            checkBimaEnableCase()
        }

        /**
         * showing payment modes and changing its adapter according to [AppData.isWalletBooking] value*/
        if (authToken!!.isNotEmpty() && AppData.isWalletBooking()){
            visible(layout_payment_method)
            setPaymentMethodAdapter()
        }
        else{
            gone(layout_payment_method)
            visible(layout_payment_option)

        }


        /**
         * checking if it is round trip or not*/
        if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
            isRoundTrip = "true"
            visible(layout_trip_details_return)

            // return trip data
            schedulesReturn = getScheduleReturn()
            // The return leg is labelled destination to source, so the fallback names are swapped
            // compared with the onward header.
            tvSourceDestReturn.text = "${schedulesReturn.origin ?: destination} - ${schedulesReturn.destination ?: source}"

            tvDeptTimeReturn.text = schedulesReturn.depTime
            tvArrivalTimeReturn.text = schedulesReturn.arrTime
            tvDateTimeReturn.text = journeyDateReturn

            boardingPointReturn = getBoardingPointReturn()
            dropOffPointReturn = getDroppingPointReturn()
            boardingAtReturn = boardingPointReturn.id!!
            dropOffReturn = dropOffPointReturn.id!!

            setPassengerAdapterReturn()
            Log.d(TAG, "returnResId "+returnResId+" boardingAtReturn "+boardingAtReturn)

        } else {
            isRoundTrip = "false"
            gone(layout_trip_details_return)
        }


    }

    /**
     * With Bima enabled, only gateways are offered; otherwise the method list is shown and built.
     */
    private fun checkBimaEnableCase() {
        if(isBima == "true")
        {
            findViewById<LinearLayout>(R.id.layout_payment_method).gone()
            findViewById<LinearLayout>(R.id.layout_payment_option).visible()
        }
        else
        {
            findViewById<LinearLayout>(R.id.layout_payment_method).visible()
            setPaymentMethodAdapter()
        }
    }

    /**
     * Copies each stored value only when its key is present, so a missing key leaves the field at
     * its default.
     */
    private fun getPrefData() {

        ModelPreferencesManager.getLoginResponse()?.let {
            // Reads the customer mobile number again from the login response; the !! throws if the
            // customer or number is missing.
            phoneNumber = ModelPreferencesManager.getLoginResponse()?.body?.customer?.mobileNumber!!.toString()
        }

        //Source Id
        if (ModelPreferencesManager.getString("pref source id") != null)
            originId = ModelPreferencesManager.getString("pref source id")!!
        //Dest Id
        if (ModelPreferencesManager.getString("pref dest id") != null)
            destinationId = ModelPreferencesManager.getString("pref dest id")!!
        //Reservation Id
        if (ModelPreferencesManager.getString("pref reservation id") != null)
            resId = ModelPreferencesManager.getString("pref reservation id")!!

        //Reservation Id(RETURN)
        if (ModelPreferencesManager.getString("pref reservation id return") != null)
            returnResId = ModelPreferencesManager.getString("pref reservation id return")!!


        //Journey Date
        if (ModelPreferencesManager.getString("pref journey date day") != null)
            // Both journey dates pass through getDateEDMY; the return date is converted only when
            // it is stored and non-empty.
            journeyDate =
                getDateEDMY(ModelPreferencesManager.getString("pref journey date day")!!)!!

        //Journey Date(WHEN ROUNDTRIP IN RETURN)
        if (ModelPreferencesManager.getString("pref journey date day return") != null)
            if(ModelPreferencesManager.getString("pref journey date day return")!!.isNotEmpty())
                journeyDateReturn =
                    getDateEDMY(ModelPreferencesManager.getString("pref journey date day return")!!)!!

        //Auth Token
        if (ModelPreferencesManager.getLoginResponse() != null)
            // The token can become null here when the login body has no customer token.
            authToken = ModelPreferencesManager.getLoginResponse()?.body?.customer?.authenticationToken

        if (ModelPreferencesManager.getString("pref total fare") != null)
            totalFare = ModelPreferencesManager.getString("pref total fare")!!

        //Seats
        if (ModelPreferencesManager.getString("pref seats with comma") != null)
            seatsWithComma = ModelPreferencesManager.getString("pref seats with comma")!!

        //Return Date
        if (ModelPreferencesManager.getString("pref return date") != null)
            returnDate = ModelPreferencesManager.getString("pref return date")!!

        findViewById<TextView>(R.id.text_inclusive_tax).text = getString(R.string.inclusiveTaxes)

        Log.d(TAG,"originId "+originId+" destinationId "+destinationId+" resId "+resId+" boardingAt "+boardingAt+" dropOff "+dropOff)
    }

    /**
     * Sends taps on all listed widgets to onClick(View?), which then chooses an action by view id.
     */
    private fun clickListener() {
        findViewById<ImageView>(R.id.toolbar_image_left).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_offer_expand_more).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_offers).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_offer_expand_less).setOnClickListener(this)
        findViewById<TextView>(R.id.tvTermsAndCondition).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnContinue).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_payment_view_details).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnPreviousPnr).setOnClickListener(this)
        findViewById<Button>(R.id.btnValidateCoupon).setOnClickListener(this)
        findViewById<Button>(R.id.btnCancel).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnRemoveCoupon).setOnClickListener(this)
        findViewById<Button>(R.id.btnValidateCard).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnValidatePromoCoupon).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgRemovePnrDiscount).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_add_more_coupon).setOnClickListener(this)
        findViewById<TextView>(R.id.offer_clear).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_show_details).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_hide_details).setOnClickListener(this)

    }

    /**
     * Filters the offer type dropdown from AppData, filters promotion coupons down to those valid
     * for this trip, and then shows the remaining offer types. Any exception is logged and leaves
     * the rest of the method undone.
     */
    private fun setOffersAdapter() {
        try {

            offerTypeList = mutableListOf<OffersDropdown>()
            val offerDropDown = AppData.getOfferDropDown()

            if (!offerDropDown.isNullOrEmpty()) {

                // Removes every "Select Offer Type" entry, ignoring case; the next loop removes
                // "Corporate Discount" the same way.
                for(i in offerDropDown.indices.reversed())
                {
                    if(offerDropDown[i].name.equals("Select Offer Type",true))
                    {
                        offerDropDown.removeAt(i)
                    }

                }
                for(i in offerDropDown.indices.reversed())
                {
                    if(offerDropDown[i].name.equals("Corporate Discount",true))
                    {
                        offerDropDown.removeAt(i)
                    }

                }
                // walk backwards so removals don't shift the entries still to be checked
                for(i in offerDropDown.indices.reversed())
                {
                    if(offerDropDown[i].name.equals("Promo Coupons",true))
                    {
                        offerDropDown.removeAt(i)
                    }

                }
                // offerTypeList now refers to the filtered dropdown list itself.
                offerTypeList = offerDropDown

                // With no promotion coupons loaded, the "Promotion Coupons" type is removed so the
                // user is not offered an empty choice.
                if(promoCouponList.isNullOrEmpty()) {
                    for(i in offerTypeList.indices.reversed())
                    {
                        if(offerTypeList[i].name.equals("Promotion Coupons",true))
                        {
                            offerTypeList.removeAt(i)
                        }

                    }

                }else{

                    // A coupon is kept only if it passes four checks: the travel date is not among
                    // its skip dates, the route id matches, the date window holds, and it applies
                    // to "mobile app".
                    val promoCouponListNew = mutableListOf<PromotionCoupon>()
                    var flag: Boolean

                    var travelDateString = ""
                    if(ModelPreferencesManager.getString("pref journey date") != null)
                        travelDateString = ModelPreferencesManager.getString("pref journey date")!!




                    // Example: routes "12,15" with a schedule id of 15 gives selectedRoute "15",
                    // so flag stays true. With routes "12" only, selectedRoute stays empty and the
                    // coupon is dropped.
                    for(i in promoCouponList.indices) {
                        //check journey date is there is skip days or not
                        val skipDateList = promoCouponList[i]?.skipDates
                        val routesAllowedList = promoCouponList[i]?.routes?.split(",")
                        val startDate = promoCouponList[i]?.startDate
                        val endDate = promoCouponList[i]?.endDate
                        val dateType = promoCouponList[i]?.dateType
                        val discountApplicableOn = promoCouponList[i]?.discountApplicableOn

                        Log.e(TAG, "flag====> skipDays ${skipDateList}"+" routesAllowed $routesAllowedList"+" startDate $startDate endDate $endDate travelDate $travelDateString serviceId ${schedules?.id}")

                        var skipDay = ""
                        var selectedRoute = ""
                        // Skip dates are compared as strings with the stored journey date, so the
                        // two must use the same format to match.
                        skipDateList?.forEach {
                            if(it.toString()== travelDateString) {
                                skipDay = travelDateString
                            }
                        }
                        flag = skipDay.isNullOrEmpty()

                        // For a round trip the allowed routes are checked against the return
                        // schedule's id, not the onward one.
                        if(AppData.isRoundTrip() && !returnDate.isNullOrEmpty())//for RoundTrip
                        {
                            routesAllowedList?.forEach {
                                if(it == schedulesReturn?.id.toString())
                                    selectedRoute = schedulesReturn?.id.toString()
                            }
                            if(selectedRoute.isEmpty())
                                flag = false
                        }else//for other than roundTrip
                        {
                            routesAllowedList?.forEach {
                                if(it == schedules?.id?.toString())
                                    selectedRoute = schedules?.id.toString()
                            }
                            if(selectedRoute.isEmpty())
                                flag = false
                        }

                        // Start, end and travel dates must be yyyy-MM-dd. A date that fails to
                        // parse throws into the outer catch, which also skips the adapter setup
                        // below.
                        val sdf = SimpleDateFormat("yyyy-MM-dd")
                        val startDateCal = sdf.parse(startDate)
                        val endDateCal = sdf.parse(endDate)

                        // A dateType containing "issue" checks today's date against the window;
                        // any other type checks the travel date. The window includes both ends,
                        // because only a date strictly before the start or after the end is
                        // rejected.
                        if (dateType!!.contains("issue", true))
                        {
                            val currentDate = sdf.parse(getDateYMD(getTodayDate()))
                            if (currentDate.before(startDateCal) || currentDate.after(endDateCal)) {
                                flag = false
                            }
                        }else{//travel date like usual
                            val currentDate = sdf.parse(travelDateString)
                            if (currentDate.before(startDateCal) || currentDate.after(endDateCal)) {
                                flag = false
                            }
                        }

                        // A coupon whose discountApplicableOn does not mention "mobile app",
                        // ignoring case, is dropped.
                        if(!discountApplicableOn!!.contains("mobile app",true))
                            flag = false


                        Log.e(TAG,"flag====> "+flag)

                        if(flag)
                            promoCouponListNew.add(promoCouponList[i])
                    }

                    // The field now points to the filtered list, so later lookups by position use
                    // the filtered order.
                    promoCouponList.clear()
                    promoCouponList = promoCouponListNew

                }
            }

            Log.d(TAG,"offerDropDown "+offerTypeList.size)

            // The offer title section is hidden when no offer type remains.
            if (offerTypeList.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.layout_offer_title).gone()
            }else{
                findViewById<LinearLayout>(R.id.layout_offer_title).visible()
            }

            layoutManager = LinearLayoutManager(this@PaymentDetailsActivity, LinearLayoutManager.VERTICAL, false)
            findViewById<RecyclerView>(R.id.rvOffers).layoutManager = layoutManager
            offerTypeAdapter = OfferTypeAdapter(this@PaymentDetailsActivity,
                this@PaymentDetailsActivity,
                offerTypeList,
                lastPositionOfferType
            )
            findViewById<RecyclerView>(R.id.rvOffers).adapter = offerTypeAdapter
        }catch (exceptionMsg:Exception)
        {
            Log.d(TAG,"exceptionMsg "+exceptionMsg.message)
        }

    }

    /**
     * * To set recycler view
     * * with the selected payment options details
     * */
    private fun setPaymentAdapter() {
        try {
            paymentOptionList = arrayListOf()
            paymentOptionList = getPayGateWay()
            payGayType = if (paymentOptionList.isNotEmpty()) paymentOptionList[0].payGayTypeId else null
            layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            rvPaymentOptions.layoutManager = layoutManager
            paymentOptionsAdapter = PaymentOptionsAdapter.newInstance(
                this@PaymentDetailsActivity,
                this@PaymentDetailsActivity,
                paymentOptionList
            )
            rvPaymentOptions.adapter = paymentOptionsAdapter
        } catch (exceptionMsg: Exception) {
            Log.d(TAG, "exceptionMsg " + exceptionMsg.message)
        }
    }

    /**
     * * To set recycler view
     * * with the selected payment method details
     * */
    private fun setPaymentMethodAdapter() {
        paymentMethodList = arrayListOf()
        val payForBookOnline = PayGayType()
        payForBookOnline.payGayTypeId = "1"
        payForBookOnline.payGayTypeName = "Book Online"
        paymentMethodList.add(payForBookOnline)

        if (AppData.isPhoneBookingAllowed()) {
            val payForPhoneBooking = PayGayType()
            payForPhoneBooking.payGayTypeId = "2"
            payForPhoneBooking.payGayTypeName = "Phone Booking"
            paymentMethodList.add(payForPhoneBooking)
        }

        if (AppData.isWalletBooking()) {
            val payForWallet = PayGayType()
            payForWallet.payGayTypeId = "3"
            payForWallet.payGayTypeName = "Pay From Wallet"
            paymentMethodList.add(payForWallet)
        }

        isEPhoneBooking = "false"
        isWalletBooking = "false"

        layout_payment_option.visible()

        if (AppData.isPhoneBookingAllowed() || AppData.isWalletBooking()) {
            AppData.selectFirstOption = true
            layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            rvPaymentMethod.layoutManager = layoutManager
            paymentMethodAdapter = PaymentMethodAdapter(
                this@PaymentDetailsActivity,
                this@PaymentDetailsActivity,
                paymentMethodList,
                lastSelectedPositionPaymentMethod
            )

            rvPaymentMethod.adapter = paymentMethodAdapter
            // The first row, Book Online, is preselected, so payMethodId becomes "1".
            if (paymentMethodList != null && paymentMethodList.size > 0) {
                payMethodId = paymentMethodList[0]?.payGayTypeId
            }
        } else {
            layout_payment_method.gone()
        }
    }

    /**
     * * To set recycler view
     * * with the selected passengers details
     * */
    private fun setPassengerAdapter() {
        if (seatDetails.seats?.isNotEmpty() == true)
            passengerList = seatDetails.seats!!

        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvPassengers.layoutManager = layoutManager
        passengerDetailsAdapter = PassengerDetailsAdapter(
            this@PaymentDetailsActivity,
            this@PaymentDetailsActivity,
            passengerList
        )
        rvPassengers.adapter = passengerDetailsAdapter
    }

    /**
     * * To set recycler view
     * * with the return selected passengers details
     * */
    private fun setPassengerAdapterReturn() {
        if (seatDetails.seatsReturn?.isNotEmpty() == true)
            passengerListReturn = seatDetails.seatsReturn!!

        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvPassengersReturn.layoutManager = layoutManager
        passengerDetailsAdapter = PassengerDetailsAdapter(
            this@PaymentDetailsActivity,
            this@PaymentDetailsActivity,
            passengerListReturn
        )
        rvPassengersReturn.adapter = passengerDetailsAdapter
    }

    /**
     * * To set recycler view
     * * with the fare breakup details
     * */
    private fun setFareBreakupAdapter() {
        try {
            layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            rvFareBreakup.layoutManager = layoutManager
            fareBreakupAdapter = FareBreakupAdapter(
                this@PaymentDetailsActivity,
                this@PaymentDetailsActivity,
                fareBreakupList,
            )
            rvFareBreakup.adapter = fareBreakupAdapter
        } catch (exceptionMsg: Exception) {
            Log.d(TAG, "exceptionMsg " + exceptionMsg.message)
        }
    }

    /**
     * * To set recycler view
     * * with the offer coupon details to the respective view
     * */
    private fun setOfferCouponAdapter(
        offerCoupon: MutableList<OfferCoupon>,
        offerType: String
    ) {
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvOfferCoupons.layoutManager = layoutManager
        offerCouponAdapter = OfferCouponAdapter(
            this,
            offerType,
            this@PaymentDetailsActivity,
            offerCoupon,
            lastSelectedPositionOffers
        )
        rvOfferCoupons.adapter = offerCouponAdapter
    }

    /**
     * * To set recycler view
     * * with the promo coupon details to the respective view
     * */
    private fun setPromoCouponAdapter(promoCoupons: MutableList<PromotionCoupon>) {
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvPromoCoupons.layoutManager = layoutManager
        promoCouponAdapter = PromoCouponAdapter(
            this,
            this@PaymentDetailsActivity,
            promoCoupons,
            lastSelectedPositionPromo
        )
        rvPromoCoupons.adapter = promoCouponAdapter
    }

    /**
     * * To set recycler view
     * * with the applied coupon details to the respective view
     * */
    private fun setAppliedCouponAdapter() {
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvCashCoupon.layoutManager = layoutManager
        appliedCouponAdapter = AppliedCouponAdapter(
            this,
            this@PaymentDetailsActivity,
            appliedCouponList
        )
        rvCashCoupon.adapter = appliedCouponAdapter
    }

    /**
     * * Get customer balance from api
     * *
     * **/
    private fun getCustomerBalance() {
        val call = APIClient.getClient()!!.create(ApiInterface::class.java)
            .getCustomerBalance(authToken!!)
        customerBalanceUrl = call.request().toString()
        Log.d(TAG, "customerBalanceCall: customerBalanceUrl $customerBalanceUrl")
        ApiRepo.callRetrofit(
            call,
            this,
            customerBalanceUrl!!,
            this,
            progress_bar,
            this
        )
    }

    // Handles clicks on payment options, payment methods, offer types, offer and promotion coupons
    // (apply / remove) and applied coupons.
    override fun onClick(view: View, position: Int) {
        // The tag is compared with each branch in order and the first equal one runs, so adapter
        // tags and the string resources must all differ. A tag that matches none is ignored.
        when(view.tag) {
            PaymentOptionsAdapter.TAG -> {
                payGayType = paymentOptionList[position].payGayTypeId
            }
            PaymentMethodAdapter.TAG -> {
                // Any method tap turns off first-option selection, so the adapter no longer forces
                // row 0.
                AppData.setSelectFirstOption(false)
                payMethodId = paymentMethodList[position].payGayTypeId

                // "1" brings back plain online payment with the first gateway. "2" is phone
                // booking, where both flags are "true". Any other id is wallet payment. Phone and
                // wallet both clear payGayType and hide the gateway list.
                when(payMethodId) {
                    "1" -> {
                        isAlreadyPopShowing = false
                        isEPhoneBooking = "false"
                        isWalletBooking = "false"
                        isWalletPromotional = "false"
                        payGayType = if(paymentOptionList.isNotEmpty())
                            paymentOptionList[0].payGayTypeId else null

                        if(!isFinishing)
                            alertDialog = DialogUtils.showOkDialog(
                                this, "",
                                getString(R.string.BookOnline), true,
                                "OK", this@PaymentDetailsActivity
                            )

                        layout_payment_option.visible()
                    }
                    "2" -> {
                        // The "Booking Failed" alert is only shown; the phone booking flags below
                        // are still set, and cancelClick undoes them if the user chooses Cancel.
                        if (excludeWallet == "true" && layout_promotion_coupon.isVisible) {
                            dialogType = getString(R.string.EXCLUDE_WALLET)
                            alertDialog = DialogUtils.alertFunction(
                                this,
                                "Booking Failed",
                                getString(R.string.CouponNotApplicable),
                                "OK",
                                "CANCEL",
                                this
                            )
                        }
                        layout_payment_option.gone()
                        isEPhoneBooking = "true"
                        isWalletBooking = "true"
                        isWalletPromotional = "false"
                        payGayType = ""
                        isAlreadyPopShowing = true
                        isFareBreakupFail = false
                    }
                    else -> {
                        if (excludeWallet == "true" && layout_promotion_coupon.isVisible) {
                            dialogType = getString(R.string.EXCLUDE_WALLET)
                            alertDialog = DialogUtils.alertFunction(
                                this,
                                "Booking Failed",
                                getString(R.string.CouponNotApplicable),
                                "OK",
                                "CANCEL",
                                this
                            )
                        }

                        layout_payment_option.gone()

                        isEPhoneBooking = "false"
                        isWalletBooking = "true"
                        isWalletPromotional = "true"
                        payGayType = ""
                        isAlreadyPopShowing = true
                        isFareBreakupFail = false

                        Log.d(TAG, " layout_promotion_coupon ${layout_promotion_coupon.isVisible}")
                    }
                }

                // Every method change asks for the fare again, because the payable amount and
                // wallet rows depend on isEPhoneBooking and isWalletBooking.
                if (isNetworkAvailable(this@PaymentDetailsActivity)) fareBreakupApi()
                else noNetworkToast(this@PaymentDetailsActivity)
            }
            // Sets the same wallet state as method "3", but with payGayType "3", and fetches the
            // customer balance first; the fare breakup follows from the balance reply.
            getString(R.string.PROMOTIONAL_INFO) -> {
                AppData.setSelectFirstOption(false)
                if (excludeWallet == "true" && layout_promotion_coupon.isVisible) {
                    dialogType = getString(R.string.EXCLUDE_WALLET)
                    alertDialog = DialogUtils.alertFunction(
                        this,
                        "Booking Failed",
                        getString(R.string.CouponNotApplicable),
                        "OK",
                        "CANCEL",
                        this
                    )
                }
                layout_payment_option.gone()

                isEPhoneBooking = "false"
                isWalletBooking = "true"
                isWalletPromotional = "true"
                payGayType = "3"
                isAlreadyPopShowing = true
                isFareBreakupFail = false

                if (isNetworkAvailable(this@PaymentDetailsActivity)) getCustomerBalance()
                else noNetworkToast(this@PaymentDetailsActivity)
            }
            // Each offer type clears the state of the other offer kinds (smart miles, offer
            // coupon, previous PNR, e-discount), so only one of them is sent at a time.
            // promoCoupon is not cleared here.
            OfferTypeAdapter.TAG -> {
                Log.d(TAG, "position=> ${offerTypeList[position].name}")
                offer_clear.visible()
                when (offerTypeList[position].name) {
                    "Quote your previous PNR" -> {
                        isSmartMiles = "false"
                        offerCoupon = ""
                        previousPnrNumber = ""
                        phoneNumber = ""
                        useEDiscount = "false"

                        layout_previous_pnr.visible()
                        layout_offer_coupon.gone()
                        layout_privilege_card.gone()
                        layout_promotion_coupon.gone()
                    }
                    "Promo Coupons" -> {
                        isSmartMiles = "false"
                        offerCoupon = ""
                        previousPnrNumber = ""
                        phoneNumber = ""
                        useEDiscount = "false"

                        layout_previous_pnr.gone()
                        layout_offer_coupon.gone()
                        layout_privilege_card.gone()
                        layout_promotion_coupon.gone()
                    }
                    "Have Privilege Card" -> {
                        isSmartMiles = "false"
                        offerCoupon = ""
                        previousPnrNumber = ""
                        phoneNumber = ""
                        useEDiscount = "false"

                        layout_previous_pnr.gone()
                        layout_offer_coupon.gone()
                        layout_promotion_coupon.gone()
                        layout_privilege_card.visible()
                    }
                    "Offer Coupons" -> {
                        isSmartMiles = "false"
                        offerCoupon = ""
                        previousPnrNumber = ""
                        phoneNumber = ""
                        useEDiscount = "false"

                        // Only Offer Coupons, Promotion Coupons and Smart Miles set
                        // selectedOfferType; for other types it keeps the value from an earlier
                        // choice.
                        selectedOfferType = offerTypeList[position].name!!

                        layout_previous_pnr.gone()
                        layout_offer_coupon.visible()

                        if (offerCouponList.isNotEmpty()) {
                            rvOfferCoupons.visible()
                            tvNoOffer.gone()
                            offerTypeList[position]?.name?.let {
                                setOfferCouponAdapter(
                                    offerCoupon = offerCouponList,
                                    offerType = it
                                )
                            }
                        } else {
                            rvOfferCoupons.gone()
                            tvNoOffer.visible()
                            tvNoOffer.text = "No Offer available"
                        }
                        layout_previous_pnr.gone()
                        layout_offer_coupon.visible()
                        layout_privilege_card.gone()
                        layout_promotion_coupon.gone()
                    }
                    "Promotion Coupons" -> {
                        isSmartMiles = "false"
                        offerCoupon = ""
                        previousPnrNumber = ""
                        phoneNumber = ""
                        useEDiscount = "false"

                        layout_previous_pnr.gone()
                        layout_offer_coupon.gone()
                        layout_privilege_card.gone()
                        layout_promotion_coupon.visible()

                        selectedOfferType = offerTypeList[position].name!!
                        if (promoCouponList.isNotEmpty()) {
                            rvPromoCoupons.visible()
                            tvNoPromotionCoupon.gone()
                            setPromoCouponAdapter(promoCoupons = promoCouponList)
                        } else {
                            rvPromoCoupons.gone()
                            tvNoPromotionCoupon.visible()
                            tvNoPromotionCoupon.text = "Promotion Coupons not found"
                        }
                    }
                    "Redeem Smart Miles points" -> {
                        isSmartMiles = "false"
                        offerCoupon = ""
                        previousPnrNumber = ""
                        phoneNumber = ""
                        useEDiscount = "false"
                        Log.d(TAG, "smartMilesList ${smartMilesList.size}")

                        selectedOfferType = offerTypeList[position].name!!
                        // Each smart-miles entry becomes an OfferCoupon row whose description
                        // holds the points, for example entries of 100 and 250 points give rows
                        // "100" and "250". The local list hides the field of the same name.
                        if (smartMilesList.isNotEmpty()) {
                            val offerCouponList: MutableList<OfferCoupon> = ArrayList()

                            smartMilesList.forEach {
                                val offerCoupon = OfferCoupon()
                                offerCoupon.description = it.usedPoints.toString()
                                offerCouponList.add(offerCoupon)
                            }

                            if (offerCouponList.isNotEmpty()) {
                                rvOfferCoupons.visible()
                                tvNoOffer.gone()
                                offerTypeList[position]?.name?.let {
                                    setOfferCouponAdapter(
                                        offerCoupon = offerCouponList,
                                        offerType = it
                                    )
                                }
                            } else {
                                rvOfferCoupons.gone()
                                tvNoOffer.visible()
                                tvNoOffer.text = "No Offer available"
                            }
                        } else {
                            rvOfferCoupons.gone()
                            tvNoOffer.visible()
                        }
                        layout_previous_pnr.gone()
                        layout_offer_coupon.visible()
                        layout_privilege_card.gone()
                        layout_promotion_coupon.gone()
                    }
                    else -> {
                        isSmartMiles = "false"
                        offerCoupon = ""
                        previousPnrNumber = ""
                        phoneNumber = ""
                        useEDiscount = "false"

                        layout_previous_pnr.gone()
                        layout_offer_coupon.gone()
                        layout_privilege_card.gone()
                        layout_promotion_coupon.gone()
                    }
                }
            }
            // position indexes the list shown for selectedOfferType. The offer coupon and
            // promotion branches check that the coupon's trip type fits the current trip before
            // asking for the fare.
            getString(R.string.APPLY_OFFER) -> {
                if (selectedOfferType == "Offer Coupons") {
                    offerCoupon = offerCouponList[position].couponCode.toString()
                    isRoundTripForOffer = offerCouponList[position].isRoundTrip.toString()

                    // Round trip with a round-trip coupon: the fare is asked for with the code.
                    // Round trip with a one-way coupon: a toast is shown and the list selection is
                    // cleared, then the fare is asked for anyway.
                    if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
                        if (isRoundTripForOffer == "true") {
                            if (isNetworkAvailable(this@PaymentDetailsActivity)) fareBreakupApi()
                            else noNetworkToast(this@PaymentDetailsActivity)
                        } else {
                            toast(
                                this@PaymentDetailsActivity,
                                "This offer coupon is not applicable for round trip"
                            )
                            lastSelectedPositionOffers = -1

                            if (offerCouponList.isNotEmpty()) {
                                selectedOfferType.let {
                                    setOfferCouponAdapter(
                                        offerCoupon = offerCouponList,
                                        offerType = it
                                    )
                                }
                            }
                            if (isNetworkAvailable(this@PaymentDetailsActivity)) fareBreakupApi()
                            else noNetworkToast(this@PaymentDetailsActivity)
                        }
                    } else {
                        try {
                            // On a one-way trip a round-trip coupon gets a toast and the selection
                            // is cleared; the fare breakup request that follows runs in both
                            // cases.
                            if (isRoundTripForOffer == "true") {
                                toast(
                                    this@PaymentDetailsActivity,
                                    "This offer coupon is not applicable for one way trip"
                                )
                                lastSelectedPositionOffers = -1

                                Log.d(TAG, "offerTypeListSize ${offerTypeList.size} offerCouponList ${offerCouponList.size}")

                                if (offerCouponList.isNotEmpty()) {
                                    setOfferCouponAdapter(
                                        offerCoupon = offerCouponList,
                                        offerType = selectedOfferType
                                    )
                                }
                            }

                            if (isNetworkAvailable(this@PaymentDetailsActivity)) fareBreakupApi()
                            else noNetworkToast(this@PaymentDetailsActivity)
                        } catch (exception: Exception){
                            Log.d(TAG, "exceptionMsg ${exception.message}")
                        }
                    }
                } else if (selectedOfferType == "Redeem Smart Miles points") {
                    // The tapped position is not used; turning on smart miles is enough, and the
                    // server works out the discount.
                    isSmartMiles = "true"

                    if (isNetworkAvailable(this@PaymentDetailsActivity)) fareBreakupApi()
                    else noNetworkToast(this@PaymentDetailsActivity)
                }
                // A separate if, not an else-if; this is harmless because selectedOfferType can
                // match only one name.
                if (selectedOfferType == "Promotion Coupons") {
                    try {
                        Log.d(TAG, "promoCouponList==> ${promoCouponList.size}")
                        promoCoupon = promoCouponList[position].couponCode.toString()
                        isRoundTripForOffer = promoCouponList[position].isRoundTrip.toString()
                        // excludeWallet and isAllTrip change only when the coupon supplies them,
                        // so otherwise the values from an earlier coupon remain.
                        if (promoCouponList[position].excludeWallet != null) excludeWallet =promoCouponList[position].excludeWallet.toString()
                        if (promoCouponList[position]?.isAllTrip != null) isAllTrip = promoCouponList[position]?.isAllTrip!!.toString()

                        if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
                            if (isRoundTripForOffer == "true") {
                                // When the "promotion coupon" preference requires ID proof,
                                // showpromoDialog collects it and then asks for the fare.
                                // Otherwise the coupon is sent directly, with offerSelected and
                                // isFareBreakupFail set so that a rejection undoes it and shows
                                // the server message.
                                if (ModelPreferencesManager.getPromotionBoolean("promotion coupon")!!) showpromoDialog()
                                else {
                                    offerSelected = true
                                    isFareBreakupFail = true
                                    if (isNetworkAvailable(this@PaymentDetailsActivity)) fareBreakupApi()
                                    else noNetworkToast(this@PaymentDetailsActivity)
                                }
                            } else {
                                toast(
                                    this@PaymentDetailsActivity,
                                    "This offer coupon is not applicable for round trip"
                                )
                                lastSelectedPositionPromo = -1
                                setPromoCouponAdapter(promoCoupons = promoCouponList)
                                if (isNetworkAvailable(this@PaymentDetailsActivity)) fareBreakupApi()
                                else noNetworkToast(this@PaymentDetailsActivity)
                            }
                        } else {
                            Log.d(
                                TAG, "isRoundTripForOffer $isRoundTripForOffer" +
                                        " isAllTrip $isAllTrip coupon_id_proof_details ${
                                            ModelPreferencesManager.getPromotionBoolean(
                                                "promotion coupon"
                                            )
                                        }"
                            )
                            // One-way trip: a round-trip coupon is refused unless isAllTrip is
                            // something other than "false". For example, isRoundTrip "true" with
                            // isAllTrip "true" is accepted.
                            if (isRoundTripForOffer == "true" && isAllTrip == "false") {
                                toast(
                                    this@PaymentDetailsActivity,
                                    "This offer coupon is not applicable for one way trip"
                                )
                                lastSelectedPositionPromo = -1
                                setPromoCouponAdapter(promoCoupons = promoCouponList)
                            } else {
                                if (ModelPreferencesManager.getPromotionBoolean("promotion coupon")!!) showpromoDialog()
                                else {
                                    offerSelected = true
                                    isFareBreakupFail = true
                                    if (isNetworkAvailable(this@PaymentDetailsActivity)) fareBreakupApi()
                                    else noNetworkToast(this@PaymentDetailsActivity)
                                }
                            }
                        }
                    }
                    catch (exception: Exception){
                        Log.d(TAG, "exceptionMsg ${exception.message}")
                    }
                }
            }
            // Clears only the value that belongs to the current offer type, works out useEDiscount
            // again, and asks for the fare again.
            getString(R.string.REMOVE_OFFER) -> {
                if (selectedOfferType == "Offer Coupons") {
                    offerCoupon = ""
                    useEDiscount = getUseEDiscount()
                    if (isNetworkAvailable(this@PaymentDetailsActivity)) fareBreakupApi()
                    else noNetworkToast(this@PaymentDetailsActivity)
                } else if (selectedOfferType == "Promotion Coupons") {
                    promoCoupon = ""
                    useEDiscount = getUseEDiscount()
                    if (isNetworkAvailable(this@PaymentDetailsActivity)) fareBreakupApi()
                    else noNetworkToast(this@PaymentDetailsActivity)
                    offerSelected = false
                } else if (selectedOfferType == "Redeem Smart Miles points") {
                    isSmartMiles = "false"
                    useEDiscount = getUseEDiscount()
                    if (isNetworkAvailable(this@PaymentDetailsActivity)) fareBreakupApi()
                    else noNetworkToast(this@PaymentDetailsActivity)
                }
            }
            // Removes the tapped coupon and every couponDetails entry with the same code. When the
            // list becomes empty, the coupon section goes back to its starting state.
            AppliedCouponAdapter.TAG -> {
                if (appliedCouponList.isNotEmpty()) {
                    val removedCoupon = appliedCouponList.removeAt(position)
                    couponDetails.removeAll { it.couponCode == removedCoupon.couponCode }
                    appliedCouponAdapter.notifyData(appliedCouponList)
                }
                if (appliedCouponList.size == 0) {
                    layout_applied_coupon.gone()
                    layout_cash_coupon.visible()
                    btnRemoveCoupon.gone()
                    layout_add_more_coupon.gone()
                    // If the box was checked, unchecking it runs the chkCoupon listener, which
                    // clears both lists and asks for the fare before the request just below is
                    // sent.
                    chkCoupon.isChecked = false
                }
                if (isNetworkAvailable(this@PaymentDetailsActivity)) fareBreakupApi()
                else noNetworkToast(this@PaymentDetailsActivity)
            }
        }
    }

    override fun onClick(v: View?) {
        // Widget taps, dispatched by view id.
        when (v?.id) {
            R.id.toolbar_image_left, R.id.btn_back -> {
                onBackPressed()
            }
            R.id.img_offer_expand_more, R.id.layout_offers -> {
                gone(findViewById<ImageView>(R.id.img_offer_expand_more))
                visible(findViewById<ImageView>(R.id.img_offer_expand_less))
                visible(findViewById<RecyclerView>(R.id.rvOffers))
            }
            R.id.img_offer_expand_less -> {
                gone(findViewById<ImageView>(R.id.img_offer_expand_less))
                visible(findViewById<ImageView>(R.id.img_offer_expand_more))
                gone(findViewById<RecyclerView>(R.id.rvOffers))
            }
            // Show and hide details swap the main container with the full payment details panel.
            R.id.layout_show_details -> {
                val mainContainer = findViewById<LinearLayout>(R.id.layout_main_container)
                gone(mainContainer)
                val paymentDetails = findViewById<RelativeLayout>(R.id.layout_payment_details1)
                visible(paymentDetails)
            }
            R.id.layout_hide_details -> {
                val mainContainer = findViewById<LinearLayout>(R.id.layout_main_container)
                visible(mainContainer)
                val paymentDetails = findViewById<RelativeLayout>(R.id.layout_payment_details1)
                gone(paymentDetails)
            }
            R.id.tvTermsAndCondition -> {
                // Assigning intent replaces the activity's own intent, so getIntent returns this
                // Intent from now on; init has already read the extras it needs.
                intent = Intent(this, TermsAndConditionActivity::class.java)
                startActivity(intent)
            }
            // Toggles on rvPassengers visibility: when it is visible, the short summary is shown
            // instead; otherwise passengers and fare rows are shown, plus the return travellers on
            // a round trip.
            R.id.layout_payment_view_details -> {
                if (findViewById<RecyclerView>(R.id.rvPassengers).visibility == View.VISIBLE) {
                    visible(findViewById<TextView>(R.id.tvViewDetails))
                    gone(findViewById<TextView>(R.id.tvHideDetails))
                    gone(findViewById<RecyclerView>(R.id.rvPassengers))
                    visible(findViewById<LinearLayout>(R.id.layout_payment_details))
                    visible(findViewById<TextView>(R.id.text_inclusive_tax))
                    gone(findViewById<RecyclerView>(R.id.rvFareBreakup))
                    gone(findViewById<LinearLayout>(R.id.layout_traveller_details_return))
                } else {
                    gone(findViewById<TextView>(R.id.tvViewDetails))
                    visible(findViewById<TextView>(R.id.tvHideDetails))
                    visible(findViewById<RecyclerView>(R.id.rvPassengers))
                    visible(findViewById<RecyclerView>(R.id.rvFareBreakup))
                    gone(findViewById<LinearLayout>(R.id.layout_payment_details))
                    gone(findViewById<TextView>(R.id.text_inclusive_tax))
                    if (AppData.isRoundTrip && returnDate.isNotEmpty()) {
                        visible(findViewById<LinearLayout>(R.id.layout_traveller_details_return))
                    } else {
                        gone(findViewById<LinearLayout>(R.id.layout_traveller_details_return))
                    }
                }
            }
            // Needs a PNR and a phone of at least AppData.phoneNumCount characters. For example,
            // with a count of 10, a 9-digit number gets the digit-count toast.
            R.id.btnPreviousPnr -> {
                if (findViewById<TextInputEditText>(R.id.etPnrNumber).text!!.isEmpty()) {
                    toast(this, "Please enter the pnr number")
                } else if (findViewById<TextInputEditText>(R.id.etMobileNumber).text!!.isNotEmpty()
                    && findViewById<TextInputEditText>(R.id.etMobileNumber).text!!.toString().length >= AppData.phoneNumCount
                ) {
                    previousPnrNumber = findViewById<TextInputEditText>(R.id.etPnrNumber).text.toString()
                    phoneNumber = findViewById<TextInputEditText>(R.id.etMobileNumber).text.toString()
                    if (isNetworkAvailable(this)) previousPnrApi() else noNetworkToast(this)
                } else {
                    toast(this, "Please enter ${AppData.phoneNumCount} digit mobile number")
                }
            }
            // With the method list hidden, a gateway is required. With it shown, a method is
            // required, and Book Online ("1") also needs a gateway; phone and wallet book straight
            // away.
            R.id.btnContinue -> {
                Log.d(TAG, "payMethodId======> ${this.payMethodId}")
                val paymentMethod = findViewById<LinearLayout>(R.id.layout_payment_method)
                if (paymentMethod.visibility == View.GONE) {
                    if (this.payGayType != null && this.payGayType!!.isNotEmpty()) {
                        bookTicket()
                    } else {
                        toast(this, "Please select payment option")
                    }
                } else {
                    if (this.payMethodId != null) {
                        if (this.payMethodId == "1") {
                            if (this.payGayType != null && this.payGayType!!.isNotEmpty()) {
                                bookTicket()
                            } else {
                                toast(this, "Please select payment option")
                            }
                        } else {
                            bookTicket()
                        }
                    } else {
                        toast(this, "Please select payment method")
                    }
                }
            }
            // Checks in order: code present, email valid, code not already applied, then network;
            // only then is validateCouponApi called.
            R.id.btnValidateCoupon -> {
                couponCode = findViewById<TextInputEditText>(R.id.etCouponCode).text.toString()
                email = findViewById<TextInputEditText>(R.id.etEmail).text.toString()
                isAlreadyApplied = false
                if (appliedCouponList.isNotEmpty()) {
                    // Flag the code if any already applied coupon matches it
                    for (emp in appliedCouponList) {
                        if (emp.couponCode == couponCode) {
                            isAlreadyApplied = true
                        }
                    }
                }
                if (findViewById<TextInputEditText>(R.id.etCouponCode).text!!.isEmpty()) {
                    toast(this, "Please enter coupon code")
                } else if (findViewById<TextInputEditText>(R.id.etEmail).text!!.isEmpty()
                    || !isEmailValid(findViewById<TextInputEditText>(R.id.etEmail).text.toString())
                ) {
                    toast(this, "Please enter valid email")
                } else {
                    if (isAlreadyApplied) {
                        toast(this, "Coupon already applied")
                    } else {
                        if (isNetworkAvailable(this)) validateCouponApi() else noNetworkToast(this)
                    }
                }
            }
            // Clears the coupon and card inputs and hides the privilege card section, then
            // rebuilds the offer types with no row selected.
            R.id.btnCancel -> {
                couponCode = ""
                email = ""
                findViewById<TextInputEditText>(R.id.etEmail).setText("")
                findViewById<TextInputEditText>(R.id.etCouponCode).setText("")
                findViewById<TextInputEditText>(R.id.etCardNumber).setText("")
                gone(findViewById<LinearLayout>(R.id.layout_privilege_card))
                lastPositionOfferType = -1
                setOffersAdapter()
            }
            // Only hides the entry form and shows "add more"; coupons already applied stay in both
            // lists.
            R.id.btnRemoveCoupon -> {
                gone(findViewById<LinearLayout>(R.id.layout_cash_coupon))
                visible(findViewById<RelativeLayout>(R.id.layout_add_more_coupon))
            }

            // The card number is sent with the next fare breakup; if that breakup fails, the
            // number and the input field are cleared.
            R.id.btnValidateCard -> {
                if (findViewById<TextInputEditText>(R.id.etCardNumber).text!!.isEmpty()) {
                    toast(this, "Please enter card number")
                } else {
                    privilegeCardNumber = findViewById<TextInputEditText>(R.id.etCardNumber).text.toString()
                    if (isNetworkAvailable(this)) fareBreakupApi() else noNetworkToast(this)
                }
            }

            // A typed promotion code is sent without the list's trip-type checks and without an ID
            // proof prompt.
            R.id.btnValidatePromoCoupon -> {
                if (findViewById<TextInputEditText>(R.id.etPromoCoupon).text!!.isEmpty()) {
                    toast(this, "Please enter coupon code")
                } else {
                    promoCoupon = findViewById<TextInputEditText>(R.id.etPromoCoupon).text.toString()
                    if (isNetworkAvailable(this)) fareBreakupApi() else noNetworkToast(this)
                }
            }

            // Clears the quoted PNR and phone, unchecks the PNR box, and asks for the fare without
            // the PNR discount.
            R.id.imgRemovePnrDiscount -> {
                previousPnrNumber = ""
                phoneNumber = ""
                findViewById<TextInputEditText>(R.id.etPnrNumber).setText("")
                gone(findViewById<LinearLayout>(R.id.layout_chk_pnr))
                gone(findViewById<LinearLayout>(R.id.layout_applied_pnr))
                findViewById<CheckBox>(R.id.chkPnr).isChecked = false
                if (isNetworkAvailable(this)) fareBreakupApi() else noNetworkToast(this)
            }
            R.id.layout_add_more_coupon -> {
                gone(findViewById<RelativeLayout>(R.id.layout_add_more_coupon))
                visible(findViewById<LinearLayout>(R.id.btnRemoveCoupon))
                visible(findViewById<LinearLayout>(R.id.layout_cash_coupon))
            }
            // Clears every offer kind and offerSelected, hides all offer sections, and rebuilds
            // the type list; cash coupons are left alone.
            R.id.offer_clear -> {
                offerCoupon = ""
                promoCoupon = ""
                previousPnrNumber = ""
                phoneNumber = ""
                offerSelected = false
                isSmartMiles = "false"
                useEDiscount = "false"
                gone(findViewById<LinearLayout>(R.id.layout_previous_pnr))
                gone(findViewById<LinearLayout>(R.id.layout_privilege_card))
                gone(findViewById<LinearLayout>(R.id.layout_offer_coupon))
                gone(findViewById<LinearLayout>(R.id.layout_promotion_coupon))
                gone(findViewById<TextView>(R.id.offer_clear))
                setOffersAdapter()
                if (isNetworkAvailable(this)) fareBreakupApi() else noNetworkToast(this)
            }
        }
    }

    /**
     * Chooses the round-trip or one-way booking call using the same condition init used to show
     * the return leg.
     */
    private fun bookTicket() {
        if (AppData.isRoundTrip && returnDate.isNotEmpty()) {

            if (isNetworkAvailable(this)) {
                roundTripApi()
            } else {
                noNetworkToast(this)
            }

        } else {
            if (isNetworkAvailable(this)) {
                bookETicketApi()
            } else {
                noNetworkToast(this)
            }
        }
    }

    /**
     * Confirms a cash coupon with the typed OTP and the key saved from validateCouponApi. The
     * reply is a list, and success reads its first element.
     */
    private fun validateCouponOtpApi(otp: String) {
        val retrofit = APIClient.getClient()!!

        val apiInterface = retrofit.create(ApiInterface::class.java)
        val validateCouponOtpCall =
            apiInterface.validateCouponOtp(couponCode, otp, key, deviceId)
        couponOtpUrl = validateCouponOtpCall.request().toString()
        Log.d(TAG, "validateCouponOtpCall: couponOtpUrl $couponOtpUrl")


        ApiRepo.callRetrofit(
            call = validateCouponOtpCall,
            apiCallListener = this,
            url = couponOtpUrl!!,
            context = this, findViewById(R.id.progress_bar),
            activity = this
        )
    }

    // to resend otp to the email of user
    private fun resendOtpApi() {
        val retrofit = APIClient.getClient()!!

        val apiInterface = retrofit.create(ApiInterface::class.java)
        val resendOtpCall = apiInterface.resendOtpForCoupon(
            couponCode, email, deviceId
        )
        resendOtpUrl = resendOtpCall.request().toString()
        Log.d(TAG, "resendOtpCall: resendOtpUrl $resendOtpUrl")


        ApiRepo.callRetrofit(
            call = resendOtpCall,
            apiCallListener = this,
            url = resendOtpUrl!!,
            context = this,
            findViewById(R.id.progress_bar),
            activity = this
        )
    }

    // coupon validation on basis of coupon code and email
    private fun validateCouponApi()
    {
        // Asks the server about couponCode and email. success either applies the coupon at once or
        // opens the OTP dialog.
        val retrofit = APIClient.getClient()!!

        val apiInterface = retrofit.create(ApiInterface::class.java)
        val validateCouponCall =
            apiInterface.validateCoupon(couponCode, email, responseFormat)
        couponUrl = validateCouponCall.request().toString()
        Log.d(TAG, "validateCouponCall: couponUrl $couponUrl")


        ApiRepo.callRetrofit(
            call = validateCouponCall,
            apiCallListener = this,
            url = couponUrl!!,
            context = this,
            findViewById(R.id.progress_bar),
            activity = this
        )
    }

    // to call book e ticket API
    private fun bookETicketApi() {
        val retrofit = APIClient.getClient()!!

        val apiInterface = retrofit.create(ApiInterface::class.java)
        val bookETicketRequest = BookETicketRequest()
        val seatDetailList = mutableListOf<Seats>()
        if (passengerList.isNotEmpty()) {
            for (i in 0..passengerList.size - 1) {
                val passenger = Seats()
                passenger.isPrimary = isPrimary
                passenger.seatNumber = passengerList.get(i).seatNumber
                // Every seat carries the same fare: totalFare with Bima, otherwise the
                // fare-breakup total. For example, a total of 1200.0 with two seats gives 1200.0
                // on each seat.
                if (isBima == "true") {
                    passenger.fare = totalFare?.toDouble()
                } else {
                    passenger.fare = totalPayableFare
                }
                passenger.sex = passengerList.get(i).sex
                passenger.name = passengerList.get(i).name
                passenger.age = passengerList.get(i).age
                passenger.isRoundTripSeat = isRoundTrip.toBoolean()
                if (passengerList?.get(i)?.idCardNumber != null) {
                    passenger.idCardNumber =
                        passengerList?.get(i)?.idCardNumber ?: getString(R.string.empty)
                }
                if (passengerList?.get(i)?.idCardType != null) {
                    passenger.idCardType =
                        passengerList?.get(i)?.idCardType ?: getString(R.string.empty)
                }
                passenger.passportIssueDate = passengerList.get(i).passportIssueDate
                passenger.passportExpiryDate = passengerList.get(i).passportExpiryDate
                passenger.placeOfIssue = passengerList.get(i).placeOfIssue
                seatDetailList.add(passenger)
            }
        }
        bookETicketRequest.seatDetails = seatDetailList
        val contactDetail = ContactDetail()
        contactDetail.emergencyName = contactDetails.emergencyName
        contactDetail.email = contactDetails.email
        contactDetail.mobileNumber = contactDetails.mobileNumber
        bookETicketRequest.contactDetail = contactDetail
        if (privilegeCardNumber.isNotEmpty()) {
            val privilegeCardDetails = PrivilegeCardDetails()
            privilegeCardDetails.cardNumber = privilegeCardNumber
            bookETicketRequest.privilegeCardDetails = privilegeCardDetails
        }
        val passengerGstDetails = PassengerGstDetails()
        passengerGstDetails.registrationName = gstName
        passengerGstDetails.gstId = gstId
        bookETicketRequest.passengerGstDetails = passengerGstDetails

        // Cash coupons are added only while couponCode is non-empty; btnCancel clears that code.
        // cashCouponDetails is set on every loop pass, and the last pass leaves the full list.
        if (couponCode.isNotEmpty()) {
            val offerCouponDetailsParams = mutableListOf<OfferCouponDetailsParams>()
            if (appliedCouponList.isNotEmpty()) {
                for (i in 0..appliedCouponList.size - 1) {
                    val offerCouponDetails = OfferCouponDetailsParams()
                    offerCouponDetails.couponCode =
                        appliedCouponList.get(i)?.couponCode ?: getString(R.string.empty)
                    offerCouponDetails.email =
                        appliedCouponList.get(i)?.email ?: getString(R.string.empty)
                    offerCouponDetailsParams.add(offerCouponDetails)
                    bookETicketRequest.cashCouponDetails = offerCouponDetailsParams
                }
            }
        }
        // An empty smart-miles list is sent when smart miles are not in use.
        val smartMilesDetailsList = mutableListOf<SmartMilesDetails>()
        if (isSmartMiles == "true") {
            val smartMilesDetails = SmartMilesDetails()
            smartMilesDetails.discountAmount = smartMilesDiscount
            smartMilesDetailsList.add(smartMilesDetails)
        }
        bookETicketRequest.smartMilesDetails = smartMilesDetailsList

        if (previousPnrNumber.isNotEmpty()) {
            val previousPnrDetail = PreviousPnrDetail()
            previousPnrDetail.pnrNumber = previousPnrNumber
            bookETicketRequest.previousPnrDetail = previousPnrDetail
        }

        if (promoCoupon.isNotEmpty()) {
            val promotionCouponDetail = PromotionCouponDetail()
            promotionCouponDetail.coupon_code = promoCoupon
            promotionCouponDetail.idProofDetails =
                promoCouponUserID
            bookETicketRequest.promotionCouponDetail = promotionCouponDetail
            Log.d(TAG, "promotionCoupon onwards  ${promotionCouponDetail.coupon_code}")

        }


        if (offerCoupon.isNotEmpty()) {
            val offerCouponDetailsParams = mutableListOf<OfferCouponDetailsParams>()
            val offerCouponDetails = OfferCouponDetailsParams()
            offerCouponDetails.couponCode = offerCoupon
            offerCouponDetailsParams.add(offerCouponDetails)
            bookETicketRequest.offerCouponDetails = offerCouponDetailsParams
        }
        // Phone and wallet bookings leave payGayType empty, so the first gateway is put in before
        // it is sent.
        if (isWalletBooking == "true" || isEPhoneBooking == "true") {
            if (paymentOptionList.size > 0) {
                payGayType = paymentOptionList[0].payGayTypeId
            }
        }
        // Positional arguments must follow the order that ApiInterface.bookETicket declares;
        // payGayType!! throws if no gateway was ever set.
        val eTicketCall =
            apiInterface.bookETicket(
                resId,
                originId,
                destinationId,
                boardingAt,
                dropOff,
                isWhatsappEnabled.toString(),
                seats,
                referralCode,
                payGayType!!,
                nativeAppType,
                isEPhoneBooking,
                isWalletBooking,
                isBima,
                deviceId,
                authToken!!,
                AppData.isPromotionalWallet.toString(),
                isWakeupOn.toString(),
                bookETicketRequest
            )
        bookTicketUrl = eTicketCall.request().toString()
        Log.d(TAG, "eTicketCall: bookTicketUrl $bookTicketUrl")
        Log.d(TAG, "eTicketCall: bookETicketRequest ${Gson().toJson(bookETicketRequest)}")

        ApiRepo.callRetrofit(
            call = eTicketCall,
            apiCallListener = this,
            url = bookTicketUrl!!,
            context = this,
            findViewById(R.id.progress_bar),
            activity = this
        )

    }

    /** Builds the round-trip booking request from the onward and return passengers and sends it. */
    private fun roundTripApi() {

        val client = APIClient.getClient()
        val apiInterface = client!!.create(ApiInterface::class.java)
        val roundTripRequest = RoundTripRequest()
        // Onward and return passengers go into one list and are told apart by isRoundTripSeat,
        // false for onward and the isRoundTrip value for return. Return seats always use
        // totalPayableFare, even with Bima.
        val passengers = ArrayList<Seats>()


        if (passengerList.isNotEmpty()) {
            for (i in 0..passengerList.size - 1) {
                val passenger = Seats()
                passenger.isPrimary = isPrimary
                passenger.seatNumber = passengerList[i].seatNumber
                /*bima*/
                if (isBima=="true") {
                    passenger.fare = totalFare?.toDouble()
                } else {
                    passenger.fare = totalPayableFare
                }
                /*bima*/
                passenger.sex = passengerList[i].sex
                passenger.name = passengerList[i].name
                passenger.age = passengerList[i].age
                passenger.isRoundTripSeat = false
                if (passengerList[i].idCardNumber != null) {
                    passenger.idCardNumber = passengerList[i].idCardNumber ?: getString(R.string.empty)
                }
                if (passengerList[i].idCardType != null) {
                    passenger.idCardType = passengerList[i].idCardType ?: getString(R.string.empty)
                }
                passenger.passportIssueDate = passengerList[i].passportIssueDate
                passenger.passportExpiryDate = passengerList[i].passportExpiryDate
                passenger.placeOfIssue = passengerList[i].placeOfIssue
                passengers.add(passenger)
            }
        }
        if (passengerListReturn.isNotEmpty()) {
            for (i in 0..passengerListReturn.size - 1) {
                val returnPassenger = Seats()
                returnPassenger.isPrimary = isPrimary
                returnPassenger.seatNumber = passengerListReturn[i].seatNumber
                returnPassenger.fare = totalPayableFare
                returnPassenger.sex = passengerListReturn[i].sex
                returnPassenger.name = passengerListReturn[i].name
                returnPassenger.age = passengerListReturn[i].age
                returnPassenger.isRoundTripSeat = isRoundTrip.toBoolean()
                // ID card details come from the onward passenger at the same position
                if (passengerList[i].idCardNumber != null) {
                    returnPassenger.idCardNumber = passengerList[i].idCardNumber ?: getString(R.string.empty)
                }
                if (passengerList[i].idCardType != null) {
                    returnPassenger.idCardType = passengerList[i].idCardType ?: getString(R.string.empty)
                }
                passengers.add(returnPassenger)
            }
        }
        roundTripRequest.seatDetails = passengers

        val contactDetail = ContactDetail()
        contactDetail.emergencyName = contactDetails.emergencyName
        contactDetail.email = contactDetails.email
        contactDetail.mobileNumber = contactDetails.mobileNumber
        roundTripRequest.contactDetail = contactDetail

        val passengerGstDetails = PassengerGstDetails()
        passengerGstDetails.registrationName = gstName
        passengerGstDetails.gstId = gstId
        roundTripRequest.passengerGstDetails = passengerGstDetails
        // The round-trip request sends the couponDetails list itself, whereas one-way booking
        // rebuilds cash coupons from appliedCouponList.
        roundTripRequest.couponDetails = couponDetails
        var smartMilesRequestList = ArrayList<SmartMilesDetails>()
        if (isSmartMiles == "true") {
            var smartMilesObject = SmartMilesDetails()
            smartMilesObject.discountAmount = smartMilesDiscount

            smartMilesRequestList.add(smartMilesObject)
        }
        roundTripRequest.smartMilesDetails = smartMilesRequestList
        if (previousPnrNumber.isNotEmpty()) {
            val previousPnrDetail = PreviousPnrDetail()
            previousPnrDetail.pnrNumber = previousPnrNumber
            roundTripRequest.previousPnrDetail = previousPnrDetail
        }
        if (promoCoupon.isNotEmpty()) {
            val promotionCouponDetail = PromotionCouponDetail()
            promotionCouponDetail.coupon_code = promoCoupon
            promotionCouponDetail.idProofDetails = promoCouponUserID
            roundTripRequest.promotionCouponDetail = promotionCouponDetail
            Log.d(TAG, "promotionCoupon round " + " " + promotionCouponDetail.coupon_code)
        }

        if (offerCoupon.isNotEmpty()) {
            val requestList = ArrayList<OfferCouponDetailsParams>()

            requestList.add(OfferCouponDetailsParams().apply {
                couponCode = offerCoupon
            })

            roundTripRequest.offerCouponDetails = requestList
        }

        if (isWalletBooking == "true" || isEPhoneBooking == "true") {
            if (paymentOptionList.size > 0) {
                payGayType = paymentOptionList[0].payGayTypeId
            }
        }
        // Positional arguments must follow the order that ApiInterface.roundTripTicket declares;
        // return stops are given by boardingAtReturn together with seatsReturn.
        val roundTripCall = apiInterface.roundTripTicket(
            resId,
            originId,
            destinationId,
            boardingAt,
            dropOff,
            isWhatsappEnabled.toString(),
            seats,
            referralCode,
            payGayType!!,
            returnResId,
            boardingAtReturn,
            seatsReturn,
            nativeAppType,
            isEPhoneBooking,
            isWalletBooking,
            deviceId,
            isBima,
            authToken!!,
            AppData.isPromotionalWallet().toString(),
            isWakeupOn.toString(),
            roundTripRequest
        )
        roundTripUrl = roundTripCall.request().toString()
        Log.d(TAG, "roundTripCall: roundTripUrl $roundTripUrl")
        ApiRepo.callRetrofit(
            roundTripCall,this,roundTripUrl!!,this,findViewById<ProgressBar>(R.id.progress_bar),this

        )
    }

    // Handles each API response according to the request URL it belongs to.
    override fun success(url: String, response: Any) {
        // Every branch below is a separate if, so the url is checked against all stored fields;
        // jsonObject is set by whichever branch casts the response.
        lateinit var jsonObject: JsonObject
        if (url == fareBreakupUrl) {
            val fareBreakupModel: FareBreakupModel = response as FareBreakupModel
            fareBreakupResponse(fareBreakupModel)
        }

        if (url == bookTicketUrl) {
            // Any open shared dialog is closed before the booking reply is handled.
            if (this::dialog.isInitialized && dialog.isShowing)
                dialog.cancel()
            try {
                jsonObject = response as JsonObject
                Log.d(TAG, "pnrNumber====> $jsonObject")
                // A "message" key means the booking failed. Gson's toString keeps JSON text, so a
                // numeric code 443 becomes "443" and opens the wallet dialog. The cancel button of
                // that dialog leads to WalletInfoActivity. A message without a code shows nothing.
                if (jsonObject.has("message")) {
                    htmlBody = "Failed"
                    if (jsonObject.has("code")) {
                        val code = jsonObject["code"].toString()
                        if (code == "443") {
                            dialogType = getString(R.string.ERROR_BOOKING)
                            dialog = DialogUtils.alertFunction(
                                this,
                                "Wallet Booking",
                                jsonObject["message"].toString().replace("\"", ""),
                                "PAY ONLINE", "ADD MONEY", this
                            )
                        } else {
                            if (payMethodId == "1") {
                                updateFirebase("bookonline", "bookOnlineFailure", this)
                            } else if (payMethodId == "2") {
                                updateFirebase("phonebooking", "phoneBookingFailure", this)
                            } else if (payMethodId == "3") {
                                updateFirebase("walletbooking", "walletBookingFailure", this)
                            }
                            toast(jsonObject["message"].toString().replace("\"", ""))
                        }
                    }
                } else {
                    // passenger_details means the ticket is already confirmed; the VIEW TICKET
                    // dialog calls onOkButtonClick to open the ticket details.
                    if (jsonObject.has("passenger_details")) {
                        htmlBody = jsonObject.toString()
                        if (jsonObject.has("ticket_number")) {
                            pnrNumber =
                                jsonObject["ticket_number"].toString().replace("\"", "")
                        }
                        // origin and destination keep their JSON quotes here; onOkButtonClick
                        // strips them before passing the label on.
                        val origin = if (jsonObject.has("origin")) {
                            jsonObject["origin"].toString()
                        } else {
                            ""
                        }
                        val destination =
                            if (jsonObject.has("destination")) {
                                jsonObject["destination"].toString()
                            } else {
                                ""
                            }
                        boardingDestination = "$origin - $destination"
                        ticketDetailsModel = Gson().fromJson(
                            jsonObject.toString(),
                            object : TypeToken<TicketDetailsModel>() {}.type
                        )

                        if (payMethodId == "1") {
                            updateFirebase("bookonline", "bookOnlineSuccess", this)
                        } else if (payMethodId == "2") {
                            updateFirebase("phonebooking", "phoneBookingSuccess", this)
                        } else if (payMethodId == "3") {
                            updateFirebase("walletbooking", "walletBookingSuccess", this)
                        }

                        DialogUtils.customSingleButtonDialog(
                            this,
                            getString(R.string.viewTicketMessage),
                            "VIEW TICKET",
                            R.drawable.ic_right,
                            this
                        )
                    } else {
                        // Without passenger_details the booking still needs payment. The gateway
                        // address is kept, and a payable amount of exactly 0.0 counts as
                        // confirmed; anything else is sent to the gateway through paymentApi.
                        if (jsonObject.has("pay_gay_url")) {
                            payGayUrl =
                                jsonObject["pay_gay_url"].toString().replace("\"", "")
                        }
                        try {
                            if (jsonObject.has("pnr_number")) {
                                pnrNumber =
                                    jsonObject["pnr_number"].toString()
                                        .replace("\"", "")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        Log.d(
                            TAG,
                            "couponDetails=> ${couponDetails.size} totalPayableFare $totalPayableFare"
                        )
                        if (totalPayableFare == 0.0) {
                            if (jsonObject.has("pnr_number")) {
                                pnrNumber =
                                    jsonObject["pnr_number"].toString()
                                        .replace("\"", "")
                            }
                            if (payMethodId == "1") {
                                updateFirebase("bookonline", "bookOnlineSuccess", this)
                            } else if (payMethodId == "2") {
                                updateFirebase("phonebooking", "phoneBookingSuccess", this)
                            } else if (payMethodId == "3") {
                                updateFirebase("walletbooking", "walletBookingSuccess", this)
                            }
                            DialogUtils.customSingleButtonDialog(
                                this,
                                getString(R.string.viewTicketMessage),
                                "VIEW TICKET",
                                R.drawable.ic_right,
                                this
                            )
                        } else {
                            if (isNetworkAvailable())
                                paymentApi(jsonObject)
                            else
                                noNetworkToast()
                        }
                    }
                }
            } catch (e: Exception) {
                Log.d(TAG, "exceptionMessage " + e.message)
            }
        }
        // Matches the gateway reply because paymentApi stored the payment request string in
        // payGayUrl. The HTML is forwarded with the PNR to PaymentGatewayActivity.
        if (url == payGayUrl) {
            htmlBody = response.toString()
            if (htmlBody != "Failed" && !htmlBody!!.contains("passenger_details")) {
                AppData.isAddMoney = false
                intent = Intent(this, PaymentGatewayActivity::class.java)
                val htmlResponse = HtmlResponse()
                htmlResponse.htmlBody = htmlBody
                intent.putExtra(getString(R.string.HTML_BODY), htmlResponse)
                intent.putExtra(getString(R.string.PNR_NUMBER), pnrNumber)
                startActivity(intent)
            }
        }
        // Code 404 shows the server message. Any other reply shows the PNR and its discount, marks
        // the PNR as applied and asks for the fare again.
        if (url == previousPnrUrl) {
            try {
                jsonObject = response as JsonObject
                var code = 0
                if (jsonObject.has("code")) {
                    // asInt works for a numeric JSON code; a reply with no code counts as 0 and
                    // takes the success path.
                    code = jsonObject["code"].asInt
                }
                if (code == 404) {
                    if (jsonObject.has("code")) {
                        val message = jsonObject["message"].toString()
                        if (message.isNotEmpty()) {
                            toast(message.replace("\"", ""))
                        }
                    }
                } else {
                    if (jsonObject.has("previous_pnr_number")) {
                        val pnrNumber = jsonObject["previous_pnr_number"]
                        findViewById<TextView>(R.id.tvPnrNumber).text =
                            "PNR- ${pnrNumber.toString().replace("\"", "")}"
                    }
                    if (jsonObject.has("pnr_discount_amount")) {
                        val amount = jsonObject["pnr_discount_amount"]
                        findViewById<TextView>(R.id.tvPnrDiscount).text = "${AppData.currencyType} $amount"
                    }
                    findViewById<LinearLayout>(R.id.layout_chk_pnr).gone()
                    findViewById<LinearLayout>(R.id.layout_applied_pnr).visible()
                    if (isNetworkAvailable())
                        fareBreakupApi()
                    else
                        noNetworkToast()
                }
            } catch (e: Exception) {
                Log.d(TAG, "exceptionMessage " + e.message)
            }
        }
        // An empty message means deals were found. Coupons and smart miles come from the first
        // reservation detail, getUseEDiscount is called to set useEDiscount, and the offer types
        // are built. Both outcomes then ask for the first fare breakup.
        if (url == dealsUrl) {
            dealForReservation = response as DealForReservation
            if (dealForReservation?.message.isNullOrEmpty()) {
                val details: Details = dealForReservation!!.resIdDetails!![0].details!!

                details.offerCoupon?.let { offerCoupon ->
                    offerCouponList = offerCoupon.toMutableList()
                }
                details.promotionCoupons?.let { promotionCoupons ->
                    promoCouponList = promotionCoupons.toMutableList()
                }
                details.smartMiles?.let { smartMiles ->
                    smartMilesList = smartMiles.toMutableList()
                }

                if (dealForReservation?.eTicketDiscount?.dealType != null)
                    getUseEDiscount()

                setOffersAdapter()
                if (isNetworkAvailable())
                    fareBreakupApi()
                else
                    noNetworkToast()
            } else {
                if (isNetworkAvailable())
                    fareBreakupApi()
                else
                    noNetworkToast()
            }
        }
        // A coupon is applied straight away only when both the top-level code and the first result
        // code are 200. For example, a top-level 200 with OTP mode on and a different result code
        // opens the OTP dialog and saves the key instead.
        if (url == couponUrl) {
            try {
                val validateCouponModel: ValidateCouponModel =
                    response as ValidateCouponModel
                val code: Int? = validateCouponModel.code
                val codeResult = validateCouponModel.result?.get(0)?.code
                Log.d(TAG, "isCouponValidateWithOtp ${AppData.isCouponValidateWithOtp}")

                if (code == 200 && codeResult == 200) {
                    findViewById<TextInputEditText>(R.id.etCouponCode).setText(getString(R.string.empty))
                    findViewById<LinearLayout>(R.id.layout_cash_coupon).gone()
                    findViewById<RelativeLayout>(R.id.layout_add_more_coupon).visible()
                    val price: Any? = validateCouponModel.result?.get(0)?.couponAmount
                    val couponDetails = CouponDetails()
                    couponDetails.couponCode = couponCode
                    couponDetails.email = email
                    this.couponDetails.add(couponDetails)

                    findViewById<LinearLayout>(R.id.layout_applied_coupon).visible()
                    setAppliedCouponAdapter()
                    val appliedCoupon = AppliedCoupon()
                    appliedCoupon.couponPrice = price.toString()
                    appliedCoupon.couponCode = couponCode
                    appliedCoupon.email = email
                    appliedCouponList.add(appliedCoupon)
                    appliedCouponAdapter.notifyData(appliedCouponList)
                    if (isNetworkAvailable())
                        fareBreakupApi()
                    else
                        noNetworkToast()
                } else if (AppData.isCouponValidateWithOtp) {
                    if (code == 200) {
                        val mobile = validateCouponModel.result?.get(0)?.mobile
                        // The key must be saved before the dialog, because validateCouponOtpApi
                        // sends it with the OTP the user types.
                        key = validateCouponModel.result?.get(0)?.key!!
                        DialogUtils.customMultipleButtonDialog(
                            this, getString(R.string.otpVerification),
                            getString(R.string.otpMessage) + " " + mobile,
                            getString(R.string.enterOtp),
                            getString(R.string.cancel),
                            getString(R.string.resendOtp),
                            getString(R.string.submit), this
                        )
                    } else {
                        val message: String? = validateCouponModel.message
                        toast(message!!)
                    }
                } else {
                    val message: String? = validateCouponModel.message
                    toast(message!!)
                }
            } catch (e: Exception) {
                Log.d(TAG, "exceptionMsg " + e.message)
            }
        }
        // Handles the round-trip reply like a one-way booking: a message means failure,
        // passenger_details means confirmed. Otherwise a 0.0 total is confirmed with Order_Id as
        // the PNR, and any other total goes to paymentApi.
        if (url == roundTripUrl) {
            var origin: String
            var destination: String
            try {
                jsonObject = response as JsonObject
                if (jsonObject.has("message")) {
                    htmlBody = "Failed"
                    val message = jsonObject["message"].toString()
                    toast(message)
                } else {
                    if (jsonObject.has("passenger_details")) {
                        htmlBody = jsonObject.toString()
                        Log.d(TAG, "jsonObject====> $jsonObject")
                        origin = if (jsonObject.has("origin")) {
                            jsonObject["origin"].toString()
                        } else {
                            ""
                        }
                        destination =
                            if (jsonObject.has("destination")) {
                                jsonObject["destination"].toString()
                            } else {
                                ""
                            }
                        if (jsonObject.has("round_trip_number")) {
                            pnrNumber =
                                jsonObject["round_trip_number"].toString().replace("\"", "")
                        }
                        boardingDestination = "$origin - $destination"
                        ticketDetailsModel = Gson().fromJson(
                            jsonObject.toString(),
                            object : TypeToken<TicketDetailsModel>() {}.type
                        )

                        DialogUtils.customSingleButtonDialog(
                            this,
                            getString(R.string.viewTicketMessage),
                            "VIEW TICKET",
                            R.drawable.ic_right,
                            this
                        )
                    } else {
                        if (jsonObject.has("pay_gay_url")) {
                            payGayUrl =
                                jsonObject["pay_gay_url"].toString().replace("\"", "")
                        }
                        Log.d(TAG, "jsonObject====> $jsonObject")
                        if (totalPayableFare == 0.0) {
                            if (jsonObject.has("Order_Id")) {
                                pnrNumber =
                                    jsonObject["Order_Id"].toString().replace("\"", "")
                            }
                            DialogUtils.customSingleButtonDialog(
                                this,
                                getString(R.string.viewTicketMessage),
                                "VIEW TICKET",
                                R.drawable.ic_right,
                                this
                            )
                        } else {
                            paymentApi(jsonObject)
                        }
                    }
                }
            } catch (e: Exception) {
                Log.d(TAG, "exceptionMessage " + e.message)
            }
        }
        // A first element with code 200 applies the coupon the same way direct validation does,
        // but shows the remove button instead of "add more"; any other code shows the message.
        if (url == couponOtpUrl) {
            try {
                val couponOtpResults: List<ValidateCouponOtp> = response as List<ValidateCouponOtp>
                val code: Int? = couponOtpResults[0].code
                if (code == 200) {
                    otpDialog.cancel()
                    findViewById<TextInputEditText>(R.id.etCouponCode).setText(getString(R.string.empty))
                    findViewById<LinearLayout>(R.id.btnRemoveCoupon).visible()
                    val price = couponOtpResults[0].couponAmount
                    val couponDetails = CouponDetails()
                    couponDetails.couponCode = couponCode
                    couponDetails.email = email
                    this.couponDetails.add(couponDetails)
                    findViewById<LinearLayout>(R.id.layout_applied_coupon).visible()
                    setAppliedCouponAdapter()
                    val appliedCoupon = AppliedCoupon()
                    appliedCoupon.couponPrice = price.toString()
                    appliedCoupon.couponCode = couponCode
                    appliedCoupon.email = email
                    appliedCouponList.add(appliedCoupon)
                    appliedCouponAdapter.notifyData(appliedCouponList)
                    if (isNetworkAvailable())
                        fareBreakupApi()
                    else
                        noNetworkToast()
                } else {
                    val message = couponOtpResults[0].message
                    toast(message!!)
                }
            } catch (e: Exception) {
                Log.e(TAG, "exceptionMsg " + e.message)
            }
        }
        // The bottom sheet and the fare refresh happen only when the body and its balance are
        // present. The promotional line appears only when AppData enables the promotional wallet.
        if (url == customerBalanceUrl) {
            val wallet = response as Wallet
            val data = wallet.body
            data?.let {
                data.balance?.let {
                    Log.d(
                        TAG,
                        "balance===> ${data.balance} Promotional balance ${data.promotonalBalance}"
                    )
                    val view = layoutInflater.inflate(R.layout.dialog_promotional_wallet, null)
                    val dialog = BottomSheetDialog(this)
                    dialog.setContentView(view)
                    if (AppData.isPromotionalWallet) {
                        view.findViewById<TextView>(R.id.tvPromotionalBalance).visible()
                        view.findViewById<TextView>(R.id.tvPromotionalBalance).text =
                            "Promotional : ${data.promotonalBalance}" + "\nMoney earned from cashback and coupons"
                    } else
                        view.findViewById<TextView>(R.id.tvPromotionalBalance).gone()
                    view.findViewById<TextView>(R.id.tvBalance).text =
                        "Non Promotional: ${data.balance}" + "\nMoney added by you in wallet"

                    view.findViewById<TextView>(R.id.tvClose).setOnClickListener { dialog.dismiss() }

                    dialog.show()

                    if (isNetworkAvailable())
                        fareBreakupApi()
                    else
                        noNetworkToast()
                }
            }
        }
    }

    /**
     * Both stores and returns "true" when the deals response carries an e-ticket discount deal
     * type; with no deals response or no deal type it gives "false".
     */
    private fun getUseEDiscount(): String? {
        val eTicketDiscount = dealForReservation?.eTicketDiscount
        val dealType = eTicketDiscount?.dealType
        useEDiscount = if (dealType != null) "true" else "false"
        return useEDiscount
    }

    /**
     * Checks the quoted PNR and phone against this reservation and these seats; the reply is
     * handled in success through previousPnrUrl.
     */
    private fun previousPnrApi() {
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val previousPnrCall: Call<JsonObject> =
            apiInterface.getPreviousPnr(authToken!!, previousPnrNumber, resId, seatsWithComma, phoneNumber)
        previousPnrUrl = previousPnrCall.request().toString()
        Log.d(TAG, "previousPnrCall: previousPnrUrl $previousPnrUrl")
        ApiRepo.callRetrofit(previousPnrCall,
                this, previousPnrUrl!!, this,
                findViewById(R.id.progress_bar), this)

    }

    /**
     * Called only from onCreate. The schedule's reservationId and the auth token must already be
     * loaded, which init does.
     */
    private fun dealsForReservationApi() {
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val dealsCall: Call<DealForReservation> =
            apiInterface.dealForReservation(schedules.reservationId.toString(),
                    couponType, deviceId, authToken!!, isAndroid)
        dealsUrl = dealsCall.request().toString()
        Log.d(TAG, "dealsCall: dealsUrl $dealsUrl")
        ApiRepo.callRetrofit(dealsCall,
                this, dealsUrl!!, this,
                findViewById(R.id.progress_bar), this)

    }

    /**
     * Sends the booking reply's fields as a form to the gateway address. This Retrofit instance
     * has callbacks posted to the main thread, a lenient Gson, and the scalars converter listed
     * first so a String reply stays raw text.
     */
    @Throws(UnsupportedEncodingException::class)
    private fun paymentApi(jsonObject: JsonObject) {
        val gson = GsonBuilder()
                .setLenient()
                .create()

        val retrofit: Retrofit = Retrofit.Builder()
                .baseUrl("http://203.0.113.2:3000/api/")
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson)).build()

        val bodyMap = HashMap<String, String>()
        val apiInterface: ApiInterface = retrofit.create(ApiInterface::class.java)
        // Each field becomes a string. JSON null becomes empty, and other values lose their
        // quotes; for example "amount": 150.5 gives "150.5". Text containing "{" is read with
        // asString and URL-encoded, which throws if the value is a JSON object rather than a
        // string.
        for (keys in jsonObject.keySet()) {
            Log.d(TAG, "keys====> $keys  values===> ${jsonObject.get(keys).toString().replace("\"", "")}")
            if (jsonObject.get(keys).toString().contains("{")) {
                // Values holding JSON text are sent URL-encoded
                Log.d(TAG, "keys====> requestBody ${jsonObject.get(keys).asString.trim()}")
                val requestBody: String = URLEncoder.encode(jsonObject.get(keys).asString.trim(), "utf-8")
                bodyMap[keys] = requestBody
            } else if (jsonObject.get(keys).toString() == "null") {
                bodyMap[keys] = getString(R.string.empty).replace("\"", "")
            } else {
                bodyMap[keys] = jsonObject.get(keys).toString().trim().replace("\"", "")
            }
        }

        val paymentCall: Call<String> =
            apiInterface.payment(payGayUrl!!, bodyMap)
        // Replacing payGayUrl with the payment request string is what lets success route the
        // gateway reply.
        payGayUrl = paymentCall.request().toString()
        Log.d(TAG, "paymentCall: payGayUrl $payGayUrl  ${bodyMap.size}")
        ApiRepo.callRetrofit(paymentCall,
                this, payGayUrl!!, this,
                findViewById(R.id.progress_bar), this)

    }

    /**
     * An empty message means the fare was worked out. The fare rows are rebuilt, only nonzero
     * parts are listed, and the total is set. Otherwise the offer state is cleared and one retry
     * may be made.
     */
    private fun fareBreakupResponse(response: FareBreakupModel?) {
        when {
            response?.message.isNullOrEmpty() -> {
                isFareBreakupRetried = false
                fareBreakupList = mutableListOf()
                // tv_fare_break shows the raw amount, and tvTotalFare shows it after clamping; for
                // example -20.0 shows there as 0.0. The cast throws if paybleAmount is not a
                // Double.
                findViewById<TextView>(R.id.tv_fare_break)!!.text = response?.paybleAmount.toString()
                totalPayableFare = response?.paybleAmount as Double
                if (totalPayableFare<0){
                    totalPayableFare=0.0
                }
                findViewById<TextView>(R.id.tvTotalFare).text =
                    "${AppData.currencyType} ${totalPayableFare}"

                try {

                    // Phone booking replaces the total with the phone booking amount after
                    // tvTotalFare is already set, so only the Total Fare row and total_payable
                    // show the new amount.
                    if (isEPhoneBooking=="true") {
                        totalPayableFare =
                            response.netPaybleAmountPhonebooking as Double
                    }
                }catch (e: Exception) {
                    e.printStackTrace()
                }
                Log.d(TAG, "totalPayableFare $totalPayableFare")
                setFareBreakupAdapter()
                findViewById<TextView>(R.id.operator_gst).text =
                    "${AppData.currencyType} ${response.serviceTaxAmount?.toString() ?: "0.0"}"

                // Each row is added only when its value is non-null and its text is neither "0"
                // nor "0.0". For example, an offer discount of 0.0 adds no row, while 50 adds
                // "Offer Discount".
                if (response.ticketFare?.toString().isNullOrEmpty().not() && response.ticketFare != null
                    && response.ticketFare.toString()!="0" && response.ticketFare.toString()!="0.0") {
                    fareBreakupList.add(
                        FareBreakup().apply {
                            title = "Base Fare"
                            value = "${AppData.currencyType} ${response.ticketFare?.toString()}"
                        }
                    )
                    findViewById<TextView>(R.id.base_fare).text = "${AppData.currencyType} ${response.ticketFare?.toString()}"
                }

                if (response.ebookingDiscount.toString().isNotEmpty() && response.ebookingDiscount != null
                    && response.ebookingDiscount.toString()!="0" && response.ebookingDiscount.toString()!="0.0") {
                    fareBreakupList.add(FareBreakup().apply {
                        title = "Discount"
                        value = "${AppData.currencyType} ${response.ebookingDiscount?.toString()}"
                    })
                }

                if (response.cashCoupon.toString().isNotEmpty() && response.cashCoupon != null
                    && response.cashCoupon.toString()!="0" && response.cashCoupon.toString()!="0.0") {
                    fareBreakupList.add(FareBreakup().apply {
                        title = "Cash Coupon"
                        value = "${AppData.currencyType} ${response.cashCoupon?.toString()}"
                    })
                }

                if (response.offerDiscount.toString().isNotEmpty() && response.offerDiscount != null
                    && response.offerDiscount.toString()!="0" && response.offerDiscount.toString()!="0.0") {
                    FareBreakup().apply {
                        title = "Offer Discount"
                        value = "${AppData.currencyType} ${response.offerDiscount?.toString()}"
                    }.let { fareBreakupList.add(it) }
                }

                if (response.previousPnrDiscount.toString().isNotEmpty() && response.previousPnrDiscount != null
                    && response.previousPnrDiscount.toString()!="0" && response.previousPnrDiscount.toString()!="0.0") {
                    FareBreakup().apply {
                        title = "Prev PNR Discount"
                        value = "${AppData.currencyType} ${response.previousPnrDiscount?.toString()}"
                    }.let { fareBreakupList.add(it) }
                }

                if (response.smartMilesDisc.toString().isNotEmpty() && response.smartMilesDisc != null
                    && response.smartMilesDisc.toString()!="0" && response.smartMilesDisc.toString()!="0.0") {
                    FareBreakup().apply {
                        title = "Smart Miles Discount"
                        value = "${AppData.currencyType} ${response.smartMilesDisc?.toString()}"
                        // smartMilesDiscount changes only when the server reports a nonzero value;
                        // otherwise the previous value is kept for booking.
                        smartMilesDiscount = response.smartMilesDisc.toString()
                    }.let { fareBreakupList.add(it) }
                }

                if (response.privilegeCardDiscount.toString().isNotEmpty() && response.privilegeCardDiscount != null
                    && response.privilegeCardDiscount.toString()!="0" && response.privilegeCardDiscount.toString()!="0.0") {
                    FareBreakup().apply {
                        title = "Privilege Card Discount"
                        value = "${AppData.currencyType} ${response.privilegeCardDiscount?.toString()}"
                    }.let { fareBreakupList.add(it) }
                }

                if (response.serviceTaxAmount.toString().isNotEmpty() && response.serviceTaxAmount != null
                    && response.serviceTaxAmount.toString()!="0" && response.serviceTaxAmount.toString()!="0.0") {
                    FareBreakup().apply {
                        title = "Bus Operator GST"
                        value = "${AppData.currencyType} ${response.serviceTaxAmount?.toString()}"
                    }.let { fareBreakupList.add(it) }
                }
                if (!response.transactionCharges.toString().isNullOrEmpty() && response.transactionCharges != null
                    && response.transactionCharges.toString().trim()!="0"
                    && response.transactionCharges.toString().trim()!="0.0") {
                    FareBreakup().apply {
                        title = "Transaction Charges"
                        value = "${AppData.currencyType} ${if (response.transactionCharges != null) response.transactionCharges?.toString() else "0"}"
                    }.let { fareBreakupList.add(it) }
                }

                if (response.ccCharges.toString().isNotEmpty() && response.ccCharges != null
                    && response.ccCharges.toString()!="0" && response.ccCharges.toString()!="0.0") {
                    fareBreakupList.add(FareBreakup().apply {
                        title = "Convenience Charges"
                        value = "${AppData.currencyType} ${response.ccCharges?.toString()}"
                    })
                }
                if (!response.usablePromotionalBalance.toString().isNullOrEmpty() && response.usablePromotionalBalance != null
                    && response.usablePromotionalBalance.toString().trim()!="0"
                    && response.usablePromotionalBalance.toString().trim()!="0.0") {
                    FareBreakup().apply {
                        title = "Promotional Balance"
                        value = "${AppData.currencyType} ${if (response.usablePromotionalBalance != null) response.usablePromotionalBalance.toString() else "0"}"
                    }.let { fareBreakupList.add(it) }
                }
                if (!response.prePostBalance.toString().isNullOrEmpty() && response.prePostBalance != null
                    && response.prePostBalance.toString().trim()!="0"
                    && response.prePostBalance.toString().trim()!="0.0") {
                    FareBreakup().apply {
                        title = "Pre Post Balance"
                        value = "${AppData.currencyType} ${if (response.prePostBalance != null) response.prePostBalance.toString() else "0"}"
                    }.let { fareBreakupList.add(it) }
                }
                // The wallet balance row appears only for wallet or phone bookings, since both set
                // isWalletBooking to "true".
                if (isWalletBooking=="true") {
                    if (!response.walletBalance.toString().isNullOrEmpty() && response.walletBalance != null
                        && response.walletBalance.toString().trim()!="0"
                        && response.walletBalance.toString().trim()!="0.0") {
                        FareBreakup().apply {
                            title = "Wallet Balance"
                            value = "${AppData.currencyType} ${if (response.walletBalance != null) response.walletBalance.toString() else "0"}"
                        }.let { fareBreakupList.add(it) }
                    }
                }

            // The Total Fare row is always added last, using the amount after clamping and after
            // the phone booking change.
            FareBreakup().apply {
                title = "Total Fare"
                value = "${AppData.currencyType} $totalPayableFare"
            }.let { fareBreakupList.add(it) }
            findViewById<TextView>(R.id.total_payable).text = "${AppData.currencyType} $totalPayableFare"
        }
            else ->{
            // A failure while the privilege card section is open clears the card input and shows
            // the server message.
            if (findViewById<LinearLayout>(R.id.layout_privilege_card).visibility == View.VISIBLE){
                findViewById<TextInputEditText>(R.id.etCardNumber).setText("")
                toast(this, response?.message.toString())
            }
                if (offerSelected) {
                try {
                    Log.d(TAG, "fareBreakup message promoCouponList "+promoCouponList.size)
                    // With no ID proof entered, the promo list is restored and the coupon dropped,
                    // and the message is shown if isFareBreakupFail is set. With an ID, the
                    // message is shown unless phone or wallet payment was chosen.
                    if (promoCouponUserID.isEmpty()) {

                        if (promoCouponList.isNotEmpty()) {
                            visible(findViewById<RecyclerView>(R.id.rvPromoCoupons))
                            gone(findViewById<TextView>(R.id.tvNoPromotionCoupon))
                            setPromoCouponAdapter(promoCouponList)
                        } else {
                            gone(findViewById<RecyclerView>(R.id.rvPromoCoupons))
                            visible(findViewById<TextView>(R.id.tvNoPromotionCoupon))
                            findViewById<TextView>(R.id.tvNoPromotionCoupon)!!.text =
                                "Promotion Coupons not found"
                        }
                        offerSelected = false
                        promoCoupon = ""
                        useEDiscount = getUseEDiscount()
                        if (isFareBreakupFail) {
                            showPromotionValidation(response!!)
                        }
                    } else {
                        if (promoCoupon.length > 0) {
                            Log.d(TAG, "fareBreakup message promoCouponList "+promoCouponList.size+" promoCouponUserID "+
                                    promoCouponUserID.length)
                            if (!isAlreadyPopShowing) {
                                showPromotionValidation(response!!)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
                Log.d(TAG, "fareBreakup message ${response?.message} code ${response?.code}")

                // Every failure clears all offer kinds, the privilege card and the cash coupon
                // details, so a retry asks for the plain fare.
                offerCoupon = ""
            isSmartMiles = "false"
            previousPnrNumber = ""
            phoneNumber = ""
            privilegeCardNumber = ""
            promoCoupon = ""
            useEDiscount = getUseEDiscount()
            couponDetails.clear()

            // Reload the fare breakup unless the server answered with code 412
            if (response?.code != 412 && !isFareBreakupRetried){
                // The flag stays true until a success, so a retry that also fails does not retry
                // again. showPromotionValidation also asks for the fare, which can add a second
                // request.
                isFareBreakupRetried = true
                if (isNetworkAvailable(this)) {
                    fareBreakupApi()
                } else {
                    noNetworkToast(
                        this
                    )
                }
            }
        }
        }
    }

    /**
     * Shows the server's rejection message, rebuilds the promo list, and asks for the fare again.
     */
    private fun showPromotionValidation(fareBreakupModel: FareBreakupModel) {
        try {
            var fareMessage = fareBreakupModel.message
            alertDialog = DialogUtils.showOkDialog(
                this@PaymentDetailsActivity,
                "",
                fareMessage!!,
                true,
                "OK",
                this@PaymentDetailsActivity
            )
        } catch (exceptionMsg: Exception) {
            Log.d(TAG, "exceptionMsg ${exceptionMsg.message}")
        }
        //update promo coupon list
        setPromoCouponAdapter(promoCouponList)
        //fare breakup api
        if (this@PaymentDetailsActivity.isNetworkAvailable())
            fareBreakupApi()
        else
            this@PaymentDetailsActivity.noNetworkToast()
    }

    /**
     * Shows the error, records a failure event for the chosen method through updateFirebase, and
     * closes any open shared dialog.
     */
    override fun error(error: String) {
        this@PaymentDetailsActivity.toast(error)
        Log.d(TAG, "server=> error $error")
        if (payMethodId == "1") {
            updateFirebase("bookonline", "bookOnlineFailure", this@PaymentDetailsActivity)
        } else if (payMethodId == "2") {
            updateFirebase("phonebooking", "phoneBookingFailure", this@PaymentDetailsActivity)
        } else if (payMethodId == "3") {
            updateFirebase("walletbooking", "walletBookingFailure", this@PaymentDetailsActivity)
        }
        try {
            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }
        } catch (exceptionMsg: Exception) {
            Log.d(TAG, "exceptionMsg ${exceptionMsg.message}")
        }
    }

    /**
     * Same as error: a toast, a failure event for the chosen method, and closing the shared
     * dialog, with any exception from cancel ignored.
     */
    override fun failure(message: String) {
        this@PaymentDetailsActivity.toast(message)
        Log.d(TAG, "server=> message $message")
        if (payMethodId == "1") {
            updateFirebase("bookonline", "bookOnlineFailure", this@PaymentDetailsActivity)
        } else if (payMethodId == "2") {
            updateFirebase("phonebooking", "phoneBookingFailure", this@PaymentDetailsActivity)
        } else if (payMethodId == "3") {
            updateFirebase("walletbooking", "walletBookingFailure", this@PaymentDetailsActivity)
        }
        try {
            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }
        } catch (exceptionMsg: Exception) {
        }
    }

    /**
     * Only CONFIRM_BOOKING leads to a booking on OK. For the wallet error ("PAY ONLINE") and the
     * exclusion alert, OK only closes the shared dialog.
     */
    override fun okClick() {
        if (dialogType == getString(R.string.CONFIRM_BOOKING)) {
            if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
                if (this@PaymentDetailsActivity.isNetworkAvailable()) {
                    roundTripApi()
                } else {
                    this@PaymentDetailsActivity.noNetworkToast()
                }
            } else if (this@PaymentDetailsActivity.isNetworkAvailable()) {
                bookETicketApi()
            } else {
                this@PaymentDetailsActivity.noNetworkToast()
            }
        } else if (dialogType == getString(R.string.ERROR_BOOKING)) {
            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }
        } else if (dialogType == getString(R.string.EXCLUDE_WALLET)) {
            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }
        } else if (this::dialog.isInitialized && dialog.isShowing) {
            dialog.cancel()
        }
    }

    /**
     * The wallet error's second button ("ADD MONEY") opens WalletInfoActivity. The exclusion
     * alert's Cancel goes back to Book Online with the first gateway and asks for the fare again.
     */
    override fun cancelClick() {
        if (dialogType == getString(R.string.CONFIRM_BOOKING)) {
            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }
        } else if (dialogType == getString(R.string.ERROR_BOOKING)) {
            intent = Intent(this@PaymentDetailsActivity, WalletInfoActivity::class.java)
            startActivity(intent)
        } else if (dialogType == getString(R.string.EXCLUDE_WALLET)) {
            lastSelectedPositionPaymentMethod = 0
            isEPhoneBooking = "false"
            isWalletBooking = "false"
            payGayType =
                if (paymentOptionList.isNotEmpty()) paymentOptionList[0].payGayTypeId else null

            layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            findViewById<RecyclerView>(R.id.rvPaymentMethod).layoutManager = layoutManager
            paymentMethodAdapter = PaymentMethodAdapter(
                this@PaymentDetailsActivity,
                this@PaymentDetailsActivity,
                paymentMethodList,
                lastSelectedPositionPaymentMethod
            )

            findViewById<RecyclerView>(R.id.rvPaymentMethod).adapter = paymentMethodAdapter
            if (paymentMethodList != null && paymentMethodList.size > 0) {
                payMethodId = paymentMethodList[0].payGayTypeId
            }
            findViewById<LinearLayout>(R.id.layout_payment_option).visible()
            if (this@PaymentDetailsActivity.isNetworkAvailable()) {
                fareBreakupApi()
            } else {
                this@PaymentDetailsActivity.noNetworkToast()
            }

            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }
        } else {
            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }
        }
    }

    /**
     * Platform dialog buttons just cancel the dialog that sent the click.
     */
    override fun onClick(alertDialog: DialogInterface?, which: Int) {
        alertDialog?.cancel()
    }

    /**
     * VIEW TICKET opens BookingDetailsActivity with the parsed ticket, the unquoted route label
     * and the PNR.
     */
    override fun onOkButtonClick() {
        intent = Intent(this@PaymentDetailsActivity, BookingDetailsActivity::class.java)
        intent.putExtra(getString(R.string.BOARDING_DESTINATION), boardingDestination.replace("\"", ""))
        intent.putExtra(getString(R.string.TICKET_DETAILS), ticketDetailsModel)
        intent.putExtra(getString(R.string.NAVIGATE_TYPE), getString(R.string.TICKET_DETAILS))
        intent.putExtra(getString(R.string.PNR_NUMBER), pnrNumber)
        startActivity(intent)
    }

    /**
     * Non-cancellable dialog asking for the ID proof a promotion coupon needs. Save stores the ID
     * and asks for the fare with the coupon flagged as pending; Cancel drops the coupon and asks
     * for the fare without it. The dialog goes into the shared dialog field.
     */
    fun showpromoDialog() {

        val builder = AlertDialog.Builder(this@PaymentDetailsActivity)
        val inflater = layoutInflater
        val dialogLayout = inflater.inflate(R.layout.alertdialog_with_edittext, null)
        val etIDNumber = dialogLayout.findViewById<TextInputEditText>(R.id.etIDNumber)
        val button_dialog_save = dialogLayout.findViewById<TextView>(R.id.text_save)
        val button_dialog_cancel = dialogLayout.findViewById<TextView>(R.id.text_cancel)
        builder.setCancelable(false)
        builder.setView(dialogLayout)

        button_dialog_save.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (this@PaymentDetailsActivity.isNetworkAvailable()) {
                    promoCouponUserID = etIDNumber.text!!.toString()
                    dialog.dismiss()
                    offerSelected = true
                    isFareBreakupFail = true
                    fareBreakupApi()
                } else {
                    this@PaymentDetailsActivity.noNetworkToast()
                }
            }
        })

        button_dialog_cancel.setOnClickListener(object : View.OnClickListener {
            @SuppressLint("SetTextI18n")
            override fun onClick(view: View?) {
                if (promoCouponList.isNotEmpty()) {
                    findViewById<RecyclerView>(R.id.rvPromoCoupons).visible()
                    findViewById<TextView>(R.id.tvNoPromotionCoupon).gone()
                    setPromoCouponAdapter(promoCouponList)
                } else {
                    findViewById<RecyclerView>(R.id.rvPromoCoupons).gone()
                    findViewById<TextView>(R.id.tvNoPromotionCoupon).visible()
                    findViewById<TextView>(R.id.tvNoPromotionCoupon).text = "Promotion Coupons not found"
                }
                promoCoupon = ""
                useEDiscount = getUseEDiscount()
                if (this@PaymentDetailsActivity.isNetworkAvailable()) {
                    fareBreakupApi()
                } else {
                    this@PaymentDetailsActivity.noNetworkToast()
                }
                dialog.dismiss()
            }
        })
        dialog = builder.create()
        dialog.show()
    }

    /**
     * The resend button asks for the OTP again for the current coupon and email; the name, email
     * and phone arguments are not used.
     */
    override fun onCenterButtonClick(name: String, email: String, phone: String) {
        if (this@PaymentDetailsActivity.isNetworkAvailable()) {
            resendOtpApi()
        } else {
            this@PaymentDetailsActivity.noNetworkToast()
        }
    }

    /**
     * The OTP dialog is kept so the coupon OTP branch of success can close it; an empty OTP only
     * shows a toast.
     */
    override fun onRightButtonClick(
        otp: String,
        builder: AlertDialog,
        name: String,
        email: String,
        phone: String
    ) {
        otpDialog = builder
        if (otp.isEmpty()) {
            this@PaymentDetailsActivity.toast("Please enter OTP")
        } else {
            if (this@PaymentDetailsActivity.isNetworkAvailable()) {
                validateCouponOtpApi(otp)
            } else {
                this@PaymentDetailsActivity.noNetworkToast()
            }
        }
    }

    /**
     * The left button of the OTP dialog needs no action here.
     */
    override fun onLeftButtonClick() {

    }

}
