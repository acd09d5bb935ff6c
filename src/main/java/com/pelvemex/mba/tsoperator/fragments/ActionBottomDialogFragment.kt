package com.pelvemex.mba.tsoperator.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.BusPagerAdapter
import com.pelvemex.mba.tsoperator.pojo.tabs.Tabs

import kotlinx.android.synthetic.main.fragment_action_bottom_dialog.view.*

/** The bus information sheet opened from CoachActivity's bottom bar: the same pages as its bottom sheet. */
class ActionBottomDialogFragment : BottomSheetDialogFragment() {

    companion object {
        // the tabs go in the arguments, so the system can make the sheet again after a rotation or a restart
        fun newInstance(tabsList: MutableList<Tabs>) = ActionBottomDialogFragment().apply {
            // Copied into an ArrayList because putSerializable needs a Serializable list. Tabs
            // implements Serializable.
            arguments = Bundle().apply { putSerializable("tabsList", ArrayList(tabsList)) }
        }
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_action_bottom_dialog, container, false)
        // Missing or mistyped arguments give an empty list, so the sheet shows no tabs.
        val tabsList = arguments?.getSerializable("tabsList") as? ArrayList<Tabs> ?: ArrayList()
        val pagerAdapter = BusPagerAdapter(requireContext(), tabsList, childFragmentManager)
        root.viewpager_bus_dialog.adapter = pagerAdapter
        // setupWithViewPager builds the tabs from the adapter, so the custom views can only be set
        // after this call. Indexes below tabCount always have a tab.
        root.tabs_bus_dialog.setupWithViewPager(root.viewpager_bus_dialog)
        for (i in 0 until root.tabs_bus_dialog.tabCount) {
            root.tabs_bus_dialog.getTabAt(i)!!.customView = pagerAdapter.getTabView(i)
        }
        return root
    }
}
