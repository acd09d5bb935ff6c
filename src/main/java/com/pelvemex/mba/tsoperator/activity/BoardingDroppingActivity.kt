/*
 * Shows the stops of one journey leg in a two-tab pager, with boarding points on the first tab and
 * dropping points on the second. On creation, init copies trip details from the launching intent
 * and builds the tab titles. getPrefData then loads the return date and an origin id from
 * ModelPreferencesManager. Each stage from getStageDetails is sorted into boardingList or
 * droppingList by comparing its cityId with that origin id. The pager fragments report picks back
 * through FragmentListener.selectedPoint, which rebuilds the tab labels and the adapter. Back
 * navigation on a round trip with a return date clears the task and reopens HomeActivity.
 */
package com.pelvemex.mba.tsoperator.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.BoardingDroppingPagerAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.fragments.BoardingPointFragment
import com.pelvemex.mba.tsoperator.listener.FragmentListener
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pojo.tabs.Tabs
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getStageDetails
import com.pelvemex.mba.tsoperator.util.custom_view_pager.SwipeLockableViewPager
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.google.android.material.tabs.TabLayout

/**
 * Implements FragmentListener so the pager fragments can push the chosen stop name back here.
 */
class BoardingDroppingActivity : AppCompatActivity(), View.OnClickListener, FragmentListener {
    private val TAG: String = BoardingDroppingActivity::class.java.simpleName

    /**
     * Trip fields are filled from intent extras in init and keep their defaults when an extra is
     * absent.
     */
    private var source: String = ""
    private var destination: String = ""
    private var busType: String = ""
    /**
     * Read without a non-null assertion, so it can be null and is stored in preferences as is.
     */
    private var journeyDate: String? = null
    private var sourceId: String = ""
    private var destinationId: String = ""
    private var departureTime: String = ""
    /**
     * Loaded by getPrefData; when non-empty together with AppData.isRoundTrip(), it switches which
     * preference keys are read and written.
     */
    private var returnDate: String = ""
    private var isRound: Boolean = false
    private var resId: String = ""
    /**
     * Both start as "Select", matching the initial tab labels, and are replaced one at a time by
     * selectedPoint.
     */
    private var selectedBoardingPoint: String = "Select"
    private var selectedDroppingPoint: String = "Select"
    /**
     * A stage city id that may carry extra parts after ":" or around "@"; init parses it
     * differently depending on AppData flags.
     */
    private var prefOriginId: String = ""

    /**
     * The adapter receives these same list objects, so additions made after setTabAdapter are
     * applied to the lists it holds.
     */
    private var boardingList: ArrayList<Stage> = ArrayList()
    private var droppingList: ArrayList<Stage> = ArrayList()
    private var tabsList: MutableList<Tabs> = mutableListOf()

    /**
     * Does nothing when no colour response is saved; Color.parseColor throws
     * IllegalArgumentException if the placeholder colour string cannot be parsed.
     */
    fun setColorTheme() {
        val colorObj = ModelPreferencesManager.getAppColorResponse()
        colorObj?.let {
            changeColorCode(it.navBgColor, findViewById(R.id.card_view_header), 6, it.textTitleColor)
            changeColorCode(it.iconsAndButtonsColor, findViewById(R.id.tabs_boarding_destination), 51, it.textTitleColor)
            changeColorCode(it.textFieldPlaceholderColor, findViewById(R.id.tvSourceDest), 0, it.textFieldPlaceholderColor)
            changeColorCode(it.textFieldPlaceholderColor, findViewById(R.id.tvBusType), 0, it.textFieldPlaceholderColor)
            changeColorCode(it.textFieldPlaceholderColor, findViewById(R.id.tvDateTime), 0, it.textFieldPlaceholderColor)
            val tintColor = Color.parseColor(it.textFieldPlaceholderColor)
            findViewById<ImageView>(R.id.img_back).setColorFilter(tintColor, PorterDuff.Mode.SRC_IN)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first because both init and setColorTheme look up views by id.
        setContentView(R.layout.activity_boarding_dropping)
        init()
        setColorTheme()
    }

    @SuppressLint("SetTextI18n")
    private fun init() {

        // Each extra is copied only when its key exists; the !! calls throw if a key is present
        // but maps to null.
        intent.apply {
            if (hasExtra(getString(R.string.SCREEN_IS_ROUND))) {
                isRound = getBooleanExtra(getString(R.string.SCREEN_IS_ROUND), false)
            }
            if (hasExtra(getString(R.string.SOURCE))) {
                source = getStringExtra(getString(R.string.SOURCE))!!
            }
            if (hasExtra(getString(R.string.DESTINATION))) {
                destination = getStringExtra(getString(R.string.DESTINATION))!!
            }
            if (hasExtra(getString(R.string.SOURCE_ID))) {
                sourceId = getStringExtra(getString(R.string.SOURCE_ID))!!
            }
            if (hasExtra(getString(R.string.DESTINATION_ID))) {
                destinationId = getStringExtra(getString(R.string.DESTINATION_ID))!!
            }
            if (hasExtra(getString(R.string.JOURNEY_DATE))) {
                journeyDate = getStringExtra(getString(R.string.JOURNEY_DATE))
            }
            if (hasExtra(getString(R.string.BUS_TYPE))) {
                busType = getStringExtra(getString(R.string.BUS_TYPE))!!
            }
            if (hasExtra(getString(R.string.DEPARTURE_TIME))) {
                departureTime = getStringExtra(getString(R.string.DEPARTURE_TIME))!!
            }
            if (hasExtra(getString(R.string.RESERVATION_ID))) {
                resId = getStringExtra(getString(R.string.RESERVATION_ID))!!
            }
        }

        findViewById<TextView>(R.id.tvSourceDest).text = "$source - $destination"
        findViewById<TextView>(R.id.tvBusType).text = busType
        findViewById<TextView>(R.id.tvDateTime).gone()

        // Tab order is fixed as boarding at index 0 and dropping at index 1; setTabAdapter and
        // disableTab rely on those positions.
        var tabs = Tabs()
        tabs.title = "BOARDING"
        tabs.selectedPoint = "Select"

        tabsList.add(tabs)

        tabs = Tabs()
        tabs.title = "DROPPING"
        tabs.selectedPoint = "Select"

        tabsList.add(tabs)

        setTabAdapter(true)
        clickListener()
        // Must run before the date block and the loop below, because both read returnDate and
        // prefOriginId, which it sets.
        getPrefData()

        // set selected date to model prefs for next flow
        if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
            if (isRound) {
                ModelPreferencesManager.putString("pref journey date day return", journeyDate)
            } else {
                ModelPreferencesManager.putString("pref journey date day", journeyDate)
            }
        } else {
            ModelPreferencesManager.putString("pref journey date day", journeyDate)
        }


        // With no stages lastStageIndex is -1, the range 0..-1 is empty, and both lists stay
        // empty; otherwise each stage goes to exactly one list.
        val lastStageIndex = getStageDetails().size - 1
        for (i in 0..lastStageIndex) {

            Log.d(
                TAG,
                "getStageDetailsId " + getStageDetails()[i].cityId +
                        " == prefOriginId " + prefOriginId
                        + " isBimaEnabled " + AppData.isBimaEnabled()
            )


            if (!AppData.isBimaEnabled()) {

                // For example, prefOriginId "5:42" gives id "42", so stages with cityId 42 become
                // boarding points and every other stage a dropping point.
                if (AppData.isAllowBpDpFare() && prefOriginId.contains(":")) {
                    val id = prefOriginId.split(":")[1]

                    if (getStageDetails()[i].cityId.toString() == id) {
                        addBoardingPoint(i)
                    } else {
                        addDroppingPoint(i)
                    }
                } else {
                    // drop everything after @
                    if (prefOriginId.contains("@")) {
                        // prefOriginId itself is reassigned, so later iterations see the already
                        // stripped value; "42@17" becomes "42".
                        prefOriginId = prefOriginId.split("@")[0]
                    }
                    if (getStageDetails()[i].cityId.toString() == prefOriginId) {
                        addBoardingPoint(i)
                    } else {
                        addDroppingPoint(i)
                    }
                }
            } else {
                // id stays empty unless one of the two branches below sets it.
                var id = ""
                if (AppData.isAllowBpDpFare() && prefOriginId.contains(":")) {
                    val idParts = prefOriginId.split(":")
                    // For example, "5:@42" yields "@42", and removing "@" then trimming gives
                    // "42".
                    id = if (idParts[1].contains("@")) {
                        val withoutAt = idParts[1].replace("@", "")
                        withoutAt.trim();
                    } else {
                        idParts[1]
                    }
                }

                // use the part after @ when there is no ':'
                if (prefOriginId.contains("@") && !prefOriginId.contains(":")) {
                    id = prefOriginId.split("@")[1]
                }

                if (getStageDetails()[i].cityId.toString() == id) {
                    addBoardingPoint(i)
                } else {
                    addDroppingPoint(i)
                }
            }
        }
    }


    /**
     * Copies the display fields of stage i into a new Stage, converting the id to a String.
     */
    private fun addDroppingPoint(i: Int) {
        val dropping = Stage()
        dropping.id = getStageDetails()[i].id.toString()
        dropping.name = getStageDetails()[i].name
        dropping.landMark = getStageDetails()[i].landmark
        dropping.time = getStageDetails()[i].time
        dropping.latitude = getStageDetails()[i].latitude
        dropping.longitude = getStageDetails()[i].longitude
        dropping.isNextDay = getStageDetails()[i].isNextDay
        dropping.travelDate = getStageDetails()[i].travelDate
        droppingList.add(dropping)
    }

    /**
     * Same copy as addDroppingPoint, but appended to boardingList.
     */
    private fun addBoardingPoint(i: Int) {
        val boarding = Stage()
        boarding.id = getStageDetails()[i].id.toString()
        boarding.name = getStageDetails()[i].name
        boarding.latitude = getStageDetails()[i].latitude
        boarding.longitude = getStageDetails()[i].longitude
        boarding.landMark = getStageDetails()[i].landmark
        boarding.time = getStageDetails()[i].time
        boarding.isNextDay = getStageDetails()[i].isNextDay
        boarding.travelDate = getStageDetails()[i].travelDate
        boardingList.add(boarding)
    }

    /**
     * Each value is replaced only when the preference is non-null, so defaults survive missing
     * keys.
     */
    private fun getPrefData() {
        if (ModelPreferencesManager.getString("pref return date") != null) {
            returnDate = ModelPreferencesManager.getString("pref return date")!!
        }
        if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
            // On a round trip with a return date, the return leg takes its origin from "pref dest
            // id" and the outward leg from "pref source id".
            if (isRound) {
                if (ModelPreferencesManager.getString("pref dest id") != null) {
                    prefOriginId = ModelPreferencesManager.getString("pref dest id")!!
                }
            } else {
                if (ModelPreferencesManager.getString("pref source id") != null) {
                    prefOriginId = ModelPreferencesManager.getString("pref source id")!!
                }
            }
        } else {
            if (ModelPreferencesManager.getString("pref source id") != null) {
                prefOriginId = ModelPreferencesManager.getString("pref source id")!!
            }
        }
    }


    /**
     * Builds a fresh adapter each call; isINIT picks page 0 on first setup and page 1 after a
     * point is selected.
     */
    private fun setTabAdapter(isINIT: Boolean) {
        val tabPagerAdapter = BoardingDroppingPagerAdapter(
            this,
            supportFragmentManager,
            findViewById(R.id.viewpager_boarding_destination),
            boardingList,
            droppingList,
            isRound,
            tabsList,
            source, destination
        )
        findViewById<SwipeLockableViewPager>(R.id.viewpager_boarding_destination).adapter =
            tabPagerAdapter
        if (isINIT) {
            findViewById<SwipeLockableViewPager>(R.id.viewpager_boarding_destination).currentItem = 0
        } else {
            findViewById<SwipeLockableViewPager>(R.id.viewpager_boarding_destination).currentItem = 1
        }
        // setupWithViewPager recreates the tabs from the adapter, so the disabling and custom
        // views below must be reapplied after every call.
        findViewById<TabLayout>(R.id.tabs_boarding_destination).setupWithViewPager(findViewById<SwipeLockableViewPager>(R.id.viewpager_boarding_destination))

        findViewById<TabLayout>(R.id.tabs_boarding_destination).apply {
            // Tab 1 is disabled, so the dropping page is reached only through selectedPoint moving
            // the pager, not by tapping its tab.
            disableTab(this, 1)
        }

        // attach custom tab views
        for (i in 0 until findViewById<TabLayout>(R.id.tabs_boarding_destination).tabCount) {
            findViewById<TabLayout>(R.id.tabs_boarding_destination).getTabAt(i)!!.apply {
                // The old custom view is cleared before the adapter's view for position i is
                // attached.
                this.customView = null
                this.customView = tabPagerAdapter.getTabView(i)
            }
        }
    }


    private fun clickListener() {
        findViewById<ImageView>(R.id.img_back).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back -> {
                onBackPressed()
            }
        }
    }

    /**
     * Assumes the TabLayout's first child is the container holding one view per tab; index must be
     * below the tab count, or getChildAt returns null and the next line throws.
     */
    private fun disableTab(tabLayout: TabLayout, index: Int) {
        val tabs = tabLayout.getChildAt(0) as ViewGroup
        val tab = tabs.getChildAt(index)
        tab.isEnabled = false
    }

    /**
     * Only logs the position.
     */
    override fun sendData(position: Int) {
        Log.d(TAG, "sendData $position")
    }

    /**
     * A tag equal to BoardingPointFragment.TAG updates the boarding choice; any other tag updates
     * the dropping choice.
     */
    override fun selectedPoint(pointName: String, tag: String) {
        tabsList.clear()
        if (tag == BoardingPointFragment.TAG) {
            this.selectedBoardingPoint = pointName
        } else {
            this.selectedDroppingPoint = pointName
        }

        // Both entries are rebuilt from the current selections, so a choice made earlier on the
        // other tab stays in its label.
        tabsList.add(Tabs().apply {
            title = "BOARDING"
            selectedPoint = selectedBoardingPoint
        })

        tabsList.add(Tabs().apply {
            title = "DROPPING"
            selectedPoint = selectedDroppingPoint
        })

        // Passing false moves the pager to the dropping page, for example right after a boarding
        // point is picked.
        setTabAdapter(false)
    }

    override fun onBackPressed() {
        // The superclass call runs first; on a round trip with a return date, the code then resets
        // "pref is return type" and relaunches HomeActivity.
        super.onBackPressed()
        if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
            ModelPreferencesManager.putString("pref is return type", getString(R.string.FALSE))

            val intent = Intent(this, HomeActivity::class.java)
            // NEW_TASK with CLEAR_TASK removes the existing back stack, so HomeActivity becomes
            // the only activity in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        }
    }

}
