/*
 * Robolectric tests of the booking screens, from the route list to PaymentDetailsActivity, against
 * StandInServer. Screens do not launch each other here, so each test reads the intent a screen
 * started through its shadow and builds the next screen from it. setUp resets the server and fixes
 * the AppData flags that change routes, fares and screens, so one test's settings, such as
 * roundTrip = true, do not leak into the next. RecyclerViews create rows only after layout, so
 * screens are measured at 1080 × 1920 before rows are read. The chosen seats and points pass
 * through the util.common helpers and ModelPreferencesManager, which the tests both fill in
 * directly and check afterwards.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.fragments.ActionBottomDialogFragment
import com.pelvemex.mba.tsoperator.fragments.BoardingPointFragment
import com.pelvemex.mba.tsoperator.fragments.DroppingPointFragment
import com.pelvemex.mba.tsoperator.idleUntil
import com.pelvemex.mba.tsoperator.pojo.booking.SeatStatusData
import com.pelvemex.mba.tsoperator.pojo.login.Customer
import com.pelvemex.mba.tsoperator.pojo.login.LoginBody
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pojo.service_details.SeatDetail
import com.pelvemex.mba.tsoperator.pojo.service_details.StageDetail
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.server
import com.pelvemex.mba.tsoperator.startServer
import com.pelvemex.mba.tsoperator.stubs.server.BookedSeat
import com.pelvemex.mba.tsoperator.stubs.server.Booking
import com.pelvemex.mba.tsoperator.stubs.server.ServerState
import com.pelvemex.mba.tsoperator.util.common.getBoardingPoint
import com.pelvemex.mba.tsoperator.util.common.getDroppingPoint
import com.pelvemex.mba.tsoperator.util.common.getSelectedSeats
import com.pelvemex.mba.tsoperator.util.common.setBoarding
import com.pelvemex.mba.tsoperator.util.common.setSelectedSeats
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

/** Routes, seat map, boarding and dropping points, passengers, up to PaymentDetailsActivity. */
@RunWith(RobolectricTestRunner::class)
class BookingFlowTest {

    /**
     * A getter, so each use returns the current sandbox's application.
     */
    private val ctx: android.app.Application get() = RuntimeEnvironment.getApplication()
    /**
     * Journeys are tomorrow, so they are always in the future; server.resId uses this date to pick
     * the reservation.
     */
    private val tomorrow = LocalDate.now().plusDays(1)
    private fun s(id: Int) = ctx.getString(id)
    /**
     * Throws NoSuchElementException if the server has no service with that id.
     */
    private fun service(id: Int) = server.data.services.first { it.id == id }

    @Before
    fun setUp() {
        startServer()
        server.reset()
        AppData.currencyType = "INR"
        AppData.roundTrip = false
        AppData.allowBpDpFare = false
        AppData.bimaEnabled = false
    }

    /** Lays the screen out at phone size, so RecyclerViews make their rows. */
    private fun layout(a: Activity) = layout(a.window.decorView)

    private fun layout(v: View) {
        // EXACTLY specs force the view to exactly this size, whatever its layout parameters say.
        val spec = { px: Int -> View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY) }
        v.measure(spec(1080), spec(1920))
        v.layout(0, 0, 1080, 1920)
    }

    private fun routes(extras: Intent.() -> Unit): AvailableRoutesActivity =
        Robolectric.buildActivity(AvailableRoutesActivity::class.java,
            Intent(ctx, AvailableRoutesActivity::class.java).apply(extras)).setup().get()

    /**
     * The seat map of TS-201 (Hyderabad - Vijayawada, seater: window seats 700, others 650) for tomorrow, or of
     * TS-101 (Hyderabad - Bangalore, sleeper) with [serviceId] 11.
     */
    private fun openCoach(serviceId: Int = 13): CoachActivity {
        val coach = Robolectric.buildActivity(CoachActivity::class.java, coachIntent(serviceId)).setup().get()
        // seatInfoL fills only when the seat map reply arrives, so the test waits for it before
        // touching any seat.
        assertTrue(idleUntil { coach.seatInfoL.isNotEmpty() })
        return coach
    }

    private fun coachIntent(serviceId: Int = 13): Intent =
        Intent(ctx, CoachActivity::class.java)
            .putExtra(s(R.string.SCREEN_IS_ROUND), false)
            .putExtra(s(R.string.SOURCE), "Hyderabad").putExtra(s(R.string.DESTINATION), "Vijayawada")
            .putExtra(s(R.string.SOURCE_ID), "1").putExtra(s(R.string.DESTINATION_ID), "3")
            .putExtra(s(R.string.JOURNEY_DATE), tomorrow.toString())
            .putExtra(s(R.string.BUS_TYPE), "A/C Seater (2+2)")
            .putExtra(s(R.string.RESERVATION_ID), server.resId(service(serviceId), tomorrow).toString())

    /** Lower-deck seat views by seat number. */
    private fun seats(coach: CoachActivity): Map<String, View> {
        // The first child of the lower-deck layout is the seat grid. Only views tagged with
        // SeatStatusData are seats. A view's id minus one indexes seatInfoL, so seat ids are
        // positions counted from 1.
        val grid = coach.findViewById<ViewGroup>(R.id.layoutSeatlower)!!.getChildAt(0) as ViewGroup
        return (0 until grid.childCount).map { grid.getChildAt(it) }.filter { it.tag is SeatStatusData }
            .associateBy { coach.seatInfoL[it.id - 1].number!! }
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id)!!.text.toString()
    /**
     * Reads the solid colour of the view's GradientDrawable; the cast fails if the background is
     * some other drawable.
     */
    private fun fill(v: View) = (v.background as GradientDrawable).color!!.defaultColor

    private fun book(number: String) {
        val s = service(13)
        // Adds a confirmed booking of this seat from the first to the third stage, so the seat map
        // shows the seat as taken.
        server.bookings.add(Booking("TSTEST1", server.resId(s, tomorrow), s, tomorrow, s.stages[0], s.stages[2],
            mutableListOf(BookedSeat(number, "Asha", "30", "F", 700.0)), "Asha", "asha@example.com", "9000000000",
            null, 700.0, ServerState.CONFIRMED, false, false))
    }

    @Test
    fun routesForTheSearchAreListedAndOneOpensTheSeatMap() {
        val a = routes {
            putExtra(s(R.string.SCREEN_IS_ROUND), false)
            putExtra(s(R.string.SOURCE), "Hyderabad"); putExtra(s(R.string.DESTINATION), "Vijayawada")
            putExtra(s(R.string.SOURCE_ID), "1"); putExtra(s(R.string.DESTINATION_ID), "3")
            putExtra(s(R.string.JOURNEY_DATE), tomorrow.toString())
        }
        val list = a.findViewById<RecyclerView>(R.id.rvRoutes)!!
        // Exactly one route runs Hyderabad to Vijayawada tomorrow.
        assertTrue(idleUntil { list.adapter?.itemCount == 1 })
        layout(a)
        assertTrue(list.getChildAt(0).findViewById<TextView>(R.id.tvBusName)!!.text.contains("TS-201"))
        list.getChildAt(0).performClick()
        val coach = shadowOf(a).nextStartedActivity
        assertEquals(CoachActivity::class.java.name, coach.component!!.className)
        assertEquals(server.resId(service(13), tomorrow).toString(), coach.getStringExtra(s(R.string.RESERVATION_ID)))
        assertEquals("A/C Seater (2+2)", coach.getStringExtra(s(R.string.BUS_TYPE)))
        // A one-way search stores the FALSE string as the return type.
        assertEquals(s(R.string.FALSE), ModelPreferencesManager.getString("pref is return type"))
    }

    @Test
    fun returnLegListsTheReverseDirectionOnTheReturnDateAndAnEmptyRouteSaysSo() {
        // For the return leg, source, destination and date come from these preferences; the intent
        // carries only SCREEN_IS_ROUND.
        AppData.roundTrip = true
        ModelPreferencesManager.putString("pref source", "Hyderabad"); ModelPreferencesManager.putString("pref source id", "1")
        ModelPreferencesManager.putString("pref dest", "Vijayawada"); ModelPreferencesManager.putString("pref dest id", "3")
        ModelPreferencesManager.putString("pref return date", tomorrow.plusDays(1).toString())
        val back = routes { putExtra(s(R.string.SCREEN_IS_ROUND), true) }
        val list = back.findViewById<RecyclerView>(R.id.rvRoutes)!!
        assertTrue(idleUntil { list.adapter?.itemCount == 1 })
        layout(back)
        assertTrue(list.getChildAt(0).findViewById<TextView>(R.id.tvBusName)!!.text.contains("TS-202"))
        list.getChildAt(0).performClick()
        val coach = shadowOf(back).nextStartedActivity
        assertTrue(coach.getBooleanExtra(s(R.string.SCREEN_IS_ROUND), false))
        // The direction is reversed, so Vijayawada (id 3) is now the source.
        assertEquals("3", coach.getStringExtra(s(R.string.SOURCE_ID)))
        assertEquals(server.resId(service(14), tomorrow.plusDays(1)).toString(),
            ModelPreferencesManager.getString("pref reservation id return"))

        // No SCREEN_IS_ROUND extra means an outbound search, and no service runs from 3 to 4.
        val none = routes {
            putExtra(s(R.string.SOURCE_ID), "3"); putExtra(s(R.string.DESTINATION_ID), "4")
            putExtra(s(R.string.JOURNEY_DATE), tomorrow.toString())
        }
        assertTrue(idleUntil { none.findViewById<View>(R.id.tvNoRoutes)!!.visibility == View.VISIBLE })
        assertTrue(text(none, R.id.tvNoRoutes).startsWith("No buses"))
    }

    @Test
    fun twoSeatsPickedAndABookedSeatRefused() {
        book("1")
        val coach = openCoach()
        val seats = seats(coach)
        seats.getValue("1").performClick()
        assertEquals("This seat is booked.", ShadowToast.getTextOfLatestToast())
        assertEquals("No seat selected", text(coach, R.id.tvSelectedSeats))
        // Seat 4 is tapped twice, which toggles it on and then off, leaving 2 and 3.
        for (n in listOf("2", "3", "4", "4")) seats.getValue(n).performClick()  // seat 4 picked and dropped
        assertEquals("Seats: 2,3", text(coach, R.id.tvSelectedSeats))
        // Two non-window seats at 650 give 1300.0, printed after the currency with two spaces.
        assertEquals("INR  1300.0", text(coach, R.id.tvTotalFare))
        // free seats stand out from the grid; the fare is not on the Continue button's bar, which has its colour
        assertNotEquals(fill(coach.findViewById(R.id.layoutSeatlower)!!), fill(seats.getValue("5")))
        // Climbs from the fare text through every parent until the parent is null; none of them
        // may be the Continue button.
        assertFalse(generateSequence(coach.findViewById<View>(R.id.tvTotalFare)!!.parent) { it.parent }.any { (it as? View)?.id == R.id.btnDone })
        coach.findViewById<View>(R.id.btnSeats)!!.performClick()
        assertEquals(BoardingDroppingActivity::class.java.name, shadowOf(coach).nextStartedActivity.component!!.className)
        // The chosen seats are handed on through getSelectedSeats in tap order.
        assertEquals(listOf("2", "3"), getSelectedSeats().map { it.number })
    }

    @Test
    fun priceFilterCountsTheSeatsAtThatFareAndDimsTheOthers() {
        val coach = openCoach()
        layout(coach)
        // With a single row of prices, the filters show in layout_filter_price instead of
        // rvFilter.
        assertEquals(View.GONE, coach.findViewById<View>(R.id.rvFilter)!!.visibility)  // one row of price filters
        val filters = coach.findViewById<ViewGroup>(R.id.layout_filter_price)!!
        val row = (0 until filters.childCount).map { filters.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvFilterPrice)!!.text == "INR 700" }
        row.findViewById<View>(R.id.layoutFilter)!!.performClick()
        assertEquals("LOWER (16)", text(coach, R.id.lowertab))  // 8 rows x 2 window seats
        val seats = seats(coach)
        // The 700 window seat keeps full opacity, while seat 2 at 650 is dimmed to 0.2.
        assertEquals(1f, seats.getValue("1").alpha)
        assertEquals(0.2f, seats.getValue("2").alpha)
    }

    @Test
    fun sleeperBerthsStandOneBelowTheOther() {
        val coach = openCoach(11)
        layout(coach)
        val grid = coach.findViewById<ViewGroup>(R.id.layoutSeatlower)!!.getChildAt(0) as ViewGroup
        val views = (0 until grid.childCount).map { grid.getChildAt(it) }.filter { it.tag is SeatStatusData }
        assertEquals(18, views.size)  // 6 rows of 3 lower berths, each drawn once
        // distinct() would shrink the list if two views shared a rectangle, and the pairwise
        // intersects check then rules out any overlap between berths.
        val berths = views.map { Rect(it.left, it.top, it.right, it.bottom) }.distinct()
        assertEquals(18, berths.size)
        assertTrue(berths.all { a -> berths.none { b -> a != b && Rect.intersects(a, b) } })
        val upper = coach.findViewById<ViewGroup>(R.id.layoutSeatUpper)!!.getChildAt(0) as ViewGroup
        // The upper deck carries another 18 berths.
        assertEquals(18, (0 until upper.childCount).count { upper.getChildAt(it).tag is SeatStatusData })
    }

    @Test
    fun legendAndBusInformation() {
        val controller = Robolectric.buildActivity(CoachActivity::class.java, coachIntent()).setup()
        var coach = controller.get()
        assertTrue(idleUntil { coach.seatInfoL.isNotEmpty() })
        coach.findViewById<View>(R.id.img_info)!!.performClick()
        // The legend lists six seat states.
        assertEquals(6, ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rvLegendColors)!!.adapter!!.itemCount)
        // Pausing and resuming asks for the seat map again; the test waits for the progress bar to
        // hide before counting tabs.
        controller.pause().resume()  // screen off and on: the seat map is asked for again
        assertTrue(idleUntil { coach.findViewById<View>(R.id.progress_bar)!!.visibility == View.GONE })
        assertEquals(3, coach.findViewById<TabLayout>(R.id.tabs_bus)!!.tabCount)
        assertEquals(3, coach.findViewById<ViewPager>(R.id.viewpager_bus)!!.adapter!!.count)
        coach.findViewById<View>(R.id.bottombar)!!.performClick()
        // The result is not asserted here; the next line checks the fragment itself.
        idleUntil { coach.supportFragmentManager.findFragmentByTag("ActionBottomDialog") != null }
        assertTrue(coach.supportFragmentManager.findFragmentByTag("ActionBottomDialog") is ActionBottomDialogFragment)

        // recreate destroys and rebuilds the activity, and the fragment manager restores the sheet
        // under the same tag, so the sheet must rebuild its tabs.
        controller.recreate()  // a rotation makes the open sheet again
        coach = controller.get()
        val sheet = coach.supportFragmentManager.findFragmentByTag("ActionBottomDialog") as ActionBottomDialogFragment
        assertEquals(3, sheet.requireView().findViewById<TabLayout>(R.id.tabs_bus_dialog)!!.tabCount)
    }

    @Test
    fun legendOpensBeforeTheSeatMapHasCome() {
        // Stopping before resume leaves seatInfoL empty, so the legend has to open without seat
        // data.
        val coach = Robolectric.buildActivity(CoachActivity::class.java, coachIntent()).create().start().get()  // not yet asked for
        coach.findViewById<View>(R.id.img_info)!!.performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    /** Seats 2 and 3 picked on the seat map, then the boarding and dropping screen it opens. */
    private fun openBoardingDropping(): BoardingDroppingActivity {
        // The boarding and dropping screen reads the source id and return type from these
        // preferences.
        ModelPreferencesManager.putString("pref source id", "1")
        ModelPreferencesManager.putString("pref is return type", s(R.string.FALSE))
        val coach = openCoach()
        seats(coach).getValue("2").performClick()
        coach.findViewById<View>(R.id.btnSeats)!!.performClick()
        val a = Robolectric.buildActivity(BoardingDroppingActivity::class.java, shadowOf(coach).nextStartedActivity).setup().get()
        layout(a)
        return a
    }

    private fun points(a: BoardingDroppingActivity, type: Class<*>): RecyclerView {
        layout(a)
        // Both fragments live in the ViewPager; first() throws if the requested type is missing.
        return a.supportFragmentManager.fragments.first { type.isInstance(it) }.requireView()
            .findViewById<RecyclerView>(R.id.rvBoardingDroppingPoints)!!
    }

    @Test
    fun boardingThenDroppingPointChosen() {
        val a = openBoardingDropping()
        val boarding = points(a, BoardingPointFragment::class.java)
        assertEquals(2, boarding.adapter!!.itemCount)
        // Picking the second boarding point stores LB Nagar and moves the pager to page 1, the
        // dropping points.
        boarding.getChildAt(1).performClick()
        assertEquals("LB Nagar", getBoardingPoint().name)
        assertEquals(1, a.findViewById<ViewPager>(R.id.viewpager_boarding_destination)!!.currentItem)
        points(a, DroppingPointFragment::class.java).getChildAt(0).performClick()
        assertEquals("Benz Circle", getDroppingPoint().name)
        // Picking a dropping point stores its time as the arrival time and opens
        // TravellersActivity.
        assertEquals("11:00", ModelPreferencesManager.getString("pref arrival time"))
        assertEquals(TravellersActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun nearestPlaceSortsTheDroppingPointsAndATapPicksThePointShown() {
        val a = openBoardingDropping()
        points(a, BoardingPointFragment::class.java).getChildAt(0).performClick()
        points(a, DroppingPointFragment::class.java)
        a.supportFragmentManager.fragments.first { it is DroppingPointFragment }.requireView()
            .findViewById<View>(R.id.layout_select_drop_point)!!.performClick()
        // The place search is started for a result; its intent is kept so the result can be handed
        // back below.
        val request = shadowOf(a).nextStartedActivityForResult.intent
        val search = Robolectric.buildActivity(SearchNearPlaces::class.java, request).setup().get()
        // Searching for "pnbs" leaves a single place.
        search.findViewById<EditText>(R.id.etSearchPlace)!!.setText("pnbs")
        val places = search.findViewById<ListView>(R.id.lvPlaces)!!
        assertEquals(1, places.adapter.count)
        shadowOf(places).performItemClick(0)
        assertEquals(1, shadowOf(search).resultCode)
        // The result carries the place as "latitude#longitude".
        assertEquals("16.5097#80.6169", shadowOf(search).resultIntent.getStringExtra("DATA"))

        // The result reaches the dropping fragment, which sorts its points by distance to that
        // place, so Pandit Nehru Bus Station comes first and the count stays 2.
        shadowOf(a).receiveResult(request, 1, shadowOf(search).resultIntent)
        val dropping = points(a, DroppingPointFragment::class.java)
        assertEquals(2, dropping.adapter!!.itemCount)  // each dropping point once
        dropping.getChildAt(0).performClick()
        assertEquals("Pandit Nehru Bus Station", getDroppingPoint().name)
    }

    @Test
    fun eachDroppingPointListIsItsOwnAndPointsAtOnePlaceAreSortedOnceEach() {
        val a = openBoardingDropping()
        val at = { name: String, lat: String, lng: String -> Stage().apply { this.name = name; latitude = lat; longitude = lng; travelDate = tomorrow.toString() } }
        val bundle = { points: List<Stage> -> Bundle().apply {
            putString("source", "Hyderabad"); putString("destination", "Vijayawada")
            putSerializable("droppingPointsList", ArrayList(points))
        } }
        // Gate 1 and Gate 2 share one position. The second fragment made right after must not
        // change this fragment's list.
        val own = DroppingPointFragment.newInstance(bundle(listOf(at("Gate 1", "16.5", "80.6"), at("Gate 2", "16.5", "80.6"),
            at("Market", "16.51", "80.61"))))
        DroppingPointFragment.newInstance(bundle(listOf(at("MGBS", "17.37", "78.48"))))  // another screen's, made meanwhile
        a.supportFragmentManager.beginTransaction().add(own, "own").commitNow()
        val list = own.requireView().findViewById<RecyclerView>(R.id.rvBoardingDroppingPoints)!!
        assertEquals(3, list.adapter!!.itemCount)
        // The result is delivered directly. 16.52, 80.62 is 0.01 from Market on each axis and 0.02
        // from the gates, so Market sorts first, and both gates still appear once each.
        own.onActivityResult(1, 1, Intent().putExtra("DATA", "16.52#80.62"))
        assertEquals(3, list.adapter!!.itemCount)
        layout(own.requireView())
        list.getChildAt(0).performClick()
        assertEquals("Market", getDroppingPoint().name)
    }

    @Test
    fun bpdpPointIsHandedBackToTheSeatMap() {
        // A single boarding point with id 105 is the only row.
        setBoarding(mutableListOf(StageDetail().apply { id = 105; name = "MGBS"; time = "06:00" }))
        val a = Robolectric.buildActivity(BoardingDroppingPointActivity::class.java,
            Intent(ctx, BoardingDroppingPointActivity::class.java)
                .putExtra(s(R.string.CITY_SELECTION_TYPE), s(R.string.SOURCE_SELECTION))).setup().get()
        layout(a)
        a.findViewById<RecyclerView>(R.id.rvPoints)!!.getChildAt(0).performClick()
        // Picking it returns RESULT_OK with the boarding type and the id as the string "105", and
        // also stores the id in the preferences.
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        val result = shadowOf(a).resultIntent
        assertEquals(s(R.string.selectBoarding), result.getStringExtra(s(R.string.SELECTED_CITY_TYPE)))
        assertEquals("105", result.getStringExtra(s(R.string.SELECTED_CITY_ID)))
        assertEquals("105", ModelPreferencesManager.getString("pref boarding id"))
    }

    private fun travellers(vararg numbers: String): TravellersActivity {
        // Each chosen seat is given a fare of 650.
        setSelectedSeats(ArrayList(numbers.map { n -> SeatDetail().apply { number = n; fare = 650.0 } }))
        return Robolectric.buildActivity(TravellersActivity::class.java, Intent(ctx, TravellersActivity::class.java)
            .putExtra(s(R.string.SOURCE), "Hyderabad").putExtra(s(R.string.DESTINATION), "Vijayawada")).setup().get()
    }

    /**
     * This overload fills in a passenger row; the one-argument fill reads a background colour.
     */
    private fun fill(row: View, name: String, age: String, gender: Int) {
        row.findViewById<EditText>(R.id.etPassengerName)!!.setText(name)
        row.findViewById<EditText>(R.id.etPassengerAge)!!.setText(age)
        row.findViewById<View>(gender)!!.performClick()
    }

    @Test
    fun passengersNeedEveryFieldThenPaymentGetsTheSeatsAndPassengers() {
        val a = travellers("2", "3")
        val rows = a.findViewById<LinearLayout>(R.id.layoutPassengers)!!
        assertEquals(2, rows.childCount)
        fill(rows.getChildAt(0), "Asha", "30", R.id.rbFemale)
        // The second passenger gets no age, to trigger the validation below.
        fill(rows.getChildAt(1), "Ravi", "", R.id.rbMale)
        a.findViewById<EditText>(R.id.etMobileNumber)!!.setText("9000000000")
        a.findViewById<EditText>(R.id.etEmail)!!.setText("asha@example.com")
        a.findViewById<View>(R.id.btnProceed)!!.performClick()
        // The message names the seat, and no screen opens until every field is filled in.
        assertEquals("Please enter the age of the passenger on seat 3", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(a).nextStartedActivity)

        rows.getChildAt(1).findViewById<EditText>(R.id.etPassengerAge)!!.setText("35")
        a.findViewById<View>(R.id.btnProceed)!!.performClick()
        val payment = shadowOf(a).nextStartedActivity
        assertEquals(PaymentDetailsActivity::class.java.name, payment.component!!.className)
        val details = payment.getSerializableExtra(s(R.string.SEAT_DETAILS)) as SeatDetails
        // Each passenger is sent with the seat, name, age and a one-letter sex taken from the
        // radio choice.
        assertEquals(listOf("2:Asha:30:F", "3:Ravi:35:M"), details.seats!!.map { "${it.seatNumber}:${it.name}:${it.age}:${it.sex}" })
        assertEquals("asha@example.com", details.contacts!!.email)
        assertEquals("Vijayawada", payment.getStringExtra(s(R.string.DESTINATION)))
    }

    @Test
    fun savedTravellersOfTheAccountFillARow() {
        val account = server.accounts.first()
        val token = server.newToken(account)
        // The stored login uses a token from the server and the account's email, so the screen can
        // fetch that account's saved travellers.
        ModelPreferencesManager.putLoginResponse(LoginModel().apply {
            body = LoginBody().apply { customer = Customer().apply { authenticationToken = token; email = account.email } }
        })
        val a = travellers("2")
        val saved = a.findViewById<LinearLayout>(R.id.layoutExistingTravellers)!!
        // Waits until the saved travellers reply has filled two entries; the second fills the
        // first passenger row.
        assertTrue(idleUntil { saved.childCount == 2 })
        saved.getChildAt(1).performClick()
        val row = a.findViewById<LinearLayout>(R.id.layoutPassengers)!!.getChildAt(0)
        assertEquals("Lakshmi Kumar", row.findViewById<EditText>(R.id.etPassengerName)!!.text.toString())
        assertEquals(R.id.rbFemale, row.findViewById<android.widget.RadioGroup>(R.id.rgGender)!!.checkedRadioButtonId)
        // The contact email is filled in from the login.
        assertEquals(account.email, a.findViewById<EditText>(R.id.etEmail)!!.text.toString())
    }
}
