/*
 * Robolectric tests that drive the app from SplashActivity into HomeActivity's home fragment
 * against a test server, covering the settings load, update and error dialogs, city and date
 * picking, search with recent searches, and the offers carousel. A test changes server settings
 * only through setting(), which keeps each key's first value so restoreSettings can put it back
 * afterwards. Child screens such as CityActivity and CalendarActivity are built from the intent
 * home started for a result, and their result intent is fed back with receiveResult, so each
 * helper mirrors the real round trip. Most tests begin with startApp, which returns only once the
 * splash has handed over and the deals pop-up is showing.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.ui.home.HomeFragment
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.idleUntil
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.server
import com.pelvemex.mba.tsoperator.startServer
import com.pelvemex.mba.tsoperator.util.common.payGateWay
import com.synnapps.carouselview.CarouselView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class HomeFlowTest {

    /**
     * dmy is the form that home's date fields show and that passes between home and
     * CalendarActivity; ymd is the form checked in the journey date sent to the routes screen and
     * in the stored return date.
     */
    private val dmy = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
    private val ymd = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    /**
     * Maps each setting key to its value before the test first changed it; null means the key was
     * absent, since Gson's JsonObject.get returns null for a missing member.
     */
    private val changed = mutableMapOf<String, com.google.gson.JsonElement?>()

    @Before
    fun setUp() {
        // Tests call setting() before starting any activity, and setting() reads
        // server.data.settings, so the server is started here first.
        startServer()
        // Clears the remembered latest dialog, so that the idleUntil waits on ShadowAlertDialog
        // see only dialogs from this test.
        ShadowAlertDialog.reset()
    }

    @After
    fun restoreSettings() {
        // A null original removes the key, and any other value overwrites it with add, so a key
        // set twice in one test still returns to its value from before the test.
        changed.forEach { (k, v) -> if (v == null) server.data.settings.remove(k) else server.data.settings.add(k, v) }
    }

    private fun setting(name: String, value: com.google.gson.JsonElement) {
        // Only the first change of a key is recorded; recording again would store this test's own
        // value and restore that instead.
        if (name !in changed) changed[name] = server.data.settings.get(name)
        server.data.settings.add(name, value)
    }

    /** Taps a dialog button; the dialog hands the tap to its listener through the main looper. */
    private fun press(dialog: AlertDialog, which: Int) {
        dialog.getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun str(id: Int, activity: Activity) = activity.getString(id)
    /**
     * Looks the id up inside the home fragment's view, not the activity; the !! fails the test at
     * once if the id is absent there, which is why bottom navigation items are found with
     * home.findViewById instead.
     */
    private fun <T : View> HomeActivity.home(id: Int): T = homeFragment().requireView().findViewById<T>(id)!!
    /**
     * Takes the first child of the NavHostFragment, so it only works while the home destination is
     * the one shown.
     */
    private fun HomeActivity.homeFragment() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
        .childFragmentManager.fragments[0] as HomeFragment

    /**
     * Returns today shifted by offset days on a fresh Calendar; add rolls the month and year over,
     * so day(1) on the last day of a month gives the first of the next.
     */
    private fun day(offset: Int): Calendar = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, offset) }

    /** Starts the app at the splash screen and follows it to HomeActivity, with the city pairs and deals loaded. */
    private fun startApp(): ActivityController<HomeActivity> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Waits for the splash to store a non-empty "pref open_tic_tnc" string; the !! turns a
        // missing value into a failure rather than a wait.
        assertTrue(idleUntil { ModelPreferencesManager.getString("pref open_tic_tnc")!!.isNotEmpty() })
        // Moves the looper clock ahead three seconds so that anything the splash posts with a
        // delay before starting the next screen has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
        // Home is built from the very intent the splash started, so any extras the splash put in
        // reach it.
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup()
        // city pairs, then the first-booking deals pop-up (a guest always gets it once a session)
        assertTrue(idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        assertTrue(ModelPreferencesManager.getOriginCity()!!.isNotEmpty())
        return home
    }

    /** Taps [field], picks the first city matching [filter] in CityActivity and hands the result back to home. */
    private fun pickCity(home: HomeActivity, field: Int, filter: String): List<String> {
        home.home<TextView>(field).performClick()
        val request = shadowOf(home).nextStartedActivityForResult
        // CityActivity is built from the intent home asked a result for, so it sees the same
        // extras as in the app.
        val city = Robolectric.buildActivity(CityActivity::class.java, request.intent).setup().get()
        city.findViewById<EditText>(R.id.etSearchCity)!!.setText(filter)
        val list = city.findViewById<ListView>(R.id.lvCity)!!
        // Reads the adapter after the filter is typed, so for the filter "hyd" this holds just
        // "Hyderabad".
        val shown = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        list.performItemClick(null, 0, 0)
        assertEquals(Activity.RESULT_OK, shadowOf(city).resultCode)
        // City results carry no SCREEN_TAG extra while calendar results carry
        // CalendarActivity.TAG, which is how the two kinds of result differ from each other.
        assertFalse(shadowOf(city).resultIntent.hasExtra(str(R.string.SCREEN_TAG, city)))
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(city).resultIntent)
        return shown
    }

    /** Taps [field], sets CalendarActivity's picker to [date] and hands the result back to home; returns the request. */
    private fun pickDate(home: HomeActivity, field: Int, date: Calendar): Intent {
        home.home<TextView>(field).performClick()
        val request = shadowOf(home).nextStartedActivityForResult
        val calendar = Robolectric.buildActivity(CalendarActivity::class.java, request.intent).setup().get()
        calendar.findViewById<DatePicker>(R.id.calendarDatePicker)!!
            .updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
        calendar.findViewById<Button>(R.id.btnCalendarDone)!!.performClick()
        val result = shadowOf(calendar).resultIntent
        assertEquals(CalendarActivity.TAG, result.getStringExtra(str(R.string.SCREEN_TAG, calendar)))
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, result)
        // The request intent is returned so callers can check what home sent, such as TRIP_TYPE.
        return request.intent
    }

    private fun text(home: HomeActivity, id: Int) = home.home<TextView>(id).text.toString()

    @Test
    fun startLoadsOperatorSettingsAndOpensHomeWithCityPairs() {
        val home = startApp().get()
        // These values come from the test server's settings answer, which the splash has handled
        // by now.
        assertEquals("TS Operator Travels", AppData.operatorName)
        assertEquals(listOf("Online Payment", "UPI"), payGateWay.map { it.payGayTypeName })
        assertEquals("#FFE67E22", ModelPreferencesManager.getAppColorResponse()!!.iconsAndButtonsColor)
        assertTrue(ModelPreferencesManager.getString("pref fcm token")!!.isNotEmpty())
        assertEquals(listOf("Hyderabad", "Bangalore", "Vijayawada"), ModelPreferencesManager.getOriginCity()!!.map { it.name })
        // The onward date starts as today, shown as dd-MM-yyyy.
        assertEquals(dmy.format(day(0).time), text(home, R.id.tvSelectDate))
        assertEquals(View.VISIBLE, home.home<View>(R.id.layout_return).visibility)
    }

    @Test
    fun malformedSettingsAnswerShowsErrorDialogAndOkClosesSplash() {
        // A string where a list is expected makes the settings answer unreadable to the app.
        setting("offer_pages", JsonPrimitive("not a list"))
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Something went wrong", shadowOf(dialog).message.toString())
        press(dialog, AlertDialog.BUTTON_POSITIVE)
        assertTrue(splash.isFinishing)
        // Four seconds pass with no next screen, showing that OK only closes the splash and never
        // goes on to home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun criticalUpdateOffersOnlyUpdateAndOptionalOneLetsTheUserGoHome() {
        setting("is_check_for_update", JsonObject().apply {
            // is_critical true makes the update mandatory; the dialog then has no negative button.
            addProperty("version", "99.0"); addProperty("is_critical", true); addProperty("app_store_url", "")
        })
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(shadowOf(dialog).message.startsWith("This app will not work"))
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).visibility)
        press(dialog, AlertDialog.BUTTON_POSITIVE)
        // The positive button opens the store page through an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(splash).nextStartedActivity.action)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertNull(shadowOf(splash).nextStartedActivity)

        // Without this reset, the wait below would find the first splash's dialog already showing.
        ShadowAlertDialog.reset()
        setting("is_check_for_update", JsonObject().apply {
            addProperty("version", "99.0"); addProperty("is_critical", false); addProperty("app_store_url", "")
        })
        val splash2 = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        // On an optional update the negative button skips the update and goes on to HomeActivity.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE)
        assertEquals(HomeActivity::class.java.name, shadowOf(splash2).nextStartedActivity.component!!.className)
    }

    @Test
    fun homeHidesMyBookingWithoutGeneralLoginAndAsksBeforeExit() {
        // With is_general_login false the my-booking tab is hidden, while the more tab stays.
        setting("is_general_login", JsonPrimitive(false))
        val home = startApp().get()
        assertEquals(View.GONE, home.findViewById<View>(R.id.navigation_my_booking)!!.visibility)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.navigation_more)!!.visibility)
        home.onBackPressed()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Do you want to exit?", shadowOf(dialog).message.toString())
        // The negative button leaves home running; only the positive button finishes it.
        press(dialog, AlertDialog.BUTTON_NEGATIVE)
        assertFalse(home.isFinishing)
        home.onBackPressed()
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE)
        assertTrue(home.isFinishing)
    }

    @Test
    fun pickSourceThenItsDestinationsThenSwap() {
        val home = startApp().get()
        home.home<TextView>(R.id.tvDestination).performClick()
        // The destination cannot be picked before the source; a toast says so and no city screen
        // is checked for.
        assertEquals("Please select Source first", ShadowToast.getTextOfLatestToast())

        // The filter matches regardless of case: "hyd" finds "Hyderabad".
        assertEquals(listOf("Hyderabad"), pickCity(home, R.id.tvSource, "hyd"))
        assertEquals("Hyderabad", text(home, R.id.tvSource))
        assertEquals("1", ModelPreferencesManager.getString("pref source id"))
        // An empty filter lists every destination offered for the chosen source, here three of
        // them.
        assertEquals(listOf("Bangalore", "Vijayawada", "Chennai"), pickCity(home, R.id.tvDestination, ""))
        assertEquals("Bangalore", text(home, R.id.tvDestination))
        assertEquals("2", ModelPreferencesManager.getString("pref dest id"))

        // Rotating swaps the names and the stored ids, and reloads the destination list for the
        // new source, Bangalore, which offers only Hyderabad.
        home.home<View>(R.id.btnRotate).performClick()
        assertEquals("Bangalore", text(home, R.id.tvSource))
        assertEquals("Hyderabad", text(home, R.id.tvDestination))
        assertEquals("2", ModelPreferencesManager.getString("pref source id"))
        assertEquals("1", ModelPreferencesManager.getString("pref dest id"))
        assertEquals(listOf("Hyderabad"), ModelPreferencesManager.getDestinationCity()!!.map { it.name })
    }

    @Test
    fun pickOnwardAndReturnDatesThenClearReturn() {
        val home = startApp().get()
        val onward = day(5)
        val single = pickDate(home, R.id.tvSelectDate, onward)
        // A request from the onward field is marked "Single" in TRIP_TYPE.
        assertEquals("Single", single.getStringExtra(home.getString(R.string.TRIP_TYPE)))
        assertEquals(dmy.format(onward.time), text(home, R.id.tvSelectDate))

        home.home<TextView>(R.id.tvSelectReturnDate).performClick()
        val request = shadowOf(home).nextStartedActivityForResult.intent
        // The return request carries the onward date, and the picker opens on it and uses it as
        // its minimum, so the return cannot be set before the onward date there.
        assertEquals(dmy.format(onward.time), request.getStringExtra(home.getString(R.string.ONWARDS_DATE)))
        val picker = Robolectric.buildActivity(CalendarActivity::class.java, request).setup().get()
            .findViewById<DatePicker>(R.id.calendarDatePicker)!!
        assertEquals(onward.get(Calendar.DAY_OF_MONTH), picker.dayOfMonth)
        assertEquals(dmy.format(onward.time), dmy.format(picker.minDate))

        pickDate(home, R.id.tvSelectReturnDate, day(7))
        assertEquals(dmy.format(day(7).time), text(home, R.id.tvSelectReturnDate))
        // Once a return date is set the clear icon shows and the optional label hides; clearing
        // reverses both.
        assertEquals(View.VISIBLE, home.home<View>(R.id.img_clear).visibility)
        assertEquals(View.GONE, home.home<View>(R.id.tvOptional).visibility)

        home.home<View>(R.id.img_clear).performClick()
        assertEquals("", text(home, R.id.tvSelectReturnDate))
        assertEquals(View.VISIBLE, home.home<View>(R.id.tvOptional).visibility)
    }

    @Test
    fun returnDateBeforeOnwardMovesOnwardToItAndOnwardAfterReturnMovesReturn() {
        val home = startApp().get()
        pickDate(home, R.id.tvSelectDate, day(5))
        // the picker doesn't offer such a date; the result is handed in as CalendarActivity would
        home.home<TextView>(R.id.tvSelectReturnDate).performClick()
        // Return day 3 is earlier than onward day 5, so home moves the onward date to day 3 and
        // puts the return one day after it, on day 4.
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent()
            .putExtra(home.getString(R.string.SCREEN_TAG), CalendarActivity.TAG)
            .putExtra(home.getString(R.string.CALENDER_DATE), dmy.format(day(3).time)))
        assertEquals(dmy.format(day(3).time), text(home, R.id.tvSelectDate))
        assertEquals(dmy.format(day(4).time), text(home, R.id.tvSelectReturnDate))

        // Onward day 9 is after return day 4, so the return moves to day 10, again one day after
        // the onward date.
        pickDate(home, R.id.tvSelectDate, day(9))
        assertEquals(dmy.format(day(9).time), text(home, R.id.tvSelectDate))
        assertEquals(dmy.format(day(10).time), text(home, R.id.tvSelectReturnDate))
    }

    @Test
    fun searchSavesRecentSearchOpensRoutesAndRecentSearchTapSearchesAgain() {
        val controller = startApp()
        val home = controller.get()
        // Search checks the source before the destination, so each missing field gets its own
        // toast in that order.
        home.home<View>(R.id.btnSearch).performClick()
        assertEquals("Please select source city", ShadowToast.getTextOfLatestToast())
        pickCity(home, R.id.tvSource, "Vij")
        home.home<View>(R.id.btnSearch).performClick()
        assertEquals("Please select destination city", ShadowToast.getTextOfLatestToast())
        pickCity(home, R.id.tvDestination, "Hyd")
        pickDate(home, R.id.tvSelectDate, day(2))
        pickDate(home, R.id.tvSelectReturnDate, day(4))

        home.home<View>(R.id.btnSearch).performClick()
        val routes = shadowOf(home).nextStartedActivity
        assertEquals(AvailableRoutesActivity::class.java.name, routes.component!!.className)
        // Vijayawada's id is "3" and Hyderabad's is "1"; ids and dates go to the routes screen as
        // extras, while the return date is only stored in preferences.
        assertEquals("3", routes.getStringExtra(home.getString(R.string.SOURCE_ID)))
        assertEquals("1", routes.getStringExtra(home.getString(R.string.DESTINATION_ID)))
        assertEquals(ymd.format(day(2).time), routes.getStringExtra(home.getString(R.string.JOURNEY_DATE)))
        assertEquals(ymd.format(day(4).time), ModelPreferencesManager.getString("pref return date"))
        assertEquals(listOf("Vijayawada"), ModelPreferencesManager.getOfflineRecentSearch()!!.map { it.originName })

        // The tomorrow shortcut searches with day(1), clears the return date, and adds no second
        // recent search for the same route, so the count stays at one.
        home.home<View>(R.id.tvTomorrowDate).performClick()
        val tomorrow = shadowOf(home).nextStartedActivity
        assertEquals(ymd.format(day(1).time), tomorrow.getStringExtra(home.getString(R.string.JOURNEY_DATE)))
        assertEquals("", text(home, R.id.tvSelectReturnDate))
        assertEquals(1, ModelPreferencesManager.getOfflineRecentSearch()!!.size)

        // Pausing and resuming makes the fragment reload its recent searches, so the list shows
        // the saved search.
        controller.pause().resume()
        val recent = home.home<RecyclerView>(R.id.rvRecentSearch)
        assertTrue(idleUntil { recent.findViewHolderForAdapterPosition(0) != null })
        assertEquals(View.VISIBLE, home.home<View>(R.id.tvRecentSearchTitle).visibility)
        val row = recent.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Vijayawada - Hyderabad", row.findViewById<TextView>(R.id.tvRecentRoute)!!.text.toString())
        // Tapping a recent search searches its route again with today as the journey date.
        row.performClick()
        val again = shadowOf(home).nextStartedActivity
        assertEquals("Vijayawada", again.getStringExtra(home.getString(R.string.SOURCE)))
        assertEquals(ymd.format(day(0).time), again.getStringExtra(home.getString(R.string.JOURNEY_DATE)))
    }

    @Test
    fun offersCarouselOpensImageAndDealsPopupOffersSignup() {
        // A real 40 by 20 PNG in a temporary file gives the carousel an image it can load from a
        // file URI.
        val picture = File.createTempFile("offer", ".png").apply { deleteOnExit() }
        ImageIO.write(BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", picture)
        setting("offer_pages", JsonArray().apply {
            add(JsonObject().apply { addProperty("big_image_url", picture.toURI().toString()) })
        })
        val home = startApp().get()
        val deals = ShadowAlertDialog.getLatestAlertDialog()
        // The deals pop-up shown at start lists one offer line.
        assertEquals(listOf("10% off your 1st booking on the app"), shadowOf(deals).items.map { it.toString() })

        val carousel = home.home<CarouselView>(R.id.carouselView)
        assertEquals(View.VISIBLE, carousel.visibility)
        assertTrue(idleUntil { findImage(carousel) != null })
        findImage(carousel)!!.performClick()
        val offer = ShadowAlertDialog.getLatestAlertDialog()
        // Tapping the carousel image opens a second dialog, not the deals one, and its image view
        // gets a drawable once loading ends.
        assertTrue(offer !== deals)
        assertTrue(idleUntil { (shadowOf(offer).view as android.widget.ImageView).drawable != null })

        // The deals pop-up's positive button opens MainActivity tagged with HomeFragment.TAG, the
        // sign-up path.
        press(deals, AlertDialog.BUTTON_POSITIVE)
        val login = shadowOf(home).nextStartedActivity
        assertEquals(MainActivity::class.java.name, login.component!!.className)
        assertEquals(HomeFragment.TAG, login.getStringExtra(home.getString(R.string.SCREEN_TAG)))
    }

    /**
     * Depth-first search returning the first ImageView under v, or v itself if it is one; null
     * when there is none.
     */
    private fun findImage(v: View): View? = when {
        v is android.widget.ImageView -> v
        v is android.view.ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { findImage(v.getChildAt(it)) }.firstOrNull()
        else -> null
    }
}
