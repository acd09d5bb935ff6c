package com.pelvemex.mba.tsoperator.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.AppliedCouponAdapter
import com.pelvemex.mba.tsoperator.adapter.OfferTypeAdapter
import com.pelvemex.mba.tsoperator.adapter.PaymentMethodAdapter
import com.pelvemex.mba.tsoperator.adapter.PaymentOptionsAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OffersDropdown
import com.pelvemex.mba.tsoperator.pojo.applied_coupon.AppliedCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.OfferCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.SmartMile
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import kotlinx.android.synthetic.main.activity_payment_details.*

@SuppressLint("SetTextI18n")
class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener, ApiListener,
    AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener, DialogMultiButtonListener {

    
    private var payMethodId: String? = null

    
    private lateinit var paymentOptionList: List<PayGayType>
    private lateinit var paymentMethodList: List<PayGayType>

    
    private var payGayType: String? = null

    private var alertDialog: AlertDialog? = null

    private var isAlreadyPopShowing: Boolean = false

    private var isFareBreakupFail: Boolean = false

    private lateinit var appliedCouponAdapter: AppliedCouponAdapter
    private var offerSelected: Boolean = false
    private lateinit var offerTypeList: List<OffersDropdown>
    private val TAG: String = PaymentDetailsActivity::class.java.simpleName
    private var appliedCouponList: MutableList<AppliedCoupon> = ArrayList()
    private var isSmartMiles: String = "false"
    private var isEPhoneBooking: String = "false"
    private var isWalletBooking: String = "false"
    private var isWalletPromotional: String = "false"
    private var offerLastSelectedPosition: Int = -1
    private var lastSelectedPositionOffers: Int = -1
    private var phoneNumber: String = ""
    private var previousPnrNumber: String = ""
    private var offerCoupon: String = ""
    private var promoCoupon: String = ""
    private var selectedOfferType: String = ""
    private var couponCode: String = ""
    private var useEDiscount: String = ""
    private var offerCouponList: List<OfferCoupon> = ArrayList()
    private var promoCouponList: List<PromotionCoupon> = ArrayList()
    private var smartMilesList: List<SmartMile> = ArrayList()
    private var returnDate: String = ""
    private var isRoundTripForOffer: String = ""
    private var isAllTrip: String = ""
    private var excludeWallet: String = ""
    private var dialogType: String = ""
    private var couponDetails: MutableList<CouponDetails> = ArrayList()

    // Handles clicks on payment options, payment methods, offer types, offer and promotion coupons
    // (apply / remove) and applied coupons.
    override fun onClick(view: View, position: Int) {
        when(view.tag) {
            PaymentOptionsAdapter.TAG -> {
                couponDetails.clear()
                payGayType = paymentOptionList[position].payGayTypeId
            }
            PaymentMethodAdapter.TAG -> {
                AppData.setSelectFirstOption(false)
                payMethodId = paymentMethodList[position].payGayTypeId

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

                if (isNetworkAvailable(this@PaymentDetailsActivity)) fareBreakupApi()
                else noNetworkToast(this@PaymentDetailsActivity)
            }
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
            getString(R.string.APPLY_OFFER) -> {
                if (selectedOfferType == "Offer Coupons") {
                    offerCoupon = offerCouponList[position].couponCode.toString()
                    isRoundTripForOffer = offerCouponList[position].isRoundTrip.toString()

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
                                offerTypeList[position]?.name?.let {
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
                                        offerType = offerCouponList[position].couponCode!!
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
                    isSmartMiles = "true"

                    if (isNetworkAvailable(this@PaymentDetailsActivity)) fareBreakupApi()
                    else noNetworkToast(this@PaymentDetailsActivity)
                }
                if (selectedOfferType == "Promotion Coupons") {
                    try {
                        Log.d(TAG, "promoCouponList==> ${promoCouponList.size}")
                        promoCoupon = promoCouponList[position].couponCode.toString()
                        isRoundTripForOffer = promoCouponList[position].isRoundTrip.toString()
                        if (promoCouponList[position].excludeWallet != null) excludeWallet =promoCouponList[position].excludeWallet.toString()
                        if (promoCouponList[position]?.isAllTrip != null) isAllTrip = promoCouponList[position]?.isAllTrip!!.toString()

                        if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
                            if (isRoundTripForOffer == "true") {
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
                                offerLastSelectedPosition = -1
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
                            if (isRoundTripForOffer == "true" && isAllTrip == "false") {
                                toast(
                                    this@PaymentDetailsActivity,
                                    "This offer coupon is not applicable for one way trip"
                                )
                                offerLastSelectedPosition = -1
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
            getString(R.string.REMOVE_OFFER) -> {
                if (selectedOfferType == "Offer Coupons") {
                    offerCoupon = ""
                    useEDiscount = getUseETicket()
                    if (isNetworkAvailable(this@PaymentDetailsActivity)) fareBreakupApi()
                    else noNetworkToast(this@PaymentDetailsActivity)
                } else if (selectedOfferType == "Promotion Coupons") {
                    promoCoupon = ""
                    useEDiscount = getUseETicket()
                    if (isNetworkAvailable(this@PaymentDetailsActivity)) fareBreakupApi()
                    else noNetworkToast(this@PaymentDetailsActivity)
                    offerSelected = false
                } else if (selectedOfferType == "Redeem Smart Miles points") {
                    isSmartMiles = "false"
                    useEDiscount = getUseETicket()
                    if (isNetworkAvailable(this@PaymentDetailsActivity)) fareBreakupApi()
                    else noNetworkToast(this@PaymentDetailsActivity)
                }
            }
            AppliedCouponAdapter.TAG -> {
                if (appliedCouponList.isNotEmpty()) {
                    appliedCouponList.removeAt(position)
                    couponDetails.removeAt(position)
                    appliedCouponAdapter.notifyData(appliedCouponList)
                }
                if (appliedCouponList.size == 0) {
                    layout_applied_coupon.gone()
                    layout_cash_coupon.visible()
                    btnRemoveCoupon.gone()
                    layout_add_more_coupon.gone()
                    chkCoupon.isChecked = false
                }
                if (isNetworkAvailable(this@PaymentDetailsActivity)) fareBreakupApi()
                else noNetworkToast(this@PaymentDetailsActivity)
            }
        }
    }

}
