package com.pelvemex.mba.tsoperator.fragments

/** My bookings' tab of trips still to come. */
class UpcomingFragment : BookingListFragment() {

    companion object {
        val TAG: String = UpcomingFragment::class.java.simpleName
    }

    override val bookingType: String get() = TAG
}
