package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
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

class PaymentDetailsActivity : AppCompatActivity(),
    OnItemClickListener, View.OnClickListener, ApiListener, AlertDialogListener,
    DialogInterface.OnClickListener, DialogButtonListener, DialogMultiButtonListener {

    private var customerBalanceUrl: String? = null
    private var bookTicketUrl: String? = null
    private var couponOtpUrl: String? = null
    private var resendOtpUrl: String? = null
    private var fareBreakupUrl: String? = null
    private var couponUrl: String? = null
    private var previousPnrUrl: String? = null
    private var payGayUrl: String? = null
    private var roundTripUrl: String? = null

    private lateinit var fareBreakupAdapter: FareBreakupAdapter
    private var appliedCouponAdapter: AppliedCouponAdapter? = null
    private var passengerDetailsAdapter: PassengerDetailsAdapter? = null
    private val TAG : String = PaymentDetailsActivity::class.java.simpleName
    private var gstId: String? = ""
    private var gstName: String? = ""
    private var isMobileApp: String? = "true"
    private var isRoundTrip: String? = "false"
    private var isSmartMiles: String? = "false"
    private var returnResId: String? = ""
    private var resId: String? = ""
    private var boardingAt: String? = ""
    private var boardingAtReturn: String? = ""
    private var dropOff: String? = ""
    private var dropOffReturn: String? = ""
    private var deviceId: String? = ""
    private var referralCode: String? = ""
    private var isEPhoneBooking: String? = "false"
    private var isWalletBooking: String? = "false"
    private var isWalletPromotional: String? = "false"
    private var payMethodId: String? = null
    private var authToken: String? = ""
    private var totalFare: String? = "0.0"
    private var offerSelected: Boolean = false
    private var offerLastSelectedPosition: Int = -1
    private var lastSelectedPositionOffers: Int = -1
    private var isBima = "false"

    private var passengerList: MutableList<Seats> = arrayListOf()
    private var passengerListReturn: MutableList<Seats> = arrayListOf()


    private var isAllTrip = "false"
    private var alertDialog: AlertDialog? = null
    private var isAlreadyApplied: Boolean = false

    private var ticketDetailsModel: TicketDetailsModel? = TicketDetailsModel()
    private var dealForReservation: DealForReservation? = DealForReservation()

    // coupon list
    private var appliedCouponList: MutableList<AppliedCoupon> = arrayListOf()

    private var offerTypeAdapter: OfferTypeAdapter? = null
    private var boardingPoint: Stage? = null
    private var dropOffPoint: Stage? = null
    private var boardingPointReturn: Stage? = null
    private var dropOffPointReturn: Stage? = null
    private var schedules: Result? = null
    private var alertBuilder: android.app.AlertDialog? = null
    private lateinit var paymentOptionsAdapter: PaymentOptionsAdapter
    private lateinit var paymentMethodAdapter: PaymentMethodAdapter
    private var layoutManager: RecyclerView.LayoutManager? = null
    private lateinit var dialog: android.app.AlertDialog

    // Coupon
    private var offerCouponAdapter: OfferCouponAdapter? = null
    private var isAlreadyPopShowing: Boolean = false
    private var isWakeupOn: Boolean = false
    private var isWhatsappEnabled: Boolean = false

    //Strings

    private var originId: String? = ""
    private var destinationId: String? = ""
    private var seatNumber: String? = null
    private var totalPayableFare: Double = 0.0
    private var payGayType: String? = null
    private var paymentOptionList: MutableList<PayGayType>? = null
    private var seatDetails: SeatDetails? = SeatDetails()
    private var contactDetails: Contacts? = Contacts()
    private var nativeAppType = "10"
    private var seats: String? = ""
    private var lastSelectedPositionPaymentMethod: Int = -1
    private var paymentMethodList: MutableList<PayGayType>? = null
    private var schedulesReturn: Result? = null
    private var seatsReturn: String? = ""
    private val idCardType = ""
    private val idCardNumber = ""
    private var htmlBody: String? = ""
    private var pnrNumber: String? = ""
    private var phoneNumber: String? = ""
    private var isFareBreakupFail: Boolean = false
    private var fareBreakupList: MutableList<FareBreakup>? = null
    private var previousPnrNumber: String? = ""
    private var seatsWithComma: String? = ""
    private val couponType: String? = ""
    private val isAndroid: String = "true"

    private var offerCoupon: String? = ""
    private var promoCoupon: String? = ""
    private var promoCouponUserID: String? = ""
    private var selectedOfferType: String? = ""
    private var couponCode: String? = ""


    private var promoCouponAdapter: PromoCouponAdapter? = null
    private var lastPositionOfferType: Int = -1
    private var otp: String? = ""
    private val isPrimary = true
    private var key: String? = ""
    private var email: String? = ""
    private var responseFormat: String? = "json"
    private var privilegeCardNumber: String? = ""
    private var useEDiscount = "false"
    private var offerCouponList: MutableList<OfferCoupon> = arrayListOf()
    private var promoCouponList: MutableList<PromotionCoupon> = arrayListOf()
    private var smartMilesList: MutableList<SmartMile> = arrayListOf()


    private var returnDate: String? = ""
    private var journeyDate: String? = ""
    private var journeyDateReturn: String? = ""
    private var isRoundTripForOffer = "false"
    private var offersList: MutableList<OfferCoupon>? = null
    private var dealsUrl: String? = null
    private var excludeWallet = "false"
    private var smartMilesDiscount: String? = ""
    private var taxStatus: String? = ""
    private var boardingDestination: String? = ""
    private var dialogType: String? = ""
    private var couponDetails: MutableList<CouponDetails> = arrayListOf()
    private var offerTypeList: MutableList<OffersDropdown>? = null
    private var source: String? = ""
    private var destination: String? = ""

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
            Color.parseColor(it.textFieldPlaceholderColor)

        }
    }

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


}
