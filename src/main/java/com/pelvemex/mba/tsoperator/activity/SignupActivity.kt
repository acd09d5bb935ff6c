/*
 * Runs the sign-up screen: it collects a user's name, email, mobile number, password, gender and
 * date of birth, checks them in a fixed order, and posts them as a SignupRequest through ApiRepo.
 * Results come back through the ApiListener callbacks. A success opens an OK dialog whose button
 * leads to MainActivity. The state shared across methods is colorCodes, which setColorTheme loads
 * and which the gender listener and calendar dialog read, plus selectedGender and the
 * date-of-birth text, which the validation and the request read.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.DatePicker
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.sign_up.SignUpModel
import com.pelvemex.mba.tsoperator.pojo.sign_up.signup_request.SignupRequest
import com.pelvemex.mba.tsoperator.pojo.sign_up.signup_request.User
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.isEmailValid
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.activity_signup.*

class SignupActivity : AppCompatActivity(), View.OnClickListener, ApiListener,
    DialogInterface.OnClickListener {

    private val TAG = SignupActivity::class.java.simpleName
    // Set from the built request's description just before the call and passed to ApiRepo with it.
    private lateinit var signupUrl: String
    private lateinit var mobileNumber: String
    // Sent as user.gender when the user never touches the radio group; the radio listener switches
    // it between "M" and "F".
    private var selectedGender: String = "M"
    // Stays null when preferences hold no colour response, in which case every theming step in
    // this class is skipped.
    private var colorCodes: AppColorCodes? = null
    // Holds the success dialog; its button press arrives in onClick(DialogInterface, Int).
    private var dialog: AlertDialog? = null

    fun setColorTheme() {
        // Only a non-null stored response replaces colorCodes, so a missing one leaves the field
        // untouched.
        ModelPreferencesManager.getAppColorResponse()?.let {
            colorCodes = it
        }
        colorCodes?.let { color ->
            val toolbar: Toolbar = findViewById(R.id.toolbar)
            changeColorCode(
                color.navBgColor, toolbar,
                3, color.textTitleColor
            )

            // SRC_IN keeps the icon's shape (its alpha) and replaces its colours with the
            // placeholder colour; Color.parseColor throws IllegalArgumentException for a string it
            // cannot parse.
            toolbar_image_back.setColorFilter(Color.parseColor(color.textFieldPlaceholderColor), PorterDuff.Mode.SRC_IN)

            changeColorCode(
                color.textFieldPlaceholderColor,
                tv_back,
                0, color.textFieldPlaceholderColor
            )

            changeColorCode(
                color.iconsAndButtonsColor,
                btnSignUp,
                11, color.textTitleColor
            )

            changeColorCode(
                color.iconsAndButtonsColor,
                tvLogin,
                0, color.textTitleColor
            )

            changeColorCode(
                color.iconsAndButtonsColor,
                radioMale,
                13, color.textTitleColor
            )

            changeColorCode(
                color.iconsAndButtonsColor,
                radioMale,
                13, color.textTitleColor
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before init, because the synthetic view properties look up views
        // in it.
        setContentView(R.layout.activity_signup)
        init()
        setColorTheme()
        // Records this screen under the names "signup" and "SignUp".
        updateFirebase("signup", "SignUp", this)
    }

    /**
     * Init Signup View
     *
     */
    private fun init() {
        tv_back.text = getText(R.string.sign_up)
        clickListener()
        // The logo view is made visible and loaded only when AppData has a big logo; otherwise it
        // keeps its layout visibility.
        if (AppData.getBigLogo() != null) {
            operator_logo.visibility = View.VISIBLE
            Glide.with(this).load(AppData.getBigLogo()).into(operator_logo)
        }
        // The checked button's visible text decides the gender: exactly "Male" gives "M", and any
        // other text gives "F". The checked button gets the theme colour, and the other is reset
        // to the dim shadow colour. If colorCodes is null, only that reset happens.
        radioGender.setOnCheckedChangeListener { _, checkedId ->
            val radio: RadioButton = findViewById(checkedId)

            if (radio.text.toString() == "Male") {
                selectedGender = "M"
                colorCodes?.let { color ->
                    changeColorCode(
                        color.iconsAndButtonsColor,
                        radioMale,
                        13, color.textTitleColor
                    )
                }
                radioFemale.setBackgroundColor(resources.getColor(R.color.colorDimShadow5))
            } else {
                selectedGender = "F"
                colorCodes?.let { color ->
                    changeColorCode(
                        color.iconsAndButtonsColor,
                        radioFemale,
                        13, color.textTitleColor
                    )
                }
                radioMale.setBackgroundColor(resources.getColor(R.color.colorDimShadow5))
            }
        }
    }

    /**
     * ClickListener
     *
     */
    private fun clickListener() {
        tvLogin.setOnClickListener(this)
        btnSignUp.setOnClickListener(this)
        btn_back.setOnClickListener(this)
        tvDob.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnSignUp -> {
                // Checks run top to bottom and stop at the first failure with a toast, so only a
                // form passing every check reaches the network step. For example, "987654321"
                // passes the empty check but fails the length check, having 9 digits. The length
                // checks set only minimums, so a 12-digit number or a long password passes.
                when {
                    etFirstName.text!!.isEmpty() -> {
                        toast(this, "Please enter first name")
                    }
                    etLastName.text!!.isEmpty() -> {
                        toast(this, "Please enter last name")
                    }
                    etEmail.text!!.isEmpty() -> {
                        toast(this, "Please enter email")
                    }
                    !isEmailValid(etEmail.text.toString()) -> {
                        toast(this, "Please enter valid email")
                    }
                    etMobileNumber.text!!.isEmpty() -> {
                        toast(this, "Please enter mobile number")
                    }
                    etMobileNumber.text!!.length < 10 -> {
                        toast(this, "Please enter 10 digit mobile number")
                    }
                    etPassword.text!!.isEmpty() -> {
                        toast(this, "Please enter a password")
                    }
                    etPassword.text!!.length < 8 -> {
                        toast(this, "Password must be at least 8 characters")
                    }
                    etConfirmPassword.text!!.isEmpty() -> {
                        toast(this, "Please enter a Confirm password")
                    }
                    // The two passwords must match exactly, including case.
                    etConfirmPassword.text.toString() != etPassword.text.toString() -> {
                        toast(this, "Password and Confirm password do not match")
                    }
                    // The date field stays empty until the calendar dialog or a CalendarActivity
                    // result fills it.
                    tvDob.text!!.isEmpty() -> {
                        toast(this, "Please choose Date of birth")
                    }
                    else -> {
                        // Without a network, no request is built and only a toast is shown.
                        if (isNetworkAvailable(this@SignupActivity)) {
                            signupApi()
                        } else {
                            noNetworkToast(this)
                        }
                    }
                }
            }

            R.id.tvLogin -> {
                // This screen is not finished here, so going back returns to it.
                startActivity(
                    Intent(this, MainActivity::class.java)
                )
            }

            R.id.btn_back -> {
                onBackPressed()
            }

            R.id.tvDob -> {
                showCalendar()
            }
        }
    }

    /**
     * Call Signup API
     *
     */
    private fun signupApi() {
        mobileNumber = etMobileNumber.text.toString()
        // The !! turns a null client into a NullPointerException before any request is made.
        val apiInterface: ApiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)

        val signupRequest = SignupRequest()
        val user = User()

        user.firstName = etFirstName.text.toString()
        user.lastName = etLastName.text.toString()
        user.email = etEmail.text.toString()
        user.mobileNumber = mobileNumber
        user.password = etPassword.text.toString()
        user.passwordConfirmation = etConfirmPassword.text.toString()
        // The value is the dd-MM-yyyy text from showCalendar, or whatever CalendarActivity
        // returned.
        user.dob = tvDob.text.toString()
        user.gender = selectedGender

        signupRequest.user = user

        val call = apiInterface.signup(signupRequest)
        // The request's toString text serves as the url identifier handed to ApiRepo and written
        // to the log.
        signupUrl = call.request().toString()
        Log.d(TAG, "signupCall: signupUrl $signupUrl")
        // The outcome returns through success, error or failure below, and progress_bar is handed
        // over with the call.
        ApiRepo.callRetrofit(
            call, this, signupUrl,
            this, progress_bar, this
        )
    }

    /**
     * Call Success
     *
     */
    override fun success(url: String, response: Any) {

        // The cast throws ClassCastException if the response is not a SignUpModel.
        response as SignUpModel
        val code: Int? = response.code
        val message: String? = response.body?.message
        // A 200 with a null message shows nothing. A non-200 shows its message as a toast only
        // when there is one.
        if (code == 200) {
            // Skipping the dialog while the activity is finishing avoids attaching a window to a
            // closing activity.
            if ((message != null) && !isFinishing) {
                // The dialog cannot be cancelled, so the user must press OK to move on.
                dialog = DialogUtils.showOkDialog(
                    this,
                    "SIGNUP SUCCESS",
                    message,
                    false,
                    "OK",
                    this
                )
            }
        } else {
            if (message != null) {
                toast(this, message)
            }
        }
    }

    // Both error and failure show the given text as a toast and leave the form as it is.
    override fun error(error: String) {
        toast(this, error)
    }

    override fun failure(message: String) {
        toast(this, message)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a RESULT_OK carrying a SCREEN_TAG equal to CalendarActivity.TAG changes the form;
        // any other tag is ignored.
        if (resultCode == RESULT_OK) {

            data?.apply {
                if (getStringExtra(getString(R.string.SCREEN_TAG)) != null) {
                    val screenTag = getStringExtra(getString(R.string.SCREEN_TAG))
                    when (screenTag) {
                        CalendarActivity.TAG -> {
                            val selectedCal: String =
                                getStringExtra(getString(R.string.CALENDER_DATE)).toString()
                            tvDob.text = selectedCal
                        }
                    }
                }
            }
        }
    }

    // Any button of the success dialog, whatever its which value, replaces this activity's intent,
    // opens MainActivity and finishes this screen, so back does not return to the form.
    override fun onClick(dialog: DialogInterface?, which: Int) {
        intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    private fun showCalendar() {

        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_calendar)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back does not close the dialog, but a touch outside it does.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(true)

        val datePicker: DatePicker = dialog.findViewById(R.id.datePicker)
        // Capping the picker at the current time keeps future birth dates from being chosen.
        datePicker.maxDate = System.currentTimeMillis()
        val window = dialog.window
        val wlp = window!!.attributes

        wlp.gravity = Gravity.BOTTOM
        // ANDing the flags with the inverted FLAG_DIM_BEHIND bit clears only that bit, so the
        // screen behind is not dimmed.
        wlp.flags = wlp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
        window.attributes = wlp

        colorCodes?.let { color ->
            try {
                dialog.findViewById<TextView>(R.id.cancel_button).setTextColor(
                    Color.parseColor(
                        color.iconsAndButtonsColor
                    )
                )
                dialog.findViewById<TextView>(R.id.done_button).setTextColor(
                    Color.parseColor(
                        color.iconsAndButtonsColor
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Writes the picked date as dd-MM-yyyy
        dialog.findViewById<TextView>(R.id.done_button).setOnClickListener {
            // DatePicker months run from 0 to 11, hence the +1. Single digits are zero-padded: 5
            // March 2001 gives month 2, so "03", and day "05", producing "05-03-2001".
            var months: String = (dialog.findViewById<DatePicker>(R.id.datePicker).month + 1).toString()
            months = if (months.length == 1) "0$months" else months

            var days: String = dialog.findViewById<DatePicker>(R.id.datePicker).dayOfMonth.toString()
            days = if (days.length == 1) "0$days" else days

            val year: String = dialog.findViewById<DatePicker>(R.id.datePicker).year.toString()

            val selectedDate: String = (days + "-" + months) + "-" + year

            tvDob.text = selectedDate
            // Cancelling only closes the dialog; the chosen date is already written to tvDob.
            dialog.cancel()
        }

        dialog.findViewById<TextView>(R.id.cancel_button).setOnClickListener {
            dialog.cancel()
        }
        dialog.show()
    }
}
