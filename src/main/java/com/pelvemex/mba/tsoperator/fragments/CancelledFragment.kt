package com.pelvemex.mba.tsoperator.fragments

/** My bookings' tab of cancelled tickets. */
class CancelledFragment : BookingListFragment() {

    companion object {
        val TAG: String = CancelledFragment::class.java.simpleName
    }

    override val bookingType: String get() = TAG
}
