/*
 * Shows one booked ticket, or the onward and return legs of a round trip, fetched from the ticket
 * details API by PNR. onCreate runs init first. init reads the stored return date and the Intent
 * extras, sets which views are visible, starts the request and fills the boarding fields from the
 * Transaction. setColorTheme then applies the stored colours. The response arrives in success,
 * which picks updateUi or the two per-leg methods; these fill the views, the passenger lists and
 * the drop-off coordinates that the locate buttons read later. Clicks go through onClick(View?),
 * which opens maps, sharing, rating, a tracking dialog or other screens.
 */
package com.pelvemex.mba.tsoperator.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.PassengersBookingAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.fragments.PreviousFragment
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.booking.Transaction
import com.pelvemex.mba.tsoperator.pojo.ticket_details.Onward
import com.pelvemex.mba.tsoperator.pojo.ticket_details.PassengerDetail
import com.pelvemex.mba.tsoperator.pojo.ticket_details.Return
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.common.inputFormatToEDMMMY
import com.pelvemex.mba.tsoperator.util.common.inputFormatToEDMY
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_booking_details.*

class BookingDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener, ApiListener {
    private val TAG = BookingDetailsActivity::class.java.simpleName
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var passengersBookingAdapter: PassengersBookingAdapter
    // Holds the API response only when success takes the single-ticket path; btnGoBack2 serialises
    // it, so before such a response arrives it sends an empty TicketDetailsModel.
    private var ticketObj = TicketDetailsModel()

    // Set from the Intent and shown in tvOriginDest until a response replaces that text.
    private var sourceDest = ""
    private var journeyDate = ""
    private var landmark = ""
    private var boardingPoint = ""
    // Boarding coordinates come from the Transaction extra; when tvLocateOrigin is tapped, "0.0"
    // counts as missing, the same as an empty string.
    private var latitude = "0.0"
    private var longitude = "0.0"
    // Onward drop-off coordinates, filled by updateUi or updateUiOnwards only when the response
    // gives both latitude and longitude; empty means none, which the destination button reports
    // with a toast.
    private var latitudeDest = ""
    private var longitudeDest = ""
    private var landmarkDest = ""
    private var droppingPoint = ""
    // Same for the return leg, filled only by updateUiReturn.
    private var latitudeDestReturn = ""
    private var longitudeDestReturn = ""
    private var landmarkDestReturn = ""
    private var droppingPointReturn = ""
    private var pnrNumber = ""
    // Stays empty when the Intent has no NAVIGATE_TYPE extra. It decides the back and home icons
    // and the back behaviour. Together with AppData.isRoundTrip and returnDate, it also decides
    // whether success splits the response into two legs.
    private var navigateType = ""
    // Read from preferences by getPrefData; a non-empty value is one of the conditions for the
    // round-trip layout and for the two-leg response handling.
    private var returnDate = ""
    private var bookingType = ""
    private var transaction = Transaction()
    // Ticket passed in the Intent; updateUiOnwards reads its travelDate when navigateType is
    // empty. success declares a local of the same name, so inside success the name means the
    // response, not this field.
    private var ticketDetailsModel: TicketDetailsModel =TicketDetailsModel()
    // Request string of the last ticket details call, set in ticketDetailsApi before the call is
    // handed to ApiRepo.
    private lateinit var ticketDetailUrl:String
    // Replaced by the stored colours in setColorTheme; when that returns null, both the theming
    // and the dialog button colouring are skipped.
    private var colorCodes: AppColorCodes? = AppColorCodes()
    // Stays null until the first success dialog is shown, so showDialog shows at most one per
    // activity instance, even when both legs call it.
    private var updateDialog: AlertDialog? = null

    // Applies the colours from ModelPreferencesManager to buttons, headers and icons; each view
    // gets its own integer argument to changeColorCode alongside the colour strings.
    fun setColorTheme() {
        colorCodes = ModelPreferencesManager.getAppColorResponse()
        colorCodes?.let {
            tvTrackBus.changeColorCode(it.iconsAndButtonsColor, 0, it.textTitleColor)
            tvLocateOrigin.changeColorCode(it.iconsAndButtonsColor, 0, it.textTitleColor)
            tvLocateDesination.changeColorCode(it.iconsAndButtonsColor, 0, it.textTitleColor)
            tvShareDetails.changeColorCode(it.iconsAndButtonsColor, 10, it.textTitleColor)
            text_round_trip_details.changeColorCode(it.iconsAndButtonsColor, 0, it.textTitleColor)
            tvLocateOriginReturn.changeColorCode(it.iconsAndButtonsColor, 0, it.textTitleColor)
            tvLocateDesinationReturn.changeColorCode(it.iconsAndButtonsColor, 0, it.textTitleColor)
            tvOnwardJourneyTitle.changeColorCode(it.iconsAndButtonsColor, 0, it.textTitleColor)
            tvRateService.changeColorCode(it.iconsAndButtonsColor, 0, it.textTitleColor)
            btnGoBack.changeColorCode(it.iconsAndButtonsColor, 1, it.textTitleColor)
            btnGoBack2.changeColorCode(it.iconsAndButtonsColor, 11, it.textTitleColor)
            card_view_header.changeColorCode(it.navBgColor, 6, it.textTitleColor)
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such
            // as an empty one. The parsed value tints the three toolbar icons with SRC_IN, which
            // keeps each icon's shape and replaces its colour.
            var headingTextColor=Color.parseColor(it.textFieldPlaceholderColor)
            tv_roundtrip_tckdt.changeColorCode(it.textFieldPlaceholderColor, 0, it.textFieldPlaceholderColor)
            img_home_toolbar.setColorFilter(headingTextColor, android.graphics.PorterDuff.Mode.SRC_IN)
            img_back.setColorFilter(headingTextColor, android.graphics.PorterDuff.Mode.SRC_IN)
            img_home.setColorFilter(headingTextColor, android.graphics.PorterDuff.Mode.SRC_IN)
            tvOriginDest.changeColorCode(it.textFieldPlaceholderColor, 0, it.textFieldPlaceholderColor)
            tvDate.changeColorCode(it.textFieldPlaceholderColor, 0, it.textFieldPlaceholderColor)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_details)
        // init must follow setContentView because it reaches views through the synthetic layout
        // properties; setColorTheme runs last, after init has set the visibilities.
        init()
        setColorTheme()
    }

    private fun init() {
        // Runs first because the round-trip visibility check below reads returnDate.
        getPrefData()
        // Any exception here is logged and skips the remaining extras and the button visibility,
        // leaving their defaults. Examples are a failed cast of a Serializable extra or a null
        // string reaching !!.
        try {
            if (intent.hasExtra(getString(R.string.BOARDING_DESTINATION))) {
                sourceDest = intent.getStringExtra(getString(R.string.BOARDING_DESTINATION))!!
            }

            if (intent.hasExtra(getString(R.string.JOURNEY_DATE))) {
                journeyDate = intent.getStringExtra(getString(R.string.JOURNEY_DATE))!!
            }
            if (intent.hasExtra(getString(R.string.PNR_NUMBER))) {
                pnrNumber = intent.getStringExtra(getString(R.string.PNR_NUMBER))!!
            }

            if (intent.hasExtra(getString(R.string.TRANSACTION))) {
                transaction = intent.getSerializableExtra(getString(R.string.TRANSACTION)) as Transaction
            }

            if (intent.hasExtra(getString(R.string.NAVIGATE_TYPE))) {
                navigateType = intent.getStringExtra(getString(R.string.NAVIGATE_TYPE))!!
            }
            if (intent.hasExtra(getString(R.string.TICKET_DETAILS))) {
                ticketDetailsModel = intent.getSerializableExtra(getString(R.string.TICKET_DETAILS)) as TicketDetailsModel
            }

            if (intent.hasExtra(getString(R.string.BOOKING_TYPE))) {
                bookingType = intent.getStringExtra(getString(R.string.BOOKING_TYPE))!!
            }

            // A booking from PreviousFragment offers rating instead of tracking; any other booking
            // type, including none, shows tracking. Example: bookingType equal to
            // PreviousFragment.TAG hides tvTrackBus and shows tvRateService.
            if (bookingType.isNotEmpty()) {

                if(bookingType== PreviousFragment.TAG){
                    gone(tvTrackBus)
                    visible(tvRateService)
                }else{

                    visible(tvTrackBus)
                    gone(tvRateService)
                }

            }else{
                visible(tvTrackBus)
                gone(tvRateService)
            }

        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg ${e.message}")
        }



        Log.d(TAG, "journeyDate===> $journeyDate")

        // Without a navigate type, the back arrow is shown and the round-trip views keep their
        // layout visibility. With one, the home icon replaces the back arrow. The round-trip
        // layout then appears only when AppData.isRoundTrip is set and a return date was stored.
        if (navigateType.isEmpty()) {
            visible(img_back)
            gone(img_home)
        } else {
            gone(img_back)
            visible(img_home)

            if (AppData.isRoundTrip) {
                if (returnDate.isNotEmpty()) {
                    visible(layout_round_trip)
                    visible(layoutOnwardJourneyTitle)
                    visible(toolbar_round)
                    gone(card_view_header)
                } else {
                    gone(layout_round_trip)
                    gone(layoutOnwardJourneyTitle)
                    gone(toolbar_round)
                    visible(card_view_header)
                }
            } else {
                gone(layout_round_trip)
                gone(layoutOnwardJourneyTitle)
                gone(toolbar_round)
                visible(card_view_header)
            }
        }

        // Both branches behave alike: the request is sent only when a network is available;
        // otherwise a toast reports no network.
        if (navigateType.isEmpty()) {
            if (this.isNetworkAvailable()) {
                ticketDetailsApi()
            } else {
                this.noNetworkToast()
            }
        } else {
            if (this.isNetworkAvailable()) {
                ticketDetailsApi()
            } else {
                this.noNetworkToast()
            }
        }

        // These are provisional values from the Intent; success overwrites tvOriginDest and tvDate
        // once the response arrives.
        tvOriginDest.setText(sourceDest)
        tvDate.setText(journeyDate)

        // Null Transaction fields leave the views and the default values unchanged, so the
        // boarding latitude and longitude stay at "0.0" when absent.
        if (transaction.time != null) tvTimeBoarding.setText(transaction.time)
        if (transaction.originName != null) tvOrigin.setText(transaction.originName)
        if (transaction.landmark != null) landmark = transaction.landmark!!
        if (transaction.destinationName != null) tvDestination.setText(transaction.destinationName)
        if (transaction.boardingPoint != null) boardingPoint = transaction.boardingPoint!!
        if (transaction.latitude != null) latitude = transaction.latitude!!
        if (transaction.longitude != null) longitude = transaction.longitude!!

        // Listeners are attached last, after the fields they read have their initial values.
        clickListener()
    }

    private fun getPrefData() {
        // Reads the return date stored under this preference key; null leaves returnDate empty.
        if (ModelPreferencesManager.getString("pref return date") != null) {
            returnDate = ModelPreferencesManager.getString("pref return date")!!
        }
    }

    // Every listed view routes to onClick(View?); tvLocateOriginReturn and btnGoBack are themed
    // but not registered here.
    private fun clickListener(){
        tvShareDetails.setOnClickListener (this)
        tvShareDetailsReturn.setOnClickListener (this)
        tvLocateOrigin.setOnClickListener (this)
        img_back.setOnClickListener (this)
        tvTrackBus.setOnClickListener (this)
        tvRateService.setOnClickListener (this)
        tvLocateDesination.setOnClickListener (this)
        tvLocateDesinationReturn.setOnClickListener (this)
        img_home.setOnClickListener (this)
        img_home_toolbar.setOnClickListener (this)
        btnGoBack2.setOnClickListener (this)
    }
    // Creates a new vertical LinearLayoutManager on each call, since a LayoutManager can serve
    // only one RecyclerView, and passes the ticket number to the adapter along with the passenger
    // list.
    private fun setPassengersAdapter(passengerDetails: List<PassengerDetail>, ticketNumber: String) {
        layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false)
        rvPassengers.layoutManager = layoutManager
        passengersBookingAdapter =
                PassengersBookingAdapter(this, this,passengerDetails, ticketNumber)
        rvPassengers.adapter = passengersBookingAdapter
    }

    // Same as setPassengersAdapter but for rvPassengersReturn; it overwrites the shared adapter
    // field, which afterwards refers to the return list's adapter.
    private fun setPassengersAdapterReturn(passengerDetails: List<PassengerDetail>, ticketNumber: String) {
        layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false)
        rvPassengersReturn.layoutManager = layoutManager
        passengersBookingAdapter =
                PassengersBookingAdapter(this, this,passengerDetails, ticketNumber)
        rvPassengersReturn.adapter = passengersBookingAdapter
    }

    // The OnItemClickListener callback has an empty body, so item clicks reported through it have
    // no effect.
    override fun onClick(view: View, position: Int) {

    }

    // Each branch returns false, so the key is not reported as consumed. Back opens HomeActivity
    // and finishes this screen in two cases: UPDATE is set to "update", or there is no UPDATE and
    // no navigate type. Assigning intent replaces what getIntent returns afterwards.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                return if (intent.hasExtra("UPDATE")) {
                    if (intent.getStringExtra("UPDATE") == "update") {
                        intent = Intent(this, HomeActivity::class.java)
                        startActivity(intent)
                        finish()
                        false
                    } else {
                        false
                    }
                } else {
                    if (navigateType.isNotEmpty()) {
                        false
                    } else {
                        intent = Intent(this, HomeActivity::class.java)
                        startActivity(intent)
                        finish()
                        false
                    }
                }
            }
            else -> {
                return false
            }
        }
    }

    override fun onClick(v: View?) {
        when(v?.id) {

            R.id.tvShareDetails, R.id.tvShareDetailsReturn -> {
                shareVehicleDetails()
            }

            R.id.tvLocateOrigin -> {
                // Worked case: a Transaction without coordinates leaves latitude at "0.0", so the
                // toast appears instead of the map.
                if (latitude.isEmpty() || longitude.isEmpty() || latitude == "0.0" || longitude == "0.0") {
                    this@BookingDetailsActivity.toast("No latitude longitude found")
                } else {
                    val intent = Intent(this@BookingDetailsActivity, LocateMapActivity::class.java)
                    // The boarding point goes under the BoardingPoint key, and
                    // BOARDING_OR_DROPPING carries the BoardingPoint string.
                    intent.putExtra(getString(R.string.BOARDING_OR_DROPPING), getString(R.string.BoardingPoint))
                    intent.putExtra(getString(R.string.LANDMARK), landmark)
                    intent.putExtra(getString(R.string.BoardingPoint), boardingPoint)
                    intent.putExtra(getString(R.string.LATITUDE), latitude)
                    intent.putExtra(getString(R.string.LONGITUDE), longitude)
                    startActivity(intent)
                }
            }

            R.id.img_back -> {
                // An UPDATE extra with any other value makes this a no-op. Without UPDATE, a set
                // navigate type goes back through onBackPressed and an empty one goes to
                // HomeActivity.
                if (intent.hasExtra("UPDATE")) {
                    if (intent.getStringExtra("UPDATE") == "update") {
                        intent = Intent(this, HomeActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                } else {
                    if (navigateType.isNotEmpty()) {
                        this@BookingDetailsActivity.onBackPressed()
                    } else {
                        intent = Intent(this, HomeActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                }
            }

            R.id.btnGoBack2 -> {
                    // Sends the Transaction and the last single-ticket response as JSON strings
                    // under TRANSACTION and DATA, then finishes; ticketObj is an empty model if no
                    // single-ticket response has arrived.
                    Log.d(TAG, "ticketDetailsModel " + ticketObj.seatNumbers)
                    intent = Intent(this, PhoneBookingActivity::class.java)
                    intent.putExtra(getString(R.string.TRANSACTION), Gson().toJson(transaction))
                    intent.putExtra("DATA", Gson().toJson(ticketObj))
                    startActivity(intent)
                    finish()
            }

            R.id.tvTrackBus -> {
                this@BookingDetailsActivity.trackBusDialog()
            }

            R.id.tvRateService -> {
                // Only the PNR is passed on to RateServiceActivity.
                val intent1 = Intent(this@BookingDetailsActivity, RateServiceActivity::class.java)
                intent1.putExtra(getString(R.string.PNR_NUMBER), pnrNumber)
                startActivity(intent1)
            }

            R.id.tvLocateDesination, R.id.tvLocateDesinationReturn -> {
                // One branch serves both legs: the locals shadow the fields and pick the return
                // values when the tapped view is tvLocateDesinationReturn. Unlike the origin
                // check, only empty strings count as missing here.
                val isReturn = v?.id == R.id.tvLocateDesinationReturn
                val latitudeDest = if (isReturn) latitudeDestReturn else latitudeDest
                val longitudeDest = if (isReturn) longitudeDestReturn else longitudeDest
                if (latitudeDest.isEmpty() || longitudeDest.isEmpty()) {
                    this@BookingDetailsActivity.toast("No latitude longitude found")
                } else {
                    val intent = Intent(this, LocateMapActivity::class.java)
                    // The drop-off address goes under the BoardingPoint key, the same key the
                    // origin button uses, with BOARDING_OR_DROPPING set to DroppingPoint.
                    intent.putExtra(getString(R.string.BOARDING_OR_DROPPING), getString(R.string.DroppingPoint))
                    intent.putExtra(getString(R.string.LANDMARK), if (isReturn) landmarkDestReturn else landmarkDest)
                    intent.putExtra(getString(R.string.BoardingPoint), if (isReturn) droppingPointReturn else droppingPoint)
                    intent.putExtra(getString(R.string.LATITUDE), latitudeDest)
                    intent.putExtra(getString(R.string.LONGITUDE), longitudeDest)
                    startActivity(intent)
                }
            }


            // Both home icons open HomeActivity and finish this screen.
            R.id.img_home -> {
                intent = Intent(this, HomeActivity::class.java)
                startActivity(intent)
                finish()
            }

            R.id.img_home_toolbar -> {
                intent = Intent(this, HomeActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
    }
    private fun shareVehicleDetails() {
        val sharingIntent = Intent()
        sharingIntent.action = Intent.ACTION_SEND
        sharingIntent.type = "text/plain"

        // Shares plain text made of "Ticket Number : " and the PNR from the Intent, through a
        // chooser whose title is the R.string.empty resource.
        val shareBody = "Ticket Number : "+pnrNumber
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        val chooserTitle = getString(R.string.empty)
        startActivity(Intent.createChooser(sharingIntent, chooserTitle));
    }

    private fun ticketDetailsApi() {
        // The PNR is the only value sent; the two other parameters are empty strings, and
        // getClient is asserted non-null.
        val call = APIClient.getClient()!!.create(ApiInterface::class.java)
                .ticketDetails(
                        pnrNumber,
                    "",
                        ""
                )
        // request() builds the request without running the call; its string form is logged and
        // handed to callRetrofit.
        ticketDetailUrl = call.request().toString()

        Log.d(TAG, "ticketCall: ticketDetailUrl $ticketDetailUrl")
        // callRetrofit receives this activity, which implements ApiListener, and progress_bar; the
        // outcome comes back through success, error or failure.
        ApiRepo.callRetrofit(call, this@BookingDetailsActivity, ticketDetailUrl, this@BookingDetailsActivity, progress_bar,this@BookingDetailsActivity)
    }

    override fun success(url: String, response: Any) {
        // The cast assumes callRetrofit hands over a TicketDetailsModel; any other type throws
        // ClassCastException.
        val ticketDetailsModel = response as TicketDetailsModel
        // A round trip answer carries the onward and the return leg separately
        if (AppData.isRoundTrip && returnDate.isNotEmpty() && navigateType.isNotEmpty()) {
            // A leg is drawn only when it is present and its code is null; otherwise its message,
            // if any, is toasted and its views keep their previous text.
            if (ticketDetailsModel.onwardJourney != null && ticketDetailsModel.onwardJourney?.code == null) {
               updateUiOnwards(ticketDetailsModel.onwardJourney!!)
            } else {
                ticketDetailsModel.onwardJourney?.message?.let {
                    this@BookingDetailsActivity.toast(it)
                }
            }
            // The return leg is drawn after the onward one, so tvOriginDest and tvDate end up
            // showing the return leg. Example: onward A to B and return B to A leave the header
            // reading "B - A".
            if (ticketDetailsModel.returnJourney != null && ticketDetailsModel.returnJourney?.code == null) {
                updateUiReturn(ticketDetailsModel.returnJourney!!)
            } else {
                ticketDetailsModel.returnJourney?.message?.let {
                    this@BookingDetailsActivity.toast(it)
                }
            }
        } else {
            // An empty or missing ticket number counts as failure; the server message is shown, or
            // server_error when there is none. Only this path stores the response in ticketObj,
            // after updateUi has run.
            if (!ticketDetailsModel.ticketNumber.isNullOrEmpty()) {
                updateUi(ticketDetailsModel)
                ticketObj = ticketDetailsModel
            } else {
                val messageToShow = ticketDetailsModel.message ?: getString(R.string.server_error)
                this@BookingDetailsActivity.toast(messageToShow)
            }
        }
    }

    private fun updateUiReturn(returnJourney: Return) {
        // origin and destination are turned into text with toString, so a null one appears as
        // "null" in the header.
        val sourceDes = returnJourney.origin.toString() + " - " + returnJourney.destination.toString()
        tvOriginDest.text = sourceDes
        tvOriginReturn.text = returnJourney.origin
        tvDestinationReturn.text = returnJourney.destination

        val boardingDetails = returnJourney.boardingDetails
        // A missing boarding or drop-off block shows "-" for the time and sets the landmark text
        // to null, which a TextView shows as empty.
        tvTimeBoardingReturn.text = boardingDetails?.depTime ?: "-"

        val dropOffDetails = returnJourney.dropOffDetails

        tvTimeDroppingReturn.text = dropOffDetails?.arrTime ?: "-"
        tvOriginLandmarkReturn.text = boardingDetails?.address
        tvDestLandmarkReturn.text = dropOffDetails?.address
        tvBusTypeReturn.text = returnJourney.busType


        // getServerDateFormat gives the format used to read travelDate, and inputFormatToEDMY
        // rewrites it; a null travelDate yields "Date: " followed by the empty string resource.
        val serverDateFormat = returnJourney.travelDate?.let { getServerDateFormat(it) }
        val formattedDate = serverDateFormat?.let { inputFormatToEDMY(returnJourney.travelDate!!, it) }
        tvReturnDate.text = "Date: ${formattedDate ?: getString(R.string.empty)}"

        tvBusNoReturn.text = returnJourney.serviceNumber

        // Both branches read returnJourney.travelDate and format it the same way for tvDate.
        if (navigateType.isEmpty()) {
            val bookingFormat = returnJourney.travelDate?.let { getServerDateFormat(it) }
            val bookingDate = bookingFormat?.let { inputFormatToEDMMMY(returnJourney.travelDate!!, it) }
            tvDate.text = bookingDate ?: getString(R.string.empty)

        } else {
            val travelFormat = returnJourney.travelDate?.let { getServerDateFormat(it) }
            val travelDate = travelFormat?.let { inputFormatToEDMMMY(returnJourney.travelDate!!, it) }
            tvDate.text = travelDate ?: getString(R.string.empty)
        }

        // The adapter is set only for a non-empty list; ticketNumber is asserted non-null when
        // that happens.
        if (returnJourney.passengerDetails != null) {
            if (returnJourney.passengerDetails!!.isNotEmpty()) {
                setPassengersAdapterReturn(returnJourney.passengerDetails!!, returnJourney.ticketNumber!!)
            }
        }

        // Return drop-off coordinates are stored only when both are non-empty; otherwise the
        // earlier values, empty by default, remain.
        if (dropOffDetails != null) {
            if (!dropOffDetails.latitude.isNullOrEmpty() && !dropOffDetails.longitude.isNullOrEmpty()) {
                latitudeDestReturn = dropOffDetails.latitude!!
                longitudeDestReturn = dropOffDetails.longitude!!
                landmarkDestReturn = dropOffDetails.landmark ?: ""
                droppingPointReturn = dropOffDetails.address ?: ""
            }
        }

        // The dialog appears only after the data is shown; showDialog itself limits it to one.
        if (intent.hasExtra("UPDATE") && intent.getStringExtra("UPDATE") == "update") {
            showDialog()
        }

    }

    private fun updateUiOnwards(onwardJourney: Onward) {
        // String templates also turn a null origin into "null" here, while the single fields fall
        // back to the empty string resource.
        val sourceDes = "${onwardJourney.origin} - ${onwardJourney.destination}"
        tvOriginDest.text = sourceDes
        tvOrigin.text = onwardJourney.origin ?: getString(R.string.empty)
        tvDestination.text = onwardJourney.destination ?: getString(R.string.empty)

        val boardingDetails = onwardJourney.boardingDetails
        tvTimeBoarding.text = boardingDetails?.depTime ?: "-"

        val dropOffDetails = onwardJourney.dropOffDetails
        tvTimeDropping.text = dropOffDetails?.arrTime ?: "-"

        tvOriginLandmark.text = boardingDetails?.address ?: getString(R.string.empty)
        tvDestLandmark.text = dropOffDetails?.address ?: getString(R.string.empty)
        tvBusType.text = onwardJourney.busType ?: getString(R.string.empty)

        val serverDateFormat = onwardJourney.travelDate?.let { getServerDateFormat(it) }
        val formattedDate = serverDateFormat?.let { inputFormatToEDMY(onwardJourney.travelDate!!, it) }

        tvOnwardsDate.text = "Date: ${formattedDate ?: getString(R.string.empty)}"
        tvBusNo.text = onwardJourney.serviceNumber

        // With no navigate type, the header date comes from the ticketDetailsModel field passed in
        // the Intent, not from this leg. success calls this method only when navigateType is set,
        // so from there the leg's date is used.
        if (navigateType.isEmpty()) {
            val bookingFormat = ticketDetailsModel.travelDate?.let { getServerDateFormat(it) }
            val bookingDate = bookingFormat?.let { inputFormatToEDMMMY(ticketDetailsModel.travelDate!!, it) }
            tvDate.text = bookingDate ?: getString(R.string.empty)
        } else {
            val travelFormat = onwardJourney.travelDate?.let { getServerDateFormat(it) }
            val travelDate = travelFormat?.let { inputFormatToEDMMMY(onwardJourney.travelDate!!, it) }
            tvDate.text = travelDate ?: getString(R.string.empty)

        }

        if (onwardJourney.passengerDetails != null) {
            if (onwardJourney.passengerDetails!!.isNotEmpty()) {
                setPassengersAdapter(onwardJourney.passengerDetails!!, onwardJourney.ticketNumber!!)
            }
        }

        // Fills the onward drop-off fields read by tvLocateDesination, under the same both-present
        // rule as the return leg.
        if (dropOffDetails != null) {
            if (!dropOffDetails.latitude.isNullOrEmpty() && !dropOffDetails.longitude.isNullOrEmpty()) {
                latitudeDest = dropOffDetails.latitude!!
                longitudeDest = dropOffDetails.longitude!!
                landmarkDest = dropOffDetails.landmark ?: ""
                droppingPoint = dropOffDetails.address ?: ""
            }
        }

        if (intent.hasExtra("UPDATE") && intent.getStringExtra("UPDATE") == "update") {
            showDialog()
        }

    }

    private fun updateUi(ticketDetailsModel: TicketDetailsModel) {
        // Fills the single-ticket views; unlike the leg methods, only tvDate gets a date,
        // formatted with inputFormatToEDMMMY.
        val sourceDes = "${ticketDetailsModel.origin} - ${ticketDetailsModel.destination}"
        tvOriginDest.text = sourceDes

        tvOrigin.text = ticketDetailsModel.origin
        tvDestination.text = ticketDetailsModel.destination
        val boardingDetails = ticketDetailsModel.boardingDetails
        tvTimeBoarding.text = boardingDetails?.depTime ?: "-"
        val dropOffDetails = ticketDetailsModel.dropOffDetails
        tvTimeDropping.text = dropOffDetails?.arrTime ?: "-"

        tvOriginLandmark.text = boardingDetails?.address
        tvDestLandmark.text = dropOffDetails?.address

        tvBusType.text = ticketDetailsModel.busType
        tvBusNo.text = ticketDetailsModel.serviceNumber

        val serverDateFormat = ticketDetailsModel.travelDate?.let { getServerDateFormat(it) }
        val travelDate = serverDateFormat?.let { inputFormatToEDMMMY(ticketDetailsModel.travelDate!!, it) }
        tvDate.text = travelDate ?: getString(R.string.empty)

        if (ticketDetailsModel.passengerDetails != null) {
            if (ticketDetailsModel.passengerDetails!!.isNotEmpty()) {
                setPassengersAdapter(ticketDetailsModel.passengerDetails!!, ticketDetailsModel.ticketNumber!!)
            }
        }

        // Same drop-off rule as the legs: both coordinates must be non-empty.
        if (dropOffDetails != null) {
            if (!dropOffDetails.latitude.isNullOrEmpty() && !dropOffDetails.longitude.isNullOrEmpty()) {
                latitudeDest = dropOffDetails.latitude!!
                longitudeDest = dropOffDetails.longitude!!
                landmarkDest = dropOffDetails.landmark ?: ""
                droppingPoint = dropOffDetails.address ?: ""
            }
        }

        if (intent.hasExtra("UPDATE") && intent.getStringExtra("UPDATE") == "update") {
            showDialog()
        }

        // btnGoBack2 stays visible only when the Transaction has isEPhoneBooking true and the
        // status is not Cancelled, compared ignoring case; the return skips the gone call.
        // Example: a status of "CANCELLED" or a null isEPhoneBooking hides the button.
        if (transaction.isEPhoneBooking != null && transaction.isEPhoneBooking!!) {
            if(!ticketDetailsModel.ticketStatus.equals("Cancelled",true)){
                visible(btnGoBack2)
                return
            }

        }
        gone(btnGoBack2)

    }

    private fun showDialog() {
        // Builds the dialog on each call but shows it only the first time; the stored reference
        // stays set after dismissal, so later calls show nothing.
        val builder = AlertDialog.Builder(this)
        builder.setTitle("SUCCESS")
        builder.setMessage("Updated successfully")
        builder.setCancelable(true)
        builder.setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
        if (updateDialog == null) updateDialog = builder.show()
    }

    // Only logged; the screen keeps whatever init put there.
    override fun error(error: String) {
        Log.d(TAG, "error " + error)
    }

    // Also only logged, with no message to the user.
    override fun failure(message: String) {
        Log.d(TAG, "message " + message)
    }

    private fun trackBusDialog() {
        // Records a tracking-button event through updateFirebase before the dialog opens.
        updateFirebase("trackbusbutton", "trackBusButton", this)

        val alertDialogBuilder = AlertDialog.Builder(this@BookingDetailsActivity)
        val inflater = this.layoutInflater
        // Inflated without a parent because the dialog supplies its own container; the lint
        // warning this triggers is suppressed.
        @SuppressLint("InflateParams") val dialogLayout = inflater.inflate(R.layout.dialog_track_bus, null)

        // With no stored colours, the download button keeps its layout style.
        colorCodes?.let {
            var  colorText = it.textTitleColor

            dialogLayout.findViewById<Button>(R.id.btn_download).changeColorCode(colorText, 11, it.iconsAndButtonsColor)

        }


        val dialog = alertDialogBuilder.create()
        dialog.setCancelable(true)
        // Both buttons cancel the dialog before handing a link to openUrl.
        dialogLayout.findViewById<View>(R.id.btn_open_browser).setOnClickListener { v: View? ->
            dialog.cancel()
            openUrl("http://www.fleetview.example/")
        }
        dialogLayout.findViewById<View>(R.id.btn_download).setOnClickListener { v: View? ->
            dialog.cancel()
            openUrl("https://play.google.com/store/apps/details?id=com.example.fleetview&hl=en")
        }
        dialog.setView(dialogLayout)
        dialog.show()
    }

    private fun openUrl(url: String) {
        // Opens the link with ACTION_VIEW, so the system picks the app that handles the URI.
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(url)
        startActivity(i)
    }
}
