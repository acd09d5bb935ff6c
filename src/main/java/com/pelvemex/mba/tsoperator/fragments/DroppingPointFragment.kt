/*
 * Shows a vertical list of dropping points (Stage objects) passed in through the fragment
 * arguments, and moves the user on once one is tapped. A tap reports the point's name to the
 * hosting activity through FragmentListener, records the point in ModelPreferencesManager and
 * AppData, then opens AvailableRoutesActivity or TravellersActivity. Which one it opens depends on
 * the stored "pref is return type" flag and on whether a round trip with a return date is in
 * progress. Tapping the select area opens SearchNearPlaces, and a "lat#lng" string it returns
 * reorders the list nearest first, using latLangList, which setDroppingPointsAdapter fills. The
 * arguments must be set before onCreate, and the host activity must implement FragmentListener.
 */
package com.pelvemex.mba.tsoperator.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.AvailableRoutesActivity
import com.pelvemex.mba.tsoperator.activity.SearchNearPlaces
import com.pelvemex.mba.tsoperator.activity.TravellersActivity
import com.pelvemex.mba.tsoperator.adapter.DroppingPointsAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.FragmentListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.setDroppingPoint
import com.pelvemex.mba.tsoperator.util.common.setDroppingPointReturn

import kotlinx.android.synthetic.main.fragment_boarding_dropping_point.view.*

class DroppingPointFragment : Fragment(), OnItemClickListener, View.OnClickListener {

    // Holds one "latitude#longitude" string per dropping point, in list order at the time
    // setDroppingPointsAdapter ran; onActivityResult measures distances from these strings.
    private val latLangList : ArrayList<String> = ArrayList()
    // Filled from preferences in getPrefData and stays empty when nothing is stored, which sends a
    // round-trip tap down the one-way path in onClick.
    private var returnDate: String = ""
    // Re-read from preferences on every tap and compared with R.string.TRUE to decide whether this
    // tap picks the return leg.
    private var isReturnType: String = ""
    // -1 means no tap yet; the value is handed to every adapter built here, including the ones
    // rebuilt after sorting.
    private var lastSelectedPosition = -1

    private lateinit var rvDroppingPoint: RecyclerView
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var droppingPointsAdapter: DroppingPointsAdapter
    private lateinit var layout_select_drop_point: LinearLayout
    // Assigned in onAttach, so it is ready before any tap can call selectedPoint.
    private lateinit var fragmentListener: FragmentListener

    // each instance's own, from its arguments, so they stand when the system makes the fragment again
    private var source = ""
    private var destination = ""

    // Replaced by the sorted list in onActivityResult, so tap positions always index the order the
    // adapter shows.
    private var droppingPointsList: ArrayList<Stage> = ArrayList()

    private var isRound = false

    companion object {
        val TAG: String = DroppingPointFragment::class.java.simpleName

        /**
         * Lives in the companion, so all instances share it; getPrefData overwrites it only when a
         * stored value exists, and otherwise an earlier value is kept.
         */
        private var colorCodes: AppColorCodes? = AppColorCodes()

        /**
         * The bundle must carry non-null "source" and "destination" strings and a serializable
         * ArrayList of Stage under "droppingPointsList"; "isRound" defaults to false when absent.
         */
        fun newInstance(bundle: Bundle): DroppingPointFragment {
            val fragment = DroppingPointFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws IllegalStateException without a bundle, and the !! below throw
        // NullPointerException if source or destination is missing.
        val bundle = requireArguments()
        isRound = bundle.getBoolean("isRound")
        source = bundle.getString("source")!!
        destination = bundle.getString("destination")!!
        droppingPointsList = bundle.getSerializable("droppingPointsList") as ArrayList<Stage>
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement FragmentListener fails the cast, and attaching ends in a
        // ClassCastException with a generic message.
        try {
            fragmentListener = activity as FragmentListener
        } catch (e: ClassCastException) {

            throw ClassCastException("Error in retrieving data. Please try again")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_boarding_dropping_point, container, false)
        init(view)
        return view
    }

    private fun init(root: View) {
        // Runs first so colorCodes holds the stored colours before the header is coloured further
        // down.
        getPrefData()
        rvDroppingPoint = root.rvBoardingDroppingPoints
        layout_select_drop_point = root.layout_select_drop_point
        layout_select_drop_point.setOnClickListener(this)
        setDroppingPointsAdapter()
        root.text_bpdp.setText(getString(R.string.selectDropping))

        if(colorCodes !=  null)
        {
            changeColorCode(colorCodes?.sectionHeaderTextColor, root.text_bpdp, 0, colorCodes?.sectionHeaderTextColor)
        }
    }

    private fun getPrefData() {
        // returnDate is assigned only when the key holds a value, so a missing key leaves the
        // previous value in place.
        if (ModelPreferencesManager.getString("pref return date") != null) {
            returnDate = ModelPreferencesManager.getString("pref return date")!!
        }
        if (ModelPreferencesManager.getAppColorResponse() != null) {
            colorCodes = ModelPreferencesManager.getAppColorResponse()!!
        }
    }

    private fun setDroppingPointsAdapter() {
        try {
            layoutManager =
                LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            rvDroppingPoint.layoutManager = layoutManager
            // activity!! throws when the fragment is detached; the catch below then only logs, and
            // no adapter is set.
            droppingPointsAdapter =
                DroppingPointsAdapter(activity!!.applicationContext, this, droppingPointsList, TAG,lastSelectedPosition)

            // Collect "latitude#longitude" of every dropping point for later distance sorting
            latLangList.clear()
            for(index in droppingPointsList.indices)
            {
                val droppingPoint = droppingPointsList[index]

                // For example, latitude 19.43 and longitude -99.13 give "19.43#-99.13", the same
                // format onActivityResult rebuilds for matching.
                val latLngCoord = droppingPoint.latitude.toString() + "#" + droppingPoint.longitude.toString()
                latLangList.add(latLngCoord)
            }
            rvDroppingPoint.adapter = droppingPointsAdapter
        } catch (exceptionMsg: Exception) {
            Log.d(TAG, "exceptionMsg ${exceptionMsg.message}")
        }
    }

    // position indexes droppingPointsList as it is currently shown, which after a distance sort is
    // the sorted order.
    override fun onClick(view: View, position: Int) {
        lastSelectedPosition = position
        // Throws if the tapped point has no name.
        fragmentListener.selectedPoint(droppingPointsList[position].name!!, TAG)
        val droppingPoint = droppingPointsList[position]
        // The flag must already be stored; a missing value throws here.
        isReturnType = ModelPreferencesManager.getString("pref is return type")!!
        Log.d(TAG, "isReturnType $isReturnType")
        ModelPreferencesManager.putString("pref dropping", droppingPoint.name.toString())
        AppData.setArrivalDate(droppingPoint.travelDate.toString())
        // Return-leg pick: the point is stored as the return drop, the flag is reset to FALSE so
        // the next search starts as outbound, and the flow moves on to travellers.
        if (isReturnType == context!!.getString(R.string.TRUE)) {
            AppData.setArrivalDate(droppingPoint.travelDate!!)
            setDroppingPointReturn(droppingPoint)
            ModelPreferencesManager.putString("pref arrival time return", droppingPoint.time)
            ModelPreferencesManager.putString("pref is return type", getString(R.string.FALSE))
            val toTravellersActivity =
                Intent(activity, TravellersActivity::class.java)
            toTravellersActivity.putExtra(getString(R.string.SOURCE), source)
            toTravellersActivity.putExtra(getString(R.string.DESTINATION), destination)
            startActivity(toTravellersActivity)
        } else {
            Log.d(
                TAG,
                "isRoundTrip ${AppData.isRoundTrip()} returnDate $returnDate"
            )
            // Outbound pick of a round trip: setting the flag to TRUE makes the next tap on this
            // screen, for the return route, take the first branch.
            if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
                setDroppingPoint(droppingPoint)
                AppData.setArrivalDate(droppingPoint.travelDate!!)
                ModelPreferencesManager.putString("pref arrival time", droppingPoint.time)
                ModelPreferencesManager.putString("pref is return type", getString(R.string.TRUE))
                val toAvailableRoutesActivity =
                    Intent(activity, AvailableRoutesActivity::class.java)
                toAvailableRoutesActivity.putExtra(getString(R.string.SCREEN_IS_ROUND), true)
                startActivity(toAvailableRoutesActivity)
            } else {
                // One-way trip, or a round trip without a stored return date: store the point,
                // clear the flag and go straight to travellers.
                AppData.setArrivalDate(droppingPoint.travelDate!!)
                ModelPreferencesManager.putString("pref arrival time", droppingPoint.time)
                setDroppingPoint(droppingPoint)
                ModelPreferencesManager.putString("pref is return type", getString(R.string.FALSE))
                val toTravellersActivity =
                    Intent(activity, TravellersActivity::class.java)
                toTravellersActivity.putExtra(getString(R.string.SOURCE), source)
                toTravellersActivity.putExtra(getString(R.string.DESTINATION), destination)
                startActivity(toTravellersActivity)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.layout_select_drop_point -> {
                val intent = Intent(activity, SearchNearPlaces::class.java)
                // Request code 1; the result check below tests the result code, not this request
                // code.
                startActivityForResult(intent, 1)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handles only results whose result code is 1; data!! throws if such a result carries no
        // Intent.
        if( resultCode == 1) {
            // "" and "00" mean no usable location. A missing extra passes this check but throws on
            // the !! in the next line.
            if (data!!.getStringExtra("DATA") != "" && data.getStringExtra("DATA") != "00") {
                if (data.getStringExtra("DATA")!!.isNotEmpty()) {

                    val currentLatLong = (data.getStringExtra("DATA"))

                    //calculate distance from dropping point list
                    val distanceList : ArrayList<String> = ArrayList()
                    for(index in latLangList.indices)
                    {
                        val latLng = latLangList[index]
                        // Stays 0.0 if currentLatLong is null; otherwise the first and second
                        // parts of the picked location's "lat#lng" are compared with this point's
                        // coordinates.
                        var distanceInMiles = 0.0
                        currentLatLong?.let {
                            distanceInMiles = calculateDistance(it.split("#")[0].toDouble(),currentLatLong.split("#")[1].toDouble(),
                                latLng.split("#")[0].toDouble(),latLng.split("#")[1].toDouble()
                                    )
                        }
                        // Each entry reads "distance#lat#lng", for example "2.5#19.43#-99.13".
                        // substringBefore yields 2.5 for sorting, and substringAfter yields
                        // "19.43#-99.13" for matching.
                        distanceList.add("$distanceInMiles#$latLng")
                    }
                    // Nearest first: compare the leading distance numerically
                    distanceList.sortBy { it.substringBefore("#").toDouble() }
                    Log.d(TAG,distanceList.toString())
                    val sortedDroppingList : ArrayList<Stage> = ArrayList()
                    for(item in distanceList)
                    {
                        // Points are matched by exact string equality of their coordinates. Points
                        // that share coordinates are all added at the first matching entry, and
                        // contains stops a later entry from adding them again.
                        for(index in droppingPointsList.indices){
                            val droppingPoint = droppingPointsList[index]
                            // the point at exactly these coordinates, each point once
                            val latLngCoord = droppingPoint.latitude.toString() + "#" + droppingPoint.longitude.toString()
                            if(item.substringAfter("#") == latLngCoord && !sortedDroppingList.contains(droppingPoint))
                            {
                                sortedDroppingList.add(droppingPoint)
                            }
                        }
                    }

                    // The list is empty only when there were no points; the else branch then
                    // rebuilds the adapter over the unchanged list.
                    if(sortedDroppingList.size>0)
                    {
                        droppingPointsList = sortedDroppingList
                        droppingPointsAdapter = DroppingPointsAdapter(activity!!.applicationContext, this, sortedDroppingList, TAG,lastSelectedPosition)
                        rvDroppingPoint.adapter = droppingPointsAdapter
                    }
                    else
                    {
                        droppingPointsAdapter = DroppingPointsAdapter(activity!!.applicationContext, this, droppingPointsList, TAG,lastSelectedPosition)
                        rvDroppingPoint.adapter = droppingPointsAdapter
                    }

                }
            }
        }
    }

    // Great-circle distance (spherical law of cosines), result in miles
    fun calculateDistance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val theta = lon1 - lon2
        val radLat1 = lat1 * Math.PI / 180
        val radLat2 = lat2 * Math.PI / 180
        val dist =
            Math.sin(radLat1) * Math.sin(radLat2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.cos(
                theta * Math.PI / 180
            )
        // acos yields the central angle in degrees, ×60 gives nautical miles, ×1.1515 gives
        // statute miles. For example, two points one degree of latitude apart on the same meridian
        // give 1°, then 60, then about 69.09 miles.
        return Math.acos(dist) * 180 / Math.PI * 60 * 1.1515
    }
}
