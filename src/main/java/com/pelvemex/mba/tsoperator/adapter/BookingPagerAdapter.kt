/*
 * Supplies the three pages of the bookings screen. Each page is built by
 * BookingListFragment.newInstance from a fresh tab fragment and one of the three transaction
 * lists. The page count and the titles both come from the titles array, so a tab added there needs
 * a matching branch in getItem.
 */
package com.pelvemex.mba.tsoperator.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.pelvemex.mba.tsoperator.fragments.BookingListFragment
import com.pelvemex.mba.tsoperator.fragments.CancelledFragment
import com.pelvemex.mba.tsoperator.fragments.PreviousFragment
import com.pelvemex.mba.tsoperator.fragments.UpcomingFragment
import com.pelvemex.mba.tsoperator.pojo.booking.Transaction

/** My bookings' tabs: upcoming, previous and cancelled trips. A state adapter, so a new list replaces the old pages. */
@Suppress("DEPRECATION")
class BookingPagerAdapter(
    fm: FragmentManager,
    private val future: MutableList<Transaction>,
    private val previous: MutableList<Transaction>,
    private val cancelled: MutableList<Transaction>
) : FragmentStatePagerAdapter(fm) {

    private val titles = arrayOf("Upcoming", "Previous", "Cancelled")

    override fun getCount(): Int = titles.size

    override fun getItem(position: Int): Fragment = when (position) {
        0 -> BookingListFragment.newInstance(UpcomingFragment(), future)
        1 -> BookingListFragment.newInstance(PreviousFragment(), previous)
        else -> BookingListFragment.newInstance(CancelledFragment(), cancelled)
    }

    override fun getPageTitle(position: Int): CharSequence? = titles[position]
}
