/*
 * Fills one of three bus information pages, chosen by the "position" argument that newInstance
 * sets. Position 0 lists boarding stages and then dropping stages as text lines. Position 1 shows
 * the bus type, read from the host activity's intent. Any other value shows a heading and a
 * cancellation policy list. The page data comes from the util functions getBoarding, getDropping
 * and getCancellationPolicies, not from the arguments.
 */
package com.pelvemex.mba.tsoperator.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.CancellationPolicyAdapter
import com.pelvemex.mba.tsoperator.pojo.service_details.StageDetail
import com.pelvemex.mba.tsoperator.util.common.getBoarding
import com.pelvemex.mba.tsoperator.util.common.getCancellationPolicies
import com.pelvemex.mba.tsoperator.util.common.getDropping

import kotlinx.android.synthetic.main.fragment_bus_info.view.*

/** One page of the bus information (BusPagerAdapter): 0 boarding and dropping points, 1 amenities, 2 policies. */
class BusInfoFragment : Fragment() {

    companion object {
        fun newInstance(position: Int): BusInfoFragment {
            val fragment = BusInfoFragment()
            fragment.arguments = Bundle().apply { putInt("position", position) }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_bus_info, container, false)
        // Missing arguments give page 0, and getInt also returns 0 when the key is absent. Any
        // value other than 0 or 1, including negative ones, goes to the else branch.
        when (arguments?.getInt("position") ?: 0) {
            0 -> root.tvBusInfo.text = "Boarding points\n" + pointsText(getBoarding()) +
                    "\n\nDropping points\n" + pointsText(getDropping())
            // the operator's data has no amenity list: the bus type is what describes the coach
            1 -> root.tvBusInfo.text = "Bus type: " + (activity?.intent?.getStringExtra(getString(R.string.BUS_TYPE)) ?: "")
            else -> {
                root.tvBusInfo.text = "Cancellation policy"
                // Only this branch sets a layout manager and adapter on rvBusInfo; the other pages
                // leave the list without an adapter.
                root.rvBusInfo.layoutManager = LinearLayoutManager(activity)
                root.rvBusInfo.adapter = CancellationPolicyAdapter(requireContext(), getCancellationPolicies())
            }
        }
        return root
    }

    // Builds one line per stage as time, two spaces, then name, with null parts turned into empty
    // strings. For example, time "21:30" with a null name gives "21:30  ". An empty list gives "".
    private fun pointsText(points: List<StageDetail>): String =
        points.joinToString("\n") { "${it.time ?: ""}  ${it.name ?: ""}" }
}
