/*
 * Shows the seat map of one bus service and lets the user pick seats before moving on to boarding,
 * dropping or traveller details. Trip details arrive as intent extras in init; every onResume that
 * is not a return from BoardingDroppingActivity clears the selection and fetches service details
 * from one of three endpoints. success() turns the response into legends, stage lists and fare
 * filter chips, and through serviceDetailsResponse and coachlistMake into a lower and an optional
 * upper GridLayout of seat views. Each seat view carries a SeatStatusData tag and an id that
 * indexes seatInfoL or seatInfoU, which onClick and seatSelection use to add seats to or drop them
 * from selectedSeatDetails. Fare chip taps set selectedFilterPrice and redraw both grids from the
 * stored serviceDetails, and the Done button saves the choice to preferences and picks the next
 * screen from the bus-point fare and round-trip settings.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.BusPagerAdapter
import com.pelvemex.mba.tsoperator.adapter.ColorLegendsAdapter
import com.pelvemex.mba.tsoperator.adapter.FilterPriceAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.fragments.ActionBottomDialogFragment
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.booking.SeatStatusData
import com.pelvemex.mba.tsoperator.pojo.color_legends.ColorLegends
import com.pelvemex.mba.tsoperator.pojo.filter_price.FilterPriceModel
import com.pelvemex.mba.tsoperator.pojo.service_details.DriverPosition
import com.pelvemex.mba.tsoperator.pojo.service_details.SeatDetail
import com.pelvemex.mba.tsoperator.pojo.service_details.ServiceDetails
import com.pelvemex.mba.tsoperator.pojo.service_details.StageDetail
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pojo.tabs.Tabs
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getDateDMY
import com.pelvemex.mba.tsoperator.util.common.getDateDMYY
import com.pelvemex.mba.tsoperator.util.common.getSelectedSeats
import com.pelvemex.mba.tsoperator.util.common.setBoarding
import com.pelvemex.mba.tsoperator.util.common.setBoardingPoint
import com.pelvemex.mba.tsoperator.util.common.setBoardingPointReturn
import com.pelvemex.mba.tsoperator.util.common.setCancellationPolicies
import com.pelvemex.mba.tsoperator.util.common.setDropping
import com.pelvemex.mba.tsoperator.util.common.setDroppingPoint
import com.pelvemex.mba.tsoperator.util.common.setDroppingPointReturn
import com.pelvemex.mba.tsoperator.util.common.setSelectedSeats
import com.pelvemex.mba.tsoperator.util.common.setSelectedSeatsReturn
import com.pelvemex.mba.tsoperator.util.common.setStageDetails
import com.pelvemex.mba.tsoperator.util.constants.RESULT_CODE_SOURCE
import com.pelvemex.mba.tsoperator.util.constants.RESULT_CODE_DESTINATION
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout

import kotlinx.android.synthetic.main.dialog_legend_colors.*
import kotlinx.android.synthetic.main.layout_coach_details.*

@Suppress("DEPRECATION")
class CoachActivity : AppCompatActivity(), View.OnClickListener, ApiListener, OnItemClickListener{

    private val TAG = CoachActivity::class.java.simpleName
    private var resId = ""
    private var deviceId = ""
    private var authToken = ""
    private var source: String = ""
    private var destination: String = ""
    private var sourceId: String = ""
    private var destinationId: String = ""
    private var journeyDate: String? = null
    private var journeyDuration: String? = null
    private var busType: String = ""
    private var busName: String = ""
    private var departureTime: String = ""
    // Sent as the round-trip argument of every service-details request; nothing in this class
    // changes it from "false".
    private var isRoundTrip: String = "false"
    // Set from the SCREEN_IS_ROUND extra. When true the selection is saved with
    // setSelectedSeatsReturn and must match the onward seat count, and the Done flow goes to the
    // travellers screen instead of to another route search.
    private var isRound = false
    // Index in filterPriceList of the highlighted fare chip. Index 0 is the "ALL" chip whenever
    // the list was built from a response.
    var seletedFareTab = 0
    // Text color for the highlighted deck tab. It is white unless setColorTheme gets as far as
    // parsing textTitleColor.
    var buttonTextColor = 0
    private var selectedTabColor = ""
    private var upperAvalibility: Boolean? = false
    // Tag status codes. The two AVAILABLE codes also tell seatSelection which deck list a seat
    // view indexes into.
    var LOWER_STATUS_AVAILABLE = 1
    var UPPER_STATUS_AVAILABLE = 3
    var STATUS_BOOKED = 2
    var STATUS_SOCIAL_DISTANCING = 4
    // coachlistMake overwrites this with LOWER_STATUS_AVAILABLE or UPPER_STATUS_AVAILABLE before
    // it draws a deck, so each available seat's tag records the deck it was drawn on.
    var STATUS_AVAILABLE = 0
    // Empty until the first chip is drawn, "ALL" for chip 0, otherwise a whole-number price
    // string. It is compared as a Double against seat fares, so "750" matches a fare of 750.0.
    private var selectedFilterPrice: String = ""
    // Points at seatInfoL or seatInfoU, whichever seatSelection picked last. If a tag's status
    // matches neither deck, the previous choice stays in place.
    var seatInfoDetails = ArrayList<SeatDetail>()
    // Non-gangway seats of each deck in view-id order. A seat view with id n is entry n - 1. Both
    // lists are replaced on every redraw.
    var seatInfoL = ArrayList<SeatDetail>()
    var seatInfoU = ArrayList<SeatDetail>()
    // Available-seat counts per deck, shown in the tab labels. serviceDetailsResponse only
    // increments them, so every caller zeroes them first.
    private var lowerAvailableSeat = 0
    private var upperAvailableSeat = 0
    var selectedIds: String = ""
    // The current selection. It survives grid redraws because coachlistMake re-marks seats by
    // number, but onResume clears it unless gotoBPDP is set.
    var selectedSeatDetails = ArrayList<SeatDetail>()
    var selectedSeatNumbers = ArrayList<String>()
    var selectedSeatColor = ""
    // Recomputed from scratch in showSelectedSeatNumbers and written to preferences when Done is
    // pressed.
    var totalFare = 0.0
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var layoutManagerGrid: GridLayoutManager
    private lateinit var filterPriceAdapter: FilterPriceAdapter
    private lateinit var colorLegendsAdapter: ColorLegendsAdapter
    private var returnDate = ""
    private var taxStatus = ""
    private var boardingAt = ""
    private var dropOff = ""
    // Set just before BoardingDroppingActivity is opened, so the next onResume keeps the selection
    // and skips the refetch once, then clears the flag.
    private var gotoBPDP =false
    // String form of the latest request. It is logged and passed to ApiRepo together with the
    // call.
    private lateinit var serviceDetailsUrl: String
    // Copied from each successful response. Seats flagged isSocialDistancing are drawn blocked
    // only while this is true.
    private var isSocialDistancingGuaranteed = false

    // Holds "ALL" first and then one entry per distinct fare. It is rebuilt only when a response
    // carries allFareDetails.
    var filterPriceList: MutableList<FilterPriceModel> = ArrayList()
    private var colorLegendsList: MutableList<ColorLegends> = ArrayList()
    // Last accepted response. Fare filter redraws reuse it without a new request, and
    // serviceDetailsResponse writes per-seat flags back into it.
    var serviceDetails: ServiceDetails=ServiceDetails()
    // While false, the next success() builds the info tabs. onResume, the boarding and dropping
    // pickers and success() itself set it, so the tabs are built at most once.
    private var reset: Boolean = false
    // Filled by showBottomDialog and handed to ActionBottomDialogFragment when the bottom bar is
    // tapped.
    private var tabsList: MutableList<Tabs> = ArrayList()


    // Applies the stored app color response to the header, deck tab, fare text, Done button and
    // back arrow. The steps run in order inside one try block, so an exception (for example
    // Color.parseColor rejecting a malformed string) skips everything after it, buttonTextColor
    // included. With no stored response only the white default is set. The method touches views
    // directly, so it must run after setContentView.
    fun setColorTheme() {
        buttonTextColor = resources.getColor(R.color.colorWhite)
        try {
            val appColorResponse = ModelPreferencesManager.getAppColorResponse()
            if (appColorResponse != null) {
                // Kept so the tab-switching code can recolor whichever deck tab becomes active
                // with the same color.
                selectedTabColor = appColorResponse.iconsAndButtonsColor
                lowertab.setBackgroundResource(0)
                changeColorCode(appColorResponse.iconsAndButtonsColor, tvTotalFare,
                        0,   appColorResponse.textTitleColor)
                changeColorCode( appColorResponse.iconsAndButtonsColor,btnDone,
                        4,   appColorResponse.textTitleColor)
                changeColorCode(
                        appColorResponse.iconsAndButtonsColor, lowertab,
                        1, appColorResponse.textTitleColor
                )
                changeColorCode(
                        appColorResponse.navBgColor, card_view_header,
                        6, appColorResponse.textTitleColor
                )
                changeColorCode(
                        appColorResponse.textFieldPlaceholderColor, tvSourceDest,
                        0, appColorResponse.textFieldPlaceholderColor
                )
                changeColorCode(
                        appColorResponse.textFieldPlaceholderColor, tvBusType,
                        0, appColorResponse.textFieldPlaceholderColor
                )
                changeColorCode(
                        appColorResponse.textFieldPlaceholderColor, tvDateTime,
                        0, appColorResponse.textFieldPlaceholderColor
                )

                // PorterDuff SRC_IN paints the arrow in this color while keeping the arrow's own
                // shape.
                val tintColor = Color.parseColor(appColorResponse.textFieldPlaceholderColor)

                img_back.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN)

                buttonTextColor = Color.parseColor(appColorResponse.textTitleColor)
            }
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg " + e.message)
        }
    }

    // setContentView must come first because init and setColorTheme reach views through the
    // synthetic layout accessors. resetBottomMargin(false) leaves space for the bottom sheet's
    // peek.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_coach_details)
        init()
        resetBottomMargin(false, mainParentLayout)
        setColorTheme()
    }

    override fun onResume() {
        super.onResume()
        // Returning from BoardingDroppingActivity keeps the seats already chosen, so the reset and
        // the refetch below are skipped this once.
        if(gotoBPDP){
            gotoBPDP = false
            return
        }
        try {
            // Any earlier selection is dropped because the fetch below redraws the map from fresh
            // data. The summary, the sheet and the Done button go back to their no-selection
            // state, and reset is set so the coming success() does not build the info tabs again.
            if (selectedSeatDetails.size>0) {
                selectedSeatDetails.clear()
                tvSelectedSeats.text = "No seat selected"
                tvTotalFare.text = AppData.currencyType+"  " + "0"
                bottom_sheet.visible()
                resetBottomMargin(false, mainParentLayout)
                btnSeats.gone()
                reset = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Endpoint priority: bus-point fare mode first, then the Bima flag, then the plain
        // service-details call. Without a network connection only a toast is shown and the old map
        // stays on screen.
        if (AppData.isAllowBpDpFare()) {
            if (isNetworkAvailable(ctx = this))
                bpdpServiceDetailsApi()
            else
                noNetworkToast(this)
        } else if(AppData.isBimaEnabled()) {
            if (isNetworkAvailable(ctx = this))
                bimaServiceDetailsApi()
            else
                noNetworkToast(this)
        }
        else {
            if (isNetworkAvailable(ctx = this))
            serviceDetailsApi()
            else
            noNetworkToast(this)
        }


        Log.d("val","0")
    }


    // Builds the three info tabs and wires the bottom sheet. Tabs are appended to tabsList, so a
    // second call would add three more; success() calls this only while reset is false. Choosing,
    // reselecting or swiping to a tab expands the sheet. The message and close icon show only when
    // the sheet is expanded and hide when it is collapsed; other states leave them as they were.
    private fun showBottomDialog() {
        val boardingTab = Tabs()
        boardingTab.title = "Boarding & Dropping"
        boardingTab.icon = R.drawable.ic_source
        tabsList.add(boardingTab)
        val amenitiesTab = Tabs()
        amenitiesTab.title = "Bus Amenities"
        amenitiesTab.icon = R.drawable.ic_amenities
        tabsList.add(amenitiesTab)
        val policiesTab = Tabs()
        policiesTab.title = "Bus Policies"
        policiesTab.icon = R.drawable.ic_policies
        tabsList.add(policiesTab)

        val pagerAdapter =
            BusPagerAdapter(this, tabsList, supportFragmentManager)
        bottom_sheet.findViewById<ViewPager>(R.id.viewpager_bus).adapter = pagerAdapter
        bottom_sheet.findViewById<TabLayout>(R.id.tabs_bus)
            .setupWithViewPager(bottom_sheet.findViewById<ViewPager>(R.id.viewpager_bus))

        // Replaces the default header that setupWithViewPager gave each tab with the adapter's
        // custom view. Setting null first detaches any view already there.
        for (i in 0..bottom_sheet.findViewById<TabLayout>(R.id.tabs_bus).tabCount - 1) {
            val tab: TabLayout.Tab = bottom_sheet.findViewById<TabLayout>(R.id.tabs_bus).getTabAt(i)!!
            tab.customView = null
            tab.customView = pagerAdapter.getTabView(i)
        }

        val behavior = BottomSheetBehavior.from(bottom_sheet)
        // With fit-to-contents off, the sheet gains a half-expanded state at halfExpandedRatio,
        // here half of the parent's height.
        behavior.isFitToContents = false
        behavior.halfExpandedRatio = 0.5F

        bottom_sheet.findViewById<ImageView>(R.id.close_slider).setOnClickListener {
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
        bottom_sheet.findViewById<TabLayout>(R.id.tabs_bus).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        })
        bottom_sheet.findViewById<ViewPager>(R.id.viewpager_bus).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        bottom_sheet.findViewById<TextView>(R.id.info_message).visibility = View.VISIBLE
                        bottom_sheet.findViewById<ImageView>(R.id.close_slider).visibility = View.VISIBLE
                    }

                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        bottom_sheet.findViewById<TextView>(R.id.info_message).visibility = View.GONE
                        bottom_sheet.findViewById<ImageView>(R.id.close_slider).visibility = View.GONE
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })

    }

    // Copies trip details from the intent extras into fields; missing keys leave the defaults
    // declared above. It then fills the header, loads preference data, registers click listeners
    // and hides the Done button until a seat is tapped.
    private fun init() {

        if (intent.hasExtra(getString(R.string.SCREEN_IS_ROUND))) {
            isRound = intent.getBooleanExtra(getString(R.string.SCREEN_IS_ROUND), false)
        }
        if (intent.hasExtra(getString(R.string.SOURCE))) {
            source = intent.getStringExtra(getString(R.string.SOURCE))!!
        }
        if (intent.hasExtra(getString(R.string.DESTINATION))) {
            destination = intent.getStringExtra(getString(R.string.DESTINATION))!!
        }

        if (intent.hasExtra(getString(R.string.SOURCE_ID))) {
            sourceId = intent.getStringExtra(getString(R.string.SOURCE_ID))!!
        }
        if (intent.hasExtra(getString(R.string.DESTINATION_ID))) {
            destinationId = intent.getStringExtra(getString(R.string.DESTINATION_ID))!!
        }
        if (intent.hasExtra(getString(R.string.JOURNEY_DATE))) {
            journeyDate = intent.getStringExtra(getString(R.string.JOURNEY_DATE))
        }

        if (intent.hasExtra(getString(R.string.BUS_TYPE))) {
            busType = intent.getStringExtra(getString(R.string.BUS_TYPE))!!
        }
        if (intent.hasExtra(getString(R.string.BUS_NAME))) {
            busName = intent.getStringExtra(getString(R.string.BUS_NAME))!!
        }
        if (intent.hasExtra(getString(R.string.DEPARTURE_TIME))) {
            departureTime = intent.getStringExtra(getString(R.string.DEPARTURE_TIME))!!
        }
        if (intent.hasExtra(getString(R.string.RESERVATION_ID))) {
            resId = intent.getStringExtra(getString(R.string.RESERVATION_ID))!!
        }

        if (intent.hasExtra(getString(R.string.BOARDING_AT))) {
            boardingAt = intent.getStringExtra(getString(R.string.BOARDING_AT))!!
        }

        if (intent.hasExtra(getString(R.string.DROP_OFF))) {
            dropOff = intent.getStringExtra(getString(R.string.DROP_OFF))!!
        }
        // In bus-point fare mode the boarding and dropping row is shown, prefilled from extras.
        // Each side opens BoardingDroppingPointActivity with its own request code, and the pick
        // comes back in onActivityResult.
        if (AppData.isAllowBpDpFare()) {
            BPDPlayout.visible()
            if (intent.hasExtra(getString(R.string.BOARDING_DETAILS))) {
                tv_source.text = intent.getStringExtra(getString(R.string.BOARDING_DETAILS))
            }
            if (intent.hasExtra(getString(R.string.DROPPING_DETAILS))) {
                tv_destination.text = intent.getStringExtra(getString(R.string.DROPPING_DETAILS))
            }

           destination_layout.setOnClickListener(object :View.OnClickListener{
               override fun onClick(view: View?) {
                   val intent = Intent(this@CoachActivity, BoardingDroppingPointActivity::class.java)
                   intent.putExtra(
                           getString(R.string.CITY_SELECTION_TYPE),
                           getString(R.string.DESTINATION_SELECTION)
                   )
                   startActivityForResult(intent, RESULT_CODE_DESTINATION)
                   // Marks the screen as already set up, so the success() that follows the refetch
                   // in onResume does not build the info tabs again.
                   reset = true
               }
           })

           source_layout.setOnClickListener(object :View.OnClickListener{
               override fun onClick(view: View?) {
                   val intent = Intent(this@CoachActivity, BoardingDroppingPointActivity::class.java)
                   intent.putExtra(
                           getString(R.string.CITY_SELECTION_TYPE),
                           getString(R.string.SOURCE_SELECTION)
                   )
                   startActivityForResult(intent, RESULT_CODE_SOURCE)

                   reset = true
               }
           })

        } else {
            BPDPlayout.gone()
        }
        // The header shows only the bus type and the date-time line; the route line is hidden.
        tvSourceDest.gone()
        tvBusType.text = busType
        // The DMYY form is set first and then replaced by the DMY form. If getDateDMY throws, the
        // first text stays. With no journeyDate the line reads like "null - 10:30", because a null
        // value is turned into the text "null".
        tvDateTime.text = (if(journeyDate!=null)getDateDMYY(journeyDate!!) else null).toString() + " - " + departureTime
        try {
            tvDateTime.text = (if(journeyDate!=null)getDateDMY(journeyDate!!) else null).toString() + " - " + departureTime
        } catch (e: Exception) {
            e.printStackTrace()
        }


        img_info.visible()

        getPrefData()
        clickListener()
        btnSeats.gone()
    }

    // The auth token is copied only if the stored login holds one; otherwise the empty default is
    // sent. A non-empty returnDate, together with AppData.isRoundTrip(), turns on the return-seat
    // rules in seatNumberAddRemove, onClick and navigateBoardingDroppingActivity.
    private fun getPrefData() {
        if (ModelPreferencesManager.getLoginResponse() != null) {
            ModelPreferencesManager.getLoginResponse()?.body?.customer?.authenticationToken?.let {
                authToken = it
            }
        }

        if (ModelPreferencesManager.getString("pref return date") != null) {
            returnDate = ModelPreferencesManager.getString("pref return date")!!
        }
        if (ModelPreferencesManager.getString("pref tax status") != null) {
            taxStatus = ModelPreferencesManager.getString("pref tax status")!!
            tvTaxStatus.text = taxStatus
        }

    }

    // Every control listed here goes to onClick(View). Seat views register themselves in
    // coachlistMake, and fare chips get their own listeners in setFilterViews.
    private fun clickListener() {
        img_back.setOnClickListener(this)
        img_info.setOnClickListener(this)
        btnSeats.setOnClickListener(this)
        bottombar.setOnClickListener(this)
        lowertab.setOnClickListener(this)
        uppertab.setOnClickListener(this)
    }

    // Builds the plain service-details call. The activity is passed in three argument slots, among
    // them as the ApiListener, so the result is expected in success, error or failure below.
    private fun serviceDetailsApi() {
        val retrofit = APIClient.getClient()!!
        val apiInterface = retrofit.create(ApiInterface::class.java)
        val serviceDetailsCall = apiInterface.serviceDetails(
            resId,
            sourceId,
            destinationId,
            isRoundTrip,
            deviceId,
            authToken
        )
        // request() only forms the OkHttp request from the Retrofit call; it does not send
        // anything.
        serviceDetailsUrl = serviceDetailsCall.request().toString()
        Log.d(TAG, "serviceDetailsCall: serviceDetailsUrl $serviceDetailsUrl")
        ApiRepo.callRetrofit(serviceDetailsCall, this, serviceDetailsUrl, this, progress_bar, this)
    }


    // Unlike the other two calls, this one sends boarding and dropping ids. Both are reloaded from
    // preferences first, replacing any value from the intent or from onActivityResult.
    private fun bpdpServiceDetailsApi() {

        if(AppData.isAllowBpDpFare()) {
            boardingAt = ModelPreferencesManager.getString("pref boarding id")!!
            dropOff = ModelPreferencesManager.getString("pref dropping id")!!
        }

        val retrofit = APIClient.getClient()!!
        val apiInterface = retrofit.create(ApiInterface::class.java)
        val serviceDetailsCall = apiInterface.serviceDetailsBPDP(
            resId,
            sourceId,
            destinationId,
            isRoundTrip,
            deviceId,
            authToken,
            boardingAt,
            dropOff
        )
        serviceDetailsUrl = serviceDetailsCall.request().toString()
        Log.d(TAG, "serviceDetailsCall: serviceDetailsUrl $serviceDetailsUrl")
        ApiRepo.callRetrofit(serviceDetailsCall, this, serviceDetailsUrl, this, progress_bar, this)
    }

    // Same arguments as serviceDetailsApi, sent to the Bima variant of the endpoint.
    private fun bimaServiceDetailsApi() {
        val retrofit = APIClient.getClient()!!
        val apiInterface = retrofit.create(ApiInterface::class.java)
        val serviceDetailsCall = apiInterface.serviceDetailsBima(
            resId,
            sourceId,
            destinationId,
            isRoundTrip,
            deviceId,
            authToken
        )
        serviceDetailsUrl = serviceDetailsCall.request().toString()
        Log.d(TAG, "serviceDetailsCall: serviceDetailsUrl $serviceDetailsUrl")
        ApiRepo.callRetrofit(serviceDetailsCall, this, serviceDetailsUrl, this, progress_bar, this)
    }

    // A response with a non-empty message counts as a rejection: it is toasted, and the earlier
    // map and state stay untouched. Otherwise the counters are zeroed before
    // serviceDetailsResponse, because that method only increments them, and the response is stored
    // first so later filter redraws can reuse it.
    override fun success(url: String, response: Any) {
        val details = response as ServiceDetails

        if (details.message.isNullOrEmpty()) {
            upperAvailableSeat = 0
            lowerAvailableSeat = 0
            isSocialDistancingGuaranteed = details.isSocialDistancingGuaranteed
            serviceDetails = details

            serviceDetailsResponse(resp = serviceDetails)
        } else {
            toast(details.message!!)
            return
        }

        // Saved to preferences in navigateBoardingDroppingActivity.
        journeyDuration = serviceDetails.duration

        serviceDetails.stageDetails?.let {
            setStageDetails(it)
        }

        // The legend is rebuilt on every success: six fixed entries, plus a seventh only when the
        // service guarantees social distancing, which matches the seats drawn with an X.
        colorLegendsList = ArrayList()
            val color1 = ColorLegends()
            color1.key = "Available"
            color1.value = resources.getString(R.color.colorAvailable)

            val color2 = ColorLegends()
            color2.key = "Selected"
            color2.value = resources.getString(R.color.colorSelected)

            val color3 = ColorLegends()
            color3.key = "Reserved"
            color3.value = resources.getString(R.color.colorReserved)

            val color4 = ColorLegends()
            color4.key = "Reserved(L)"
            color4.value = resources.getString(R.color.colorReservedLadies)

            val color5 = ColorLegends()
            color5.key = "Available(G)"
            color5.value = resources.getString(R.color.colorAvailableGents)

            val color6 = ColorLegends()
            color6.key = "Available(L)"
            color6.value = resources.getString(R.color.colorAvailableLadies)

            colorLegendsList.add(color1)
            colorLegendsList.add(color2)
            colorLegendsList.add(color3)
            colorLegendsList.add(color4)
            colorLegendsList.add(color5)
            colorLegendsList.add(color6)

            if (serviceDetails.isSocialDistancingGuaranteed) {
                val color7 = ColorLegends()
                color7.key = resources.getString(R.string.socialDistancingTitle)
                color7.value = resources.getString(R.color.colorSocialDistancing)

                colorLegendsList.add(color7)
            }

        if (serviceDetails.cancellationPolicies != null) {
            setCancellationPolicies(serviceDetails.cancellationPolicies!!)
        }

        // Stages are split by type: 0 goes to boarding, 1 to dropping, and any other value or null
        // is skipped. Types [0, 0, 1, 2] give two boarding stages and one dropping stage.
        if (serviceDetails.stageDetails != null) {
            val boardingStageDetails: MutableList<StageDetail> = ArrayList()
            val droppingStageDetails: MutableList<StageDetail> = ArrayList()
            for (i in 0..serviceDetails.stageDetails!!.size - 1) {
                val type = serviceDetails.stageDetails!![i].type
                if (type != null && type == 0) boardingStageDetails.add(serviceDetails.stageDetails!![i]) else if (type != null && type == 1) droppingStageDetails.add(
                    serviceDetails.stageDetails!![i]
                )
            }
            setBoarding(boardingStageDetails)
            setDropping(droppingStageDetails)
        }
        // Fares are de-duplicated before conversion, and each chip shows the fare truncated to an
        // integer. Fares 500, 500 and 750.5 give chips "ALL", "500" and "750". setFilterAdapter
        // then selects chip 0, which redraws the map once more.
        if (serviceDetails.allFareDetails != null) {
            filterPriceList = ArrayList<FilterPriceModel>()
            val list: MutableList<Double> = ArrayList<Double>()
            for (fare in serviceDetails.allFareDetails!!.distinct()) {
                list.add(fare!!.toDouble())
            }
            val allFilter = FilterPriceModel()
            allFilter.price = "ALL"
            filterPriceList.add(allFilter)
            for (i in list.indices) {
                val priceFilter = FilterPriceModel()
                priceFilter.price = list.get(i).toInt().toString()
                filterPriceList.add(priceFilter)
            }
            setFilterAdapter()
        }
        // Runs only on the first success that comes before any onResume reset or point pick; see
        // the reset field.
        if(!reset){
            showBottomDialog()
            reset = true
        }
    }

    // Only a toast; the seat map and the selection keep their previous state.
    override fun error(error: String) {
            toast(error)
    }

    override fun failure(message: String) {
        toast(message)
    }

    // Works out where the driver icon goes. A seat whose number contains "DR_IMG" wins at once, at
    // its own row and column, and no separate icon is drawn. Otherwise the icon goes to row 0. For
    // a coach whose driverPosition contains "left" it takes the highest column among non-gangway
    // seats; for any other coach it takes the column where tempCol stops being 0. Seats whose
    // isGangway is null are ignored in both cases.
    fun getDriverPosition(
            seatDetails: ArrayList<ArrayList<SeatDetail>>, serviceResponse: ServiceDetails
    ): DriverPosition {
        val driverPosition = DriverPosition()
        var tempCol = 0
        for (i in seatDetails.indices) {
            val seatDetails1 = ArrayList<SeatDetail>()
            for (m in seatDetails[i].indices) {
                val isGangway = seatDetails[i].get(m).isGangway
                val number = seatDetails[i].get(m).number
                val colId = seatDetails[i].get(m).colId ?: -1
                // number is required here, so a seat without a number throws and stops the whole
                // redraw.
                if (number!!.contains("DR_IMG")) {
                    val rowId = seatDetails[i].get(m).rowId ?: -1
                    driverPosition.col = seatDetails[i].get(m).colId
                    driverPosition.row = rowId
                    driverPosition.isDriverExistInSeat = true
                    return driverPosition
                } else if (serviceResponse.coachDetails?.driverPosition != null
                    && serviceResponse.coachDetails?.driverPosition?.toLowerCase()
                        ?.contains("left") == true
                ) {

                    // Keeps the largest column seen. Non-gangway columns 0, 1 and 3 end with col
                    // 3.
                    if (tempCol < colId && isGangway == false) {
                        tempCol = colId
                        driverPosition.col = colId
                        driverPosition.row = 0
                        driverPosition.isDriverExistInSeat = false
                    }
                } else {
                    // Takes the first column while tempCol is still 0. Columns 0, 1, 2 give col 1,
                    // because the first seat's column 0 leaves tempCol at 0 and the next seat
                    // replaces it.
                    if (tempCol == 0 && isGangway == false) {
                        tempCol = colId
                        driverPosition.col = colId
                        driverPosition.row = 0
                        driverPosition.isDriverExistInSeat = false
                    }
                }
            }
        }
        return driverPosition
    }


    // Rebuilds both deck grids from resp and the current filter. Each seat's flags (berth, deck,
    // gangway) are written into the shared SeatDetail objects, seats are grouped into row lists
    // per deck, and available seats are counted, only those whose fare matches selectedFilterPrice
    // when filterPosition > 0. It then sets the tab labels and picks the deck to show. Callers
    // must zero lowerAvailableSeat and upperAvailableSeat first.
    private fun serviceDetailsResponse(resp: ServiceDetails, filterPosition:Int = 0) {
        // Without an origin the grids are left as they were; only selectedSeatColor is set.
        if (resp.origin != null) {
            var upperDeck = 0
            // Table size from the coach dimensions: 10 rows and 4 columns give tableRow 14 and
            // tableCol 7. tableRow is passed to coachlistMake as the grid's row count.
            val tableCol = resp.coachDetails?.noOfCols!! + 3
            val tableRow = resp.coachDetails?.noOfRows!! + 4

            val seat1Details: Array<Array<SeatDetail?>> = Array(tableRow) { arrayOfNulls<SeatDetail>(
                tableCol
            ) }
            val upperRows = ArrayList<ArrayList<SeatDetail>>()
            var upperRow = ArrayList<SeatDetail>()
            val lowerRows = ArrayList<ArrayList<SeatDetail>>()
            var lowerRow = ArrayList<SeatDetail>()
            var upperRowId = 1
            var lowerRowId = 1
            var maxCol = 0

            Log.d(TAG + " size", resp.coachDetails?.seatDetails?.size.toString())
            // Seats are handled in response order. The row grouping below relies on that order
            // being ascending by rowId within each deck.
            for (i in 0..resp.coachDetails?.seatDetails!!.size - 1) {
                val isAvailable=resp.coachDetails?.seatDetails!![i].available
                val type = resp.coachDetails?.seatDetails!![i].type
                val rowId = resp.coachDetails?.seatDetails!![i].rowId
                val colId = resp.coachDetails?.seatDetails!![i].colId!!
                val seatNo = resp.coachDetails?.seatDetails!![i].number
                Log.d("Seat Number Check", ": $seatNo")

                // The grid gets maxCol + 2 columns. Columns 0 to 4 give maxCol 4 and a six-column
                // grid.
                if (maxCol < colId) {
                    maxCol = colId
                }

                // Any type containing "berth", "ub", "lb" or a "window single" variant becomes a
                // two-row berth; everything else is a one-row seat. Because these are substring
                // tests, "Sleeper UB" counts as a berth.
                if (type != null && type.toLowerCase().contains("berth")) {
                    resp.coachDetails?.seatDetails!![i].isBerth = true
                    resp.coachDetails?.seatDetails!![i].rowSpan = 2
                    resp.coachDetails?.seatDetails!![i].isSeat = false
                } else if (type != null && type.toLowerCase().contains("ub")) {
                    resp.coachDetails?.seatDetails!![i].isBerth = true
                    resp.coachDetails?.seatDetails!![i].rowSpan = 2
                    resp.coachDetails?.seatDetails!![i].isSeat = false
                } else if (type != null && type.toLowerCase().contains("lb")) {
                    resp.coachDetails?.seatDetails!![i].isBerth = true
                    resp.coachDetails?.seatDetails!![i].rowSpan = 2
                    resp.coachDetails?.seatDetails!![i].isSeat = false
                } else if (type != null && type.toLowerCase().contains("window single lower")) {
                    resp.coachDetails?.seatDetails!![i].isBerth = true
                    resp.coachDetails?.seatDetails!![i].rowSpan = 2
                    resp.coachDetails?.seatDetails!![i].isSeat = false
                } else if (type != null && type.toLowerCase().contains("window single upper")) {
                    resp.coachDetails?.seatDetails!![i].isBerth = true
                    resp.coachDetails?.seatDetails!![i].rowSpan = 2
                    resp.coachDetails?.seatDetails!![i].isSeat = false
                } else {
                    resp.coachDetails?.seatDetails!![i].isBerth = false
                    resp.coachDetails?.seatDetails!![i].rowSpan = 1
                }
                // A seat can be reserved only if the response marks it available.
                resp.coachDetails?.seatDetails!![i].isReservable = resp.coachDetails?.seatDetails!![i].available
                resp.coachDetails?.seatDetails!![i].isUpper = false

                // Deck test: the type contains "upper", or equals "ub" exactly, or floorType
                // contains "2". "Sleeper UB" fails the first two tests, so it lands on the upper
                // deck only if its floorType contains "2".
                if (type != null && type.toLowerCase().contains("upper")) {
                    resp.coachDetails?.seatDetails!![i].isUpper = true
                    upperAvalibility = resp.coachDetails?.seatDetails!![i].isUpper
                    upperDeck = 1
                } else if (type != null && type.toLowerCase() == "ub") {
                    resp.coachDetails?.seatDetails!![i].isUpper = true
                    upperAvalibility = resp.coachDetails?.seatDetails!![i].isUpper
                    upperDeck = 1
                } else if (resp.coachDetails?.seatDetails!![i].floorType != null
                    && resp.coachDetails?.seatDetails!![i].floorType!!.isNotBlank()
                ) {
                    if (resp.coachDetails!!.seatDetails?.get(i)?.floorType!!.contains("2")) {
                        resp.coachDetails!!.seatDetails?.get(i)?.isUpper = true
                        upperAvalibility = resp.coachDetails!!.seatDetails?.get(i)?.isUpper
                        upperDeck = 1
                    }
                }

                // Every seat ends on exactly one deck: lower is whatever is not upper.
                resp.coachDetails?.seatDetails!![i].isLower = !resp.coachDetails?.seatDetails!![i].isUpper!!

                // A seat already flagged as a gangway keeps the flag. The type tests add aisles,
                // ".GY" markers, breaks and unreservable seats, none of which get an id or a tag
                // in coachlistMake.
                resp.coachDetails?.seatDetails!![i].isGangway = resp.coachDetails?.seatDetails!![i].isGangway ==true
                                || (type != null && type.contains("Gang", ignoreCase = true))
                                || (type != null && type.contains(".GY", ignoreCase = true))
                                || (type != null && type.contains("Break", ignoreCase = true))
                                || (type != null && type.contains(
                            "Un Reservable Seat",
                            ignoreCase = true
                        ))

                resp.coachDetails?.seatDetails!![i].isBreak =
                    type != null && type.equals("Break", ignoreCase = true)

                // Upper seats and all gangways go to the upper rows. A gangway whose isUpper is
                // false also goes to the lower rows below, because its isLower is true.
                if (resp.coachDetails?.seatDetails!![i].isUpper == true || resp.coachDetails?.seatDetails!![i].isGangway == true) {
                    // A new rowId starts a new row list. Every append also reinserts the current
                    // list at position rowId - 1 (or 0 for row 0), so upperRows holds repeated
                    // references that distinct() removes before drawing. An insert index beyond
                    // the list's current size would throw.
                    if (rowId == null || upperRowId != rowId) {
                        upperRowId = rowId!!
                        upperRows.add(rowId - 1, upperRow)
                        upperRow = ArrayList()
                        upperRow.add(resp.coachDetails?.seatDetails!![i])
                        if (rowId == 0) {
                            upperRows.add(rowId, upperRow)
                        } else {
                            upperRows.add(rowId - 1, upperRow)
                        }
                        Log.d("SeatNum##", ": " + resp.coachDetails?.seatDetails!![i].number)
                    } else {
                        upperRow.add(resp.coachDetails?.seatDetails!![i])
                        Log.d("SeatNum@", ": " + resp.coachDetails?.seatDetails!![i].number)
                        if (rowId == 0) {
                            upperRows.add(rowId, upperRow)
                        } else {
                            upperRows.add(rowId - 1, upperRow)
                        }
                    }

                    // With a fare filter active, only seats at the chosen price count. Filter
                    // "750" counts a seat of 750.0 and skips one of 500.0.
                    if (isAvailable!!) {
                        if (filterPosition > 0) {
                            if (resp.coachDetails?.seatDetails!![i].fare!! == selectedFilterPrice.toDouble()) {
                                upperAvailableSeat++
                            }
                        } else {
                            upperAvailableSeat++
                        }

                    }
                    Log.d(TAG + " isUpper ", "true")
                }

                if (resp.coachDetails?.seatDetails!![i].isLower == true) {
                    // Same row as before: append and reinsert. A new rowId reinserts the finished
                    // row, then starts a new list with this seat.
                    if (rowId != null && lowerRowId == rowId) {
                        lowerRow.add(resp.coachDetails?.seatDetails!![i])
                        if (rowId == 0) {
                            lowerRows.add(rowId, lowerRow)
                        } else {
                            lowerRows.add(rowId - 1, lowerRow)
                        }
                    } else {
                        lowerRowId = rowId!!
                        if (rowId == 0) {
                            lowerRows.add(rowId, lowerRow)
                        } else {
                            lowerRows.add(rowId - 1, lowerRow)
                        }
                        lowerRow = ArrayList()
                        lowerRow.add(resp.coachDetails?.seatDetails!![i])
                    }
                    // When the final row of the coach (noOfRows - 1) is reached, its list is
                    // appended once, so the last row is not lost when no later rowId closes it.
                    if ((resp.coachDetails!!.noOfRows!! - 1) == lowerRowId && !lowerRows.contains(lowerRow)) {
                        lowerRows.add(lowerRow)
                    }


                    if (isAvailable!!) {
                        if (filterPosition > 0) {
                            if (resp.coachDetails?.seatDetails!![i].fare!! == selectedFilterPrice.toDouble()) {
                                lowerAvailableSeat++
                            }
                        } else {
                            lowerAvailableSeat++
                        }
                    }
                }


            }

            // distinct() drops the repeated row references. The grid width is maxCol + 2 and its
            // height follows tableRow.
            coachlistMake(layoutSeatlower, ArrayList(lowerRows.distinct()), true, maxCol + 2, tableRow, resp)

            // The upper grid, the deck tabs and the filter title appear only when at least one
            // seat was classed as upper.
            if (upperDeck == 1) {
                coachlistMake(layoutSeatUpper, ArrayList(upperRows.distinct()), false, maxCol + 2, tableRow, resp)
                loweruppertab.visibility = View.VISIBLE
                tvFilterTitle.visible()
            } else {
                loweruppertab.visibility = View.GONE
                tvFilterTitle.gone()
            }

            for (i in 0 until upperRows.size) {
                for (m in upperRows[i].indices) {
                    Log.d("Seat Number ", ": " + upperRows[i].get(m).number)
                }
            }

            // Counts appear in the tab labels only while a specific fare is filtered; with "ALL"
            // (position 0) the labels are plain.
            if (filterPosition > 0) {
                lowertab.text = "LOWER ($lowerAvailableSeat)"
                uppertab.text = "UPPER ($upperAvailableSeat)"
            } else {
                lowertab.text = "LOWER"
                uppertab.text = "UPPER"
            }

            // When only one deck has available seats, its tab is highlighted and its grid shown.
            // If both or neither have seats, the current tab state is kept.
            if (lowerAvailableSeat > 0 && upperAvailableSeat == 0) {
                lowertab.setBackgroundResource(0)
                changeColorCode(selectedTabColor, lowertab, 1, selectedTabColor)
                lowertab.setTextColor(buttonTextColor)

                uppertab.setBackgroundColor(resources.getColor(R.color.colorDimShadow5))
                uppertab.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.colorDimShadow5))
                uppertab.setTextColor(resources.getColor(R.color.colorDimShadow6))

                layoutSeatUpper.visibility = View.GONE
                layoutSeatlower.visibility = View.VISIBLE
            } else if (lowerAvailableSeat == 0 && upperAvailableSeat > 0) {
                uppertab.setBackgroundResource(0)
                changeColorCode(selectedTabColor, uppertab, 1, selectedTabColor)
                uppertab.setTextColor(buttonTextColor)

                lowertab.setBackgroundColor(resources.getColor(R.color.colorDimShadow5))
                lowertab.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.colorDimShadow5))
                lowertab.setTextColor(resources.getColor(R.color.colorDimShadow6))

                layoutSeatUpper.visibility = View.VISIBLE
                layoutSeatlower.visibility = View.GONE
            }
        }

        // The final value always comes from the colorSelected resource.
        selectedSeatColor = resp.legendDetails?.get("Selected").toString()
        selectedSeatColor = resources.getString(R.color.colorSelected)
    }

    // Draws one deck as a GridLayout inside layout. Non-gangway seats get ids 1, 2, 3… in drawing
    // order and are collected into data, which becomes seatInfoL or seatInfoU, so a view's id
    // minus one finds its SeatDetail. Gangways get an icon or stay blank, with no id or tag. Every
    // view gets this activity as its click listener.
    fun coachlistMake(layout: ViewGroup, listArray: ArrayList<ArrayList<SeatDetail>>,
                      isLower: Boolean, noOfCol: Int, noOfRow: Int,
                      fullServiceResponse: ServiceDetails
    ) {
        // Both calls empty the container before the new grid is added, so repeated redraws do not
        // stack grids.
        layout.removeAllViews()
        layout.removeAllViewsInLayout()

        // seats in view id order; a seat view's id - 1 is its index here
        val data = ArrayList<SeatDetail>()

        val layoutGrid = GridLayout(applicationContext)
        layoutGrid.alignmentMode = GridLayout.ALIGN_BOUNDS
        layoutGrid.columnCount = noOfCol
        // One extra row, because every seat is shifted down one row below to leave row 0 for the
        // driver icon.
        layoutGrid.rowCount = noOfRow + 1

        // Fixes the status written into the tags of this deck's available seats.
        if (isLower) {
            STATUS_AVAILABLE = LOWER_STATUS_AVAILABLE

        } else {
            STATUS_AVAILABLE = UPPER_STATUS_AVAILABLE
        }

        val driverPosition: DriverPosition = getDriverPosition(
            listArray,
            fullServiceResponse
        )

        // When no seat carries the driver marker, a separate 100 x 100 px icon is placed at the
        // position getDriverPosition chose.
        if (!driverPosition.isDriverExistInSeat) {
            val seat = TextView(this)
            seat.setBackgroundResource(R.drawable.ic_driver)
            layoutGrid.addView(seat, 0)
            val gridParams = GridLayout.LayoutParams()
            gridParams.setGravity(Gravity.CENTER)
            gridParams.width = 100
            gridParams.height = 100
            gridParams.columnSpec = GridLayout.spec(driverPosition.col ?: -1)
            gridParams.rowSpec = GridLayout.spec(driverPosition.row)
            seat.layoutParams = gridParams
        }

        // Counts non-gangway seats; its value becomes each seat view's id.
        var line = 0
        for (i in 0..listArray.size - 1) {
            for (m in 0..listArray[i].size - 1) {
                val available = listArray[i].get(m).available
                val is_ladies = listArray[i].get(m).isLadiesSeat
                val is_gents = listArray[i].get(m).isGentsSeat
                val name = listArray[i].get(m).number
                val isGangway = listArray[i].get(m).isGangway
                val isHorizontal = listArray[i].get(m).isHorizontal
                val isBerth = listArray[i].get(m).isBerth
                val isSocialDistancing =
                    listArray[i].get(m).isSocialDistancing
                val farePrice = listArray[i].get(m).fare
                var row = listArray[i].get(m).rowId ?: -1
                val col = listArray[i].get(m).colId ?: -1

                val SeatButton = TextView(this)
                SeatButton.setPadding(10, 10, 10, 10)

                SeatButton.gravity = Gravity.CENTER
                SeatButton.textSize = 10f
                if (isGangway == false) {
                    SeatButton.text = ""
                    line++
                    SeatButton.id = line

                    // line - 1 always equals data.size here, so this appends in id order.
                    data.add(line - 1, listArray[i].get(m))

                    // Available seats get a base drawable by shape (horizontal, berth or seat) and
                    // an available tag. Social-distancing, ladies and gents variants then override
                    // it, and a fare filter and an existing selection can override it again.
                    if (available == true) {
                        SeatButton.setTextColor(Color.BLACK)
                        if (isHorizontal == true) {
                            SeatButton.setBackgroundResource(R.drawable.b_available_horizontal)
                        } else if (isBerth == true) {
                            SeatButton.setBackgroundResource(R.drawable.b_available)
                        } else {
                            SeatButton.setBackgroundResource(R.drawable.s_available)
                        }

                        // Blocked for distancing only while the service guarantees it. The X marks
                        // the seat, and the tag makes onClick refuse it.
                        if (isSocialDistancingGuaranteed && isSocialDistancing == true) {
                            SeatButton.setBackgroundColor(resources.getColor(R.color.colorSocialDistancing))
                            SeatButton.text = "X"
                            SeatButton.tag = SeatStatusData().apply {
                                status = STATUS_SOCIAL_DISTANCING
                                value = farePrice.toString()
                            }
                        } else if (is_ladies == true) {
                            if (isHorizontal == true) {
                                SeatButton.setBackgroundResource(R.drawable.b_ladies_available_horizontal)
                            } else if (isBerth!!) {
                                SeatButton.setBackgroundResource(R.drawable.b_ladies_available)
                            } else {
                                SeatButton.setBackgroundResource(R.drawable.s_ladies_available)
                            }
                            SeatButton.tag = SeatStatusData().apply {
                                status = STATUS_AVAILABLE
                                value = farePrice.toString()
                            }
                        } else if (is_gents != null && is_gents == true) {
                            if (isHorizontal == true) {
                                SeatButton.setBackgroundResource(R.drawable.b_gents_available_horizontal)
                            } else if (isBerth!!) {
                                SeatButton.setBackgroundResource(R.drawable.b_gents_available)
                            } else {
                                SeatButton.setBackgroundResource(R.drawable.s_gents_available)
                            }
                            SeatButton.tag = SeatStatusData().apply {
                                status = STATUS_AVAILABLE
                                value = farePrice.toString()
                            }
                        } else {
                            if (isHorizontal == true) {
                                SeatButton.setBackgroundResource(R.drawable.b_available_horizontal)
                            } else if (isBerth == true) {
                                SeatButton.setBackgroundResource(R.drawable.b_available)
                            } else {
                                SeatButton.setBackgroundResource(R.drawable.s_available)
                            }
                            SeatButton.tag = SeatStatusData().apply {
                                status = STATUS_AVAILABLE
                                value = farePrice.toString()
                            }
                        }
                        // With a specific fare chip active, seats at other fares are dimmed by
                        // seatFilterColor but stay clickable.
                        if (selectedFilterPrice.length > 0 && selectedFilterPrice != "ALL") {
                            seatFilterColor(
                                SeatButton,
                                m,
                                selectedFilterPrice,
                                isHorizontal,
                                isBerth,
                                fullServiceResponse,
                                name,
                                is_ladies,
                                is_gents
                            )
                        }
                        // Seats already in selectedSeatDetails, matched by number, are drawn as
                        // selected, so a selection survives redraws such as a fare filter change.
                        try {
                            if (selectedSeatDetails.size > 0 && name != null) {
                                for (j in 0..selectedSeatDetails.size - 1) {
                                    if (selectedSeatDetails.get(j).number == name) {
                                        if (isHorizontal == true) {
                                            SeatButton.setBackgroundResource(R.drawable.b_selected_horizontal)
                                        } else {
                                            if (isBerth!!) {
                                                SeatButton.setBackgroundResource(R.drawable.b_selected)
                                            } else {
                                                SeatButton.setBackgroundResource(R.drawable.s_selected)
                                            }
                                        }
                                        break
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.message
                        }
                    } else {
                        // Unavailable seats get booked tags, and onClick turns them down with a
                        // toast. If isHorizontal or isBerth is null, the !! throws into the catch
                        // before any tag is set, and the view is ignored when tapped.
                        try {
                            if (isHorizontal!!) {
                                SeatButton.setBackgroundResource(R.drawable.ic_horizontal)
                            } else {
                                if (isBerth!!) {
                                    SeatButton.setBackgroundResource(R.drawable.b_available)
                                } else {
                                    SeatButton.setBackgroundResource(R.drawable.s_available)
                                }
                            }
                            if (isSocialDistancingGuaranteed && isSocialDistancing == true) {
                                SeatButton.setTextColor(Color.BLACK)
                                SeatButton.setBackgroundColor(resources.getColor(R.color.colorSocialDistancing))
                                SeatButton.text = "X"
                                SeatButton.tag = SeatStatusData().apply {
                                    status = STATUS_SOCIAL_DISTANCING
                                    value = farePrice.toString()
                                }
                            } else if (is_ladies == true) {
                                SeatButton.setTextColor(Color.BLACK)
                                SeatButton.setBackgroundColor(resources.getColor(R.color.colorReservedLadies))
                                if (isHorizontal) {
                                    SeatButton.setBackgroundResource(R.drawable.b_ladies_reserved_horizontal)
                                } else if (isBerth!!) {
                                    SeatButton.setBackgroundResource(R.drawable.b_ladies_reserved)
                                } else {
                                    SeatButton.setBackgroundResource(R.drawable.s_ladies_reserved)
                                }
                                SeatButton.tag = SeatStatusData().apply {
                                    status = STATUS_BOOKED
                                    value = farePrice.toString()
                                }
                            } else {
                                SeatButton.setTextColor(Color.BLACK)
                                if (isHorizontal) {
                                    SeatButton.setBackgroundResource(R.drawable.b_reserved_horizontal)
                                } else if (isBerth!!) {
                                    SeatButton.setBackgroundResource(R.drawable.b_reserved)
                                } else {
                                    SeatButton.setBackgroundResource(R.drawable.s_reserved)
                                }
                                SeatButton.tag = SeatStatusData().apply {
                                    status = STATUS_BOOKED
                                    value = farePrice.toString()
                                }
                            }
                        } catch (e: Exception) {
                            e.message
                        }
                    }
                } else {
                    // Gangway cells show an icon chosen by a marker in the seat number and stay
                    // blank otherwise. The number is required here too.
                    SeatButton.setTextColor(Color.WHITE)
                    if (name!!.contains("DR_IMG")) {
                        SeatButton.setBackgroundResource(R.drawable.ic_driver)
                    } else if (name.contains("TV_IMG")) {
                        SeatButton.setBackgroundResource(R.drawable.television)
                    } else if (name.contains("PA_IMG")) {
                        SeatButton.setBackgroundResource(R.drawable.restaurant)
                    } else if (name.contains("WR_IMG")) {
                        SeatButton.setBackgroundResource(R.drawable.wash_room)
                    } else if (name.contains("SM_IMG")) {
                        SeatButton.setBackgroundResource(R.drawable.smoking_area)
                    } else if (name.contains("ST_IMG")) {
                        SeatButton.setBackgroundResource(R.drawable.stair)
                    }
                }

                // Both branches insert at position i. With explicit row and column specs,
                // GridLayout places children by the specs, so the index only affects drawing
                // order.
                if (driverPosition.isDriverExistInSeat) {
                    layoutGrid.addView(SeatButton, i)
                } else {
                    layoutGrid.addView(SeatButton, i)
                }

                val lp = GridLayout.LayoutParams()

                // Sizes are raw pixels: berths 210 tall, horizontal seats 210 x 100 across two
                // columns, gangways 65 wide, ordinary seats 100 x 100.
                if (isBerth == true) {
                    lp.height = 210
                } else {
                    lp.height = 100
                }

                if (isHorizontal == true) {
                    lp.width = 210
                    lp.height = 100
                } else if (isGangway != false) {
                    lp.width = 65
                } else {
                    lp.width = 100
                }
                lp.rightMargin = 5
                lp.topMargin = 5
                lp.leftMargin = 5
                lp.bottomMargin = 5
                lp.setGravity(Gravity.CENTER)
                if (isHorizontal == true) {
                    lp.columnSpec = GridLayout.spec(col, 2)
                } else {
                    lp.columnSpec = GridLayout.spec(col)
                }
                // Rows move down by one to keep row 0 for the driver. rowId 0 lands in grid row 1.
                // A vertical berth with rowId 2 covers grid rows 3 and 4, while a horizontal berth
                // takes one row.
                if (isBerth == true) {
                    if (isHorizontal == true) {
                        row++
                        lp.rowSpec = GridLayout.spec(row)
                    } else {
                        lp.rowSpec = GridLayout.spec(row + 1, 2)
                    }
                } else {
                    row++
                    lp.rowSpec = GridLayout.spec(row)
                }
                SeatButton.layoutParams = lp
                SeatButton.setOnClickListener(this)
            }
        }

        // The collected seats replace the deck's lookup list, so ids from this draw match it. The
        // lower tab shows a count only if it is in the selected state.
        if (isLower) {
            seatInfoL = data
            if (lowertab.isSelected) {
                lowertab.text = "LOWER ($lowerAvailableSeat)"
            } else {
                lowertab.text = "LOWER"
            }
        } else {
            seatInfoU = data
        }

        layout.addView(layoutGrid)
        // The deck container is made visible only now, once a grid exists.
        layout.setBackgroundResource(R.drawable.available_border)

        seatlayout.visible()
    }

    // Exact match against a comma-separated list. ("A1,B2", "B2") gives true, while ("A1, B2",
    // "B2") gives false because the piece is " B2" with a space.
    fun isSeatNumberExists(totalSeat: String, selectedSeat: String): Boolean {
        var flag = false
        val seats = totalSeat.split(",").toTypedArray()
        for (seat in seats) {
            if (seat == selectedSeat) {
                flag = true
                break
            }
        }
        Log.d(TAG, "seats count => " + seats.size)
        Log.d(TAG, "seats found => $flag")
        return flag
    }


    // Returns the list without every piece equal to selectedSeat. ("A1,B2,C3", "B2") gives
    // "A1,C3".
    fun SeatNumbersReturn(totalSeat: String, selectedSeat: String): String {
        Log.d(TAG, "seats totalSeat => $totalSeat")
        val blockedSeats: MutableList<String> = ArrayList()
        val seats = totalSeat.split(",").toTypedArray()
        for (seat in seats) {
            if (seat != selectedSeat) {
                blockedSeats.add(seat)
            }
        }
        return blockedSeats.joinToString(",")
    }

    // Toggles currentseat in selectedSeatDetails by seat number. Adding paints it selected and
    // switches the fare filter to the seat's price; removing restores the available look and
    // redraws under the current chip. On the return leg of a round trip an add is refused once the
    // count already equals the onward count from getSelectedSeats. showSelectedSeatNumbers then
    // refreshes the summary.
    fun seatNumberAddRemove(currentseat: SeatDetail, view: View, price: String) {
        Log.d(TAG, "selectedSeatDetails==> " + selectedSeatDetails.size)
        if (selectedSeatDetails.size > 0) {
            var selectedIndex = -1

            for (i in 0..selectedSeatDetails.size - 1) {
                val seat_obj = selectedSeatDetails[i]

                // Matching is by seat number, so a seat redrawn after a filter change is still
                // found even if it is a different view.
                if (currentseat.number.equals(seat_obj.number)) {
                    selectedIndex = i
                }
                if (i == selectedSeatDetails.size - 1) {
                    break
                }
            }

            if (selectedIndex == -1) {

                var isReturnSeatLimitExceeded = false
                try {
                    val selectedSeats = getSelectedSeats()
                    // The limit applies only on the return leg. With 2 onward seats and 2 return
                    // seats chosen, a third tap is refused. The check sits only in this non-empty
                    // branch, so the very first pick is never refused.
                    if (AppData.isRoundTrip() && returnDate.length > 0) {
                        if (isRound && (selectedSeatDetails.size == selectedSeats.size)) {
                            isReturnSeatLimitExceeded = true
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (isReturnSeatLimitExceeded) {
                    val message = "Return journey seats cannot be more than onward journey seats"
                    toast(message)

                } else {

                    selectedSeatDetails.add(currentseat)

                    if (currentseat.isBerth!!) {
                        view.setBackgroundResource(R.drawable.b_selected)
                    } else {
                        view.setBackgroundResource(R.drawable.s_selected)
                    }

                    // Finds the chip whose price equals the seat's fare and selects it unless it
                    // already is. setFilterViews redraws both grids, and the new views show this
                    // seat as selected because it is already in selectedSeatDetails.
                    if (filterPriceList.size>0) {
                        for (i in 0..filterPriceList.size - 1) {
                            if (filterPriceList.get(i).price != "" &&
                                    filterPriceList.get(i).price != "ALL" &&
                                    filterPriceList.get(i).price!!.toDouble() == price.toDouble()
                            ) {
                                if (seletedFareTab != i) {
                                    setFilterViews(i)
                                }
                                break
                            }
                            if (i == filterPriceList.size - 1) {
                                break
                            }
                        }
                    }
                }

            } else {
                // The selected drawable is swapped back to a plain available one, and then to the
                // ladies or gents variant when the seat has that flag.
                selectedSeatDetails.removeAt(selectedIndex)

                if (currentseat.isHorizontal == true) {

                    view.setBackgroundResource(R.drawable.ic_horizontal)
                } else {
                    if (currentseat.isBerth == true) {
                        view.setBackgroundResource(R.drawable.b_available)
                    } else {
                        view.setBackgroundResource(R.drawable.s_available)
                    }
                }
                // Clears any color filter left on the restored background drawable.
                view.background.clearColorFilter()
                if (currentseat.isLadiesSeat == true) {
                    view.setBackgroundResource(if (currentseat.isHorizontal == true) R.drawable.b_ladies_available_horizontal
                        else if (currentseat.isBerth == true) R.drawable.b_ladies_available else R.drawable.s_ladies_available)
                } else if (currentseat.isGentsSeat == true) {
                    view.setBackgroundResource(if (currentseat.isHorizontal == true) R.drawable.b_gents_available_horizontal
                        else if (currentseat.isBerth == true) R.drawable.b_gents_available else R.drawable.s_gents_available)
                }

                // Redraws under the current chip so counts and backgrounds match the smaller
                // selection.
                setFilterViews(seletedFareTab)
            }

        } else {
            // First pick: added without the return-leg limit check, then the chip is switched to
            // its price as above.
            selectedSeatDetails.add(currentseat)
            if (currentseat.isBerth!!) {
                view.setBackgroundResource(R.drawable.b_selected)
            } else {
                view.setBackgroundResource(R.drawable.s_selected)
            }

            if (filterPriceList.size>0) {
                for (i in 0..filterPriceList.size - 1) {
                    if (filterPriceList.get(i).price != "" &&
                            filterPriceList.get(i).price != "ALL" &&
                            filterPriceList.get(i).price!!.toDouble() == price.toDouble()
                    ) {
                        if (seletedFareTab != i) {
                            setFilterViews(i)
                        }
                        break
                    }
                    if (i == filterPriceList.size - 1) {
                        break
                    }
                }
            }
        }
        showSelectedSeatNumbers()
    }

    // Rebuilds the summary from selectedSeatDetails. Seats A1 at 500.0 and A2 at 750.0 give
    // "Seats: A1,A2" and a total of 1250.0, and the comma list is saved to preferences. With no
    // seats the summary, the sheet and the margin go back to the no-selection state and the Done
    // button hides.
    fun showSelectedSeatNumbers() {
        if (selectedSeatDetails.size > 0) {
            totalFare = 0.0
            var seatNumber = ""
            for (i in 0..selectedSeatDetails.size - 1) {
                val seatNo = selectedSeatDetails[i].number
                val seatFare = selectedSeatDetails.get(i).fare.toString()

                Log.d(TAG, "Selected Seat $seatNo")

                if (i == 0) {
                    seatNumber = "$seatNo"
                } else {
                    seatNumber = "$seatNumber,$seatNo"
                }

                // Each fare goes through its string form before being summed. totalFare was zeroed
                // above, so the sum starts fresh every time.
                totalFare += seatFare.toDouble()
                if (i == selectedSeatDetails.size - 1) {
                    break
                }
            }
            tvSelectedSeats.text = "Seats: $seatNumber"
            tvTotalFare.text = AppData.currencyType + "  " + "" + totalFare
            ModelPreferencesManager.putString("pref seats with comma", seatNumber)
        } else {
            tvSelectedSeats.text = "No seat selected"
            tvTotalFare.text = AppData.currencyType + " 0"
            bottom_sheet.visible()

            resetBottomMargin(false, mainParentLayout)

            btnSeats.gone()
        }
    }

    // Looks up the tapped view's SeatDetail and passes it, with the price from its tag, to
    // seatNumberAddRemove. The deck list is chosen from the tag's status: lower or upper
    // available. Any failure, such as an id out of range for the chosen list, is only logged and
    // nothing changes.
    fun seatSelection(context: Context, v: View) {

        try {
                val data = v.tag as SeatStatusData
                if (data.status != null && data.status == LOWER_STATUS_AVAILABLE) {
                    seatInfoDetails = seatInfoL
                } else if (data.status != null && data.status == UPPER_STATUS_AVAILABLE) {
                    seatInfoDetails = seatInfoU
                }

            // Seat view ids start at 1, so id 5 is entry 4 of the deck's list.
            val currentseat = seatInfoDetails[v.id - 1]
            seatNumberAddRemove(currentseat, v, data.value!!)
        } catch (e: Exception) {
            Log.d(TAG, e.message.toString())
        }

    }

    // Reworks one available seat's look for the active fare filter by finding the seat with the
    // same number in the full response. At the chosen fare the plain available drawable is used;
    // at any other fare the drawable is the same but the view drops to 20% opacity while staying
    // enabled. Ladies or gents drawables then replace the background in either case. Seats that
    // are gangways or have empty numbers in the response are left as they are.
    private fun seatFilterColor(
        SeatButton: TextView, line: Int, fare: String, isHorizontal: Boolean?, isBerth: Boolean?,
        fullServiceresponse: ServiceDetails, seatNumber: String?, is_ladies: Boolean?, is_gents: Boolean?
    ) {
        if (SeatButton.tag == LOWER_STATUS_AVAILABLE) {
            seatInfoDetails = seatInfoL
        } else if (SeatButton.tag == UPPER_STATUS_AVAILABLE) {
            seatInfoDetails = seatInfoU
        }
        var i = 0
        // j is the last index, so the loop scans every seat once; the break at i == j only ends it
        // where it would end anyway.
        val j = fullServiceresponse.coachDetails?.seatDetails?.size!! -1
        while (i <= j ) {
            Log.d(TAG, "seatNumber1 $seatNumber seatNumber2 ${fullServiceresponse.coachDetails?.seatDetails!![i].number}")
            if (seatNumber == fullServiceresponse.coachDetails?.seatDetails!![i].number
                && fullServiceresponse.coachDetails?.seatDetails!![i].number!!.isNotEmpty()
                && !fullServiceresponse.coachDetails?.seatDetails!![i].isGangway!!
            ) {
                if (fare.toDouble() == fullServiceresponse.coachDetails?.seatDetails!![i].fare) {
                    if (isHorizontal!!) {
                        SeatButton.setBackgroundResource(R.drawable.ic_horizontal_seat)
                    } else {
                        if (isBerth!!) {
                            SeatButton.setBackgroundResource(R.drawable.b_available)
                        } else {
                            SeatButton.setBackgroundResource(R.drawable.s_available)
                        }
                    }
                    SeatButton.isEnabled = true
                } else {
                    if (isHorizontal!!) {
                        SeatButton.setBackgroundResource(R.drawable.ic_horizontal_seat)
                    } else {
                        if (isBerth!!) {
                            SeatButton.setBackgroundResource(R.drawable.b_available)
                        } else {
                            SeatButton.setBackgroundResource(R.drawable.s_available)
                        }
                    }
                    SeatButton.isEnabled = true
                    // Filter "750" on a 500.0 seat leaves it tappable but at alpha 0.2.
                    SeatButton.alpha = 0.2F
                }
                if (is_ladies == true) {
                    if (isHorizontal!!) {
                        SeatButton.setBackgroundResource(R.drawable.b_ladies_available_horizontal)
                    } else {
                        if (isBerth!!) {
                            SeatButton.setBackgroundResource(R.drawable.b_ladies_available)
                        } else {
                            SeatButton.setBackgroundResource(R.drawable.s_ladies_available)
                        }
                    }
                } else if (is_gents != null && is_gents == true) {
                    if (isHorizontal!!) {
                        SeatButton.setBackgroundResource(R.drawable.b_gents_available_horizontal)
                    } else {
                        if (isBerth!!) {
                            SeatButton.setBackgroundResource(R.drawable.b_gents_available)
                        } else {
                            SeatButton.setBackgroundResource(R.drawable.s_gents_available)
                        }
                    }
                }
                Log.d(TAG, "isViewEnabled====> " + SeatButton.isEnabled.toString() + " ---- " + fullServiceresponse.coachDetails?.seatDetails!!.toList()
                    .any { it.fare == fare.toDouble() } + " isLowerOrUpper " + SeatButton.tag)
            }
            if (i == j) {
                break
            }
            i++
        }
    }

    // Single handler for the header, the Done button, the deck tabs and every seat view. Seat
    // views fall into the final branch and are told apart by their SeatStatusData tag.
    override fun onClick(v: View?) {

            if (v?.id == R.id.img_back) {
                onBackPressed()
            } else if (v?.id == R.id.img_info) {
                legendColorsDialog()
            } else if (v?.id == R.id.bottombar) {
                val bottomSheet = ActionBottomDialogFragment.newInstance(tabsList)
                bottomSheet.show(supportFragmentManager, "ActionBottomDialog")
            }
            else if (v?.id == R.id.btnSeats) {
                // Eleven or more seats are refused; exactly ten may proceed.
                if(selectedSeatDetails.size>10){
                    toast("You can't select more than 10 seats")
                    return
                }
                if (AppData.isRoundTrip() && returnDate.length > 0) {

                    // Return leg: the fare and seats are saved as return values before the count
                    // check, so a refused attempt still overwrites them. Only a count equal to the
                    // onward count proceeds: 2 onward and 3 return, or 2 onward and 1 return,
                    // gives a toast.
                    if (isRound) {

                        ModelPreferencesManager.putString("pref total fare return", "$totalFare")
                        setSelectedSeatsReturn(selectedSeatDetails)
                        val selectedSeats = getSelectedSeats()
                        if (selectedSeatDetails.size > selectedSeats.size) {
                            toast("Return journey seats cannot be more than onward journey seats")
                        } else if(selectedSeatDetails.size < selectedSeats.size) {

                            toast("Return journey seats cannot be less than onward journey seats")
                        }
                        else {
                            navigateBoardingDroppingActivity()
                        }
                    } else {
                            // Onward leg or one-way trip: the fare and seats are saved as onward
                            // values and the flow continues.
                            ModelPreferencesManager.putString("pref total fare", "$totalFare")
                            setSelectedSeats(selectedSeatDetails)
                            navigateBoardingDroppingActivity()
                    }
                } else {
                        ModelPreferencesManager.putString("pref total fare", "$totalFare")
                        setSelectedSeats(selectedSeatDetails)
                        navigateBoardingDroppingActivity()
                }
            } else if (v?.id == R.id.lowertab) {
                Log.d(TAG, "selectedTabColor lower $selectedTabColor")
                lowertab.setBackgroundResource(0)
                changeColorCode(selectedTabColor, lowertab, 1, selectedTabColor)
                lowertab.setTextColor(buttonTextColor)
                lowertab.text = "LOWER ($lowerAvailableSeat)"
                uppertab.text = "UPPER"
                uppertab.setBackgroundColor(resources.getColor(R.color.colorDimShadow5))
                uppertab.backgroundTintList =
                    ColorStateList.valueOf(resources.getColor(R.color.colorDimShadow5))
                uppertab.setTextColor(resources.getColor(R.color.colorDimShadow6))
                layoutSeatlower.visibility = View.VISIBLE
                layoutSeatUpper.visibility = View.GONE
            } else if (v?.id == R.id.uppertab) {
                Log.d(TAG, "selectedTabColor upper $selectedTabColor")
                uppertab.setBackgroundResource(0)
                changeColorCode(selectedTabColor, uppertab, 1, selectedTabColor)
                uppertab.setTextColor(buttonTextColor)
                lowertab.text = "LOWER"
                uppertab.text = "UPPER ($upperAvailableSeat)"
                lowertab.setBackgroundColor(resources.getColor(R.color.colorDimShadow5))
                lowertab.backgroundTintList =
                    ColorStateList.valueOf(resources.getColor(R.color.colorDimShadow5))
                lowertab.setTextColor(resources.getColor(R.color.colorDimShadow6))
                layoutSeatUpper.visibility = View.VISIBLE
                layoutSeatlower.visibility = View.GONE
            } else {
                // Views without a tag, such as gangway cells, do nothing.
                if (v?.tag != null) {
                    val data = v.tag as SeatStatusData
                    // Only lower or upper available statuses fall through to selection. Booked and
                    // distancing seats get a toast, and any other status returns silently.
                    if (data.status != null && data.status == UPPER_STATUS_AVAILABLE || data.status != null && data.status == LOWER_STATUS_AVAILABLE) {
                        // available seat: continue with the selection below
                    }
                    else if (data.status != null && data.status == STATUS_BOOKED) {

                        toast("This seat is booked.")
                        return

                    } else if (data.status != null && data.status == STATUS_SOCIAL_DISTANCING) {

                        toast("To maintain social distance inside the bus this seat is blocked from booking.")
                        return
                    } else {
                        return
                    }

                    // Once a seat is tapped the sheet hides, the bottom margin drops to zero and
                    // the Done button appears, before the selection itself changes.
                    bottom_sheet.gone()

                    resetBottomMargin(true, mainParentLayout)

                    btnSeats.visible()
                    seatSelection(this, v)
                }
            }

    }

    // Moves on with the current selection, which must not be empty. In bus-point fare mode both
    // points must be filled. The points are rebuilt from preferences, saved as onward or return
    // values, and the user goes either to the travellers screen or, after the onward leg of a
    // round trip, to a return route search. Otherwise gotoBPDP is set and BoardingDroppingActivity
    // opens with the trip extras.
    private fun navigateBoardingDroppingActivity() {
        ModelPreferencesManager.putString("pref journey duration", journeyDuration)
        if (selectedSeatDetails.size>0) {
            if (AppData.isAllowBpDpFare()) {
                // The checks read the shown text, so a point picked in the picker or prefilled
                // from extras counts.
                if ( tv_source.text.isEmpty()) {
                    toast("Please select boarding point")
                    return
                }
                if (tv_destination.text.isEmpty()) {
                    toast("Please select dropping point")
                    return
                }

                if (AppData.isRoundTrip() && returnDate.length > 0) {

                    val sourceSelected = Stage()
                    // Boarding and dropping ids and names are required from preferences here; the
                    // text fields are only checked for being non-empty.
                    sourceSelected.id =
                        ModelPreferencesManager.getString("pref boarding id")!!
                    sourceSelected.name =
                        ModelPreferencesManager.getString("pref boarding")!!

                    val destinationSelected = Stage()
                    destinationSelected.id =
                        ModelPreferencesManager.getString("pref dropping id")!!
                    destinationSelected.name =
                        ModelPreferencesManager.getString("pref dropping")!!
                    if (isRound) {

                        setBoardingPointReturn(sourceSelected)
                        setDroppingPointReturn(destinationSelected)
                        val mIntent = Intent(this, TravellersActivity::class.java)
                        mIntent.putExtra(getString(R.string.SOURCE), source)
                        mIntent.putExtra(getString(R.string.DESTINATION), destination)
                        startActivity(mIntent)
                    } else {

                        setBoardingPoint(sourceSelected)
                        setDroppingPoint(destinationSelected)
                        ModelPreferencesManager.putString("pref journey date day", journeyDate)
                        ModelPreferencesManager.putString(
                                "pref is return type",
                                getString(R.string.TRUE)
                        )

                        // After the onward leg the user searches for a return bus. The
                        // SCREEN_IS_ROUND extra makes the next seat screen act as the return leg.
                        val intent = Intent(this, AvailableRoutesActivity::class.java)
                        intent.putExtra(getString(R.string.SCREEN_IS_ROUND), true)
                        startActivity(intent)
                    }

                } else {

                    val sourceSelected = Stage()
                    sourceSelected.id =
                        ModelPreferencesManager.getString("pref boarding id")!!
                    sourceSelected.name =
                        ModelPreferencesManager.getString("pref boarding")!!
                    setBoardingPoint(sourceSelected)
                    val destinationSelected = Stage()
                    destinationSelected.id =
                        ModelPreferencesManager.getString("pref dropping id")!!
                    destinationSelected.name =
                        ModelPreferencesManager.getString("pref dropping")!!
                    setDroppingPoint(destinationSelected)

                    // One-way trip: the route ids and the current boardingAt and dropOff go to
                    // preferences for the travellers screen. The return-type flag is stored as
                    // false.
                    ModelPreferencesManager.putString("pref source id", sourceId)
                    ModelPreferencesManager.putString("pref dest id", destinationId)
                    ModelPreferencesManager.putString("pref boarding id", boardingAt)
                    ModelPreferencesManager.putString("pref dropping id", dropOff)
                    ModelPreferencesManager.putString("pref journey date day", journeyDate)
                    ModelPreferencesManager.putString(
                        "pref is return type",
                        getString(R.string.FALSE)
                    )

                    val mIntent = Intent(this, TravellersActivity::class.java)
                    mIntent.putExtra(getString(R.string.SOURCE), source)
                    mIntent.putExtra(getString(R.string.DESTINATION), destination)
                    startActivity(mIntent)
                }

            } else {
                    // Keeps the next onResume from clearing the selection and refetching when the
                    // user comes back.
                    gotoBPDP = true

                    val mIntent=Intent(this@CoachActivity, BoardingDroppingActivity::class.java)
                    mIntent.putExtra( getString(R.string.SCREEN_IS_ROUND), isRound )
                    mIntent.putExtra( getString(R.string.SOURCE),
                        source)
                    mIntent.putExtra( getString(R.string.DESTINATION),
                        destination)
                    mIntent.putExtra( getString(R.string.SOURCE_ID),
                        sourceId)
                    mIntent.putExtra( getString(R.string.DESTINATION_ID),
                        destinationId)
                    mIntent.putExtra( getString(R.string.JOURNEY_DATE),
                        journeyDate)
                    mIntent.putExtra(getString(R.string.BUS_TYPE),
                        busType)
                    mIntent.putExtra(
                            getString(R.string.BUS_NAME),
                            busName
                    )
                    mIntent.putExtra(getString(R.string.DEPARTURE_TIME),
                        departureTime)
                    mIntent.putExtra(getString(R.string.RESERVATION_ID),
                        resId)
                    startActivity( mIntent )
            }

        }
        else{
            toast("Please select seat")
        }
}

    // Handles picks from BoardingDroppingPointActivity. A missing extra becomes the text "null",
    // because a null value is turned into a string here. onResume runs afterwards and, in
    // bus-point fare mode, reloads boardingAt and dropOff from preferences before refetching.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            val cityType: String = data?.getStringExtra(getString(R.string.SELECTED_CITY_TYPE)).toString()
            val cityName: String = data?.getStringExtra(getString(R.string.SELECTED_CITY_DETAILS)).toString()
            val cityId: String = data?.getStringExtra(getString(R.string.SELECTED_CITY_ID)).toString()
            // A result whose type matches neither boarding nor dropping leaves both fields
            // unchanged.
            if (cityType == getString(R.string.selectBoarding)) {
                tv_source.text = cityName
                boardingAt = cityId
            } else if (cityType == getString(R.string.selectDropping)) {
                tv_destination.text = cityName
                dropOff = cityId
            }
        }
    }


    // room at the bottom for the bottom sheet's peek (false) or none when the continue button shows (true)
    private fun resetBottomMargin(show: Boolean, view: View) {
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        // Pixels from density-independent units: on a density of 2.0 the bottom margin is 192 px.
        params.bottomMargin = if (show) 0 else (96 * resources.displayMetrics.density).toInt()
        view.layoutParams = params
    }

    // Shows the legend grid in a dialog with a transparent window and no title. The close button
    // is hidden, so the dialog goes away through an outside touch or the timer. An empty legend
    // list, as before the first success, shows the dialog without an adapter.
    private fun legendColorsDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_legend_colors)
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(true)
        Log.d(TAG, "colorLegendsList " + colorLegendsList.size)
        if (colorLegendsList.isNotEmpty()) {
            setColorLegendAdapter(dialog)
        }
        dialog.button_close.gone()
        dialog.button_close.setOnClickListener { dialog.dismiss() }
        dialog.show()
        // the legend closes itself after five seconds
        Handler().postDelayed({ dialog.dismiss() }, 5000L)
    }

    private fun setColorLegendAdapter(dialog: Dialog) {
        val mContext: Context = this
        // Three legend entries per row.
        layoutManagerGrid = GridLayoutManager(mContext, 3)
        dialog.rvLegendColors.layoutManager = layoutManagerGrid
        colorLegendsAdapter = ColorLegendsAdapter(mContext, colorLegendsList)
        dialog.rvLegendColors.adapter = colorLegendsAdapter
    }

    // Attaches a horizontal price list whose taps reach onClick(view, position). setFilterViews(0)
    // then builds the chip row and selects "ALL", which redraws the grids.
    private fun setFilterAdapter() {
        val mContext: Context = this
        layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        rvFilter.layoutManager = layoutManager
        filterPriceAdapter = FilterPriceAdapter(mContext, this, filterPriceList)
        rvFilter.adapter = filterPriceAdapter
        setFilterViews(0)
    }

    // Rebuilds the chip row from filterPriceList and highlights selectedPosition. Inflating the
    // selected chip also zeroes the counts, sets selectedFilterPrice and redraws both grids for
    // that position. Tapping another chip calls this method again with its index. An empty list
    // leaves the row untouched.
    private fun setFilterViews(selectedPosition: Int=0) {

        if (filterPriceList.size > 0) {
            seletedFareTab = selectedPosition
            layout_filter_price.visibility
            layout_filter_price.removeAllViews()
            for (i in 0..filterPriceList.size - 1) {
                val maView = layoutInflater.inflate(R.layout.item_fare_list, null)
                val filterPricetv = maView.findViewById<TextView>(R.id.tvFilterPrice)
                val layoutFilter = maView.findViewById<LinearLayout>(R.id.layoutFilter)

                if (filterPriceList.get(i).price== "ALL") {
                    filterPricetv.setText(filterPriceList.get(i).price.toString())
                } else {
                    // Chips other than "ALL" show the currency type before the price.
                    filterPricetv.setText(AppData.currencyType  + " "+ filterPriceList[i].price)
                }

                if (selectedPosition == i) {
                    layoutFilter.setBackgroundColor(Color.parseColor("#4a4a4a"))
                    filterPricetv.setTextColor(resources.getColor(R.color.colorWhite))

                    lowerAvailableSeat = 0
                    upperAvailableSeat = 0
                    selectedFilterPrice = filterPriceList[selectedPosition].price.toString()
                    serviceDetailsResponse(resp = serviceDetails, filterPosition = selectedPosition)
                } else {
                    layoutFilter.setBackground(resources.getDrawable(R.drawable.layout_rounded_shape_without_corner))
                    filterPricetv.setTextColor(resources.getColor(R.color.colorBlackShadow))
                }
                // The chip's list index is stored as its tag, so the click handler knows which
                // price it stands for.
                layoutFilter.setTag(i)

                layoutFilter.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        // A tap on the already-selected chip does nothing. Otherwise
                        // setFilterViews redraws for the new position, and the lines after it
                        // repeat the same reset and redraw with that position.
                        if (seletedFareTab != layoutFilter.tag as Int) {
                            setFilterViews(layoutFilter.tag as Int)

                            lowerAvailableSeat = 0
                            upperAvailableSeat = 0
                            selectedFilterPrice = filterPriceList[layoutFilter.tag as Int].price.toString()
                            serviceDetailsResponse(resp = serviceDetails, filterPosition = layoutFilter.tag as Int)
                        }
                    }
                })
                layout_filter_price.addView(maView)
                if (i == filterPriceList.size - 1) {
                    break
                }
            }
        } else {
            layout_filter_price.visibility
        }
    }

    // Price-list callback: applies filter position `position` and redraws without a new request.
    // Position 0 ("ALL") counts every seat and leaves the tab labels plain. seletedFareTab and the
    // chip row stay as they were.
    override fun onClick(view: View, position: Int) {
        lowerAvailableSeat = 0
        upperAvailableSeat = 0
        selectedFilterPrice = filterPriceList[position].price.toString()
        serviceDetailsResponse(resp = serviceDetails, filterPosition = position)
    }
}
