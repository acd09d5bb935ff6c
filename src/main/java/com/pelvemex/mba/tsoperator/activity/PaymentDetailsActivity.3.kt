package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.applied_coupon.AppliedCoupon
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getSchedule
import com.pelvemex.mba.tsoperator.util.common.getScheduleReturn
import com.pelvemex.mba.tsoperator.util.common.getBoardingPoint
import com.pelvemex.mba.tsoperator.util.common.getDroppingPoint
import com.pelvemex.mba.tsoperator.util.common.getBoardingPointReturn
import com.pelvemex.mba.tsoperator.util.common.getDroppingPointReturn
import com.pelvemex.mba.tsoperator.util.common.inputFormatToEDMMMY
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import kotlinx.android.synthetic.main.activity_payment_details.*

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener, ApiListener,
    AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener, DialogMultiButtonListener {


    private var isRoundTrip: String? = null
    private var isWalletBooking: String? = null


    private var authToken: String? = null
    private var phoneNumber: String? = null
    private var returnDate: String? = null

    private var isBima: String? = null
    private var source: String = ""
    private var destination: String = ""
    private var seatDetails: SeatDetails? = null
    private var contactDetails: Contacts? = null

    private var isWakeupOn: Boolean = false
    private var isWhatsappEnabled: Boolean = false

    private var gstId: String = ""
    private var gstName: String = ""

    private var seats: String = "seats"
    private var seatsReturn: String = "seats return"

    private lateinit var boardingPoint: Stage
    private lateinit var boardingPointReturn: Stage
    private lateinit var dropOffPoint: Stage
    private lateinit var dropOffPointReturn: Stage
    private lateinit var schedules: Result
    private lateinit var schedulesReturn: Result
    private var returnResId: String? = null
    private lateinit var passengerList: List<Seats>
    private var appliedCouponList = mutableListOf<AppliedCoupon>()
    private lateinit var couponDetails: MutableList<CouponDetails>

    private var boardingAt: String? = null
    private var boardingAtReturn: String? = null
    private var dropOff: String? = null
    private var dropOffReturn: String? = null
    private var journeyDate: String? = null
    private var journeyDateReturn: String? = null
    private val TAG = PaymentDetailsActivity::class.java.simpleName


    private fun init() {
        val intent: Intent = intent

        if (intent.hasExtra(getString(R.string.SOURCE)))
            source = intent.getStringExtra(getString(R.string.SOURCE))

        if (intent.hasExtra(getString(R.string.DESTINATION)))
            destination = intent.getStringExtra(getString(R.string.DESTINATION))

        if (intent.hasExtra(getString(R.string.IS_WAKEUP_ON)))
            isWakeupOn = intent.getBooleanExtra(getString(R.string.IS_WAKEUP_ON), false)

        if (intent.hasExtra(getString(R.string.SEAT_DETAILS))) {
            seatDetails = intent.getSerializableExtra(getString(R.string.SEAT_DETAILS)) as SeatDetails
            contactDetails = seatDetails!!.contacts!!
            if (seatDetails!!.seats?.isNotEmpty() == true)
                seats = seatDetails!!.seats!!.size.toString()

            if (seatDetails!!.seatsReturn?.isNotEmpty() == true)
                seatsReturn = seatDetails!!.seatsReturn!!.size.toString()
        }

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

        schedules = getSchedule()
        boardingPoint = getBoardingPoint()
        dropOffPoint = getDroppingPoint()

        try {
            if(boardingPoint.id!=null) boardingAt = boardingPoint.id
            if(dropOffPoint.id!=null) dropOff = dropOffPoint.id

        }catch (e:Exception){
            Log.d(TAG, "exceptionMsg "+e.message)
        }

        if (AppData.isAllowBpDpFare())
        {
            boardingAt = ModelPreferencesManager.getString("pref boarding")!!
            dropOff = ModelPreferencesManager.getString("pref dropping")!!
        }

        AppData.isBimaEnabled()
        isBima = AppData.isBimaEnabled().toString()

        // getting data from sharedPreferences
        getPrefData()


        text_dest.text = (schedules.destination ?: destination).toString()
        text_source.text = (schedules.origin ?: source).toString()

        if (AppData.isRoundTrip() && returnDate!!.isNotEmpty()) {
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


        clickListener()
        setPaymentAdapter()
        setPassengerAdapter()
        passenger_name.text = passengerList[0].name
        seat_number.text = passengerList[0].getSeatNumber()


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
        if (AppData.isRoundTrip() && returnDate!!.isNotEmpty()) {
            isRoundTrip = "true"
            visible(layout_trip_details_return)

            // return trip data
            schedulesReturn = getScheduleReturn()
            tvSourceDestReturn.text = "${schedulesReturn.origin ?: destination} - ${schedulesReturn.destination ?: source}"

            tvDeptTimeReturn.text = schedulesReturn.getDepTime()
            tvArrivalTimeReturn.text = schedulesReturn.arrTime
            tvDateTimeReturn.text = journeyDateReturn

            boardingPointReturn = getBoardingPointReturn()
            dropOffPointReturn = getDroppingPointReturn()
            boardingAtReturn = boardingPointReturn.getId()!!
            dropOffReturn = dropOffPointReturn.getId()!!

            setPassengerAdapterReturn()
            Log.d(TAG, "returnResId "+returnResId+" boardingAtReturn "+boardingAtReturn)

        } else {
            isRoundTrip = "false"
            gone(layout_trip_details_return)
        }


    }

}
