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
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakupModel
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.FareBreakupRequest
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.PassengerTitles
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.PreviousPnrDetails
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.PromoCoupon
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.google.gson.Gson

import retrofit2.Call

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, ApiListener, AlertDialogListener,
    DialogInterface.OnClickListener, DialogButtonListener, DialogMultiButtonListener {

    private lateinit var seatsReturn: String
    private lateinit var boardingAtReturn: String
    private lateinit var dropOffReturn: String
    private val TAG = javaClass.simpleName

    private var offerSelected: Boolean = false
    private var offerCoupon: String = ""
    private var privilegeCardNumber = ""
    private lateinit var previousPnrNumber: String
    private var phoneNumber: String = ""
    private var seatNumber: String = ""
    private var promoCoupon = ""
    private var promoCouponUserID: String = ""
    private var useEDiscount: String? = "false"
    private var isSmartMiles: String = "false"
    private var isWalletBooking = "false"
    private var isEPhoneBooking: String = "false"
    private var deviceId: String = ""
    private lateinit var seatDetails: SeatDetails
    private var dropOff: String = ""
    private var boardingAt: String = ""
    private var seats: String = ""
    private var originId: String = ""
    private var destinationId: String = ""
    private var returnDate: String = ""
    private var isBima: String = ""
    private var isRoundTrip: String = ""
    private var isMobileApp: String = ""
    private var nativeAppType: String = ""
    private var resId: String = ""
    private var returnResId: String = ""
    private var authToken: String = ""
    private var couponDetails: List<CouponDetails> = ArrayList()
    private var fareBreakupUrl: String? = null

    /*
        api call repo for fare breakup data
     */
    private fun fareBreakupApi() {

        // Create API interface service
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)

        val callApi: Call<FareBreakupModel>
        val fareBreakupRequest = FareBreakupRequest()

        val seatNumber = arrayListOf<String>()
        //get seat number
        seatDetails.seats?.forEachIndexed { index, seats ->
            seatNumber.add(seats.seatNumber!!)
        }
        fareBreakupRequest.seatNumbers = seatNumber
        if (seats.isNotEmpty())
            fareBreakupRequest.noOfSeats = seats.toInt()

        val seatNumberReturn = arrayListOf<String>()
        if (AppData.isRoundTrip && returnDate.isNotEmpty() && seatDetails.seatsReturn != null) {
            seatDetails.seatsReturn?.forEachIndexed { index, seats ->
                seatNumberReturn.add(seats.seatNumber!!)
            }
        }
        fareBreakupRequest.returnSeatNumbers = seatNumberReturn
        val passengerTitlesList: PassengerTitles = PassengerTitles()
        fareBreakupRequest.passengerTitles = passengerTitlesList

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
        fareBreakupRequest.useSmartMiles = isSmartMiles

        //smart miles card
        fareBreakupRequest.privCardNumber = privilegeCardNumber
        fareBreakupRequest.useEDiscount = useEDiscount // e_discount

        fareBreakupRequest.couponDetails = couponDetails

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
            authToken,
            isWalletBooking,
            isEPhoneBooking,
            fareBreakupRequest
        )

        fareBreakupUrl = callApi.request().toString()
        Log.d(TAG, "fareBreakupCall: fareBreakupUrl $fareBreakupUrl")
        Log.d(TAG, "fareBreakupRequest ${Gson().toJson(fareBreakupRequest)}")
        ApiRepo.callRetrofit(
            call = callApi,
            apiListener = this@PaymentDetailsActivity,
            reqUrl = fareBreakupUrl!!,
            context = this@PaymentDetailsActivity,
            progressBar = findViewById<ProgressBar>(R.id.progress_bar),
            lifecycleOwner = this
        )
    }

}
