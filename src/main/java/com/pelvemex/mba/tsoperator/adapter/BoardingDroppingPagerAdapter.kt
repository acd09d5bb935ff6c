/*
 * Builds the pages and tab headers for choosing where a trip starts and where it ends. Each page
 * is a fragment made from a Bundle that holds the round-trip flag, source and destination, plus
 * the list for its own side. tabsList supplies the headers and also fixes the page count. getItem
 * only tells position 0 apart from every other position.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.fragments.BoardingPointFragment
import com.pelvemex.mba.tsoperator.fragments.DroppingPointFragment
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pojo.tabs.Tabs

import kotlinx.android.synthetic.main.custom_tab.view.*

/** The two tabs of BoardingDroppingActivity: 0 = boarding points, 1 = dropping points. */
@Suppress("DEPRECATION", "UNUSED_PARAMETER")
class BoardingDroppingPagerAdapter(
    private val context: Context,
    fm: FragmentManager,
    viewPager: ViewPager,
    private val boardingList: ArrayList<Stage>,
    private val droppingList: ArrayList<Stage>,
    private val isRound: Boolean,
    private val tabsList: MutableList<Tabs>,
    private val source: String,
    private val destination: String
) : FragmentPagerAdapter(fm) {

    override fun getCount(): Int = tabsList.size

    // FragmentPagerAdapter asks for a page only when no fragment exists yet for that position, so
    // the lists given here reach each fragment once, when it is first made.
    override fun getItem(position: Int): Fragment {
        val bundle = Bundle()
        bundle.putBoolean("isRound", isRound)
        bundle.putString("source", source)
        bundle.putString("destination", destination)
        return if (position == 0) {
            bundle.putSerializable("boardingPointsList", boardingList)
            BoardingPointFragment.newInstance(bundle)
        } else {
            bundle.putSerializable("droppingPointsList", droppingList)
            DroppingPointFragment.newInstance(bundle)
        }
    }

    override fun getPageTitle(position: Int): CharSequence? = tabsList[position].title

    fun getTabView(position: Int): View {
        val view = LayoutInflater.from(context).inflate(R.layout.custom_tab, null)
        // The header shows the tab's title and the point chosen so far for that side.
        view.tvTabTitle.text = tabsList[position].title
        view.tvTabSelectedPoint.text = tabsList[position].selectedPoint
        view.tvTabSelectedPoint.visibility = View.VISIBLE
        return view
    }
}
