/*
 * Drives the ticket screens under Robolectric against the server from startServer. Each test first
 * books a reservation straight into server.bookings with book, then opens BookingDetailsActivity
 * or RateServiceActivity on that PNR. It clicks views and checks the intents the shadow activity
 * recorded, or the toasts and dialogs shown. Phone bookings go further, from the ticket's confirm
 * button into PhoneBookingActivity and, for gateway payments, PaymentGatewayActivity. setUp resets
 * server state and stored preferences, and tearDown clears the two AppData flags, so no test sees
 * another's bookings, login or mode.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import com.google.gson.Gson
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.idleUntil
import com.pelvemex.mba.tsoperator.pojo.booking.Transaction
import com.pelvemex.mba.tsoperator.pojo.login.Customer
import com.pelvemex.mba.tsoperator.pojo.login.LoginBody
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.payment_html_response.HtmlResponse
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pojo.ticket_details.DropOffDetails
import com.pelvemex.mba.tsoperator.pojo.ticket_details.Onward
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.server
import com.pelvemex.mba.tsoperator.startServer
import com.pelvemex.mba.tsoperator.stubs.server.BookedSeat
import com.pelvemex.mba.tsoperator.stubs.server.Booking
import com.pelvemex.mba.tsoperator.stubs.server.ServiceData
import com.pelvemex.mba.tsoperator.stubs.server.ServerState.Companion.CONFIRMED
import com.pelvemex.mba.tsoperator.stubs.server.ServerState.Companion.PHONE_BOOKED
import com.pelvemex.mba.tsoperator.util.common.setPayGateWay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

/** The booked ticket, its share/locate/rate actions, phone-booking confirmation and the gateway's outcome. */
@RunWith(RobolectricTestRunner::class)
class TicketTest {

    /**
     * A getter rather than a stored value, so it is read again after server.reset(). Bookings, the
     * saved login token and the wallet check all use this same customer.
     */
    private val account get() = server.accounts.first()

    @Before
    fun setUp() {
        // startServer comes before reset, because reset acts on the server it starts. clearAll
        // drops stored data such as the login and the return date.
        startServer()
        server.reset()
        ModelPreferencesManager.clearAll()
    }

    @After
    fun tearDown() {
        // These flags are global, so a test that turns on wallet or round-trip mode would
        // otherwise leave it on for later tests.
        AppData.walletBooking = false
        AppData.roundTrip = false
    }

    private fun str(id: Int) = RuntimeEnvironment.getApplication().getString(id)
    /**
     * The !! makes a view id missing from the activity's layout fail the test right at the lookup.
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!
    /**
     * setup() takes the activity through create, start and resume, so its views exist when this
     * returns.
     */
    private fun <T : Activity> open(c: Class<T>, intent: Intent): T = Robolectric.buildActivity(c, intent).setup().get()

    /** A ticket on the data file's first service for tomorrow, one seat per passenger name. */
    private fun book(status: String, vararg names: String, service: ServiceData = server.data.services.first()): Booking {
        // Tomorrow, so the booking is always in the future whatever day the test runs.
        val date = LocalDate.now().plusDays(1)
        // Seat numbers start at 1 in name order, so the second name gets seat "2". Every seat
        // carries the service fare.
        val seats = names.mapIndexed { i, n -> BookedSeat("${i + 1}", n, "30", "M", service.fare) }.toMutableList()
        // Boarding is the first stage of type 0 and dropping the first of type 1. The amount is
        // fare times seats, e.g. two names at fare 500 give 1000. The last flag is true only for
        // PHONE_BOOKED. Adding to server.bookings lets the screens fetch it by PNR.
        return Booking(server.newPnr(), server.resId(service, date), service, date, service.stages.first { it.type == 0 },
            service.stages.first { it.type == 1 }, seats, names[0], account.email, account.mobileNumber, account,
            service.fare * seats.size, status, false, status == PHONE_BOOKED).also { server.bookings.add(it) }
    }

    private fun ticketScreen(b: Booking, transaction: Transaction? = null): BookingDetailsActivity {
        val intent = Intent().putExtra(str(R.string.PNR_NUMBER), b.pnr)
        // A Transaction is added only when given. Tests use it to pass boarding coordinates or the
        // phone-booking flag.
        transaction?.let { intent.putExtra(str(R.string.TRANSACTION), it) }
        val a = open(BookingDetailsActivity::class.java, intent)
        // Waits until there is one passenger row per seat, i.e. the ticket has been loaded and
        // bound.
        assertTrue(idleUntil { a.v<ViewGroup>(R.id.rvPassengers).childCount == b.seats.size })
        return a
    }

    private fun started(a: Activity): Intent {
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so each call to started yields the
        // next launch, waiting until one exists.
        assertTrue(idleUntil { shadowOf(a).nextStartedActivity?.also { next = it } != null })
        return next!!
    }

    private fun textOf(row: View, id: Int) = row.findViewById<TextView>(id)!!.text.toString()

    @Test
    fun bookedTicketIsShownWithItsPassengers() {
        val b = book(CONFIRMED, "Asha Rao", "Ravi Rao")
        val a = ticketScreen(b)
        val origin = server.city(b.service.origin)!!.name
        assertEquals("$origin - ${server.city(b.service.destination)!!.name}", a.v<TextView>(R.id.tvOriginDest).text.toString())
        assertEquals(b.service.busType, a.v<TextView>(R.id.tvBusType).text.toString())
        val rows = a.v<ViewGroup>(R.id.rvPassengers)
        // Row 1 is the second passenger, so it shows seat "2" and the booking's shared PNR.
        assertEquals("Name - Ravi Rao", textOf(rows.getChildAt(1), R.id.tvPassengerName))
        assertEquals("Seat - 2", textOf(rows.getChildAt(1), R.id.tvPassengerSeat))
        assertEquals("Gender - M", textOf(rows.getChildAt(1), R.id.tvPassengerGender))
        assertEquals("Ticket - ${b.pnr}", textOf(rows.getChildAt(1), R.id.tvTicketNumber))
        // A confirmed ticket hides the button that phone bookings use to confirm.
        assertEquals(View.GONE, a.v<View>(R.id.btnGoBack2).visibility)
    }

    @Test
    fun shareAndLocateStartTheRightIntents() {
        val b = book(CONFIRMED, "Asha Rao")
        // Boarding coordinates reach the screen only through this Transaction. Without them the
        // locate click just toasts.
        val a = ticketScreen(b, Transaction().apply {
            boardingPoint = b.boarding.name; landmark = b.boarding.landmark
            latitude = b.boarding.lat.toString(); longitude = b.boarding.lng.toString()
        })
        a.v<View>(R.id.tvShareDetails).performClick()
        val share = started(a)
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // The chooser wraps the real share intent, and that inner intent's text carries the PNR.
        assertEquals("Ticket Number : ${b.pnr}",
            share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        a.v<View>(R.id.tvLocateOrigin).performClick()
        val locate = started(a)
        assertEquals(LocateMapActivity::class.java.name, locate.component!!.className)
        assertEquals(str(R.string.BoardingPoint), locate.getStringExtra(str(R.string.BOARDING_OR_DROPPING)))
        // The captured intent is opened as a real activity, checking that the map screen reads the
        // extras it was given.
        val map = open(LocateMapActivity::class.java, locate)
        assertEquals(b.boarding.name, map.v<TextView>(R.id.tvPointName).text.toString())
        assertEquals(b.boarding.landmark, map.v<TextView>(R.id.tvLandmark).text.toString())
        map.v<View>(R.id.btnOpenMap).performClick()
        val geo = started(map)
        assertEquals(Intent.ACTION_VIEW, geo.action)
        // Only the prefix is compared: latitude, then longitude, then the start of the query.
        assertTrue(geo.data.toString().startsWith("geo:${b.boarding.lat},${b.boarding.lng}?q="))

        // The Transaction held no dropping data, so these extras come from the ticket the screen
        // loaded.
        a.v<View>(R.id.tvLocateDesination).performClick()
        val drop = started(a)
        assertEquals(str(R.string.DroppingPoint), drop.getStringExtra(str(R.string.BOARDING_OR_DROPPING)))
        assertEquals(b.dropping.lat.toString(), drop.getStringExtra(str(R.string.LATITUDE)))
        assertEquals(b.dropping.landmark, drop.getStringExtra(str(R.string.LANDMARK)))
    }

    @Test
    fun roundTripTicketLocatesEachLegsOwnDroppingPointAndAReplyWithoutALegIsShown() {
        // Two legs linked by one round-trip number. The screen is opened with that number in place
        // of a PNR.
        val onward = book(CONFIRMED, "Asha Rao", service = server.data.services.first { it.id == 13 })
        val back = book(CONFIRMED, "Asha Rao", service = server.data.services.first { it.id == 14 })
        onward.roundTripNumber = "RT${onward.pnr}"
        back.roundTripNumber = onward.roundTripNumber
        // Round-trip mode and the stored return date must be set before the screen opens.
        AppData.roundTrip = true
        ModelPreferencesManager.putString("pref return date", back.date.toString())
        val a = open(BookingDetailsActivity::class.java, Intent().putExtra(str(R.string.PNR_NUMBER), onward.roundTripNumber)
            .putExtra(str(R.string.NAVIGATE_TYPE), str(R.string.TICKET_DETAILS)))
        // A single row in the return list shows the second leg has loaded.
        assertTrue(idleUntil { a.v<ViewGroup>(R.id.rvPassengersReturn).childCount == 1 })
        a.v<View>(R.id.tvLocateDesination).performClick()
        // The dropping point's name travels under the BoardingPoint key. Each leg's button sends
        // its own leg's point.
        assertEquals(onward.dropping.name, started(a).getStringExtra(str(R.string.BoardingPoint)))
        a.v<View>(R.id.tvLocateDesinationReturn).performClick()
        assertEquals(back.dropping.name, started(a).getStringExtra(str(R.string.BoardingPoint)))

        // Feeds the success callback directly with a reply whose only onward field is the origin
        // and which has no return leg. The onward view must still be filled.
        a.success("", TicketDetailsModel().apply { onwardJourney = Onward().apply { origin = "Hyderabad" } })
        assertEquals("Hyderabad", a.v<TextView>(R.id.tvOrigin).text.toString())
    }

    @Test
    fun aReplyWithoutTicketOrMessageSaysSoAndADropOffWithoutLandmarkIsLocated() {
        val b = book(CONFIRMED, "Asha Rao")
        val a = ticketScreen(b)
        // An empty reply, with neither ticket number nor message, produces the server-error toast.
        a.success("", TicketDetailsModel())
        assertEquals(str(R.string.server_error), ShadowToast.getTextOfLatestToast())
        // The drop-off has coordinates but no landmark, yet the destination can still be located.
        a.success("", TicketDetailsModel().apply {
            ticketNumber = b.pnr; dropOffDetails = DropOffDetails().apply { latitude = "16.5"; longitude = "80.6" }
        })
        a.v<View>(R.id.tvLocateDesination).performClick()
        assertEquals("16.5", started(a).getStringExtra(str(R.string.LATITUDE)))
    }

    @Test
    fun boardingPointWithoutCoordinatesIsNotLocated() {
        // No Transaction is passed, so the boarding point has no coordinates.
        val a = ticketScreen(book(CONFIRMED, "Asha Rao"))
        a.v<View>(R.id.tvLocateOrigin).performClick()
        assertEquals("No latitude longitude found", ShadowToast.getTextOfLatestToast())
        // After the toast, nothing is launched.
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun ratingIsSentOnlyWhenEveryQuestionIsRated() {
        val b = book(CONFIRMED, "Asha Rao")
        val a = open(RateServiceActivity::class.java, Intent().putExtra(str(R.string.PNR_NUMBER), b.pnr))
        val queries = a.v<ViewGroup>(R.id.layoutQueries)
        // One row per feedback query in the server data.
        assertTrue(idleUntil { queries.childCount == server.data.feedbackQueries.size })
        assertEquals(server.data.feedbackQueries[0], textOf(queries.getChildAt(0), R.id.tvQuery))

        // Submitting with unrated questions only toasts. b.rating staying null shows nothing
        // reached the server.
        a.v<View>(R.id.btnSubmitRating).performClick()
        assertEquals("Please rate every question", ShadowToast.getTextOfLatestToast())
        assertNull(b.rating)

        // Every bar is rated, because any unrated one blocks the submit.
        for (i in 0 until queries.childCount) queries.getChildAt(i).findViewById<RatingBar>(R.id.ratingQuery)!!.rating = 4f
        a.v<EditText>(R.id.etFeedback).setText("Good trip")
        a.v<View>(R.id.btnSubmitRating).performClick()
        assertTrue(idleUntil { a.isFinishing })
        assertEquals("Thank you for rating your journey", ShadowToast.getTextOfLatestToast())
        // The stored rating is read by keys such as "1" for the first question, plus "feedback"
        // for the text.
        assertEquals(4, b.rating!!.get("1").asInt)
        assertEquals("Good trip", b.rating!!.get("feedback").asString)
    }

    /** Opens the phone booking [b] from its ticket ("Confirm Booking"), as My bookings hands it over. */
    private fun phoneBookingScreen(b: Booking): PhoneBookingActivity {
        // A login token for the booking's own account is stored first, so the confirm request is
        // made as that customer.
        ModelPreferencesManager.putLoginResponse(LoginModel().apply {
            body = LoginBody().apply { customer = Customer().apply { authenticationToken = server.newToken(account) } }
        })
        // isEPhoneBooking is what makes the ticket offer the confirm button clicked next.
        val ticket = ticketScreen(b, Transaction().apply { isEPhoneBooking = true })
        ticket.v<View>(R.id.btnGoBack2).performClick()
        val next = started(ticket)
        assertEquals(PhoneBookingActivity::class.java.name, next.component!!.className)
        return open(PhoneBookingActivity::class.java, next)
    }

    private fun choose(a: Activity, listId: Int, position: Int, buttonId: Int) {
        val list = a.v<ViewGroup>(listId)
        // Waits until the list has a row at that position before clicking inside it.
        assertTrue(idleUntil { list.childCount > position })
        list.getChildAt(position).findViewById<View>(buttonId)!!.performClick()
    }

    @Test
    fun phoneBookingIsConfirmedFromTheWallet() {
        // With wallet mode on, the method at position 1 pays from the wallet, as the balance check
        // below shows.
        AppData.walletBooking = true
        val b = book(PHONE_BOOKED, "Asha Rao")
        val a = phoneBookingScreen(b)
        assertEquals(b.pnr, textOf(a.v<ViewGroup>(R.id.confirm_ticket_detail_list).getChildAt(0), R.id.tvTicketDataValue))

        // Confirming before choosing a method only toasts.
        a.v<View>(R.id.btnModifyTicketCommon).performClick()
        assertEquals("Please select payment method", ShadowToast.getTextOfLatestToast())

        choose(a, R.id.confirm_payment_method, 1, R.id.radioPayOptions)
        a.v<View>(R.id.btnModifyTicketCommon).performClick()
        val next = started(a)
        assertEquals(BookingDetailsActivity::class.java.name, next.component!!.className)
        assertEquals(b.pnr, next.getStringExtra(str(R.string.PNR_NUMBER)))
        // The booking turns CONFIRMED. The wallet falls by the ticket amount from the data file's
        // starting balance, within 0.01.
        assertEquals(CONFIRMED, b.status)
        assertEquals(server.data.accounts.first().walletBalance - b.amount, account.wallet, 0.01)
    }

    @Test
    fun unpaidGatewayAnswerLeadsToBookingFailed() {
        // Registers a single gateway type, so the options list has a row at position 0.
        setPayGateWay(arrayListOf(PayGayType().apply { payGayTypeId = "1"; payGayTypeName = "Cards" }))
        val b = book(PHONE_BOOKED, "Asha Rao")
        val a = phoneBookingScreen(b)
        choose(a, R.id.confirm_payment_method, 0, R.id.radioPayOptions)
        choose(a, R.id.confirm_payment_options, 0, R.id.radioPaymentGateway)
        a.v<View>(R.id.btnModifyTicketCommon).performClick()
        val next = started(a)
        assertEquals(PaymentGatewayActivity::class.java.name, next.component!!.className)
        assertEquals(b.pnr, next.getStringExtra(str(R.string.PNR_NUMBER)))

        val gateway = open(PaymentGatewayActivity::class.java, next)
        // The page the gateway shows arrives inside the intent itself, as an HtmlResponse.
        val page = (next.getSerializableExtra(str(R.string.HTML_BODY)) as HtmlResponse).htmlBody!!
        val web = gateway.v<WebView>(R.id.webView)
        assertEquals(page, shadowOf(web).lastLoadDataWithBaseURL.data)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)  // no plain-HTTP parts in the payment page
        // The page sends the browser on to its failure address; the WebView reports that visit.
        val failure = Regex("url=([^\"]+)").find(page)!!.groupValues[1]
        // Calls the client's visited-history callback directly, as if the WebView had reached that
        // address. The client reacts to the URL alone.
        shadowOf(web).webViewClient.doUpdateVisitedHistory(web, failure, false)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Booking Failed", dialog.findViewById<TextView>(R.id.tvContent)!!.text.toString())
        dialog.findViewById<Button>(R.id.btn_okay)!!.performClick()
        // Pressing okay on the failure dialog goes to the home screen.
        assertEquals(HomeActivity::class.java.name, started(gateway).component!!.className)
    }
}
