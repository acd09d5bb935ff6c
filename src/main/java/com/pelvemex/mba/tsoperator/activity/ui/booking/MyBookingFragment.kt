/*
 * Shows the signed-in customer's bookings in tabs, or a sign-in prompt when no login is stored.
 * Each time the view is built or resumed, init looks up the views and reads the auth token from
 * saved preferences. With a token and a network connection, it sends a booking request through
 * ApiRepo, which answers through the ApiListener callbacks success, error or failure. success
 * sorts the transactions into upcoming, past and cancelled lists and gives them to a pager adapter
 * linked to the tab bar.
 */
package com.pelvemex.mba.tsoperator.activity.ui.booking

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.MainActivity
import com.pelvemex.mba.tsoperator.activity.SignupActivity
import com.pelvemex.mba.tsoperator.adapter.BookingPagerAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.booking.BookingModel
import com.pelvemex.mba.tsoperator.pojo.booking.Transaction
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getDateYMD
import com.pelvemex.mba.tsoperator.util.common.getYesterdayDate
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout

import retrofit2.Call

import java.text.SimpleDateFormat

/**
 * The fragment is both the ApiListener passed to ApiRepo in bookingApi and the click listener for
 * the login button and sign-up link.
 */
class MyBookingFragment : Fragment(), ApiListener, View.OnClickListener {

    private val TAG: String = MyBookingFragment::class.java.simpleName

    /**
     * Assigned only in success, from a non-empty transaction list.
     */
    private lateinit var transactions: List<Transaction>
    /**
     * These three lists are created anew at the start of every success call, so repeated responses
     * never add duplicates to earlier results.
     */
    private lateinit var futureList: MutableList<Transaction>
    private lateinit var previousList: MutableList<Transaction>
    private lateinit var cancelledList: MutableList<Transaction>

    private var bookingUrl: String? = null
    private var authToken: String? = null

    private lateinit var viewPager: ViewPager
    private lateinit var tabs: TabLayout
    private lateinit var progressBar: ProgressBar
    /**
     * Assigned in onCreateView; setColorTheme, init and success all find views through it, so none
     * may run before the view is inflated.
     */
    private lateinit var root:View

    /**
     * Does nothing when no colour response is stored. Tabs, login button and sign-up link take the
     * icon colour. The two header containers take the nav background colour. Both title texts use
     * the placeholder colour for both colour arguments.
     */
    fun setColorTheme(){
        ModelPreferencesManager.getAppColorResponse()?.let {
           changeColorCode(it.iconsAndButtonsColor,root.findViewById<TabLayout>(R.id.tabs_booking),5,it.textTitleColor)
            changeColorCode(it.iconsAndButtonsColor,root.findViewById<Button>(R.id.btnLogin),11,it.textTitleColor)
            changeColorCode(it.iconsAndButtonsColor,root.findViewById<TextView>(R.id.tvSignUp),0,it.textTitleColor)

            changeColorCode(it.navBgColor,root.findViewById<LinearLayout>(R.id.card_view_header),4,it.textTitleColor)
            changeColorCode(it.navBgColor,root.findViewById<CardView>(R.id.card_view_header_not_login),6,it.textTitleColor)

            changeColorCode(it.textFieldPlaceholderColor,root.findViewById<TextView>(R.id.tvTitle),0,it.textFieldPlaceholderColor)
            changeColorCode(it.textFieldPlaceholderColor,root.findViewById<TextView>(R.id.tvTitleBooking),0,it.textFieldPlaceholderColor)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_booking, container, false)
        // init runs before setColorTheme, so the texts and visibility are already set when the
        // colours are applied.
        init()
        setColorTheme()
        return root
    }

    override fun onResume() {
        super.onResume()
        // Calling init again re-reads the login state after returning from MainActivity or
        // SignupActivity. On first display init runs from both onCreateView and onResume, so the
        // booking request is sent twice.
        init()
    }

    private fun init() {
        progressBar = root.findViewById(R.id.progress_bar)
        viewPager = root.findViewById(R.id.viewpager_booking)
        tabs = root.findViewById(R.id.tabs_booking)
        clickListener(root)

        val response = ModelPreferencesManager.getLoginResponse()
        if (response != null) {
            // The token is null when no login response is stored or when any link in the body,
            // customer or token chain is null.
            authToken = ModelPreferencesManager.getLoginResponse()?.body?.customer?.authenticationToken
        } else {
            authToken = null
        }

        // Logs only whether a token exists, not the token itself.
        Log.d(TAG, "authToken present: ${authToken != null}")

        if (authToken != null) {
            root.findViewById<LinearLayout>(R.id.layout_booking).visible()
            root.findViewById<LinearLayout>(R.id.layout_not_logged_in).gone()
            root.findViewById<TextView>(R.id.tvTitleBooking).text = getString(R.string.title_my_bookings)

            // The logo is loaded only while the fragment is attached to an activity; otherwise the
            // image view stays as inflated.
            if (AppData.getBigLogo() != null) {
                getActivity()?.let {
                    Glide.with(it).load(AppData.getBigLogo())
                        .into(root.findViewById<ImageView>(R.id.img_logo))
                }
            }

            // The request is sent only when a network is available; otherwise a toast is shown and
            // the pager keeps whatever adapter it already had.
            if (getActivity()?.isNetworkAvailable()!!) {
                bookingApi()
            } else {
                getActivity()?.let { noNetworkToast(it) }
            }

        } else {
            root.findViewById<LinearLayout>(R.id.layout_booking).gone()
            root.findViewById<LinearLayout>(R.id.layout_not_logged_in).visible()

            if (AppData.getBigLogo() != null) {
                getActivity()?.let {
                    Glide.with(it).load(AppData.getBigLogo())
                        .into(root.findViewById<ImageView>(R.id.img_logo_logout))
                }
            }
            // Logged-out state: fills the prompt texts from string resources; no request is made.
            root.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.title_my_bookings)
            root.findViewById<TextView>(R.id.tvSubtitle).text = getString(R.string.bookingSubTitle)
            root.findViewById<TextView>(R.id.tvBody).text = getString(R.string.bookingBody)
        }
    }

    private fun clickListener(root: View) {
        root.findViewById<Button>(R.id.btnLogin).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvSignUp).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Clicks on any other view id are ignored.
        when (v?.id) {
            R.id.btnLogin -> {
                startActivity(Intent(activity as Context, MainActivity::class.java))
            }
            R.id.tvSignUp -> {
                startActivity(Intent(activity as Context, SignupActivity::class.java))
            }
        }
    }

    private fun bookingApi() {
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call: Call<BookingModel> =
            apiInterface.getBooking(authToken!!, authToken!!)
        // The request's string form serves as the url that ApiRepo is given for this call.
        bookingUrl = call.request().toString()

        Log.d(TAG, "bookingCall: bookingUrl $bookingUrl")
        Log.d(TAG, "bookingCall: authToken present: ${authToken != null}")

        // ApiRepo receives the progress bar and host activity along with the call; the result
        // comes back through success, error or failure on this fragment.
        ApiRepo.callRetrofit(
            call,
            this,
            bookingUrl!!,
            activity?.applicationContext!!,
            progressBar,
            getActivity() as AppCompatActivity
        )
    }

    override fun success(url: String, response: Any) {
        futureList = arrayListOf()
        previousList = arrayListOf()
        cancelledList = arrayListOf()

        val bookingModel = response as BookingModel
        // Only code 200 changes the screen; any other code leaves the current views as they are.
        if (bookingModel.code == 200) {
            if (!bookingModel.body?.transactions.isNullOrEmpty()) {
                root.findViewById<LinearLayout>(R.id.layout_tabs).visible()
                root.findViewById<TextView>(R.id.tvNoBooking).gone()

                transactions = bookingModel.body?.transactions!!
                if (transactions.isNotEmpty()) {
                    // Split into cancelled, upcoming (travel date from today on) and past bookings
                    for (i in 0 until transactions.size) {
                        // The status is matched exactly, so any other spelling or case falls
                        // through to the date check.
                        if (transactions[i].transactionStatus == "Cancelled") {
                            cancelledList.add(transactions[i])
                        } else {
                            val sdf = SimpleDateFormat("yyyy-MM-dd")
                            // Yesterday is formatted and parsed in the same pattern, so both
                            // values sit at midnight. A travel date equal to yesterday is not
                            // after it and goes to previousList; today's date is later and goes to
                            // futureList.
                            val travelDate = sdf.parse(transactions[i].travelDate)
                            val yesterdayDate = sdf.parse(getDateYMD(getYesterdayDate()))
                            if (travelDate.after(yesterdayDate))
                                futureList.add(transactions[i])
                            else
                                previousList.add(transactions[i])
                        }
                    }
                    // The adapter needs childFragmentManager, which is only usable while the
                    // fragment is added, so a late response after detaching skips the pager
                    // update.
                    if (isAdded) {
                        val adapter: BookingPagerAdapter? =
                            childFragmentManager?.let {
                                BookingPagerAdapter(
                                    it,
                                    futureList,
                                    previousList,
                                    cancelledList
                                )
                            }
                        viewPager.adapter = adapter
                        // Rebuilds the tabs from the new adapter's pages.
                        tabs.setupWithViewPager(viewPager)
                    }
                }
            } else {
                root.findViewById<LinearLayout>(R.id.layout_tabs).gone()
                root.findViewById<TextView>(R.id.tvNoBooking).visible()
                // A null or empty transaction list shows the server's message, or an empty string
                // resource when that message is null.
                root.findViewById<TextView>(R.id.tvNoBooking).text = bookingModel.body?.message ?: getString(R.string.empty)
            }
        }
    }

    override fun error(error: String) {
        // Server-reported errors and request failures are both shown only as a toast, and only
        // while an activity is attached.
        getActivity()?.let { toast(it, error) }
    }

    override fun failure(message: String) {
        getActivity()?.let { toast(it, message) }
    }
}
