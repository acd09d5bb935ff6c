package com.pelvemex.mba.tsoperator.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.PaymentMethodAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakupModel
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.textfield.TextInputEditText

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,
    ApiListener, AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener,
    DialogMultiButtonListener {
    private val TAG = PaymentDetailsActivity::class.java.simpleName
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var paymentMethodList: List<PayGayType>
    private lateinit var paymentOptionList: List<PayGayType>
    private lateinit var paymentMethodAdapter: PaymentMethodAdapter
    private var lastSelectedPositionPaymentMethod: Int = 0
    private var payMethodId: String? = null
    private var payGayType: String? = null
    private lateinit var dialog: AlertDialog
    private var promoCouponList: List<PromotionCoupon> = arrayListOf()
    private var promoCoupon: String? = null
    private var promoCouponUserID: String? = null
    private var offerSelected: Boolean = false
    private var isWalletBooking: String? = null
    private var isEPhoneBooking: String? = null
    private var useEDiscount: String? = null
    private var isRoundTrip: String? = null
    private var isFareBreakupFail = false
    private var returnDate: String = ""
    private var boardingDestination: String = ""
    private var ticketDetailsModel: TicketDetailsModel? = null
    private var dialogType: String? = null
    private var pnrNumber: String? = null
    private var alertDialog: AlertDialog? = null
    private var alertBuilder: AlertDialog? = null

    private fun showPromotionValidation(fareBreakupModel: FareBreakupModel) {
        try {
            var fareMessage = fareBreakupModel.message
            alertDialog = DialogUtils.showOkDialog(
                this@PaymentDetailsActivity,
                "",
                fareMessage!!,
                true,
                "OK",
                this@PaymentDetailsActivity
            )
        } catch (exceptionMsg: Exception) {
            Log.d(TAG, "exceptionMsg ${exceptionMsg.message}")
        }
        //update promo coupon list
        setPromoCouponAdapter(promoCouponList)
        //fare breakup api
        if (this@PaymentDetailsActivity.isNetworkAvailable())
            fareBreakupApi()
        else
            this@PaymentDetailsActivity.noNetworkToast()
    }

    override fun error(error: String) {
        this@PaymentDetailsActivity.toast(error)
        Log.d(TAG, "server=> error $error")
        if (payMethodId == "1") {
            updateFirebase("bookonline", "bookOnlineFailure", this@PaymentDetailsActivity)
        } else if (payMethodId == "2") {
            updateFirebase("phonebooking", "phoneBookingFailure", this@PaymentDetailsActivity)
        } else if (payMethodId == "3") {
            updateFirebase("walletbooking", "walletBookingFailure", this@PaymentDetailsActivity)
        }
        try {
            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }
        } catch (exceptionMsg: Exception) {
            Log.d(TAG, "exceptionMsg ${exceptionMsg.message}")
        }
    }

    override fun failure(message: String) {
        this@PaymentDetailsActivity.toast(message)
        Log.d(TAG, "server=> message $message")
        if (payMethodId == "1") {
            updateFirebase("bookonline", "bookOnlineFailure", this@PaymentDetailsActivity)
        } else if (payMethodId == "2") {
            updateFirebase("phonebooking", "phoneBookingFailure", this@PaymentDetailsActivity)
        } else if (payMethodId == "3") {
            updateFirebase("walletbooking", "walletBookingFailure", this@PaymentDetailsActivity)
        }
        try {
            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }
        } catch (exceptionMsg: Exception) {
        }
    }

    override fun okClick() {
        if (dialogType == getString(R.string.CONFIRM_BOOKING)) {
            if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
                if (this@PaymentDetailsActivity.isNetworkAvailable()) {
                    roundTripApi()
                } else {
                    this@PaymentDetailsActivity.noNetworkToast()
                }
            } else if (this@PaymentDetailsActivity.isNetworkAvailable()) {
                bookETicketApi()
            } else {
                this@PaymentDetailsActivity.noNetworkToast()
            }
        } else if (dialogType == getString(R.string.ERROR_BOOKING)) {
            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }
        } else if (dialogType == getString(R.string.EXCLUDE_WALLET)) {
            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }
        } else if (this::dialog.isInitialized && dialog.isShowing) {
            dialog.cancel()
        }
    }

    override fun cancelClick() {
        if (dialogType == getString(R.string.CONFIRM_BOOKING)) {
            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }
        } else if (dialogType == getString(R.string.ERROR_BOOKING)) {
            intent = Intent(this@PaymentDetailsActivity, WalletInfoActivity::class.java)
            startActivity(intent)
        } else if (dialogType == getString(R.string.EXCLUDE_WALLET)) {
            lastSelectedPositionPaymentMethod = 0
            isEPhoneBooking = "false"
            isWalletBooking = "false"
            payGayType =
                if (paymentOptionList.isNotEmpty()) paymentOptionList[0].payGayTypeId else null

            layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            findViewById<RecyclerView>(R.id.rvPaymentMethod).layoutManager = layoutManager
            paymentMethodAdapter = PaymentMethodAdapter(
                this@PaymentDetailsActivity,
                this@PaymentDetailsActivity,
                paymentMethodList,
                lastSelectedPositionPaymentMethod
            )

            findViewById<RecyclerView>(R.id.rvPaymentMethod).adapter = paymentMethodAdapter
            if (paymentMethodList != null && paymentMethodList.size > 0) {
                payMethodId = paymentMethodList[0].payGayTypeId
            }
            findViewById<LinearLayout>(R.id.layout_payment_option).visible()
            if (this@PaymentDetailsActivity.isNetworkAvailable()) {
                fareBreakupApi()
            } else {
                this@PaymentDetailsActivity.noNetworkToast()
            }

            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }
        } else {
            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }
        }
    }

    override fun onClick(alertDialog: DialogInterface?, which: Int) {
        alertDialog?.cancel()
    }

    override fun onOkButtonClick() {
        intent = Intent(this@PaymentDetailsActivity, BookingDetailsActivity::class.java)
        intent.putExtra(getString(R.string.BOARDING_DESTINATION), boardingDestination.replace("\"", ""))
        intent.putExtra(getString(R.string.TICKET_DETAILS), ticketDetailsModel)
        intent.putExtra(getString(R.string.NAVIGATE_TYPE), getString(R.string.TICKET_DETAILS))
        intent.putExtra(getString(R.string.PNR_NUMBER), pnrNumber)
        startActivity(intent)
    }

    fun showpromoDialog() {

        val builder = AlertDialog.Builder(this@PaymentDetailsActivity)
        val inflater = layoutInflater
        val dialogLayout = inflater.inflate(R.layout.alertdialog_with_edittext, null)
        val etIDNumber = dialogLayout.findViewById<TextInputEditText>(R.id.etIDNumber)
        val button_dialog_save = dialogLayout.findViewById<TextView>(R.id.text_save)
        val button_dialog_cancel = dialogLayout.findViewById<TextView>(R.id.text_cancel)
        builder.setCancelable(false)
        builder.setView(dialogLayout)

        button_dialog_save.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (this@PaymentDetailsActivity.isNetworkAvailable()) {
                    promoCouponUserID = etIDNumber.text!!.toString()
                    dialog.dismiss()
                    offerSelected = true
                    isFareBreakupFail = true
                    fareBreakupApi()
                } else {
                    this@PaymentDetailsActivity.noNetworkToast()
                }
            }
        })

        button_dialog_cancel.setOnClickListener(object : View.OnClickListener {
            @SuppressLint("SetTextI18n")
            override fun onClick(view: View?) {
                if (promoCouponList.isNotEmpty()) {
                    findViewById<RecyclerView>(R.id.rvPromoCoupons).visible()
                    findViewById<TextView>(R.id.tvNoPromotionCoupon).gone()
                    setPromoCouponAdapter(promoCouponList)
                } else {
                    findViewById<RecyclerView>(R.id.rvPromoCoupons).gone()
                    findViewById<TextView>(R.id.tvNoPromotionCoupon).visible()
                    findViewById<TextView>(R.id.tvNoPromotionCoupon).text = "Promotion Coupons not found"
                }
                promoCoupon = ""
                useEDiscount = getUseETicket()
                if (this@PaymentDetailsActivity.isNetworkAvailable()) {
                    fareBreakupApi()
                } else {
                    this@PaymentDetailsActivity.noNetworkToast()
                }
                dialog.dismiss()
            }
        })
        dialog = builder.create()
        dialog.show()
    }

    override fun onCenterButtonClick(name: String, email: String, phone: String) {
        if (this@PaymentDetailsActivity.isNetworkAvailable()) {
            resendOtpApi()
        } else {
            this@PaymentDetailsActivity.noNetworkToast()
        }
    }

    override fun onRightButtonClick(
        otp: String,
        builder: AlertDialog,
        name: String,
        email: String,
        phone: String
    ) {
        alertBuilder = builder
        if (otp.isEmpty()) {
            this@PaymentDetailsActivity.toast("Please enter OTP")
        } else {
            if (this@PaymentDetailsActivity.isNetworkAvailable()) {
                validateCouponOtpApi(otp)
            } else {
                this@PaymentDetailsActivity.noNetworkToast()
            }
        }
    }

    override fun onLeftButtonClick() {

    }

}
