/*
 * Runs the password-recovery screen, where the user enters an email address or a mobile number.
 * Generate OTP decides the path from whether the input contains a letter and sends a
 * forgot-password request through ApiRepo.callRetrofit. The answer comes back to success, which
 * tells the two requests apart by comparing the url argument with the request string stored when
 * each call was made. On the mobile path, the key the server returns is kept in otpKey and the
 * reset form is shown; Submit then sends that key with the OTP and the new password. On the email
 * path, a dialog confirms the mail and returns the user to MainActivity. So Generate OTP must
 * succeed before Submit has a key and an emailOrMobile value to send.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.InputFilter
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.forgot_password.ForgotPasswordModel
import com.pelvemex.mba.tsoperator.pojo.forgot_password.ResetPasswordModel
import com.pelvemex.mba.tsoperator.pojo.forgot_password.forgot_password_request.ForgotPasswordRequest
import com.pelvemex.mba.tsoperator.pojo.forgot_password.forgot_password_request.User
import com.pelvemex.mba.tsoperator.pojo.reset_password.reset_password_request.ResetPasswordRequest
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.isEmailValid
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.activity_forgot_password.*

import retrofit2.Call

/**
 * The activity is its own click listener for every button and its own ApiListener for every
 * network call it starts.
 */
class ForgotPasswordActivity : AppCompatActivity(), View.OnClickListener, ApiListener {

    private val TAG = ForgotPasswordActivity::class.java.simpleName
    private lateinit var emailOrMobile: String
    /**
     * True selects the mobile-number path. It is set by the letter check in Generate OTP and
     * flipped by btnLoginWithOtp, and forgotPasswordApi and success read it.
     */
    private var resetWithOtp = false
    /**
     * Both url fields are assigned just before their call is queued, and success matches against
     * them. If both strings were equal, the forgot-password branch would win because it is checked
     * first.
     */
    private lateinit var forgotPasswordUrl: String
    private lateinit var resetPasswordUrl: String
    /**
     * Holds the key from a successful forgot-password response, and the reset request sends it
     * back. It stays empty until then.
     */
    private var otpKey = ""
    /**
     * These three values are fixed and are copied into every ResetPasswordRequest.
     */
    private var action = "reset_password_with_mobile_number"
    private var controller = "api2"
    private var format = "json"

    /**
     * @Description : This method sets theme color and text color
     * */
    fun setColorTheme() {
        // When no saved color response exists, the let block is skipped and every view keeps its
        // layout colors.
        val appColorResponse = ModelPreferencesManager.getAppColorResponse()
        appColorResponse?.let {
            val navBgColor = it.navBgColor
            changeColorCode(navBgColor, toolbar, 3, it.textTitleColor)
            val placeholderColor: Int = Color.parseColor(it.textFieldPlaceholderColor)
            // SRC_IN keeps the back arrow's shape but paints it entirely in the placeholder color.
            toolbar_image_back.setColorFilter(placeholderColor, PorterDuff.Mode.SRC_IN)

            changeColorCode(it.textFieldPlaceholderColor, tv_back, 0, it.textFieldPlaceholderColor)

            val iconsAndButtonsColor = it.iconsAndButtonsColor
            changeColorCode(iconsAndButtonsColor, tv_having_account, 0, it.textTitleColor)
            changeColorCode(iconsAndButtonsColor, text_signup, 0, it.textTitleColor)
            changeColorCode(iconsAndButtonsColor, btnLogin, 11, it.textTitleColor)

            val textTitleColor = it.textTitleColor
            // Unlike the buttons around it, this call passes the title color first and the button
            // color second.
            changeColorCode(textTitleColor, btnLoginWithOtp, 11, it.iconsAndButtonsColor)
            changeColorCode(iconsAndButtonsColor, btnGenerateOtp, 11, it.textTitleColor)
            changeColorCode(iconsAndButtonsColor, btnResetSubmit, 11, it.textTitleColor)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        // Both init and setColorTheme touch views, so they must run after setContentView.
        init()
        setColorTheme()
    }

    private fun init() {
        tv_back.text = getString(R.string.forgotPassword_)
        clickListener()
        // The logo is loaded only when AppData.bigLogo is non-null; otherwise img_logo keeps its
        // layout image.
        AppData.bigLogo?.let {
            Glide.with(this).load(AppData.bigLogo).into(img_logo)
        }
    }

    /**
     * Registering all clickListener
     */
    private fun clickListener() {
        btn_back.setOnClickListener(this)
        btnGenerateOtp.setOnClickListener(this)
        btnResetSubmit.setOnClickListener(this)
        btnLoginWithOtp.setOnClickListener(this)
        tv_having_account.setOnClickListener(this)
        tvSignUp.setOnClickListener(this)
    }

    /**
     * Making click on all views
     */
    override fun onClick(v: View?) {

        // This matches any single ASCII letter, and one match is enough to treat the input as an
        // email address.
        val pattern = "[a-zA-Z]".toRegex()
        when (v?.id) {

            R.id.btn_back -> {
                onBackPressed()
            }

            R.id.btnGenerateOtp -> {

                emailOrMobile = etEmailMobile.text.toString()
                if (emailOrMobile.isEmpty()) {
                    toast(this, "Please enter Email / Mobile number")
                } else {
                    if (pattern.findAll(emailOrMobile).map { it.value }.toList().isNotEmpty()) {
                        resetWithOtp = false
                        if (isEmailValid(emailOrMobile)) {
                            if (isNetworkAvailable(this)) {
                                forgotPasswordApi()
                            } else {
                                noNetworkToast(this)
                            }
                        } else {
                            toast(this, "Please enter valid email address")
                        }
                    } else {
                        resetWithOtp = true
                        // Only a minimum length is checked here. If phoneNumCount is 10, "12345"
                        // is rejected, while any longer input is accepted.
                        if (emailOrMobile.length < AppData.phoneNumCount) {
                            toast(this, "Please enter ${AppData.phoneNumCount} digit mobile number")
                        } else {
                            if (isNetworkAvailable(this)) {
                                forgotPasswordApi()
                            } else {
                                noNetworkToast(this)
                            }
                        }
                    }
                }
            }

            // The checks run in order, and the first one that fails shows its toast and stops the
            // submit.
            R.id.btnResetSubmit -> {
                if (emailOrMobile.isEmpty()) {
                    otpKey = ""
                    toast(this, "Please enter Email / Mobile number")
                } else if (etOtp.text!!.isEmpty()) {
                    toast(this, "Please enter OTP")
                } else if (etPassword.text!!.isEmpty()) {
                    toast(this, "Please enter new password")
                } else if (etPassword.text.toString().length < 8) {
                    toast(this, "Password should be min 8 characters")
                } else if (etConfirmPassword.text!!.isEmpty()) {
                    toast(this, "Please enter confirm password")
                } else if (etPassword.text.toString() != etConfirmPassword.text.toString()) {
                    toast(this, "Password and Confirm password mismatch")
                } else {
                    val resetPasswordRequest = ResetPasswordRequest()
                    // otpKey is whatever the last successful forgot-password response stored.
                    // emailOrMobile goes into mobileNumber on either path.
                    resetPasswordRequest.key = otpKey
                    resetPasswordRequest.newPassword = etPassword.text.toString()
                    resetPasswordRequest.confirmPassword = etConfirmPassword.text.toString()
                    resetPasswordRequest.newOtp = etOtp.text.toString()
                    resetPasswordRequest.mobileNumber = emailOrMobile
                    resetPasswordRequest.action = action
                    resetPasswordRequest.controller = controller
                    resetPasswordRequest.format = format

                    // call resetPassword Api
                    if (isNetworkAvailable(this)) {
                        resetPasswordApi(resetPasswordRequest)
                    } else {
                        noNetworkToast(this)
                    }
                }

            }

            R.id.btnLoginWithOtp -> {
                // A one-element filter array replaces every filter already on etEmailMobile.
                val filterArray = arrayOfNulls<InputFilter>(1)
                var filterArrayLength = 100
                // Each tap switches mode. Switching to the mobile hint caps input at 10
                // characters; switching back restores the 100-character cap.
                if (resetWithOtp) {
                    btnLoginWithOtp.text = resources.getString(R.string.loginWithOtp)
                    txtInputMobile.hint = resources.getString(R.string.email_id)
                    resetWithOtp = false
                } else {
                    btnLoginWithOtp.text = resources.getString(R.string.loginWithUsername)
                    txtInputMobile.hint = resources.getString(R.string.mobileNumber)
                    resetWithOtp = true
                    filterArrayLength = 10
                }
                filterArray[0] = InputFilter.LengthFilter(filterArrayLength)
                etEmailMobile.filters = filterArray
            }

            R.id.tv_having_account -> {
                // The assignment replaces the activity's own intent (setIntent) before it is
                // started. finish removes this screen from the back stack.
                intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                finish()
            }

            R.id.tvSignUp -> {
                intent = Intent(this, SignupActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
    }

    // Reset Password Api
    private fun resetPasswordApi(resetPasswordRequest: ResetPasswordRequest) {
        // A service instance is built for each call, and getClient() is asserted non-null.
        val apiService: ApiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val resetPasswordCall: Call<ResetPasswordModel> =
            apiService.resetPassword(resetPasswordRequest)
        // The string form of the request becomes the key that success compares against, so it must
        // be stored before the call is queued.
        resetPasswordUrl = resetPasswordCall.request().toString()
        Log.d(TAG, "resetPasswordCall: resetPasswordUrl $resetPasswordUrl")
        // The activity is passed in its several roles together with progress_bar, and it
        // implements ApiListener to receive the outcome.
        ApiRepo.callRetrofit<Any>(
            resetPasswordCall,
            this,
            resetPasswordUrl,
            this,
            progress_bar,
            this
        )
    }

    /**
     * Forgot Password Api
     */
    private fun forgotPasswordApi() {
        val apiService: ApiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val forgotPassword = ForgotPasswordRequest()
        val user = User()
        // Only one of mobileNumber or email is filled, chosen by resetWithOtp at the moment of the
        // call.
        if (resetWithOtp) {
            user.mobileNumber = emailOrMobile
        } else {
            user.email = emailOrMobile
        }
        forgotPassword.user = user

        val forgotPasswordCall: Call<ForgotPasswordModel> =
            apiService.forgotPassword(forgotPassword)
        forgotPasswordUrl = forgotPasswordCall.request().toString()
        Log.d(TAG, "forgotPasswordCall: forgotPasswordUrl $forgotPasswordUrl")
        ApiRepo.callRetrofit<Any>(
            forgotPasswordCall,
            this,
            forgotPasswordUrl,
            this,
            progress_bar,
            this
        )
    }

    /**
     * A url that matches neither stored request string is ignored.
     */
    override fun success(url: String, response: Any) {

        if (url == forgotPasswordUrl) {
            val forgotPasswordModel = response as ForgotPasswordModel
            // The status is compared as the string "200", not as a number.
            if (forgotPasswordModel.code == "200") {
                otpKey = forgotPasswordModel.body!!.key.toString()
                Log.d(TAG, "otp received")
                // On the mobile path, a non-empty key swaps the entry form for the reset form and
                // hides Generate OTP. An empty key leaves the entry form showing.
                if (resetWithOtp) {
                    if (otpKey.isNotEmpty()) {
                        gone(main_layout)
                        visible(layoutResetPassword)
                        gone(btnGenerateOtp)
                    } else {
                        visible(main_layout)
                        gone(layoutResetPassword)
                        visible(btnGenerateOtp)
                    }
                } else {
                    // The dialog cannot be dismissed by back or an outside tap, so Ok is the only
                    // way to continue to MainActivity.
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("Success")
                    builder.setMessage("A mail has been sent to your registered mail with reset password instruction")
                    builder.setPositiveButton("Ok") { dialog, which ->
                        intent = Intent(this, MainActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                    val alertDialog = builder.create()
                    alertDialog.setCancelable(false)
                    alertDialog.show()
                }
            } else {
                // Each message is toasted if present, so both the top-level message and the body
                // message can appear. The entry form is then shown again.
                try {
                    if (forgotPasswordModel.message != null) {
                        toast(this, forgotPasswordModel.message ?: "")
                    }
                    if (forgotPasswordModel.body?.message != null) {
                        toast(this, forgotPasswordModel.body?.message ?: "")
                    }
                    visible(main_layout)
                    gone(layoutResetPassword)
                    visible(btnGenerateOtp)
                } catch (e: Exception) {
                    Log.d(TAG, "exceptionMsg ${e.message}")
                }
            }
        } else if (url == resetPasswordUrl) {
            try {
                // The cast happens inside the try, so a response of another type is logged rather
                // than thrown.
                val resetPasswordModel = response as ResetPasswordModel
                val status = resetPasswordModel.code
                val message = resetPasswordModel.message
                // A null body becomes "". The reset counts as done when the code is "200" or the
                // body reads exactly "Password Changed". This branch does not call finish, so this
                // screen stays beneath MainActivity.
                val body = resetPasswordModel.body ?: ""
                Log.d(TAG, "statusCode $status body $body")
                if (status == "200" || body == "Password Changed") {
                    toast(this, "Password changed successfully")
                    intent = Intent(this, MainActivity::class.java)
                    startActivity(intent)
                } else if (message != null) {
                    toast(this, message)
                }
            } catch (e: Exception) {
                Log.d(TAG, "exceptionMsg ${e.message}")
            }

        }
    }

    /**
     * Error text from the API layer is shown unchanged as a toast.
     */
    override fun error(error: String) {
        toast(this, error)
    }

    /**
     * Failure messages are also shown unchanged as a toast, with no change to the layout.
     */
    override fun failure(message: String) {
        toast(this, message)
    }
}
