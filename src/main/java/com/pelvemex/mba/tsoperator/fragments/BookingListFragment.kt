/*
 * Shows a list of booking transactions passed in through fragment arguments, and opens a details
 * screen when one is tapped. newInstance stores the list under "transactions". onCreateView reads
 * it back into the transactions field. It then either hides the RecyclerView and shows the
 * empty-tab text, or attaches a BookingListAdapter with this fragment as the click listener.
 * onClick indexes that same field by the position it receives, so the adapter and the field must
 * hold the same list in the same order. Subclasses only supply bookingType.
 */
package com.pelvemex.mba.tsoperator.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.BookingDetailsActivity
import com.pelvemex.mba.tsoperator.adapter.BookingListAdapter
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.booking.Transaction
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible

import kotlinx.android.synthetic.main.fragment_booking_list.view.*

/** One tab of my bookings (BookingPagerAdapter): its bookings; a tap opens the ticket in BookingDetailsActivity. */
abstract class BookingListFragment : Fragment(), OnItemClickListener {

    // Stays empty until onCreateView runs, and is replaced each time the view is created.
    private var transactions: List<Transaction> = listOf()

    /** Handed to BookingDetailsActivity as BOOKING_TYPE. */
    abstract val bookingType: String

    companion object {
        /**
         * Takes an already built subclass instance, so the concrete tab type is kept. The list is
         * copied into an ArrayList so it is Serializable for the Bundle. Any arguments already set
         * on the fragment are replaced.
         */
        fun newInstance(fragment: BookingListFragment, list: List<Transaction>): BookingListFragment {
            fragment.arguments = Bundle().apply { putSerializable("transactions", ArrayList(list)) }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_booking_list, container, false)
        // If the bundle is missing or the value is not a list, the result falls back to an empty
        // list, which takes the empty-tab branch below.
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        transactions = arguments?.getSerializable("transactions") as? List<Transaction> ?: listOf()
        // With an empty list no layout manager or adapter is set, so no row exists to trigger
        // onClick.
        if (transactions.isEmpty()) {
            root.rvBookings.gone()
            root.tvNoBookingInTab.visible()
        } else {
            root.rvBookings.layoutManager = LinearLayoutManager(activity)
            root.rvBookings.adapter = BookingListAdapter(requireContext(), transactions, this)
        }
        return root
    }

    // position indexes transactions directly. For the origin and destination extra, the names are
    // joined as "A - B", and a null name appears as the text "null" because of Kotlin string
    // templates.
    override fun onClick(view: View, position: Int) {
        val transaction = transactions[position]
        val intent = Intent(requireContext(), BookingDetailsActivity::class.java)
        intent.putExtra(getString(R.string.PNR_NUMBER), transaction.pnrNumber)
        intent.putExtra(getString(R.string.BOARDING_DESTINATION), "${transaction.originName} - ${transaction.destinationName}")
        intent.putExtra(getString(R.string.JOURNEY_DATE), transaction.travelDate)
        intent.putExtra(getString(R.string.TRANSACTION), transaction)
        intent.putExtra(getString(R.string.BOOKING_TYPE), bookingType)
        startActivity(intent)
    }
}
