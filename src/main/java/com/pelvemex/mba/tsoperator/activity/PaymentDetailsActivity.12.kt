package com.pelvemex.mba.tsoperator.activity

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakup
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakupModel
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.textfield.TextInputEditText

@SuppressLint("SetTextI18n")
class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, ApiListener, AlertDialogListener,
    DialogInterface.OnClickListener, DialogButtonListener, DialogMultiButtonListener {

    private val TAG: String = PaymentDetailsActivity::class.java.simpleName
    private var offerCoupon: String? = null
    private var promoCoupon: String? = null
    private var privilegeCardNumber: String? = null
    private var useEDiscount: String? = null
    private var promoCouponUserID: String = ""
    private var promoCouponList: List<PromotionCoupon> = mutableListOf()
    private var couponDetails: MutableList<CouponDetails> = mutableListOf()
    private var smartMilesDiscount = "0.0"
    private var offerSelected: Boolean = false
    private lateinit var fareBreakupList: MutableList<FareBreakup>
    private var totalPayableFare: Double = 0.0
    private var isAlreadyPopShowing: Boolean = false
    private var isFareBreakupFail: Boolean = false
    private var isEPhoneBooking: String = ""
    private var isWalletBooking: String = ""

    private fun fareBreakupResponse(response: FareBreakupModel?) {
        when {
            response?.message.isNullOrEmpty() -> {

                fareBreakupList = mutableListOf()
                findViewById<TextView>(R.id.tv_fare_break)!!.text = response?.paybleAmount.toString()
                totalPayableFare = response?.paybleAmount as Double
                if (totalPayableFare<0){
                    totalPayableFare=0.0
                }
                findViewById<TextView>(R.id.tvTotalFare).text =
                    "${AppData.currencyType} ${totalPayableFare}"

                try {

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

            FareBreakup().apply {
                title = "Total Fare"
                value = "${AppData.currencyType} $totalPayableFare"
            }.let { fareBreakupList.add(it) }
            findViewById<TextView>(R.id.total_payable).text = "${AppData.currencyType} $totalPayableFare"
        }
            else ->{
            if (findViewById<LinearLayout>(R.id.layout_privilege_card).visibility == View.VISIBLE){
                findViewById<TextInputEditText>(R.id.etCardNumber).setText("")
                toast(this, response?.message.toString())
            }
                if (offerSelected) {
                try {
                    Log.d(TAG, "fareBreakup message promoCouponList "+promoCouponList.size)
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
                        useEDiscount = getUseETicket()
                        if (isFareBreakupFail) {
                            showPromotionValidation(response)
                        }
                    } else {
                        if (promoCoupon?.length!! > 0) {
                            Log.d(TAG, "fareBreakup message promoCouponList "+promoCouponList.size+" promoCouponUserID "+
                                    promoCouponUserID.length)
                            if (!isAlreadyPopShowing) {
                                showPromotionValidation(response)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
                Log.d(TAG, "fareBreakup message ${response?.message} code ${response?.code}")

                offerCoupon = ""
            privilegeCardNumber = ""
            promoCoupon = ""
            useEDiscount = getUseETicket()
            couponDetails.clear()

            // Reload the fare breakup unless the server answered with code 412
            if (response?.code != 412){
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
}
