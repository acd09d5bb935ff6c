/*
 * Loads the bus list for one leg, lets the user pick a bus, and saves that bus to
 * ModelPreferencesManager before opening CoachActivity. init() takes the leg's cities, ids and
 * date either from the intent (onward) or from the saved search with source and destination
 * swapped (return). availableRoutesApi then runs the with-token variant when a login token exists.
 * success() replaces routesList and rebuilds the adapter, and a row click indexes into that same
 * list. Onward and return picks write separate preference keys, so choosing the return bus keeps
 * the onward choice.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.AvailableRoutesAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.available_routes.AvailableRoutesModel
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getDateDMYY
import com.pelvemex.mba.tsoperator.util.common.setSchedule
import com.pelvemex.mba.tsoperator.util.common.setScheduleReturn
import com.pelvemex.mba.tsoperator.util.constants.DATE_FORMAT_D_MON
import com.pelvemex.mba.tsoperator.util.constants.DATE_FORMAT_Y_M_D
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible

import kotlinx.android.synthetic.main.activity_available_routes.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The buses for the chosen cities and date. On the return leg of a round trip (SCREEN_IS_ROUND) it lists the
 * reverse direction on the return date. A chosen bus is kept for the later screens and opens CoachActivity.
 */
class AvailableRoutesActivity : AppCompatActivity(), ApiListener, OnItemClickListener, View.OnClickListener {

    private val TAG = AvailableRoutesActivity::class.java.simpleName
    /**
     * Set from the SCREEN_IS_ROUND extra; decides where init() reads the leg from and which
     * preference keys a pick writes.
     */
    private var isRound = false
    private var source = ""
    private var destination = ""
    private var sourceId = ""
    private var destinationId = ""
    private var journeyDate = ""
    /**
     * Stays empty when no customer is logged in, which selects availableRoutes without a token.
     */
    private var authToken = ""
    private var routesUrl = ""
    /**
     * Holds whatever the last success() stored; row positions from the adapter index into it.
     */
    private var routesList: List<Result> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_available_routes)
        init()
    }

    private fun init() {
        isRound = intent.getBooleanExtra(getString(R.string.SCREEN_IS_ROUND), false)
        if (isRound) {
            // return leg: from the destination back to the source, on the return date
            source = ModelPreferencesManager.getString("pref dest") ?: ""
            destination = ModelPreferencesManager.getString("pref source") ?: ""
            sourceId = ModelPreferencesManager.getString("pref dest id") ?: ""
            destinationId = ModelPreferencesManager.getString("pref source id") ?: ""
            journeyDate = ModelPreferencesManager.getString("pref return date") ?: ""
        } else {
            source = intent.getStringExtra(getString(R.string.SOURCE)) ?: ""
            destination = intent.getStringExtra(getString(R.string.DESTINATION)) ?: ""
            sourceId = intent.getStringExtra(getString(R.string.SOURCE_ID)) ?: ""
            destinationId = intent.getStringExtra(getString(R.string.DESTINATION_ID)) ?: ""
            journeyDate = intent.getStringExtra(getString(R.string.JOURNEY_DATE)) ?: ""
            // Only the onward leg resets this flag; the return leg leaves it as it was.
            ModelPreferencesManager.putString("pref is return type", getString(R.string.FALSE))
        }
        ModelPreferencesManager.getLoginResponse()?.body?.customer?.authenticationToken?.let {
            authToken = it
        }

        tvSourceDest.text = "$source - $destination"
        // Falls back to the raw date string when getDateDMYY returns null.
        tvDateTime.text = getDateDMYY(journeyDate) ?: journeyDate
        img_back.setOnClickListener(this)
        rvRoutes.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        if (isNetworkAvailable(ctx = this))
            availableRoutesApi()
        else
            noNetworkToast(this)
    }

    private fun availableRoutesApi() {
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val routesCall = if (authToken.isEmpty())
            apiInterface.availableRoutes(sourceId, destinationId, journeyDate)
        else
            apiInterface.availableRoutesWithToken(sourceId, destinationId, journeyDate, authToken)
        // The request string is the key that success() matches on.
        routesUrl = routesCall.request().toString()
        ApiRepo.callRetrofit(routesCall, this, routesUrl, this, progress_bar, this)
    }

    override fun success(url: String, response: Any) {
        if (url == routesUrl) {
            val model = response as AvailableRoutesModel
            // A null result is treated as an empty list, so the no-buses text shows and the
            // adapter is still set, with no rows.
            routesList = model.result ?: ArrayList()
            if (routesList.isEmpty()) {
                tvNoRoutes.visible()
                // The server's message is shown when present, otherwise a fixed text.
                tvNoRoutes.text = model.message ?: "No buses found for this date"
            } else {
                tvNoRoutes.gone()
            }
            rvRoutes.adapter = AvailableRoutesAdapter(this, this, routesList)
        }
    }

    override fun error(error: String) {
        toast(error)
    }

    override fun failure(message: String) {
        toast(message)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.img_back) onBackPressed()
    }

    // a bus was chosen
    override fun onClick(view: View, position: Int) {
        val route = routesList[position]
        // Gson reads a JSON number into Any as a Double
        val resId = route.reservationId.let { if (it is Double) it.toLong().toString() else it.toString() }
        if (isRound) {
            setScheduleReturn(route)
            ModelPreferencesManager.putString("pref reservation id return", resId)
            ModelPreferencesManager.putString("pref departure time return", route.depTime)
        } else {
            setSchedule(route)
            ModelPreferencesManager.putString("pref reservation id", resId)
            ModelPreferencesManager.putString("pref bus name", route.name)
            ModelPreferencesManager.putString("pref bus type", route.busType)
            ModelPreferencesManager.putString("pref departure time", route.depTime)
        }
        // points are chosen afresh for this bus (CoachActivity reads these on the BPDP path)
        ModelPreferencesManager.putString("pref boarding id", "")
        ModelPreferencesManager.putString("pref dropping id", "")
        // The next-day label is stored for later screens; it is empty when the journey date cannot
        // be parsed.
        AppData.setNextDate(nextDay(journeyDate))

        // CoachActivity gets the same leg details as extras, with null bus fields replaced by
        // empty strings.
        val intent = Intent(this, CoachActivity::class.java)
        intent.putExtra(getString(R.string.SCREEN_IS_ROUND), isRound)
        intent.putExtra(getString(R.string.SOURCE), source)
        intent.putExtra(getString(R.string.DESTINATION), destination)
        intent.putExtra(getString(R.string.SOURCE_ID), sourceId)
        intent.putExtra(getString(R.string.DESTINATION_ID), destinationId)
        intent.putExtra(getString(R.string.JOURNEY_DATE), journeyDate)
        intent.putExtra(getString(R.string.BUS_TYPE), route.busType ?: "")
        intent.putExtra(getString(R.string.BUS_NAME), route.name ?: "")
        intent.putExtra(getString(R.string.DEPARTURE_TIME), route.depTime ?: "")
        intent.putExtra(getString(R.string.RESERVATION_ID), resId)
        startActivity(intent)
    }

    // the day after the journey date ("dd MMM"), shown next to points reached the next day
    private fun nextDay(date: String): String {
        // Parses with DATE_FORMAT_Y_M_D, adds one day and formats with DATE_FORMAT_D_MON.
        // Calendar.add carries over, so the last day of a month becomes the first of the next and
        // the year rolls over too. Any parse failure returns an empty string.
        return try {
            val calendar = Calendar.getInstance()
            calendar.time = SimpleDateFormat(DATE_FORMAT_Y_M_D, Locale.getDefault()).parse(date)!!
            calendar.add(Calendar.DAY_OF_YEAR, 1)
            SimpleDateFormat(DATE_FORMAT_D_MON, Locale.getDefault()).format(calendar.time)
        } catch (e: Exception) {
            ""
        }
    }
}
