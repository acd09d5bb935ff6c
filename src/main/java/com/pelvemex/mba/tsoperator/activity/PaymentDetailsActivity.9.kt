package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.widget.ProgressBar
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
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.ContactDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.OfferCouponDetailsParams
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PassengerGstDetails
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PreviousPnrDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PromotionCouponDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.SmartMilesDetails
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.pojo.round_trip.round_trip_request.RoundTripRequest
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener, ApiListener,
    AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener,
    DialogMultiButtonListener {
    private lateinit var paymentOptionList: MutableList<PayGayType>
    private var payGayType: String? = null
    private var isBima: String = "false"
    private var previousPnrNumber: String = ""
    private var couponDetails: MutableList<CouponDetails> = ArrayList()
    private var promoCoupon: String = ""
    private var returnResId: String = ""
    private var isSmartMiles: String = ""
    private var smartMilesDiscount: String = ""
    private var totalPayableFare: Double = 0.0
    private var totalFare: String? = ""
    private var gstId = ""
    private var gstName = ""
    private var offerCoupon: String = ""
    private var seatsReturn: String = "false"
    private var resId: String = ""
    private var originId: String = ""
    private var destinationId: String = ""
    private var passengerList: MutableList<Seats> = ArrayList()
    private var passengerListReturn: MutableList<Seats> = ArrayList()
    private var contactDetails: Contacts = Contacts()
    private var boardingAtReturn: String = "false"
    private var boardingAt: String = ""
    private var dropOff: String = ""
    private var seats: String = ""
    private var isRoundTrip: String = ""
    private var nativeAppType: String = ""
    private var authToken: String? = null
    private var referralCode: String = ""
    private var deviceId: String = ""
    private var isWalletBooking: String = ""
    private var isEPhoneBooking: String = ""
    private var isWhatsappEnabled: Boolean = false
    private var isWakeupOn: Boolean = false
    private val isPrimary: Boolean = false
    private val idCardType: String = ""
    private val idCardNumber: String = ""
    private var roundTripUrl: String? = null
    private val TAG = this::class.java.simpleName

    /** Builds the round-trip booking request from the onward and return passengers and sends it. */
    private fun roundTripApi() {

        val client = APIClient.getClient()
        val ai = client!!.create(ApiInterface::class.java)
        val roundTripRequest = RoundTripRequest()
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
        val roundTripData = ai.roundTripTicket(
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
        roundTripUrl = roundTripData.request().toString()
        Log.d(TAG, "roundTripCall: roundTripUrl $roundTripUrl")
        ApiRepo.callRetrofit(
            roundTripData,this,roundTripUrl!!,this,findViewById<ProgressBar>(R.id.progress_bar),this

        )
    }



}
