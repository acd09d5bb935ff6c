/*
 * Makes one BusInfoFragment per tab, telling it only which position it stands for, and builds
 * custom tab headers from tabsList. The page count follows tabsList, so the number of pages always
 * equals the number of tab entries.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.fragments.BusInfoFragment
import com.pelvemex.mba.tsoperator.pojo.tabs.Tabs

import kotlinx.android.synthetic.main.custom_tab.view.*

/** The bus information pages: boarding and dropping points, amenities, policies (one per tab). */
@Suppress("DEPRECATION")
class BusPagerAdapter(
    private val context: Context,
    private val tabsList: MutableList<Tabs>,
    fm: FragmentManager
) : FragmentPagerAdapter(fm) {

    override fun getCount(): Int = tabsList.size

    override fun getItem(position: Int): Fragment = BusInfoFragment.newInstance(position)

    override fun getPageTitle(position: Int): CharSequence? = tabsList[position].title

    fun getTabView(position: Int): View {
        val view = LayoutInflater.from(context).inflate(R.layout.custom_tab, null)
        view.tvTabTitle.text = tabsList[position].title
        // icon holds a drawable resource id. Here the header shows an icon beside the title, and
        // the selected-point text that BoardingDroppingPagerAdapter fills is left untouched.
        view.imgTabIcon.setImageResource(tabsList[position].icon)
        view.imgTabIcon.visibility = View.VISIBLE
        return view
    }
}
