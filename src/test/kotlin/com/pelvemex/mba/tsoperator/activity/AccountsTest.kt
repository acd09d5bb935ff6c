/*
 * Robolectric tests of the account screens against StandInServer. Before each test the server is
 * reset and the preferences cleared, so every test starts as a guest. The tests rely on the
 * account the reset leaves: the email and mobile below, with password secret123. Server replies
 * arrive asynchronously, so results are awaited with idleUntil, which idles the main looper until
 * a toast, a dialog or a started screen shows up. loggedIn skips the login screen by getting a
 * token from the server and storing a login response that carries it.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.idleUntil
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.login.Customer
import com.pelvemex.mba.tsoperator.pojo.login.LoginBody
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.server
import com.pelvemex.mba.tsoperator.startServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Log in (password or OTP), sign up, reset and change the password, log out: against the stand-in server's account. */
@RunWith(RobolectricTestRunner::class)
class AccountsTest {

    /**
     * The seeded account's login. Tests below also expect "Ravi"-style data for it, e.g. the
     * server reports the password as secret123.
     */
    private val email = "ravi@example.com"
    private val mobile = "9876543210"

    @Before
    fun setUp() {
        startServer()
        server.reset()
        ModelPreferencesManager.clearAll()
        // The ten-digit numbers used below pass the mobile check only with this length.
        AppData.phoneNumCount = 10
    }

    /**
     * setup() runs create, start and resume, so the screen is fully shown before the test types
     * into it.
     */
    private fun <T : Activity> open(c: Class<T>): T =
        Robolectric.buildActivity(c, Intent(RuntimeEnvironment.getApplication(), c)).setup().get()

    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id)!!.setText(text)
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id)!!.performClick()
    private fun visible(a: Activity, id: Int) = a.findViewById<View>(id)!!.visibility == View.VISIBLE
    /**
     * The toast appears only after the server answers, so this polls for up to 10 s instead of
     * checking once.
     */
    private fun toastShown(text: String) = idleUntil { ShadowToast.getTextOfLatestToast() == text }

    /** The screen [a] starts next, waiting for the server's answers. */
    private fun started(a: Activity): String? {
        var next: Intent? = null
        // nextStartedActivity removes the intent from the queue, so it is captured inside the
        // lambda; a second call would return null. started returns null if no screen starts within
        // 10 s.
        idleUntil { shadowOf(a).nextStartedActivity?.also { next = it } != null }
        return next?.component?.className
    }

    private fun login(password: String): MainActivity {
        val a = open(MainActivity::class.java)
        type(a, R.id.etUsername, email)
        type(a, R.id.etPassword, password)
        click(a, R.id.btnLogin)
        return a
    }

    private fun loggedIn() {
        // A token issued by the server itself, so authenticated calls are accepted; only the token
        // is set on the customer.
        val token = server.newToken(server.accountByLogin(email)!!)
        ModelPreferencesManager.putLoginResponse(LoginModel().apply {
            body = LoginBody().apply { customer = Customer().apply { authenticationToken = token } }
        })
    }

    @Test
    fun loginReloadsTheOperatorSettingsAndOpensHome() {
        // Blanking the name first means the assertion at the end can only pass if login fetched
        // the operator settings again.
        AppData.operatorName = ""
        val a = login("secret123")
        assertEquals(HomeActivity::class.java.name, started(a))
        assertEquals(email, ModelPreferencesManager.getLoginResponse()!!.body!!.customer!!.email)
        assertEquals("TS Operator Travels", AppData.operatorName)
    }

    @Test
    fun settingsMissingAFieldAfterLoginShowAnErrorAndOpenNoHome() {
        // The field is removed and put back in finally, so it returns even when an assertion fails
        // and later tests see complete settings.
        val removed = server.data.settings.remove("head_office_number")
        try {
            val a = login("secret123")
            assertTrue(idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
            assertEquals("Something went wrong", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
            // peekNextStartedActivity leaves the queue unchanged; idling a full second with no
            // screen started is what makes the false result meaningful.
            assertFalse(idleUntil(1000) { shadowOf(a).peekNextStartedActivity() != null })
        } finally {
            server.data.settings.add("head_office_number", removed)
        }
    }

    @Test
    fun aWrongPasswordShowsTheServersMessage() {
        val a = login("wrong-password")
        assertTrue(toastShown("Invalid email or password"))
        assertNull(shadowOf(a).nextStartedActivity)
        // A failed login stores no login response.
        assertNull(ModelPreferencesManager.getLoginResponse())
    }

    @Test
    fun anEmptyOrInvalidEmailIsRefusedBeforeAnyCall() {
        val a = open(MainActivity::class.java)
        type(a, R.id.etPassword, "secret123")
        click(a, R.id.btnLogin)
        // The check runs before any call, so the toast is already there and no waiting is needed.
        assertEquals("Please enter a username", ShadowToast.getTextOfLatestToast())
        type(a, R.id.etUsername, "ravi")
        click(a, R.id.btnLogin)
        assertEquals("Please enter valid username", ShadowToast.getTextOfLatestToast())
        // The progress bar never appeared, which shows that no request was started.
        assertTrue(!visible(a, R.id.progress_bar))
    }

    @Test
    fun otpLoginWithTheServersOtp() {
        val a = open(LoginWithOtpActivity::class.java)
        type(a, R.id.etMobileNumber, mobile)
        click(a, R.id.btnSendOtp)
        assertTrue(idleUntil { visible(a, R.id.txtInputOtp) && visible(a, R.id.btnResendOtp) })
        // A wrong code goes first. The real code is then read from the server's record of the OTPs
        // it issued.
        type(a, R.id.etOtp, "000000")
        click(a, R.id.btnLogin)
        assertTrue(toastShown("Invalid OTP"))
        type(a, R.id.etOtp, server.otpFor(mobile)!!)
        click(a, R.id.btnLogin)
        assertEquals(HomeActivity::class.java.name, started(a))
        assertEquals(email, ModelPreferencesManager.getLoginResponse()!!.body!!.customer!!.email)
    }

    @Test
    fun signUpThenLogInWithTheNewAccount() {
        // Stores the colour codes from the server settings before the screen opens, as they would
        // be after startup.
        ModelPreferencesManager.putAppColorCodes(Gson().fromJson(server.data.settings.get("app_color_codes"), AppColorCodes::class.java))
        val a = open(SignupActivity::class.java)
        listOf(R.id.etFirstName to "Asha", R.id.etLastName to "Rao", R.id.etEmail to "asha@example.com",
            R.id.etMobileNumber to "9123456780", R.id.etPassword to "asha12345", R.id.etConfirmPassword to "asha12345")
            .forEach { (id, text) -> type(a, id, text) }
        click(a, R.id.radioFemale)
        // No tint on the unchosen radio button, so its own grey background shows.
        assertNull(a.findViewById<View>(R.id.radioMale)!!.backgroundTintList)  // the grey of the half not chosen shows
        click(a, R.id.btnSignUp)
        assertEquals("Please choose Date of birth", ShadowToast.getTextOfLatestToast())
        click(a, R.id.tvDob)
        // Tapping the date field opens the picker; its done button accepts the preset date, which
        // is then written as dd-MM-yyyy.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.done_button).performClick()
        assertTrue(a.findViewById<TextView>(R.id.tvDob)!!.text.matches(Regex("\\d{2}-\\d{2}-\\d{4}")))
        click(a, R.id.btnSignUp)
        assertTrue(idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        // The positive button of the success dialog leads back to the login screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(MainActivity::class.java.name, started(a))
        // The gender reaches the server as "F".
        assertEquals("F", server.accountByLogin("asha@example.com")!!.gender)

        val m = open(MainActivity::class.java)
        type(m, R.id.etUsername, "asha@example.com")
        type(m, R.id.etPassword, "asha12345")
        click(m, R.id.btnLogin)
        assertEquals(HomeActivity::class.java.name, started(m))
    }

    @Test
    fun signUpWithARegisteredEmailShowsTheServersMessage() {
        val a = open(SignupActivity::class.java)
        listOf(R.id.etFirstName to "Ravi", R.id.etLastName to "K", R.id.etEmail to email, R.id.etMobileNumber to "9000000001",
            R.id.etPassword to "secret123", R.id.etConfirmPassword to "secret123").forEach { (id, text) -> type(a, id, text) }
        // Sets the date text directly instead of using the picker, to get to the server's
        // duplicate-email check.
        a.findViewById<TextView>(R.id.tvDob)!!.text = "01-01-1990"
        click(a, R.id.btnSignUp)
        assertTrue(toastShown("This e-mail is already registered"))
    }

    @Test
    fun passwordResetByMobileOtpThenLoginWithTheNewPassword() {
        val a = open(ForgotPasswordActivity::class.java)
        type(a, R.id.etEmailMobile, mobile)
        click(a, R.id.btnGenerateOtp)
        // Once the OTP is sent, the reset form replaces the main form.
        assertTrue(idleUntil { visible(a, R.id.layoutResetPassword) && !visible(a, R.id.main_layout) })
        type(a, R.id.etOtp, "000000")
        type(a, R.id.etPassword, "fresh12345")
        type(a, R.id.etConfirmPassword, "fresh12345")
        click(a, R.id.btnResetSubmit)
        assertTrue(toastShown("Invalid OTP"))
        type(a, R.id.etOtp, server.otpFor(mobile)!!)
        click(a, R.id.btnResetSubmit)
        assertTrue(toastShown("Password changed successfully"))
        assertEquals(MainActivity::class.java.name, started(a))
        // The server now accepts only the new password, so login with it reaches HomeActivity.
        assertEquals(HomeActivity::class.java.name, started(login("fresh12345")))
    }

    @Test
    fun forgotPasswordByEmailSendsAMailAndAnUnknownNumberIsRefused() {
        val a = open(ForgotPasswordActivity::class.java)
        assertTrue(!visible(a, R.id.btnLogin))  // no button without an action
        type(a, R.id.etEmailMobile, "9999999999")
        click(a, R.id.btnGenerateOtp)
        // An unknown number gets the server's message, and the reset form stays hidden.
        assertTrue(toastShown("No account found"))
        assertTrue(!visible(a, R.id.layoutResetPassword))
        type(a, R.id.etEmailMobile, email)
        click(a, R.id.btnGenerateOtp)
        // An email instead of a mobile number gets a dialog rather than the OTP form; confirming
        // it returns to login.
        assertTrue(idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(MainActivity::class.java.name, started(a))
    }

    @Test
    fun changePassword() {
        loggedIn()
        val a = open(ChangePasswordActivity::class.java)
        type(a, R.id.etOldPassword, "not-my-password")
        type(a, R.id.etNewPassword, "changed123")
        type(a, R.id.etConfirmPassword, "changed12")
        click(a, R.id.btnChangePassword)
        // The mismatch is caught locally before any call, so the toast is already there.
        assertEquals("Password and Confirm password mismatch", ShadowToast.getTextOfLatestToast())
        type(a, R.id.etConfirmPassword, "changed123")
        click(a, R.id.btnChangePassword)
        // Only once the new passwords match does the server check the old one.
        assertTrue(toastShown("The current password is wrong"))
        type(a, R.id.etOldPassword, "secret123")
        click(a, R.id.btnChangePassword)
        // On success the screen finishes itself; the server then holds the new password.
        assertTrue(idleUntil { a.isFinishing })
        assertEquals("changed123", server.accountByLogin(email)!!.password)
    }

    @Test
    fun logoutKeepsTheOperatorSettingsAndGoesHomeAsAGuest() {
        loggedIn()
        // These three preferences are the ones logout must keep.
        ModelPreferencesManager.putAppColorCodes(Gson().fromJson(server.data.settings.get("app_color_codes"), AppColorCodes::class.java))
        ModelPreferencesManager.putServerDateFormat("dd-MM-yyyy")
        ModelPreferencesManager.putPromotionBoolean("promotion coupon", true)
        val home = open(HomeActivity::class.java)
        // Switches to the More tab, where the logout entry appears once it is visible.
        home.findViewById<BottomNavigationView>(R.id.nav_view)!!.selectedItemId = R.id.navigation_more
        assertTrue(idleUntil { home.findViewById<View>(R.id.tvLogout)?.visibility == View.VISIBLE })
        click(home, R.id.tvLogout)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var next: Intent? = null
        assertTrue(idleUntil { shadowOf(home).nextStartedActivity?.also { next = it } != null })
        assertEquals(HomeActivity::class.java.name, next!!.component!!.className)
        // HomeActivity is restarted with FLAG_ACTIVITY_CLEAR_TASK, so no signed-in screen stays on
        // the back stack.
        assertTrue(next!!.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // Only the login response is removed; the colours, date format and promotion flag below
        // survive.
        assertNull(ModelPreferencesManager.getLoginResponse())
        assertEquals("#FF1A5276", ModelPreferencesManager.getAppColorResponse()!!.navBgColor)
        assertEquals("dd-MM-yyyy", ModelPreferencesManager.getServerDateFormat())
        assertEquals(true, ModelPreferencesManager.getPromotionBoolean("promotion coupon"))
    }
}
