package com.pelvemex.mba.tsoperator.fragments

/** My bookings' tab of past trips (BookingDetailsActivity offers rating instead of tracking for these). */
class PreviousFragment : BookingListFragment() {

    companion object {
        val TAG: String = PreviousFragment::class.java.simpleName
    }

    override val bookingType: String get() = TAG
}
