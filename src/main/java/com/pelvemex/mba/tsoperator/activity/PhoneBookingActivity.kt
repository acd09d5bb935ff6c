/*
 * Shows a phone booking for confirmation and lets the operator confirm it either online, through a
 * chosen payment gateway, or from the wallet. onCreate parses the ticket and transaction from the
 * launching intent and fills three lists: ticket details, payment methods and gateway options. Row
 * taps in those lists set payMethodId and payOptionType, which the confirm button checks before
 * calling the phone booking API. Responses come back through the ApiListener callbacks and are
 * told apart by comparing the url with phoneBookingUrl and payGayUrl. A ticket number in the reply
 * opens the booking details; a gateway URL starts a second form request whose HTML opens the
 * payment screen.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.PaymentMethodAdapter
import com.pelvemex.mba.tsoperator.adapter.PaymentOptionsAdapter
import com.pelvemex.mba.tsoperator.adapter.TicketDetailAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.booking.TicketData
import com.pelvemex.mba.tsoperator.pojo.booking.Transaction
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.payment_html_response.HtmlResponse
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getDateEDMY
import com.pelvemex.mba.tsoperator.util.common.getPayGateWay
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.common.inputFormatToEDMY
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject

import kotlinx.android.synthetic.main.layout_phone_confirm_booking.*

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Acts as its own click listener for buttons, as the row listener for both payment adapters, and
 * as the callback target for every request it sends.
 */
class PhoneBookingActivity : AppCompatActivity(), View.OnClickListener, OnItemClickListener, ApiListener {
    private val TAG = PhoneBookingActivity::class.java.simpleName
    private lateinit var ticketDetailsModel: TicketDetailsModel
    private lateinit var paymentOptionsLayout: LinearLayout
    private lateinit var transaction: Transaction
    private var ticketDetailAdapter: TicketDetailAdapter? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    private var paymentMethodAdapter: PaymentMethodAdapter? = null
    private var paymentOptionsAdapter: PaymentOptionsAdapter? = null
    private lateinit var paymentOptionList: List<PayGayType?>
    private lateinit var paymentMethodList: MutableList<PayGayType>
    private var payMethodId: String? = null
    /**
     * Booking flags are held as the strings "true" or "false" because isWalletBooking is passed to
     * confirmPhoneBooking as text.
     */
    private var isBima = "false"
    /**
     * Holds the gateway address from the first reply until paymentApi replaces it with the full
     * request string, so success can match the second reply.
     */
    private var payGayUrl: String? = null
    private var htmlBody = ""
    private var totalPayableFare: Double = 0.0
    private var payOptionType = ""
    private var phoneBookingUrl = ""
    private var onlineBookingUrl = ""
    private var pnrNumber = ""
    private var isEPhoneBooking = "false"
    private var isWalletBooking = "false"
    /**
     * Sent unchanged as the app type on every confirmPhoneBooking call.
     */
    private var nativeAppType = "10"
    private var alertDialog: AlertDialog? = null


    fun setColorTheme() {
        // Theming runs only when a saved colour response exists; with none, the layout keeps its
        // own colours.
        val appColorResponse: AppColorCodes? = ModelPreferencesManager.getAppColorResponse()
        if (appColorResponse != null) {
            changeColorCode(
                appColorResponse.iconsAndButtonsColor,
                btnModifyTicketCommon, 11, appColorResponse.textTitleColor
            )
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            changeColorCode(
                appColorResponse.navBgColor,
                toolbar, 3, appColorResponse.textTitleColor
            )
            changeColorCode(
                appColorResponse.textFieldPlaceholderColor,
                tv_back, 0, appColorResponse.textFieldPlaceholderColor
            )
            // The placeholder colour string must be parseable by Color.parseColor, or this throws;
            // SRC_IN replaces the back icon's colour with it while keeping its shape.
            val parseColor: Int = Color.parseColor(appColorResponse.textFieldPlaceholderColor)
            toolbar_image_back.setColorFilter(parseColor, PorterDuff.Mode.SRC_IN)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_phone_confirm_booking)
        // The first-option flag in AppData is reset before any adapter is built in the calls
        // below.
        AppData.selectFirstOption = false
        // init must run first: it parses the intent extras and sets up the views that the theme
        // and adapters use.
        init()  // to initialize all id
        setColorTheme()
        setPaymentAdapter() // to display payment option list
        setPaymentMethodAdapter()
    }

    /**
     * Function to display payment method list
     */
    private fun setPaymentMethodAdapter() {
        // The list is rebuilt on every call, so its order fixes which row index maps to which id
        // in onClick.
        paymentMethodList = ArrayList<PayGayType>()

        var payGayType = PayGayType()
        payGayType.payGayTypeId = "1"
        payGayType.payGayTypeName = "Book Online"
        paymentMethodList.add(payGayType)

        // The wallet row with id "3" exists only when wallet booking is enabled; otherwise the
        // list holds just "Book Online".
        if (AppData.isWalletBooking) {
            payGayType = PayGayType()
            payGayType.payGayTypeId = "3"
            payGayType.payGayTypeName = "Pay From Wallet"
            paymentMethodList.add(payGayType)
        }
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        confirm_payment_method.layoutManager = layoutManager
        // The last argument -1 is passed to the adapter together with the list.
        paymentMethodAdapter = PaymentMethodAdapter(this, this, paymentMethodList, -1)
        confirm_payment_method.adapter = paymentMethodAdapter
    }

    override fun onClick(view: View, position: Int) {
        // Rows are told apart by the adapter's TAG placed on the view, so a tap in the options
        // list only sets payOptionType.
        if (view.tag == PaymentOptionsAdapter.TAG) {
            payOptionType = paymentOptionList[position]?.payGayTypeId.toString()
        } else if (view.tag == PaymentMethodAdapter.TAG) {
            payMethodId = paymentMethodList[position]?.payGayTypeId
            // Picking "Book Online" shows the gateway options and clears any earlier choice, so a
            // new option must be tapped before confirming; any other id is treated as wallet and
            // hides them.
            when (payMethodId) {
                "1" -> {
                    isEPhoneBooking = false.toString()
                    isWalletBooking = false.toString()
                    payOptionType = ""
                    visible(paymentOptionsLayout)
                }

                else -> {
                    gone(paymentOptionsLayout)
                    isEPhoneBooking = false.toString()
                    isWalletBooking = true.toString()
                    payOptionType = ""
                }
            }
        }
    }

    /**
     * @Method: init
     * @Description : to initialize views
     */
    private fun init() {
        tv_back.text = getString(R.string.confirm_phonebooking)
        paymentOptionsLayout = findViewById<LinearLayout>(R.id.layout_payment_option)
        isBima = AppData.isBimaEnabled.toString()
        // The saved login token, when present, is copied to AppData.authToken, which
        // phoneBookConfirmApi sends with the request.
        if (ModelPreferencesManager.getLoginResponse() != null) {
            val loginModel: LoginModel? = ModelPreferencesManager.getLoginResponse()
            if (loginModel?.body?.customer?.authenticationToken != null)
                AppData.authToken = loginModel?.body?.customer?.authenticationToken!!
        }
        // The caller must pass the ticket as JSON under "DATA" and the transaction under the
        // TRANSACTION key; success later sets a flag on the parsed transaction.
        ticketDetailsModel = Gson().fromJson(intent.getStringExtra("DATA"), TicketDetailsModel::class.java)
        transaction = Gson().fromJson(intent.getStringExtra(getString(R.string.TRANSACTION)), Transaction::class.java)
        if (ticketDetailsModel != null) {
            ticketDataSetAdapter()
        }
        clickListener()
    }

    /**
     * Function to display payment option list
     */
    private fun setPaymentAdapter() {
        paymentOptionList = ArrayList<PayGayType?>()
        // The empty list made above is replaced at once by the gateway list from getPayGateWay,
        // whose positions onClick indexes.
        paymentOptionList = getPayGateWay()
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        confirm_payment_options.layoutManager = layoutManager
        paymentOptionsAdapter = PaymentOptionsAdapter(this, this, paymentOptionList)
        confirm_payment_options.adapter = paymentOptionsAdapter
    }

    /**
     * @Method: ticketDataSetAdapter
     * @Description : set data to the ticket detail list
     */
    private fun ticketDataSetAdapter() {
        // Always builds six rows in a fixed order; a missing field still adds its row, with only
        // the label set and no value.
        val ticketDetailList = ArrayList<TicketData>()
        var walletBooking = false
        if (ticketDetailsModel.walletBooking != null) walletBooking = ticketDetailsModel.walletBooking!!

        val ticketNumber = TicketData()
        if (ticketDetailsModel.ticketNumber != null) {
            ticketNumber.name = "Ticket Number"
            ticketNumber.value = ticketDetailsModel.ticketNumber

        } else ticketNumber.name = "Ticket Number"
        ticketDetailList.add(ticketNumber)

        val seatNumber = TicketData()
        if (ticketDetailsModel.seatNumbers != null) {
            seatNumber.name = "Seat Numbers"
            seatNumber.value = ticketDetailsModel.seatNumbers
        } else seatNumber.name = "Seat Numbers"
        ticketDetailList.add(seatNumber)

        val origin = TicketData()
        if (ticketDetailsModel.origin != null) {
            origin.name = "Origin"
            origin.value = ticketDetailsModel.origin
        } else origin.name = "Origin"
        ticketDetailList.add(origin)

        val destination = TicketData()
        if (ticketDetailsModel.destination != null) {
            destination.name = "Destination"
            destination.value = ticketDetailsModel.destination
        } else destination.name = "Destination"
        ticketDetailList.add(destination)

        val travelDate = TicketData()
        if (ticketDetailsModel.travelDate != null) {
            travelDate.name = "Date of Journey"
            // The date format is found from the travel date string itself and then used to turn
            // that string into the EDMY form.
            val serverDateFormat = ticketDetailsModel.travelDate!!.getServerDateFormat()
            travelDate.value = ticketDetailsModel.travelDate!!.inputFormatToEDMY(serverDateFormat)
        } else travelDate.name = "Date of Journey"
        ticketDetailList.add(travelDate)

        val ticketStatus = TicketData()
        if (ticketDetailsModel.ticketStatus != null) {
            ticketStatus.name = "Status"
            ticketStatus.value = ticketDetailsModel.ticketStatus
        } else ticketStatus.name = "Status"
        ticketDetailList.add(ticketStatus)

        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        confirm_ticket_detail_list.layoutManager = layoutManager
        ticketDetailAdapter = TicketDetailAdapter(this, ticketDetailList)
        confirm_ticket_detail_list.adapter = ticketDetailAdapter
    }

    /**
     * @Method: clickListener
     * @Description : Function to perform the click listener operation
     */
    private fun clickListener() {
        btn_back.setOnClickListener(this)
        btnModifyTicketCommon.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Only the back and confirm buttons are registered in clickListener, so the button_cancel
        // branch is never reached through them.
        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }

            R.id.button_cancel -> {
            }

            R.id.btnModifyTicketCommon -> {
                Log.d(TAG, "payMethodId $payMethodId payOptionType $payOptionType")
                // Checks run in order: a method must be chosen; "1" also needs a gateway option;
                // "3" goes straight to the network check. Any other id does nothing.
                if (payMethodId != null) {
                    if (payMethodId == "1") {
                        if (payOptionType.isNotEmpty()) {
                            if (isNetworkAvailable(this)) {
                                phoneBookConfirmApi()
                            } else noNetworkToast()
                        } else toast(this, "Please select payment option")
                    } else if (payMethodId == "3") {
                        if (isNetworkAvailable(this)) {
                            phoneBookConfirmApi()
                        } else noNetworkToast()
                    }

                } else toast(this, "Please select payment method")
            }
        }
    }

    /**
     * @Description : Function to hit API
     */
    private fun phoneBookConfirmApi() {
        val apiInterface = APIClient.client!!.create(ApiInterface::class.java)
        // A null ticket number is sent as an empty string; payOptionType stays empty for wallet
        // bookings.
        val call = apiInterface.confirmPhoneBooking(ticketDetailsModel.ticketNumber ?: "", isWalletBooking, AppData.authToken, nativeAppType, payOptionType)
        // The request string is saved before the call so success can tell this reply apart from
        // the payment reply.
        phoneBookingUrl = call.request().toString()
        Log.d(TAG, "phoneBookingCall: phoneBookingUrl $phoneBookingUrl")
        ApiRepo.callRetrofit(call, this, phoneBookingUrl, this, this.findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    /**
     * @Description callback to handle API responses
     */
    override fun success(url: String, response: Any) {
        // The two url checks are separate ifs, not else-if, so both are tested for each reply.
        if (phoneBookingUrl == url) {
            Log.d(TAG, "phoneBookingUrl: response $response")
            val jsonResponse = response as JsonObject
            if (jsonResponse.has("ticket_number")) {
                toast(this, "success")
                updateFirebase("phoneBooking", "phoneBookingSuccess", this)
                // JsonElement.toString() returns the JSON literal, quotes included, so
                // "\"ABC123\"" becomes ABC123 once the quotes are removed.
                pnrNumber = jsonResponse.get("ticket_number").toString().replace("\"", "")
                var boardingPoints = ""
                var destination = ""
                var dateOfJourney = ""
                if (jsonResponse.has("origin")) boardingPoints = jsonResponse.get("origin").toString()
                if (jsonResponse.has("destination")) destination = jsonResponse.get("destination").toString()
                if (jsonResponse.has("travel_date")) dateOfJourney = jsonResponse.get("travel_date").toString().replace("\"", "")
                // The route label joins origin and destination, e.g. "Pune" and "Goa" give Pune -
                // Goa; with no origin it starts with " - ".
                boardingPoints += " - $destination"
                boardingPoints = boardingPoints.replace("\"", "")
                dateOfJourney = dateOfJourney.getDateEDMY()
                transaction.isEPhoneBooking = true
                val intent = Intent(this, BookingDetailsActivity::class.java)
                intent.putExtra(getString(R.string.PNR_NUMBER), pnrNumber)
                intent.putExtra(getString(R.string.BOARDING_DESTINATION), boardingPoints)
                intent.putExtra(getString(R.string.JOURNEY_DATE), dateOfJourney)
                intent.putExtra(getString(R.string.NAVIGATE_TYPE), getString(R.string.TICKET_DETAILS))
                startActivity(intent)
                // The activity closes so going back from the booking details skips this
                // confirmation screen.
                finish()
            } else if (jsonResponse.has("pay_gay_url")) {
                payGayUrl = jsonResponse.get("pay_gay_url").toString().replace("\"", "")
                // The gateway address is removed so that only the remaining reply fields become
                // the form fields of the payment request.
                jsonResponse.remove("pay_gay_url")
                if (isNetworkAvailable(this)) paymentApi(jsonResponse) else noNetworkToast()
            } else {
                if (jsonResponse.has("message")) toast(this, jsonResponse.get("message").toString().replace("\"", ""))
                updateFirebase("phoneBooking", "phoneBookingFailure", this)
            }
        }
        if (url == payGayUrl) {
            htmlBody = response.toString()
            // Text equal to "Failed", or HTML that contains "passenger_details", opens nothing and
            // shows no message.
            if (htmlBody != "Failed") {
                if (!htmlBody.contains("passenger_details")) {
                    // Assigning intent here replaces this activity's own intent with the new one
                    // before it is started.
                    intent = Intent(this, PaymentGatewayActivity::class.java)
                    intent.putExtra(getString(R.string.HTML_BODY), HtmlResponse().apply { htmlBody = this@PhoneBookingActivity.htmlBody })
                    intent.putExtra(getString(R.string.PNR_NUMBER), ticketDetailsModel.ticketNumber)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * @Description Function to call Payment API
     */
    private fun paymentApi(jsonObject: JsonObject) {
        // A lenient Gson lets malformed JSON be read; the scalars converter is added first, so
        // plain-text replies such as HTML come back as strings.
        val gson = GsonBuilder().setLenient().create()
        val retrofit = Retrofit.Builder()
            .baseUrl("http://203.0.113.2:3000/api/").callbackExecutor { Handler(Looper.getMainLooper()).post(it) }.addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create(gson)).build()
        val keys = HashMap<String, String>()

        val apiInterface = retrofit.create(ApiInterface::class.java)
        for (key in jsonObject.keySet()) {
            Log.d(TAG, "keys====> $key")
            // Each value is flattened to text with its quotes stripped: a number 250 becomes "250"
            // and the string "\"INR\"" becomes "INR".
            keys[key] = jsonObject.get(key).toString().replace("\"", "")
        }


        // payGayUrl is passed as the request address, then overwritten with the request string so
        // the reply can be matched in success.
        val paymentCall = apiInterface.payment(payGayUrl!!, keys)
        payGayUrl = paymentCall.request().toString()
        Log.d(TAG, "paymentCall: payGayUrl $payGayUrl  ${keys.size}")
        ApiRepo.callRetrofit(paymentCall, this, payGayUrl!!, this, this.findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    /**
     * @Method error
     * @Description callback to handle error messages
     */
    override fun error(error: String) {
        // Errors and failures behave the same way: the message is shown and a phone booking
        // failure event is logged through updateFirebase.
        toast(this, error)
        updateFirebase("phoneBooking", "phoneBookingFailure", this)
    }

    /**
     * @Method failure
     * @Description callback to handle failure messages
     */
    override fun failure(message: String) {
        // Shows the failure message and logs the same failure event as error.
        toast(this, message)
        updateFirebase("phoneBooking", "phoneBookingFailure", this)
    }
}
