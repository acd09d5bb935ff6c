/*
 * Tests PaymentDetailsActivity under Robolectric against the in-process server, which startServer
 * starts and reset clears before every test. setUp stores the search the screen expects to have
 * come before it: the onward schedule, boarding and dropping stages, one online gateway, and the
 * ids and dates in preferences. open then starts the screen with two passengers and waits until
 * the fare request has been answered. Tests pick payment methods, coupons or offers and wait for
 * each request to finish. They then check the shown total, the dialogs, the next started screen,
 * and the bookings and wallet the server records. Most totals derive from two seats at 650 plus 5%
 * tax: 1300 + 65 = 1365.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.idleUntil
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OffersDropdown
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.login.Customer
import com.pelvemex.mba.tsoperator.pojo.login.LoginBody
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.payment_html_response.HtmlResponse
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.server
import com.pelvemex.mba.tsoperator.startServer
import com.pelvemex.mba.tsoperator.stubs.server.ServerState
import com.pelvemex.mba.tsoperator.util.common.setBoardingPoint
import com.pelvemex.mba.tsoperator.util.common.setBoardingPointReturn
import com.pelvemex.mba.tsoperator.util.common.setDroppingPoint
import com.pelvemex.mba.tsoperator.util.common.setDroppingPointReturn
import com.pelvemex.mba.tsoperator.util.common.setPayGateWay
import com.pelvemex.mba.tsoperator.util.common.setSchedule
import com.pelvemex.mba.tsoperator.util.common.setScheduleReturn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.LocalDate

/**
 * The payment screen against the stand-in server: service TS-201 (Hyderabad → Vijayawada, seats 2 and 3 at 650,
 * 5% tax) and its return TS-202, booked by a guest or by the data file's account (wallet 2000).
 */
@RunWith(RobolectricTestRunner::class)
class PaymentDetailsActivityTest {

    /**
     * Three days ahead, so the journey lies in the future for the server's checks.
     */
    private val day: LocalDate = LocalDate.now().plusDays(3)
    /**
     * Builds reservation ids as service × 100000 + epoch day, the same numbers the server stores
     * on its bookings, as the round-trip test compares. For example, service 13 on epoch day 20000
     * gives 1320000.
     */
    private fun resId(service: Int, date: LocalDate = day) = (service * 100000L + date.toEpochDay()).toString()

    @Before
    fun setUp() {
        startServer()
        server.reset()
        // AppData is global, so every switch the payment screen reads is put back for each test.
        // Tests that need a different value change it before calling open.
        AppData.currencyType = "INR"
        AppData.walletBooking = true
        AppData.phoneBookingAllowed = true
        AppData.promotionalWallet = true
        AppData.roundTrip = false
        AppData.couponValidateWithOtp = false
        AppData.bimaEnabled = false
        AppData.allowBpDpFare = false
        AppData.offerDropDown = emptyList()
        // One online gateway is stored, so a guest's default option is an online payment.
        setPayGateWay(arrayListOf(PayGayType().apply { payGayTypeId = "1"; payGayTypeName = "Online Payment" }))
        setSchedule(Result().apply { id = 13; reservationId = resId(13); origin = "Hyderabad"; destination = "Vijayawada" })
        setBoardingPoint(Stage().apply { id = "105"; name = "MGBS" })
        setDroppingPoint(Stage().apply { id = "301"; name = "Benz Circle" })
        // The screen reads the route's stage ids, reservation id and journey dates from these
        // preference keys.
        mapOf("pref source id" to "1", "pref dest id" to "3", "pref reservation id" to resId(13),
            "pref journey date" to day.toString(), "pref journey date day" to day.toString()).forEach { (k, v) -> ModelPreferencesManager.putString(k, v) }
    }

    /**
     * Saves a token for the server's account with a 2000 wallet, so wallet payment and phone
     * booking are offered.
     */
    private fun login() {
        val account = server.accountByLogin("ravi@example.com")!!
        ModelPreferencesManager.putLoginResponse(LoginModel().apply {
            body = LoginBody().apply {
                customer = Customer().apply {
                    authenticationToken = server.newToken(account); mobileNumber = account.mobileNumber; email = account.email
                }
            }
        })
    }

    private fun seat(number: String, name: String) = Seats().apply { seatNumber = number; this.name = name; age = "30"; sex = "M" }

    /**
     * The two onward passengers are always present. returnSeats adds a second leg only in the
     * round-trip test.
     */
    private fun open(returnSeats: List<Seats>? = null): PaymentDetailsActivity {
        val details = SeatDetails().apply {
            seats = listOf(seat("2", "Ravi Kumar"), seat("3", "Lakshmi Kumar"))
            seatsReturn = returnSeats
            contacts = Contacts().apply { emergencyName = "Ravi Kumar"; email = "ravi@example.com"; mobileNumber = "9876543210" }
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), PaymentDetailsActivity::class.java)
            .putExtra("SOURCE", "Hyderabad").putExtra("DESTINATION", "Vijayawada").putExtra("SEAT_DETAILS", details)
        val activity = Robolectric.buildActivity(PaymentDetailsActivity::class.java, intent).setup().get()
        // open returns only after the total is shown and the progress bar is gone, meaning the
        // fare request has been answered.
        assertTrue(idleUntil { text(activity, R.id.tvTotalFare).isNotEmpty() && done(activity) })
        return activity
    }

    /** Lets the frame callbacks run, so that views shown or changed are laid out. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun text(a: PaymentDetailsActivity, id: Int) = a.findViewById<TextView>(id)!!.text.toString()
    /**
     * The progress bar is gone only when no request is running, so waiting on it avoids checking a
     * half-updated screen.
     */
    private fun done(a: PaymentDetailsActivity) = a.findViewById<View>(R.id.progress_bar)!!.visibility == View.GONE
    private fun click(a: PaymentDetailsActivity, id: Int) = a.findViewById<View>(id)!!.performClick()

    /**
     * Collects every TextView's text depth first, in layout order. EditTexts and buttons are
     * TextViews, so their text is included too.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun payWith(a: PaymentDetailsActivity, method: String) {
        // Settling first lays out the method rows. The row is found by its label, not its
        // position, because the list differs between guest and logged-in users.
        settle()
        val rv = a.findViewById<RecyclerView>(R.id.rvPaymentMethod)!!
        val row = (0 until rv.childCount).map { rv.getChildAt(it) }.first { texts(it).contains(method) }
        row.findViewById<RadioButton>(R.id.radioPayOptions).performClick()
        // Choosing a method sends a request, so the helper waits until it finishes.
        assertTrue(idleUntil { done(a) })
    }

    private fun enterCoupon(a: PaymentDetailsActivity, code: String) {
        a.findViewById<EditText>(R.id.etCouponCode)!!.setText(code)
        // The e-mail field is filled as well, because coupons are validated together with an
        // e-mail address.
        a.findViewById<EditText>(R.id.etEmail)!!.setText("ravi@example.com")
        click(a, R.id.btnValidateCoupon)
    }

    /** Continue, then the VIEW TICKET dialog: returns the screen it starts. */
    private fun bookAndViewTicket(a: PaymentDetailsActivity): Intent {
        click(a, R.id.btnContinue)
        // After Continue, the booking succeeds and an alert appears. Its positive button opens the
        // new ticket, and settling lets that start go through before the intent is read.
        assertTrue(idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true && done(a) })
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        return shadowOf(a).nextStartedActivity
    }

    @Test
    fun showsTheFareBreakupOfTwoSeats() {
        val a = open()
        // 2 × 650 = 1300 base fare, plus 5% tax = 65, gives 1365.
        assertEquals("INR 1365.0", text(a, R.id.tvTotalFare))
        assertEquals("Ravi Kumar", text(a, R.id.passenger_name))
        click(a, R.id.layout_payment_view_details)
        settle()
        val rows = texts(a.findViewById(R.id.rvFareBreakup)!!)
        // The breakup alternates labels and amounts: base fare, the operator's tax, then the
        // total.
        assertEquals(listOf("Base Fare", "INR 1300.0", "Bus Operator GST", "INR 65.0", "Total Fare", "INR 1365.0"), rows)
        assertEquals(2, a.findViewById<RecyclerView>(R.id.rvPassengers)!!.adapter!!.itemCount)
    }

    @Test
    fun aValidCashCouponLowersTheFareAndAWrongOneIsRefused() {
        val a = open()
        // Checking the coupon box reveals the coupon field.
        a.findViewById<View>(R.id.chkCoupon)!!.performClick()
        enterCoupon(a, "BOGUS")
        // An unknown code is refused with a toast, and the fare stays at 1365.
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "Coupon BOGUS is not valid" })
        assertEquals("INR 1365.0", text(a, R.id.tvTotalFare))

        enterCoupon(a, "CASH100")
        // CASH100 takes 100 off the total: 1365 − 100 = 1265. The code is then listed among the
        // applied cash coupons.
        assertTrue(idleUntil { text(a, R.id.tvTotalFare) == "INR 1265.0" })
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.layout_applied_coupon)!!.visibility)
        settle()
        assertTrue(texts(a.findViewById(R.id.rvCashCoupon)!!).contains("CASH100"))
    }

    @Test
    fun aCashCouponStaysAppliedWhenAPaymentOptionIsPickedAndCanThenBeRemoved() {
        login()
        val a = open()
        a.findViewById<View>(R.id.chkCoupon)!!.performClick()
        enterCoupon(a, "CASH100")
        assertTrue(idleUntil { text(a, R.id.tvTotalFare) == "INR 1265.0" && done(a) })
        settle()
        // Selecting the online gateway and then switching to phone booking each ask for the fare
        // again. The total stays at 1265, so the coupon survives those requests.
        a.findViewById<RecyclerView>(R.id.rvPaymentOptions)!!.getChildAt(0).findViewById<View>(R.id.radioPaymentGateway)!!.performClick()
        payWith(a, "Phone Booking")  // the fare breakup is asked for again
        assertEquals("INR 1265.0", text(a, R.id.tvTotalFare))
        settle()
        // Removing the coupon restores the full 1365 and hides the applied-coupon section.
        a.findViewById<RecyclerView>(R.id.rvCashCoupon)!!.getChildAt(0).findViewById<View>(R.id.imgRemoveCoupon)!!.performClick()
        assertTrue(idleUntil { text(a, R.id.tvTotalFare) == "INR 1365.0" && done(a) })
        assertEquals(View.GONE, a.findViewById<View>(R.id.layout_applied_coupon)!!.visibility)
    }

    @Test
    fun anOfferCouponChosenByTypeLowersTheFare() {
        AppData.offerDropDown = listOf("Select Offer Type", "Offer Coupons", "Quote your previous PNR")
            .map { n -> OffersDropdown().apply { name = n } }
        val a = open()
        click(a, R.id.layout_offers)
        settle()
        val types = a.findViewById<RecyclerView>(R.id.rvOffers)!!
        // The first dropdown entry is a prompt and is not listed as an offer type, so only the
        // other two rows appear.
        assertEquals(listOf("Offer Coupons", "Quote your previous PNR"), texts(types))
        (0 until types.childCount).map { types.getChildAt(it) }.first { texts(it) == listOf("Offer Coupons") }.performClick()
        settle()
        val coupons = a.findViewById<RecyclerView>(R.id.rvOfferCoupons)!!
        val coupon = { code: String -> (0 until coupons.childCount).map { coupons.getChildAt(it) }.first { texts(it).contains(code) } }
        coupon("FIRST10").findViewById<View>(R.id.chkOfferCoupon).performClick()  // round trips only
        // FIRST10 is refused for a one-way trip, and the fare is unchanged.
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "This offer coupon is not applicable for one way trip" && done(a) })
        assertEquals("INR 1365.0", text(a, R.id.tvTotalFare))
        settle()
        coupon("FLAT75").findViewById<View>(R.id.chkOfferCoupon).performClick()
        // FLAT75 gives 1286.25, which equals (1300 − 75) plus 5% tax on that: 1225 + 61.25.
        assertTrue(idleUntil { text(a, R.id.tvTotalFare) == "INR 1286.25" })
    }

    @Test
    fun aCouponValidatedByOtp() {
        // With this switch on, validating a coupon asks for an OTP in a dialog before the fare
        // changes.
        AppData.couponValidateWithOtp = true
        val a = open()
        a.findViewById<View>(R.id.chkCoupon)!!.performClick()
        enterCoupon(a, "SECURE50")
        assertTrue(idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true && done(a) })
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The dialog's custom view is the OTP field itself.
        val otpField = shadowOf(dialog).view as EditText

        otpField.setText("000000")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "Invalid OTP" })
        // A wrong OTP is refused, and the dialog stays open for another try.
        assertTrue(dialog.isShowing)

        // otpFor gives the code the server expects for this coupon.
        otpField.setText(server.otpFor("SECURE50"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // SECURE50 takes 50 off: 1365 − 50 = 1315, and the dialog then closes.
        assertTrue(idleUntil { text(a, R.id.tvTotalFare) == "INR 1315.0" })
        assertFalse(dialog.isShowing)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")  // phone size (1080x1920)
    fun aOneWayBookingPaidFromTheWalletOpensTheNewTicket() {
        login()
        val a = open()
        // Opening the fare details first pushes the payment methods lower. payWith settles before
        // searching, so the rows are still laid out.
        click(a, R.id.layout_payment_view_details)  // the fare details open above the payment methods, pushing them down
        payWith(a, "Pay From Wallet")
        val next = bookAndViewTicket(a)
        assertEquals(BookingDetailsActivity::class.java.name, next.component!!.className)
        // Exactly one booking is made, and the ticket screen opens with its PNR.
        val booking = server.bookings.single()
        assertEquals(booking.pnr, next.getStringExtra("PNR_NUMBER"))
        assertEquals(ServerState.CONFIRMED, booking.status)
        // Paying 1365 from the 2000 wallet leaves 635.
        assertEquals(2000.0 - 1365.0, server.accountByLogin("ravi@example.com")!!.wallet, 0.001)
    }

    @Test
    fun aWalletTooSmallOffersToAddMoney() {
        login()
        // A wallet of 100 cannot cover the 1365 total.
        server.accountByLogin("ravi@example.com")!!.wallet = 100.0
        val a = open()
        payWith(a, "Pay From Wallet")
        click(a, R.id.btnContinue)
        assertTrue(idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true && done(a) })
        val dialog: AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
        // Continuing shows a dialog naming the amount needed, and no booking is made.
        assertTrue(shadowOf(dialog).message.contains("less than 1365"))
        // The negative button leads to the wallet screen to add money.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle()
        assertEquals(WalletInfoActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(server.bookings.isEmpty())
    }

    @Test
    fun aRoundTripPhoneBookingOpensTheRoundTripTicket() {
        // The return journey is two days after the onward one, on service 14, with its own
        // preference keys and return schedule.
        val back = day.plusDays(2)
        AppData.roundTrip = true
        ModelPreferencesManager.putString("pref return date", back.toString())
        ModelPreferencesManager.putString("pref journey date day return", back.toString())
        ModelPreferencesManager.putString("pref reservation id return", resId(14, back))
        setScheduleReturn(Result().apply { id = 14; reservationId = resId(14, back); origin = "Vijayawada"; destination = "Hyderabad" })
        setBoardingPointReturn(Stage().apply { id = "303" })
        setDroppingPointReturn(Stage().apply { id = "107" })
        login()
        val a = open(returnSeats = listOf(seat("6", "Ravi Kumar"), seat("7", "Lakshmi Kumar")))
        // Both legs have two seats at the same price, so the total is 2 × 1365 = 2730.
        assertEquals("INR 2730.0", text(a, R.id.tvTotalFare))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.layout_trip_details_return)!!.visibility)

        payWith(a, "Phone Booking")
        val next = bookAndViewTicket(a)
        assertEquals(BookingDetailsActivity::class.java.name, next.component!!.className)
        assertEquals(2, server.bookings.size)
        // The two bookings share a round-trip number, and the ticket screen opens with that
        // number, not either PNR.
        val number = server.bookings.first().roundTripNumber
        assertEquals(number, next.getStringExtra("PNR_NUMBER"))
        // One booking is made for each leg's reservation, and both are phone bookings.
        assertEquals(setOf(resId(13).toLong(), resId(14, back).toLong()), server.bookings.map { it.resId }.toSet())
        assertTrue(server.bookings.all { it.status == ServerState.PHONE_BOOKED })
    }

    @Test
    fun anOnlinePaymentReachesTheGatewayPageWhichAnswersUnpaid() {
        // No login is saved, so the only way to pay is the online gateway section, which is
        // visible by default.
        val a = open()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.layout_payment_option)!!.visibility)
        click(a, R.id.btnContinue)
        // peek waits without consuming the intent, so nextStartedActivity can still read it.
        assertTrue(idleUntil { shadowOf(a).peekNextStartedActivity() != null })
        val next = shadowOf(a).nextStartedActivity
        assertEquals(PaymentGatewayActivity::class.java.name, next.component!!.className)
        val booking = server.bookings.single()
        assertEquals(booking.pnr, next.getStringExtra("PNR_NUMBER"))
        // Continuing creates a PENDING booking before the gateway page opens.
        assertEquals(ServerState.PENDING, booking.status)
        @Suppress("DEPRECATION")
        val page = next.getSerializableExtra("HTML_BODY") as HtmlResponse
        // The gateway page the server returns leaves the payment unpaid.
        assertTrue(page.htmlBody!!.contains("stays unpaid"))
    }
}
