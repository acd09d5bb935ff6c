package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.applied_coupon.AppliedCoupon
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.BookETicketRequest
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.ContactDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.OfferCouponDetailsParams
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PassengerGstDetails
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PreviousPnrDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PrivilegeCardDetails
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PromotionCouponDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.SmartMilesDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.google.gson.Gson

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, ApiListener, AlertDialogListener, DialogInterface.OnClickListener,
    DialogButtonListener, DialogMultiButtonListener {

    val TAG = ""
    var couponUrl: String? = null

    var couponOtpUrl: String? = null
    lateinit var originId: String
    lateinit var destinationId: String
    lateinit var boardingAt: String
    lateinit var dropOff: String
    lateinit var seats: String
    lateinit var deviceId: String
    lateinit var key: String
    lateinit var email: String
    lateinit var couponCode: String
    lateinit var isSmartMiles: String
    lateinit var isRoundTrip: String
    lateinit var returnDate: String
    lateinit var responseFormat: String
    lateinit var isEPhoneBooking: String
    var authToken: String? = null
    lateinit var resId: String
    val isPrimary = false
    lateinit var paymentOptionList: List<PayGayType>
    lateinit var isWalletBooking: String
    lateinit var nativeAppType: String
    var resendOtpUrl: String? = null
    lateinit var promoCoupon: String
    var totalFare: String? = null
    val idCardNumber = ""
    val idCardType = ""
    lateinit var privilegeCardNumber: String
    var isWhatsappEnabled = false
    var isWakeupOn = false

    var totalPayableFare: Double = 0.0
    lateinit var contactDetails: Contacts
    lateinit var previousPnrNumber: String
    var bookTicketUrl: String? = null
    lateinit var offerCoupon: String
    lateinit var referralCode: String
    lateinit var smartMilesDiscount: String
    var payGayType: String? = null

    lateinit var gstName: String
    lateinit var gstId: String
    lateinit var passengerList: List<Seats>
    lateinit var appliedCouponList: List<AppliedCoupon>
    lateinit var isBima: String
    lateinit var promoCouponUserID: String

    private fun showDialog() {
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

    private fun validateCouponOtpApi(otpp: String) {
        val retrofit = APIClient.getClient()!!

        val apiInterface = retrofit.create(ApiInterface::class.java)
        val beListCall =
            apiInterface.validateCouponOtp(couponCode, otpp, key, deviceId)
        couponOtpUrl = beListCall.request().toString()
        Log.d(TAG, "validateCouponOtpCall: couponOtpUrl $couponOtpUrl")


        ApiRepo.callRetrofit(
            beListCall = beListCall,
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
        val beListCall = apiInterface.resendOtpForCoupon(
            couponCode, email, deviceId
        )
        resendOtpUrl = beListCall.request().toString()
        Log.d(TAG, "resendOtpCall: resendOtpUrl $resendOtpUrl")


        ApiRepo.callRetrofit(
            beListCall = beListCall,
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
        val retrofit = APIClient.getClient()!!

        val apiInterface = retrofit.create(ApiInterface::class.java)
        val beListCall =
            apiInterface.validateCoupon(couponCode, email, responseFormat)
        couponUrl = beListCall.request().toString()
        Log.d(TAG, "validateCouponCall: couponUrl $couponUrl")


        ApiRepo.callRetrofit(
            beListCall = beListCall,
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
        val geteTicketRequest = BookETicketRequest()
        val seatDetailList = mutableListOf<Seats>()
        if (passengerList.isNotEmpty()) {
            for (i in 0..passengerList.size - 1) {
                val seats = Seats()
                seats.primary = isPrimary
                seats.seatNumber = passengerList.get(i).seatNumber
                if (isBima == "true") {
                    seats.fare = totalFare?.toDouble()
                } else {
                    seats.fare = totalPayableFare
                }
                seats.sex = passengerList.get(i).sex
                seats.name = passengerList.get(i).name
                seats.age = passengerList.get(i).age
                seats.roundTripSeat = isRoundTrip.toBoolean()
                if (passengerList?.get(i)?.idCardNumber != null) {
                    seats.idCardNumber =
                        passengerList?.get(i)?.idCardNumber ?: getString(R.string.empty)
                }
                if (passengerList?.get(i)?.idCardType != null) {
                    seats.idCardType =
                        passengerList?.get(i)?.idCardType ?: getString(R.string.empty)
                }
                seats.passportIssueDate = passengerList.get(i).passportIssueDate
                seats.passportExpiryDate = passengerList.get(i).passportExpiryDate
                seats.placeOfIssue = passengerList.get(i).placeOfIssue
                seatDetailList.add(seats)
            }
        }
        geteTicketRequest.seatDetails = seatDetailList
        val contactDetailresponse = ContactDetail()
        contactDetailresponse.emergencyName = contactDetails.emergencyName
        contactDetailresponse.email = contactDetails.email
        contactDetailresponse.mobileNumber = contactDetails.mobileNumber
        geteTicketRequest.contactDetail = contactDetailresponse
        if (privilegeCardNumber.isNotEmpty()) {
            val privilegeCardDetails = PrivilegeCardDetails()
            privilegeCardDetails.cardNumber = privilegeCardNumber
            geteTicketRequest.privilegeCardDetails = privilegeCardDetails
        }
        val passengerGstDetails = PassengerGstDetails()
        passengerGstDetails.registrationName = gstName
        passengerGstDetails.gstId = gstId
        geteTicketRequest.passengerGstDetails = passengerGstDetails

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
                    geteTicketRequest.cashCouponDetails = offerCouponDetailsParams
                }
            }
        }
        val smartMilesDetailsList = mutableListOf<SmartMilesDetails>()
        if (isSmartMiles == "true") {
            val smartMilesDetails = SmartMilesDetails()
            smartMilesDetails.discountAmount = smartMilesDiscount
            smartMilesDetailsList.add(smartMilesDetails)
        }
        geteTicketRequest.smartMilesDetails = smartMilesDetailsList

        if (previousPnrNumber.isNotEmpty()) {
            val previousPnrDetail = PreviousPnrDetail()
            previousPnrDetail.pnrNumber = previousPnrNumber
            geteTicketRequest.previousPnrDetail = previousPnrDetail
        }

        if (promoCoupon.isNotEmpty()) {
            val promotionCouponDetail = PromotionCouponDetail()
            promotionCouponDetail.coupon_code = promoCoupon
            promotionCouponDetail.idProofDetails =
                promoCouponUserID
            geteTicketRequest.promotionCouponDetail = promotionCouponDetail
            Log.d(TAG, "promotionCoupon onwards  ${promotionCouponDetail.coupon_code}")

        }


        if (offerCoupon.isNotEmpty()) {
            val offerCouponDetailsParams = mutableListOf<OfferCouponDetailsParams>()
            val offerCouponDetails = OfferCouponDetailsParams()
            offerCouponDetails.couponCode = offerCoupon
            offerCouponDetailsParams.add(offerCouponDetails)
            geteTicketRequest.offerCouponDetails = offerCouponDetailsParams
        }
        if (isWalletBooking == "true" || isEPhoneBooking == "true") {
            if (paymentOptionList.size > 0) {
                payGayType = paymentOptionList[0].payGayTypeId
            }
        }
        val beListCall =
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
                geteTicketRequest
            )
        bookTicketUrl = beListCall.request().toString()
        Log.d(TAG, "eTicketCall: bookTicketUrl $bookTicketUrl")
        Log.d(TAG, "eTicketCall: bookETicketRequest ${Gson().toJson(geteTicketRequest)}")

        ApiRepo.callRetrofit(
            beListCall = beListCall,
            apiCallListener = this,
            url = bookTicketUrl!!,
            context = this,
            findViewById(R.id.progress_bar),
            activity = this
        )

    }
}
