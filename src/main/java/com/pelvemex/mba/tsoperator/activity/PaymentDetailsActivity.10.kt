package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.AppliedCouponAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.applied_coupon.AppliedCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.DealForReservation
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.Details
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.OfferCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.SmartMile
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakupModel
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.pojo.payment.Wallet
import com.pelvemex.mba.tsoperator.pojo.payment_html_response.HtmlResponse
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pojo.validate_coupon.ValidateCouponModel
import com.pelvemex.mba.tsoperator.pojo.validate_coupon_otp.ValidateCouponOtp
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, ApiListener, AlertDialogListener,
    DialogInterface.OnClickListener, DialogButtonListener, DialogMultiButtonListener {

    private var fareBreakupUrl: String? = null
    private var couponUrl: String? = null
    private var couponOtpUrl: String? = null
    private var dealsUrl: String? = null
    private var bookTicketUrl: String? = null
    private var payGayUrl: String? = null
    private var previousPnrUrl: String? = null
    private var roundTripUrl: String? = null
    private var customerBalanceUrl: String? = null
    private var htmlBody: String? = null
    private var pnrNumber: String? = null
    private var boardingDestination: String? = null
    private var email: String? = null
    private var couponCode: String? = null
    private var payMethodId: String? = null
    private var totalPayableFare = 0.0
    private var ticketDetailsModel: TicketDetailsModel? = null
    private lateinit var alertBuilder: AlertDialog
    private val TAG = PaymentDetailsActivity::class.java.simpleName
    private var dialogType: String = ""
    private var key: String? = null
    private var dealForReservation: DealForReservation? = null
    private var offerCoupon: String? = null
    private var offerCouponList: MutableList<OfferCoupon> = mutableListOf()
    private var promoCouponList: MutableList<PromotionCoupon> = mutableListOf()
    private var smartMilesList: MutableList<SmartMile> = mutableListOf()
    private var appliedCouponList: MutableList<AppliedCoupon> = mutableListOf()
    private var couponDetails: MutableList<CouponDetails> = mutableListOf()
    private lateinit var appliedCouponAdapter: AppliedCouponAdapter
    private lateinit var dialog: AlertDialog

    // Handles each API response according to the request URL it belongs to.
    override fun success(url: String, response: Any) {
        lateinit var jsonObject: JsonObject
        if (url == fareBreakupUrl) {
            val fareBreakupModel: FareBreakupModel = response as FareBreakupModel
            fareBreakupResponse(fareBreakupModel)
        }

        if (url == bookTicketUrl) {
            if (this::dialog.isInitialized && dialog.isShowing)
                dialog.cancel()
            try {
                jsonObject = response as JsonObject
                Log.d(TAG, "pnrNumber====> $jsonObject")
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
                    if (jsonObject.has("passenger_details")) {
                        htmlBody = jsonObject.toString()
                        if (jsonObject.has("ticket_number")) {
                            pnrNumber =
                                jsonObject["ticket_number"].toString().replace("\"", "")
                        }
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
        if (url == previousPnrUrl) {
            try {
                jsonObject = response as JsonObject
                var code = 0
                if (jsonObject.has("code")) {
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
                    getUseETicket()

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
        if (url == couponOtpUrl) {
            try {
                val validateCouponModel: List<ValidateCouponOtp> = response as List<ValidateCouponOtp>
                val code: Int? = validateCouponModel[0].code
                if (code == 200) {
                    alertBuilder.cancel()
                    findViewById<TextInputEditText>(R.id.etCouponCode).setText(getString(R.string.empty))
                    findViewById<LinearLayout>(R.id.btnRemoveCoupon).visible()
                    val price = validateCouponModel[0].couponAmount
                    val couponDetails = CouponDetails()
                    couponDetails.couponCode = couponCode
                    couponDetails.email = email
                    this.couponDetails.add(couponDetails)
                    findViewById<LinearLayout>(R.id.layout_applied_coupon).visible()
                    setAppliedCouponAdapter()
                    val appliedCoupon = AppliedCoupon()
                    appliedCoupon.couponPrice = price.toString()
                    appliedCoupon.couponCode = couponCode
                    appliedCouponList.add(appliedCoupon)
                    appliedCouponAdapter.notifyData(appliedCouponList)
                    if (isNetworkAvailable())
                        fareBreakupApi()
                    else
                        noNetworkToast()
                } else {
                    val message = validateCouponModel[0].message
                    toast(message!!)
                }
            } catch (e: Exception) {
                Log.e(TAG, "exceptionMsg " + e.message)
            }
        }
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

}
