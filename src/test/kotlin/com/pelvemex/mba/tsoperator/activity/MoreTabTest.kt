/*
 * Tests the More tab of HomeActivity and each screen it opens, under Robolectric, against the
 * in-process server that startServer brings up and server.reset clears before every test. setUp
 * also empties saved preferences and resets the AppData switches, so every test starts as a guest.
 * A test becomes a traveller only by calling loggedIn, which saves a login response carrying a
 * token the server issued for the test account. Helpers run each activity through its full
 * lifecycle and use idleUntil to wait for asynchronous results. The wallet and add-money tests
 * then compare the server's recorded state with what the screens show.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.idleUntil
import com.pelvemex.mba.tsoperator.pojo.angular_meta.FeedbackType
import com.pelvemex.mba.tsoperator.pojo.login.Customer
import com.pelvemex.mba.tsoperator.pojo.login.LoginBody
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.payment.Wallet
import com.pelvemex.mba.tsoperator.pojo.payment_html_response.HtmlResponse
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.server
import com.pelvemex.mba.tsoperator.startServer
import com.pelvemex.mba.tsoperator.util.common.setPayGateWay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The More tab's menu and its screens: about us, contact us, policies, feedback, wallet and adding money. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class MoreTabTest {

    /**
     * The login used both to look the account up on the server and as the e-mail saved in the
     * logged-in customer, so feedback and wallet calls match that account.
     */
    private val email = "ravi@example.com"
    /**
     * A getter, so each read looks the account up again after server.reset. The !! fails the test
     * at once if the server has no account with that login.
     */
    private val account get() = server.accountByLogin(email)!!

    @Before
    fun setUp() {
        // startServer must run before reset and before any activity is built, because the screens
        // send their requests to this server as soon as they are created.
        startServer()
        server.reset()
        // Clears any login response saved by an earlier test, so a test that never calls loggedIn
        // really sees the guest menu.
        ModelPreferencesManager.clearAll()
        // AppData is global and outlives a single test, so every switch a test relies on is put
        // back here. Both URLs start empty, and only the test that needs them sets them.
        AppData.apply {
            generalLogin = true; walletBooking = true; promotionalWallet = true; currencyType = "INR"
            removeCancelOptionFromPublicSide = false; hidePostPone = false; trackingo_url = ""; androidUrl = ""
        }
    }

    /**
     * Saves a login response whose token the server recognises for the account. Server calls made
     * by the screens therefore act for that account, and the header can show the first and last
     * name joined by a space.
     */
    private fun loggedIn() = ModelPreferencesManager.putLoginResponse(LoginModel().apply {
        body = LoginBody().apply {
            customer = Customer().apply {
                authenticationToken = server.newToken(account); firstName = "Ravi"; lastName = "Kumar"
                // this@MoreTabTest is needed because, inside Customer.apply, a bare email is the
                // customer's own property, so email = email would assign the property to itself.
                this.email = this@MoreTabTest.email; mobileNumber = "9876543210"
            }
        }
    })

    /**
     * setup() takes the activity through create, start and resume before returning it. The default
     * intent carries no extras, so screens that need none can be opened directly.
     */
    private fun <T : Activity> open(c: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), c)): T =
        Robolectric.buildActivity(c, intent).setup().get()

    /**
     * Selecting the bottom navigation item swaps in the More menu. The assertion waits until the
     * About Us row exists, which is how the test knows the menu has been inflated.
     */
    private fun moreTab(): HomeActivity = open(HomeActivity::class.java).also {
        it.findViewById<BottomNavigationView>(R.id.nav_view)!!.selectedItemId = R.id.navigation_more
        assertTrue(idleUntil { it.findViewById<View>(R.id.tvAboutUs) != null })
    }

    /**
     * Checks only the view's own visibility flag, so a row inside a hidden parent still counts as
     * shown. The !! fails the test if the id is not in the layout.
     */
    private fun shown(a: Activity, id: Int) = a.findViewById<View>(id)!!.visibility == View.VISIBLE
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id)!!.text.toString()
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id)!!.performClick()
    /**
     * Polls because the next screen may only start after a server answer arrives.
     * nextStartedActivity removes the intent it returns, so it is captured the first time it is
     * non-null. The result is null if idleUntil gives up, and this helper does not assert.
     */
    private fun started(a: Activity): Intent? {
        var next: Intent? = null
        idleUntil { shadowOf(a).nextStartedActivity?.also { next = it } != null }
        return next
    }

    /** The rows a RecyclerView shows, once laid out with [count] rows. */
    private fun rows(rv: RecyclerView, count: Int): List<View> {
        // childCount counts only rows that have been laid out, so the count asked for must fit on
        // the tall screen set in @Config. Waiting for an exact number also fails if extra rows
        // appear.
        assertTrue(idleUntil { rv.childCount == count })
        return (0 until count).map { rv.getChildAt(it) }
    }

    @Test
    fun guestMenuOffersLoginAndNoAccountItems_modifyTicketExpands_trackAndShare() {
        // Both links are set only here, so this test alone sees the tracking page and the share
        // text built from them.
        AppData.trackingo_url = "https://track.example"
        AppData.androidUrl = "https://play.example/app"
        val home = moreTab()
        // A guest's header shows this greeting in place of a customer name.
        assertEquals("Welcome", (home.findViewById<TextView>(R.id.tvTitle)!!).text)
        assertTrue(shown(home, R.id.tvLogin) && shown(home, R.id.btnLogin))
        // Account-only rows stay hidden for a guest, and the modify-ticket group starts collapsed.
        listOf(R.id.tvLogout, R.id.layoutChangePassword, R.id.tvWalletPayment, R.id.layoutModifyTicketChild)
            .forEach { assertTrue(!shown(home, it)) }
        // Tapping Modify Ticket expands its child group, which shows the cancel row because
        // removeCancelOptionFromPublicSide is false in setUp.
        click(home, R.id.tvModifyTicket)
        assertTrue(shown(home, R.id.layoutModifyTicketChild) && shown(home, R.id.tvCancelTicket))
        click(home, R.id.tvTrackMyBus)
        // The tracking row opens the configured tracking base with /live_track appended.
        assertEquals("https://track.example/live_track", shadowOf(home).nextStartedActivity.dataString)
        click(home, R.id.tvShare)
        // Sharing starts a chooser. The actual share intent is wrapped in the chooser's
        // EXTRA_INTENT, and its text ends with the app link.
        val share = shadowOf(home).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://play.example/app"))
        click(home, R.id.tvAboutUs)
        assertEquals(AboutUsActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun travellerMenuShowsTheAccountAndWallet_hidingWhatTheOperatorTurnsOff() {
        // The two operator switches set below should remove the cancel and pre/postpone rows even
        // for a logged-in traveller.
        loggedIn()
        AppData.removeCancelOptionFromPublicSide = true
        AppData.hidePostPone = true
        val home = moreTab()
        // The header joins the saved first and last names with a single space.
        assertEquals("Ravi Kumar", home.findViewById<TextView>(R.id.tvName)!!.text)
        assertTrue(shown(home, R.id.tvLogout) && shown(home, R.id.layoutChangePassword) && shown(home, R.id.tvWalletPayment))
        listOf(R.id.tvLogin, R.id.btnLogin, R.id.tvCancelTicket, R.id.tvPostPreponeTicket, R.id.tvTrackMyBus)
            .forEach { assertTrue(!shown(home, it)) }
        // The wallet row opens WalletInfoActivity.
        click(home, R.id.tvWalletPayment)
        assertEquals(WalletInfoActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun aboutUsShowsTheOperatorsPage() {
        val a = open(AboutUsActivity::class.java)
        val web = shadowOf(a.findViewById<WebView>(R.id.webView)!!)
        // The page arrives from the server and is loaded with loadDataWithBaseURL, so the test
        // waits until the shadow records that call with the operator's heading in the data.
        assertTrue(idleUntil { web.lastLoadDataWithBaseURL?.data?.contains("About TS Operator Travels") == true })
    }

    @Test
    fun contactUsGroupsTheBranchesByCity() {
        val a = open(ContactUsActivity::class.java)
        // The server's branches come back as three city groups, in this order.
        val cities = rows(a.findViewById<RecyclerView>(R.id.recycler_contact_us)!!, 3)
        assertEquals(listOf("Hyderabad", "Bangalore", "Vijayawada"), cities.map { text(it, R.id.tvCityName) })
        val hyderabad = text(cities[0], R.id.tvBranchDetails)
        // A city's row lists only its own branches: the first city's text names its offices and
        // not a branch that belongs to another city.
        assertTrue(hyderabad.contains("Head Office") && hyderabad.contains("Ameerpet") && !hyderabad.contains("Majestic"))
    }

    @Test
    fun cancellationPoliciesAreListed() {
        val a = open(CancellationPoliciesActivity::class.java)
        val policies = rows(a.findViewById<RecyclerView>(R.id.recycler_cancellation_policies)!!, 4)
        // Index 1 is the second policy row, shown as its time range followed by the share kept.
        assertEquals("Between 24 to 48 from the station departure time: 25%", text(policies[1], R.id.tvCancellationPolicies))
    }

    @Test
    fun feedbackIsSentWithItsType_andAnEmptyOneIsRefused() {
        loggedIn()
        // The spinner offers exactly these feedback types, so index 1 is the second one.
        AppData.feedbackTypes = listOf("Suggestion", "Complaint").map { n -> FeedbackType().apply { name = n } }
        val a = open(WriteFeedbackActivity::class.java)
        // Submitting with an empty message is refused with a toast before any request is sent. The
        // single() below confirms this, since it passes only if the server received exactly one
        // feedback.
        click(a, R.id.btnSubmitFeedback)
        assertEquals("Please write your feedback", ShadowToast.getTextOfLatestToast())
        a.findViewById<Spinner>(R.id.spinner_feedback_type)!!.setSelection(1)
        a.findViewById<EditText>(R.id.etFeedback)!!.setText("The bus was late")
        click(a, R.id.btnSubmitFeedback)
        // The screen closes itself once the server accepts the feedback, and the thank-you toast
        // follows.
        assertTrue(idleUntil { a.isFinishing })
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast())
        val sent = server.feedback.single()
        // The server receives the selected type, the message, and the customer's name and e-mail
        // taken from the saved login.
        assertEquals(listOf("Complaint", "The bus was late", "Ravi Kumar", email),
            listOf(sent["feedback_type"], sent["message"], sent["name"], sent["email"]))
    }

    @Test
    fun walletShowsBalancesAndTransactionsByTabAndBySearch() {
        loggedIn()
        // With a starting balance of 2000, this debit and the two credits below give 2000 − 500 +
        // 200 + 50 = 1750, the balance checked further down.
        server.addTransaction(account, "Booking", false, 500.0, "Ticket A")
        server.addTransaction(account, "Cancellation", true, 200.0, "Refund for A")
        server.addTransaction(account, "Cashback", true, 50.0, "Offer")
        @Suppress("UNCHECKED_CAST")
        (account.transactions[0] as MutableMap<String, Any?>)["transaction_date"] = null
        val numbers = account.transactions.map { it["transaction_number"] as String }  // cashback, cancellation, booking
        val a = open(WalletInfoActivity::class.java)
        assertTrue(idleUntil { a.findViewById<TextView>(R.id.text_wallet_balance)!!.text == "INR 1750.0" })
        assertEquals("Promotional : INR 150.0", a.findViewById<TextView>(R.id.text_promotion_balance)!!.text)
        // Calling the response handler directly with an empty Wallet stands for an answer that has
        // no body, and the promotional line is cleared rather than left stale.
        a.success("get_customer_balance", Wallet())  // an answer without its body shows no balance
        assertEquals("", a.findViewById<TextView>(R.id.text_promotion_balance)!!.text.toString())
        val pager = a.findViewById<ViewPager>(R.id.viewpager_transactions)!!
        fun page(tab: Int, count: Int): List<String> {
            a.findViewById<TabLayout>(R.id.tabs_transaction_type)!!.getTabAt(tab)!!.select()
            // instantiateItem returns the fragment the adapter already holds for that position.
            // The fragment's root view is the RecyclerView, which is fetched again on each poll
            // because the page may be rebuilt.
            val rv = { ((pager.adapter as FragmentStatePagerAdapter?)?.instantiateItem(pager, tab) as Fragment?)?.view as RecyclerView? }
            // The wait covers both the tab switch and the page's row count, since the two settle
            // at different times.
            assertTrue(idleUntil { pager.currentItem == tab && rv()?.childCount == count })
            return (0 until count).map { text(rv()!!.getChildAt(it), R.id.text_transaction_number) }
        }
        // Tab 0 lists all three transactions, and tabs 1 to 3 each list exactly one of the three
        // kinds added above.
        assertEquals(numbers, page(0, 3))
        assertEquals(listOf(numbers[2]), page(1, 1))
        assertEquals(listOf(numbers[1]), page(2, 1))
        assertEquals(listOf(numbers[0]), page(3, 1))  // a transaction without a date still shows its own values
        // Searching for a lowercased transaction number still finds it, so the filter ignores case
        // and leaves one row on the all tab.
        a.findViewById<EditText>(R.id.et_search)!!.setText(numbers[1].lowercase())
        assertEquals(listOf(numbers[1]), page(0, 1))
        click(a, R.id.button_add_money)
        assertEquals(AddMoneyActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun addingMoneyReachesTheGatewayWhichAnswersUnpaid() {
        loggedIn()
        // A single gateway option is stored, so the payment option list has exactly one row to
        // pick.
        setPayGateWay(arrayListOf(PayGayType().apply { payGayTypeId = "1"; payGayTypeName = "Online Payment" }))
        val a = open(AddMoneyActivity::class.java)
        // Validation runs in this order: a missing amount is reported first, then a missing
        // gateway, and neither starts the gateway screen.
        click(a, R.id.btnAddMoney)
        assertEquals("Please enter an amount", ShadowToast.getTextOfLatestToast())
        a.findViewById<EditText>(R.id.etAmount)!!.setText("300")
        click(a, R.id.btnAddMoney)
        assertEquals("Please select a payment gateway", ShadowToast.getTextOfLatestToast())
        rows(a.findViewById<RecyclerView>(R.id.recycler_payment_options)!!, 1)[0].performClick()
        click(a, R.id.btnAddMoney)
        val gatewayIntent = started(a)!!
        assertEquals(PaymentGatewayActivity::class.java.name, gatewayIntent.component!!.className)
        // The gateway intent is marked as an add-money payment by an extra whose key and value are
        // both ADDMONEY.
        assertEquals("ADDMONEY", gatewayIntent.getStringExtra("ADDMONEY"))
        @Suppress("DEPRECATION")
        val html = (gatewayIntent.getSerializableExtra(a.getString(R.string.HTML_BODY)) as HtmlResponse).htmlBody!!
        // The page the server returns includes the amount entered and a gateway that leaves the
        // payment unpaid.
        assertTrue(html.contains("300") && html.contains("stays unpaid"))
        // the gateway's page leads to its failure address: back to adding money, the wallet unchanged
        val gateway = open(PaymentGatewayActivity::class.java, gatewayIntent)
        val web = gateway.findViewById<WebView>(R.id.webView)!!
        // The regex takes the address after url= up to the next quote. Handing it to
        // doUpdateVisitedHistory acts as if the WebView had navigated there. The activity treats
        // that address as a failure, shows the toast and returns to adding money.
        shadowOf(web).webViewClient.doUpdateVisitedHistory(web, Regex("url=([^\"]+)").find(html)!!.groupValues[1], false)
        assertEquals("Failed to add money", ShadowToast.getTextOfLatestToast())
        assertEquals(AddMoneyActivity::class.java.name, shadowOf(gateway).nextStartedActivity.component!!.className)
        // The failed payment leaves the account's starting balance of 2000 untouched.
        assertEquals(2000.0, account.wallet, 0.0)
    }
}
