package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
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
import com.pelvemex.mba.tsoperator.pojo.applied_coupon.AppliedCoupon
import com.pelvemex.mba.tsoperator.util.common.isEmailValid
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.textfield.TextInputEditText

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, ApiListener, AlertDialogListener, DialogInterface.OnClickListener,
    DialogButtonListener, DialogMultiButtonListener {

    private val TAG: String = PaymentDetailsActivity::class.java.simpleName

    private lateinit var previousPnrNumber: String
    private lateinit var phoneNumber: String
    private lateinit var promoCoupon: String
    private lateinit var offerCoupon: String
    private lateinit var useEDiscount: String
    private lateinit var returnDate: String
    private lateinit var privilegeCardNumber: String
    private lateinit var couponCode: String
    private lateinit var email: String
    private lateinit var isSmartMiles: String
    private var isAlreadyApplied = false
    private var lastPositionOfferType = -1
    private lateinit var appliedCouponList: List<AppliedCoupon>
    private var offerSelected: Boolean = false

    private var payMethodId: String? = null
    private var payGayType: String? = null

    private fun setOffersAdapter() {
        val list: ArrayList<String> = arrayListOf()
        for (i in appliedCouponList.indices) {
            list.add(appliedCouponList[i].couponCode!!)
        }
        for (i in paymentOptions.indices) {
            list.add(paymentOptions[i].priceType!!)
        }
        list.add(Constant.PREVIOUS_PNR)
        if (useECash) list.add(Constant.USE_E_CASH)
        if (AppData.isSmartMilesAvailable) list.add(Constant.SMART_MILES)
        list.add(Constant.CASH_COUPON)
        list.add(Constant.OFFER_CODE)
        list.add(Constant.PROMOTION_COUPON)
        if (smartMilesBurned && !isPnrDiscountApplied) list.add(Constant.REMOVE_SMART_MILES)
        Handler(Looper.getMainLooper()).postDelayed({
            setAdapterOffers(this, list, this, rvOffers, lastPositionOfferType)
        }, 100L)
    }

    override fun onItemClick(view: View?, position: Int) {
        offerSelected = (view as CheckBox).isChecked
        if (view.isChecked) {
            offerCoupon = AppData.fareBreakdown.result!!.itemsForDropdown!![position].itemId!!
            lastPositionOfferType = position
        } else {
            lastPositionOfferType = -1
            offerCoupon = ""
        }
        if (smartMilesBurned && offerSelected) {
            if (position != getPositionForRedeemHistory) {
                empty()
                toast(this@PaymentDetailsActivity, "Can't apply coupon code")
            }
        } else {
            if (isNetworkAvailable(this@PaymentDetailsActivity)) fareBreakupApi() else noNetworkToast(
                this@PaymentDetailsActivity
            )
        }
    }

    override fun onClick(v: View?) {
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
                intent = Intent(this, TermsAndConditionActivity::class.java)
                startActivity(intent)
            }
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
            R.id.btnContinue -> {
                Log.d(TAG, "payMethodId======> ${this.payMethodId}")
                val paymentMethod = findViewById<LinearLayout>(R.id.layout_payment_method)
                if (paymentMethod.visibility == View.GONE) {
                    if (this.payGayType != null && this.payGayType!!.isNotEmpty()) {
                        showDialog()
                    } else {
                        toast(this, "Please select payment option")
                    }
                } else {
                    if (this.payMethodId != null) {
                        if (this.payMethodId == "1") {
                            if (this.payGayType != null && this.payGayType!!.isNotEmpty()) {
                                showDialog()
                            } else {
                                toast(this, "Please select payment option")
                            }
                        } else {
                            showDialog()
                        }
                    } else {
                        toast(this, "Please select payment method")
                    }
                }
            }
            R.id.btnValidateCoupon -> {
                couponCode = findViewById<TextInputEditText>(R.id.etCouponCode).text.toString()
                email = findViewById<TextInputEditText>(R.id.etEmail).text.toString()
                if (appliedCouponList.isNotEmpty()) {
                    // Flag the code if any already applied coupon matches it
                    isAlreadyApplied = false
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
            R.id.btnRemoveCoupon -> {
                gone(findViewById<LinearLayout>(R.id.layout_cash_coupon))
                visible(findViewById<RelativeLayout>(R.id.layout_add_more_coupon))
            }

            R.id.btnValidateCard -> {
                if (findViewById<TextInputEditText>(R.id.etCardNumber).text!!.isEmpty()) {
                    toast(this, "Please enter card number")
                } else {
                    privilegeCardNumber = findViewById<TextInputEditText>(R.id.etCardNumber).text.toString()
                    if (isNetworkAvailable(this)) fareBreakupApi() else noNetworkToast(this)
                }
            }

            R.id.btnValidatePromoCoupon -> {
                if (findViewById<TextInputEditText>(R.id.etPromoCoupon).text!!.isEmpty()) {
                    toast(this, "Please enter coupon code")
                } else {
                    promoCoupon = findViewById<TextInputEditText>(R.id.etPromoCoupon).text.toString()
                    if (isNetworkAvailable(this)) fareBreakupApi() else noNetworkToast(this)
                }
            }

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

}
