/*
 * Shows the boarding points of a trip and records the one the user picks. The list comes from the
 * fragment's arguments. Each tap goes through onClick, which writes the choice to preferences and
 * AppData, updates the onward or return boarding point, and then tells the host activity through
 * FragmentListener. onAttach must run before any click so that fragmentListener is set.
 */
package com.pelvemex.mba.tsoperator.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.BoardingPointsAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.FragmentListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.setBoardingPoint
import com.pelvemex.mba.tsoperator.util.common.setBoardingPointReturn
import com.pelvemex.mba.tsoperator.util.extentions.gone

import kotlinx.android.synthetic.main.fragment_boarding_dropping_point.view.*

/** The boarding tab of BoardingDroppingActivity: choosing a point keeps it and moves the activity to the dropping tab. */
class BoardingPointFragment : Fragment(), OnItemClickListener {

    // -1 means nothing has been chosen yet. The value is handed to the adapter each time the view
    // is created, after onClick may have changed it.
    private var lastSelectedPosition = -1
    private var boardingPointsList: ArrayList<Stage> = ArrayList()
    private lateinit var fragmentListener: FragmentListener

    companion object {
        val TAG: String = BoardingPointFragment::class.java.simpleName

        fun newInstance(bundle: Bundle): BoardingPointFragment {
            val fragment = BoardingPointFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException when the host activity does not implement
        // FragmentListener.
        fragmentListener = activity as FragmentListener
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_boarding_dropping_point, container, false)
        // BoardingDroppingPagerAdapter puts the list under this key. If the key is absent or does
        // not hold an ArrayList, the page starts empty instead of failing.
        boardingPointsList = arguments?.getSerializable("boardingPointsList") as? ArrayList<Stage> ?: ArrayList()
        root.layout_select_drop_point.gone()
        root.text_bpdp.text = getString(R.string.selectBoarding)
        ModelPreferencesManager.getAppColorResponse()?.let {
            changeColorCode(it.sectionHeaderTextColor, root.text_bpdp, 0, it.sectionHeaderTextColor)
        }
        root.rvBoardingDroppingPoints.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        root.rvBoardingDroppingPoints.adapter =
            BoardingPointsAdapter(requireContext().applicationContext, this, boardingPointsList, TAG, lastSelectedPosition)
        return root
    }

    override fun onClick(view: View, position: Int) {
        lastSelectedPosition = position
        val boardingPoint = boardingPointsList[position]
        ModelPreferencesManager.putString("pref boarding", boardingPoint.name.toString())
        AppData.departureDate = boardingPoint.travelDate
        // The return leg is updated only when the stored flag equals the TRUE string resource
        // exactly. Any other stored value updates the onward boarding point.
        if (ModelPreferencesManager.getString("pref is return type") == getString(R.string.TRUE)) {
            setBoardingPointReturn(boardingPoint)
        } else {
            setBoardingPoint(boardingPoint)
        }
        // The activity receives the point's name and this fragment's TAG, which marks the choice
        // as coming from the boarding side.
        fragmentListener.selectedPoint(boardingPoint.name.toString(), TAG)
    }
}
