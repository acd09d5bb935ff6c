package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.adapter.AppliedCouponAdapter
import com.pelvemex.mba.tsoperator.adapter.FareBreakupAdapter
import com.pelvemex.mba.tsoperator.adapter.OfferCouponAdapter
import com.pelvemex.mba.tsoperator.adapter.PassengerDetailsAdapter
import com.pelvemex.mba.tsoperator.adapter.PaymentMethodAdapter
import com.pelvemex.mba.tsoperator.adapter.PaymentOptionsAdapter
import com.pelvemex.mba.tsoperator.adapter.PromoCouponAdapter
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
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.OfferCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakup
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.util.common.getPayGateWay
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import kotlinx.android.synthetic.main.activity_payment_details.*

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, ApiListener, AlertDialogListener,
    DialogInterface.OnClickListener, DialogButtonListener, DialogMultiButtonListener {
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var paymentOptionsAdapter: PaymentOptionsAdapter
    private lateinit var paymentOptionList: List<PayGayType>
    private lateinit var paymentMethodList: MutableList<PayGayType>
    private lateinit var passengerDetailsAdapter: PassengerDetailsAdapter
    private var passengerList: List<Seats> = ArrayList()
    private var passengerListReturn: List<Seats> = ArrayList()
    private lateinit var fareBreakupAdapter: FareBreakupAdapter
    private lateinit var fareBreakupList: List<FareBreakup>
    private lateinit var offerCouponAdapter: OfferCouponAdapter
    private lateinit var promoCouponAdapter: PromoCouponAdapter
    private lateinit var paymentMethodAdapter: PaymentMethodAdapter
    private var appliedCouponList: List<AppliedCoupon> = ArrayList()
    private lateinit var appliedCouponAdapter: AppliedCouponAdapter
    private var seatDetails: SeatDetails = SeatDetails()
    private var seats: String? = null
    private var seatsReturn: String? = null
    private var payMethodId: String? = null
    private var payGayType: String? = null
    private var isEPhoneBooking: String? = null
    private var isWalletBooking: String? = null
    private var authToken: String? = null

    private var offerLastSelectedPosition: Int = 0
    private var lastSelectedPositionOffers: Int = 0
    private var lastSelectedPositionPaymentMethod: Int = 0
    private var offerCoupon: String? = null

    private var customerBalanceUrl: String? = null
    private val TAG: String = PaymentDetailsActivity::class.java.simpleName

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
            paymentMethodAdapter = PaymentMethodAdapter.newInstance(
                this@PaymentDetailsActivity,
                this@PaymentDetailsActivity,
                paymentMethodList,
                lastSelectedPositionPaymentMethod
            )

            rvPaymentMethod.adapter = paymentMethodAdapter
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
        offerCouponLists: MutableList<OfferCoupon>,
        couponType: String
    ) {
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvOfferCoupons.layoutManager = layoutManager
        offerCouponAdapter = OfferCouponAdapter(
            this,
            couponType,
            this@PaymentDetailsActivity,
            offerCouponLists,
            lastSelectedPositionOffers
        )
        rvOfferCoupons.adapter = offerCouponAdapter
    }

    /**
     * * To set recycler view
     * * with the promo coupon details to the respective view
     * */
    private fun setPromoCouponAdapter(promotionCouponLists: MutableList<PromotionCoupon>) {
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvPromoCoupons.layoutManager = layoutManager
        promoCouponAdapter = PromoCouponAdapter(
            this,
            this@PaymentDetailsActivity,
            promotionCouponLists,
            offerLastSelectedPosition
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
}
