/*
 * Tests the My Bookings tab and the ticket screens reached from the More tab: view, cancel, change
 * boarding point, and pre/postpone. These run under Robolectric against the in-process server,
 * which startServer starts and reset clears before every test. Tickets are not booked through the
 * app. book adds a two-seat Booking for the server's first account straight to server.bookings,
 * dated relative to today, so past, upcoming and cancelled cases need no setup screens. Each test
 * fills in a screen's fields, clicks, and uses idleUntil to wait for the server's answer before
 * checking the UI, the next started intent, or the booking the server now holds.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.ui.booking.MyBookingFragment
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.fragments.CancelledFragment
import com.pelvemex.mba.tsoperator.fragments.PreviousFragment
import com.pelvemex.mba.tsoperator.fragments.UpcomingFragment
import com.pelvemex.mba.tsoperator.idleUntil
import com.pelvemex.mba.tsoperator.pojo.booking.Transaction
import com.pelvemex.mba.tsoperator.pojo.login.Customer
import com.pelvemex.mba.tsoperator.pojo.login.LoginBody
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.server
import com.pelvemex.mba.tsoperator.startServer
import com.pelvemex.mba.tsoperator.stubs.server.BookedSeat
import com.pelvemex.mba.tsoperator.stubs.server.Booking
import com.pelvemex.mba.tsoperator.stubs.server.ServerState.Companion.CANCELLED
import com.pelvemex.mba.tsoperator.stubs.server.ServerState.Companion.CONFIRMED
import com.pelvemex.mba.tsoperator.util.constants.RESULT_CODE_VIEW_TICKET_DATE
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** My bookings tab and the More tab's ticket screens: view, cancel, update the boarding point, pre/postpone. */
@RunWith(RobolectricTestRunner::class)
class MyBookingsTest {

    /**
     * Every ticket and login in these tests belongs to the server's first account, read again
     * after each reset.
     */
    private val account get() = server.accounts.first()

    @Before
    fun setUp() {
        startServer()
        server.reset()
        ModelPreferencesManager.clearAll()
    }

    /**
     * Resolves string resources, because the screens use resource strings as their intent extra
     * keys.
     */
    private fun str(id: Int) = RuntimeEnvironment.getApplication().getString(id)
    /**
     * Non-null findViewById for activities and views, so a missing id fails the test where it is
     * looked up.
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!
    private fun <T : View> View.v(id: Int): T = findViewById<T>(id)!!
    /**
     * An empty Intent means no extras, so each ticket screen starts with blank fields.
     */
    private fun <T : Activity> open(c: Class<T>): T = Robolectric.buildActivity(c, Intent()).setup().get()
    private fun text(a: Activity, id: Int) = a.v<TextView>(id).text.toString()

    /**
     * Saves only a token the server accepts for the account, enough for the bookings tab to treat
     * the user as logged in.
     */
    private fun logIn() = ModelPreferencesManager.putLoginResponse(LoginModel().apply {
        body = LoginBody().apply { customer = Customer().apply { authenticationToken = server.newToken(account) } }
    })

    /** A two-seat ticket of the account on the first service, [days] from today. */
    private fun book(days: Long, status: String = CONFIRMED, wallet: Boolean = false, mobile: String = account.mobileNumber): Booking {
        val s = server.data.services.first()
        val date = LocalDate.now().plusDays(days)
        val seats = mutableListOf(BookedSeat("L1", "Ravi Kumar", "35", "M", s.fare), BookedSeat("L2", "Lakshmi Kumar", "32", "F", s.fare))
        // resId comes from the server for this service and date, so the ticket matches the
        // reservation the server would hand out.
        return Booking(server.newPnr(), server.resId(s, date), s, date, s.stages[0], s.stages[2], seats, "Ravi Kumar",
            account.email, mobile, account, s.fare * 2, status, wallet, false).also { server.bookings.add(it) }
    }

    /**
     * Unlike the nullable helper in the More tab tests, this one asserts that a screen was
     * started, and it consumes that intent.
     */
    private fun started(a: Activity): Intent {
        var next: Intent? = null
        assertTrue(idleUntil { shadowOf(a).nextStartedActivity?.also { next = it } != null })
        return next!!
    }

    /**
     * Hosts the fragment in a plain AppCompatActivity. commitNow makes its view exist by the time
     * the pair is returned.
     */
    private fun myBookings(): Pair<AppCompatActivity, MyBookingFragment> {
        val a = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val f = MyBookingFragment()
        a.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        return a to f
    }

    /** The PNRs shown on tab [index] (a page of [type]), null until the page is there. */
    private fun pnrsOnTab(f: MyBookingFragment, index: Int, type: Class<*>): List<String>? {
        // Returns null while the pager has no adapter, which lets idleUntil callers keep polling
        // until the fragment has set it up.
        val pager = f.requireView().v<ViewPager>(R.id.viewpager_booking)
        if (pager.adapter == null) return null
        // Setting the current item is what makes the pager create that tab's page fragment.
        pager.currentItem = index
        // The page is found by type among the child fragments, and null is returned until it
        // exists and has a view.
        val page = f.childFragmentManager.fragments.firstOrNull { type.isInstance(it) }?.view ?: return null
        val rows = page.v<RecyclerView>(R.id.rvBookings)
        // Only laid-out rows are counted, so an empty list can mean either no bookings or rows not
        // yet bound. Callers therefore compare against an exact expected list.
        return (0 until rows.childCount).map { rows.getChildAt(it).v<TextView>(R.id.tvBookingPnr).text.toString() }
    }

    @Test
    fun guestSeesTheLoginAndSignUpPrompt() {
        val (a, f) = myBookings()
        val root = f.requireView()
        // Without a saved login, the fragment shows the login prompt and hides the booking pager.
        assertEquals(View.VISIBLE, root.v<View>(R.id.layout_not_logged_in).visibility)
        assertEquals(View.GONE, root.v<View>(R.id.layout_booking).visibility)
        assertEquals(str(R.string.bookingBody), root.v<TextView>(R.id.tvBody).text.toString())
        root.v<View>(R.id.btnLogin).performClick()
        assertEquals(MainActivity::class.java.name, started(a).component!!.className)
        root.v<View>(R.id.tvSignUp).performClick()
        assertEquals(SignupActivity::class.java.name, started(a).component!!.className)
    }

    @Test
    fun afterALogOutTheTabAsksToLogInAgain() {
        // Logging in before the fragment is created makes it show the booking pager at once.
        logIn()
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val f = MyBookingFragment()
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        assertEquals(View.VISIBLE, f.requireView().v<View>(R.id.layout_booking).visibility)
        // Clearing preferences removes the saved login, just as logging out on the More tab would.
        ModelPreferencesManager.clearAll()  // logged out on the More tab
        // Pausing and resuming the host makes the fragment check the login again, and it switches
        // back to the prompt.
        controller.pause().resume()
        assertEquals(View.VISIBLE, f.requireView().v<View>(R.id.layout_not_logged_in).visibility)
    }

    @Test
    fun pastAndCancelledBookingsAreInTheirTabs() {
        logIn()
        val past = book(-3)
        val cancelled = book(5, CANCELLED)
        val (a, f) = myBookings()
        // A confirmed ticket three days in the past appears on the Previous tab.
        assertTrue(idleUntil { pnrsOnTab(f, 1, PreviousFragment::class.java) == listOf(past.pnr) })
        // A ticket five days ahead with status CANCELLED appears only on the Cancelled tab, not
        // Upcoming, so the status outranks the date.
        assertTrue(idleUntil { pnrsOnTab(f, 2, CancelledFragment::class.java) == listOf(cancelled.pnr) })
        val tabs = f.requireView().v<TabLayout>(R.id.tabs_booking)
        assertEquals(listOf("Upcoming", "Previous", "Cancelled"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Neither ticket is upcoming, so the Upcoming page has no rows and shows its no-booking
        // message.
        assertTrue(idleUntil {
            pnrsOnTab(f, 0, UpcomingFragment::class.java)?.isEmpty() == true && f.childFragmentManager.fragments
                .first { it is UpcomingFragment }.requireView().v<View>(R.id.tvNoBookingInTab).visibility == View.VISIBLE
        })

        // opening the past trip shows it as a previous booking
        pnrsOnTab(f, 1, PreviousFragment::class.java)
        // The call just before this moves the pager back to tab 1, so the Previous page is current
        // when its first row is tapped.
        val page = f.childFragmentManager.fragments.first { it is PreviousFragment }.requireView()
        page.v<RecyclerView>(R.id.rvBookings).getChildAt(0).performClick()
        val next = started(a)
        assertEquals(BookingDetailsActivity::class.java.name, next.component!!.className)
        assertEquals(past.pnr, next.getStringExtra(str(R.string.PNR_NUMBER)))
        // The booking type passed on is PreviousFragment's TAG, which tells the details screen
        // which list the ticket came from.
        assertEquals(PreviousFragment.TAG, next.getStringExtra(str(R.string.BOOKING_TYPE)))
        // The route is built from the service's origin and destination, joined by a spaced hyphen.
        assertEquals("Hyderabad - Bangalore", next.getStringExtra(str(R.string.BOARDING_DESTINATION)))
        @Suppress("DEPRECATION")
        assertEquals(past.pnr, (next.getSerializableExtra(str(R.string.TRANSACTION)) as Transaction).pnrNumber)
    }

    @Test
    fun ticketIsViewedByPnrContactAndDate() {
        // No login: a guest can view a ticket with its PNR, the contact it was booked with, and
        // the journey date.
        val b = book(5)
        val a = open(ViewTicketActivity::class.java)
        a.v<EditText>(R.id.etPnrNumber).setText(b.pnr)
        a.v<EditText>(R.id.etEmailMobile).setText(account.mobileNumber)
        a.v<View>(R.id.tvJourneyDate).performClick()
        // Tapping the date opens CalendarActivity for a result, under the request code
        // ViewTicketActivity reserves for this field.
        val calendar = shadowOf(a).nextStartedActivityForResult
        assertEquals(CalendarActivity::class.java.name, calendar.intent.component!!.className)
        assertEquals(RESULT_CODE_VIEW_TICKET_DATE, calendar.requestCode)
        // The calendar's answer is fed back as a day-month-year string under the CALENDER_DATE
        // key, which the screen uses as the journey date.
        shadowOf(a).receiveResult(calendar.intent, Activity.RESULT_OK,
            Intent().putExtra(str(R.string.CALENDER_DATE), b.date.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))))
        a.v<View>(R.id.btnViewTicket).performClick()
        val next = started(a)
        assertEquals(BookingDetailsActivity::class.java.name, next.component!!.className)
        assertEquals(b.pnr, next.getStringExtra(str(R.string.PNR_NUMBER)))
    }

    @Test
    fun wrongPnrOrContactIsRefused() {
        val b = book(5)
        val a = open(ViewTicketActivity::class.java)
        a.v<EditText>(R.id.etPnrNumber).setText("TS0000")
        a.v<EditText>(R.id.etEmailMobile).setText(account.email)
        // A PNR the server does not know is refused with a toast naming that number.
        a.v<View>(R.id.btnViewTicket).performClick()
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "No ticket with number TS0000" })
        a.v<EditText>(R.id.etPnrNumber).setText(b.pnr)
        a.v<EditText>(R.id.etEmailMobile).setText("someone@else.example")
        // A real PNR with a contact that matches neither the ticket's e-mail nor its phone is also
        // refused, and no details screen starts.
        a.v<View>(R.id.btnViewTicket).performClick()
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "The e-mail or phone number does not match ticket ${b.pnr}" })
        assertNull(shadowOf(a).nextStartedActivity)
    }

    /**
     * Fetching details shows one checkbox per seat in layoutSeats. The wait checks the seat count,
     * because the details layout can become visible before its seats are added.
     */
    private fun findToCancel(a: Activity, b: Booking, seats: Int) {
        a.v<EditText>(R.id.etPnrNumber).setText(b.pnr)
        a.v<EditText>(R.id.etEmailMobile).setText(account.email)
        a.v<View>(R.id.btnGetDetails).performClick()
        assertTrue(idleUntil { a.v<View>(R.id.layoutTicketDetails).visibility == View.VISIBLE && a.v<ViewGroup>(R.id.layoutSeats).childCount == seats })
    }

    @Test
    fun partialCancellationRefundsTheChosenSeat() {
        val b = book(5)
        val a = open(CancelTicketActivity::class.java)
        a.v<EditText>(R.id.etPnrNumber).setText(b.pnr)
        // A contact that does not match the ticket keeps the details hidden, so no seat can be
        // chosen.
        a.v<EditText>(R.id.etEmailMobile).setText("someone@else.example")
        a.v<View>(R.id.btnGetDetails).performClick()
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "The e-mail or phone number does not match ticket ${b.pnr}" })
        assertEquals(View.GONE, a.v<View>(R.id.layoutTicketDetails).visibility)
        findToCancel(a, b, 2)
        a.v<View>(R.id.btnCancelTicket).performClick()
        // Cancelling with no seat checked is refused locally.
        assertEquals("Please select seats to cancel", ShadowToast.getTextOfLatestToast())

        (a.v<ViewGroup>(R.id.layoutSeats).getChildAt(0) as CheckBox).isChecked = true
        a.v<View>(R.id.btnCancellationCharges).performClick()
        // five days ahead the policy keeps 10%: 1200 paid for the seat, 120 kept
        assertTrue(idleUntil { text(a, R.id.tvCancellationCharges) == "Cancellation charges: 120\nRefund amount: 1080" })
        // With one of two seats cancelled, the ticket stays CONFIRMED, and only L1 is marked
        // cancelled on the server.
        a.v<View>(R.id.btnCancelTicket).performClick()
        assertTrue(idleUntil { a.v<View>(R.id.tvRefund).visibility == View.VISIBLE })
        assertTrue(text(a, R.id.tvRefund).startsWith("Refund amount: 1080\nSeats L1 of ticket ${b.pnr} cancelled"))
        assertEquals(listOf(true, false), b.seats.map { it.cancelled })
        assertEquals(CONFIRMED, b.status)
    }

    @Test
    fun fullCancellationOfAWalletTicketRefundsToTheWallet() {
        logIn()
        val b = book(5, wallet = true)
        val balance = account.wallet
        val a = open(CancelTicketActivity::class.java)
        findToCancel(a, b, 2)
        // Checking both seats cancels the whole ticket.
        for (i in 0..1) (a.v<ViewGroup>(R.id.layoutSeats).getChildAt(i) as CheckBox).isChecked = true
        a.v<View>(R.id.btnCancelTicket).performClick()
        assertTrue(idleUntil { a.v<View>(R.id.tvRefund).visibility == View.VISIBLE })
        // Each seat refunds 1080 after the 10% charge, so two seats refund 2160.
        assertTrue(text(a, R.id.tvRefund).startsWith("Refund amount: 2160\n"))
        assertTrue(text(a, R.id.tvRefund).endsWith("credited to your wallet"))
        // The whole ticket becomes CANCELLED, and because it was paid from the wallet, the wallet
        // grows by exactly the refund.
        assertEquals(CANCELLED, b.status)
        assertEquals(balance + 2160, account.wallet, 0.001)
    }

    @Test
    fun boardingPointIsChanged() {
        // The allowed country code is set to match the first digits of the mobile number booked
        // below.
        AppData.allowedCountryCodes = "91"
        val b = book(5, mobile = "9123400077")  // starts with the country code's digits
        val a = open(UpdateTicketActivity::class.java)
        a.v<EditText>(R.id.etPnrNumber).setText(b.pnr)
        a.v<EditText>(R.id.etMobileNumber).setText(b.mobile)
        a.v<View>(R.id.btnGetDetails).performClick()
        assertTrue(idleUntil { a.v<View>(R.id.layoutBoarding).visibility == View.VISIBLE })
        val spinner = a.v<Spinner>(R.id.spinnerBoardingPoint)
        // Each boarding point shows its time and name separated by two spaces, in the service's
        // stage order.
        assertEquals(listOf("21:00  Ameerpet", "21:30  Kukatpally"), (0 until spinner.count).map { spinner.getItemAtPosition(it).toString() })
        spinner.setSelection(1)
        a.v<View>(R.id.btnUpdateTicket).performClick()
        val next = started(a)
        assertEquals(BookingDetailsActivity::class.java.name, next.component!!.className)
        // The details screen is opened with an UPDATE extra so it knows the ticket was just
        // changed. The server's booking now has the second point as its boarding stage.
        assertEquals("update", next.getStringExtra("UPDATE"))
        assertEquals(b.pnr, next.getStringExtra(str(R.string.PNR_NUMBER)))
        assertEquals("Kukatpally", b.boarding.name)
    }

    @Test
    fun aTicketWithoutBoardingPointsLeavesNoneOfTheLastTicketToChoose() {
        val a = open(UpdateTicketActivity::class.java)
        // The first fetch loads a future ticket, whose service offers boarding points.
        a.v<EditText>(R.id.etMobileNumber).setText(account.mobileNumber)
        a.v<EditText>(R.id.etPnrNumber).setText(book(5).pnr)
        a.v<View>(R.id.btnGetDetails).performClick()
        assertTrue(idleUntil { a.v<View>(R.id.layoutBoarding).visibility == View.VISIBLE })
        // The second ticket is dated three days ago, and the server refuses to offer boarding
        // points for it.
        a.v<EditText>(R.id.etPnrNumber).setText(book(-3).pnr)  // its service no longer runs
        a.v<View>(R.id.btnGetDetails).performClick()
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "This service is not available" })
        // After the refusal, the boarding section is hidden again.
        assertEquals(View.GONE, a.v<View>(R.id.layoutBoarding).visibility)
        a.v<View>(R.id.btnUpdateTicket).performClick()
        // The update is refused because no boarding point from the earlier ticket is kept
        // selected.
        assertEquals("Please select boarding point", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun ticketIsPostponedOnceTheTermsAreAccepted() {
        // The terms text is read from this preference key and shown once postpone is chosen.
        ModelPreferencesManager.putString("pref pre_post_tnc", "Once only")
        val b = book(5)
        val a = open(PrePostponeTicketActivity::class.java)
        a.v<EditText>(R.id.etPnrNumber).setText(b.pnr)
        // Only the PNR is entered, so this screen finds a ticket without a contact or a login.
        a.v<View>(R.id.btnGetDetails).performClick()
        assertTrue(idleUntil { a.v<View>(R.id.layoutPrePostpone).visibility == View.VISIBLE })
        a.v<RadioButton>(R.id.radioPostpone).isChecked = true
        assertEquals("Once only", text(a, R.id.tvTerms))
        a.v<View>(R.id.btnSubmit).performClick()
        // Submitting before the terms box is checked is refused with a toast.
        assertEquals("Please accept the terms and conditions", ShadowToast.getTextOfLatestToast())

        a.v<CheckBox>(R.id.checkboxTerms).isChecked = true
        a.v<View>(R.id.btnSubmit).performClick()
        // Postponing moves the journey one day later, and the server's booking holds the new date.
        val newDate = b.date.plusDays(1).toString()
        assertTrue(idleUntil { a.v<View>(R.id.tvResult).visibility == View.VISIBLE })
        assertEquals("Ticket ${b.pnr} moved to $newDate", text(a, R.id.tvResult))
        assertEquals(newDate, server.booking(b.pnr)!!.date.toString())
    }
}
