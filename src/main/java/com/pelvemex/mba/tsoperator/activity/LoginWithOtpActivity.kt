/*
 * Runs a phone-number login in two steps: the user asks for an OTP, then sends it back together
 * with the key the server returned. After a successful confirmation it saves the login, registers
 * the push token, loads operator settings into AppData and preferences, fetches recent searches
 * and only then opens the home screen. Every request goes through ApiRepo.callRetrofit with this
 * activity as listener. Responses arrive in success, which picks a branch by comparing the
 * returned url with the request strings saved in the url fields. The calls must run in order: send
 * OTP, confirm, settings, recent searches.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AngularMetaModel
import com.pelvemex.mba.tsoperator.pojo.forgot_password.ForgotPasswordModel
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearchModel
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.common.setPayGateWay
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.bumptech.glide.Glide
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging

import kotlinx.android.synthetic.main.activity_login_with_otp.*

/*This is class for  login with otp*/
class LoginWithOtpActivity : AppCompatActivity(), View.OnClickListener, ApiListener {
    private val TAG: String = LoginWithOtpActivity::class.java.simpleName
    // Each url field holds the request string of the last call of its kind, and success matches on
    // it. It must be assigned before the call is handed to ApiRepo.
    private lateinit var loginWithOtpUrl: String
    private lateinit var confirmOtpUrl: String
    private lateinit var angularMetaUrl: String
    private lateinit var recentSearchApiUrl: String

    private val deviceId: String = ""
    // Filled from the send-OTP response and passed back in the confirm call; it stays empty until
    // an OTP has been sent.
    private var otpKey: String = ""
    // Set by apiCall from the input field and reused by confirmOtpApi, so a number must have been
    // submitted before confirming.
    private lateinit var mobileNumber: String
    // Taken from the customer in the confirm response and sent with the settings, recent-search
    // and push-token calls.
    private var authToken: String = ""
    private val platform = "Android"
    private var resend = false

    // Reads the saved color scheme and paints the toolbar, back arrow, links and buttons with it.
    // When nothing is saved it does nothing and the layout colors stay.
    fun setColorTheme() {
        val color = ModelPreferencesManager.getAppColorResponse()
        if (color != null) {
            // Toolbar
            changeColorCode(color.navBgColor, toolbar, 3, color.textTitleColor)
            // Color.parseColor throws IllegalArgumentException if the saved string is not a valid
            // color.
            toolbar_image_back.setColorFilter(Color.parseColor(color.textFieldPlaceholderColor), PorterDuff.Mode.SRC_IN)
            // Toolbar
            changeColorCode(color.textFieldPlaceholderColor, tv_back, 0, color.textFieldPlaceholderColor)
            // Forgot Password Button
            changeColorCode(color.iconsAndButtonsColor, tvForgotPassword, 0, color.textTitleColor)
            changeColorCode(color.iconsAndButtonsColor, tvSignUp, 0, color.textTitleColor)
            changeColorCode(color.iconsAndButtonsColor, btnSendOtp, 11, color.textTitleColor)
            changeColorCode(color.textTitleColor, btnLoginWithUsername, 11, color.iconsAndButtonsColor)
            changeColorCode(color.textTitleColor, btnResendOtp, 11, color.iconsAndButtonsColor)
            changeColorCode(color.iconsAndButtonsColor, btnLogin, 11, color.textTitleColor)

        }
    }


    // setContentView must run before init and setColorTheme, because both use the synthetic view
    // references from this layout.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_with_otp)
        init()
        setColorTheme()
        updateFirebase("login", "loginWithOtp", this)
        // The large logo is loaded only when an earlier screen has set AppData.bigLogo.
        if (AppData.bigLogo != null)
            Glide.with(this).load(AppData.bigLogo).into(img_logo1)

    }

    // Sets the toolbar caption and wires the buttons.
    private fun init() {
        tv_back.text = "Login with OTP"
        clickListener()
    }

    // Every clickable view shares this activity as listener, so onClick must handle each id
    // registered here.
    private fun clickListener() {
        btnSendOtp.setOnClickListener(this)
        btnResendOtp.setOnClickListener(this)
        btnLoginWithUsername.setOnClickListener(this)
        tvForgotPassword.setOnClickListener(this)
        tvSignUp.setOnClickListener(this)
        btnLogin.setOnClickListener(this)
        btn_back.setOnClickListener(this)
    }

    // Chooses the action from the clicked view's id; ids with no branch are ignored.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }

            // Send and resend both run the same validation and request, so a resend gets a fresh
            // otpKey that replaces the old one.
            R.id.btnSendOtp -> {
                apiCall()
            }

            R.id.btnResendOtp -> {
                apiCall()
            }

            R.id.btnLogin -> {
                // An empty OTP is rejected before any network check or request is made.
                if (etOtp.text!!.isEmpty()) {
                    toast(this, "Please Enter OTP")
                } else {
                    if (isNetworkAvailable(this)) {
                        confirmOtpApi(etOtp.text.toString())
                    } else {
                        noNetworkToast(this)
                    }
                }
            }

            R.id.btnLoginWithUsername -> {
                // Assigning to intent calls setIntent on this activity, and finish removes this
                // screen from the back stack. The two branches below work the same way.
                intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                finish()
            }

            R.id.tvForgotPassword -> {
                intent = Intent(this, ForgotPasswordActivity::class.java)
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

    // Sends the typed OTP with the saved mobile number and otpKey; platform is passed for two
    // parameters. The request string is saved first so success can recognise the reply.
    private fun confirmOtpApi(otp: String) {
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)

        val confirmOtpCall =
                apiService.confirmLoginWithOtp(platform, mobileNumber, deviceId, otp, platform, "json", otpKey)

        // The request's toString is the key success uses to match the reply, so it must not change
        // between sending and receiving.
        this.confirmOtpUrl = confirmOtpCall.request().toString()
        Log.d(TAG, "confirmOtpCallCall: confirmOtpUrl " + this.confirmOtpUrl)
        ApiRepo.callRetrofit(
                confirmOtpCall,
                this@LoginWithOtpActivity, this.confirmOtpUrl, this@LoginWithOtpActivity, this@LoginWithOtpActivity.progress_bar, this@LoginWithOtpActivity
        )
    }

    // Checks the number before requesting an OTP: an empty field or one shorter than
    // AppData.phoneNumCount is rejected with a toast. For example, with a count of 10, "98765" (5
    // digits) is rejected. Only the lower bound is checked, so longer input passes.
    private fun apiCall() {
        mobileNumber = etMobileNumber.text.toString()
        if (mobileNumber.isEmpty()) {
            toast(this, "Please Enter Mobile Number")
        } else if (mobileNumber.length < AppData.phoneNumCount) {
            toast(this, "Please Enter ${AppData.phoneNumCount} digit Mobile Number")
        } else {
            if (isNetworkAvailable(this)) {
                loginWithOtpApi()
            } else {
                noNetworkToast(this)
            }
        }
    }

    // Asks the server to send an OTP to mobileNumber; the reply carries the key needed by
    // confirmOtpApi.
    private fun loginWithOtpApi() {
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)

        val loginOtpCall =
                apiService.loginWithOtp(mobileNumber, deviceId)

        this.loginWithOtpUrl = loginOtpCall.request().toString()
        Log.d(TAG, "loginOtpCallCall: loginWithOtpUrl " + this.loginWithOtpUrl)
        ApiRepo.callRetrofit(
                loginOtpCall,
                this@LoginWithOtpActivity, this.loginWithOtpUrl, this@LoginWithOtpActivity, this@LoginWithOtpActivity.progress_bar, this@LoginWithOtpActivity
        )
    }

    // Loads operator settings with authToken, so it may run only after a successful confirmation.
    private fun angularMetaApi() {
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)

        val angularMetaCall =
                apiService.getAngularMeta(platform, authToken)
        this.angularMetaUrl = angularMetaCall.request().toString()
        Log.d(TAG, "angularMetaCall: angularMetaUrl " + this.angularMetaUrl)
        ApiRepo.callRetrofit(
                angularMetaCall,
                this@LoginWithOtpActivity, this.angularMetaUrl, this@LoginWithOtpActivity, this@LoginWithOtpActivity.progress_bar, this@LoginWithOtpActivity
        )
    }

    // Last request in the chain; its reply is what opens the home screen.
    private fun recentSearchApi() {
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        val recentSearchApiCall =
                apiService.getRecentSearch(authToken)
        this.recentSearchApiUrl = recentSearchApiCall.request().toString()
        Log.d(TAG, "recentSearchApiCall: recentSearchApiUrl " + this.recentSearchApiUrl)
        ApiRepo.callRetrofit(
                recentSearchApiCall,
                this@LoginWithOtpActivity, this.recentSearchApiUrl, this@LoginWithOtpActivity, this@LoginWithOtpActivity.progress_bar, this@LoginWithOtpActivity
        )
    }

    // Sends each reply to the branch whose saved request string equals url. Any exception in a
    // branch, such as a failed cast or a null hit by !!, is caught below and shown as the generic
    // server error.
    override fun success(url: String, response: Any) {
        Log.d(TAG, "url " + url)
        try {
            if (url == loginWithOtpUrl) {
                // The send-OTP reply is read as ForgotPasswordModel, and its code is compared as
                // the string "200", while the other replies compare the integer 200.
                val loginWithOtpResponse = response as ForgotPasswordModel
                val code = loginWithOtpResponse.code
                val message = loginWithOtpResponse.message
                when (code) {
                    "200" -> {
                        toast(this, "OTP sent successfully")
                        // A missing body throws here and ends in the catch block, so the screen
                        // does not change.
                        otpKey = loginWithOtpResponse.body!!.key.toString()
                        Log.d(TAG, "otpKey" + " " + otpKey)
                        // With a non-empty key the OTP field and login button replace the mobile
                        // field; with an empty key the mobile field stays. In both cases the send
                        // button becomes resend.
                        if (otpKey.length > 0) {
                            txtInputOtp.visible()
                            btnLogin.visible()
                            txtInputMobile.gone()
                        } else {
                            txtInputOtp.gone()
                            btnLogin.gone()
                            txtInputMobile.visible()
                        }
                        btnSendOtp.gone()
                        btnResendOtp.visible()
                    }

                    else -> {
                        toast(this, message!!)
                        // On any other code the screen goes back to its first state, so the user
                        // can edit the number and send again.
                        txtInputOtp.gone()
                        btnLogin.gone()
                        txtInputMobile.visible()
                        btnSendOtp.visible()
                        btnResendOtp.gone()
                    }
                }
            } else if (url == confirmOtpUrl) {
                val confirmOtpResponse = response as LoginModel
                val code = confirmOtpResponse.code
                // For a code other than 200 and 401 the message shown is read from the body; for
                // 401 it is read from the top level.
                val message = confirmOtpResponse.body?.message

                when (code) {
                    200 -> {
                        val customer = confirmOtpResponse.body?.customer
                        // The token must be stored before the follow-up calls below, because each
                        // of them reads authToken.
                        authToken = customer!!.authenticationToken!!
                        // Saves the whole login reply for later screens before the remaining
                        // requests run.
                        ModelPreferencesManager.putLoginResponse(confirmOtpResponse)
                        updateFirebase("login", "loginWithOtpSuccess", this)
                        // The push-token request and the settings request both start here; only
                        // the settings reply continues the chain toward the home screen.
                        if (isNetworkAvailable(this)) {
                            sendFCMTokenApi()
                            angularMetaApi()
                        } else {
                            noNetworkToast(this)
                        }
                    }

                    401 -> {
                        // On 401 the user stays on this screen and can enter the OTP again.
                        val failureMessage = confirmOtpResponse.message
                        if (failureMessage != null)
                            toast(this, failureMessage)
                        updateFirebase("login", "loginWithOtpFailure", this)

                    }

                    else -> {
                        if (message != null)
                            toast(this, message)
                        updateFirebase("login", "loginWithOtpFailure", this)
                    }
                }
            } else if (url == angularMetaUrl) {
                val angularMetaResponse = response as AngularMetaModel
                val code = angularMetaResponse.code

                when (code) {
                    200 -> {
                        // The recent-search request starts before the fields below are copied. The
                        // home screen is opened later, from that request's reply.
                        if (isNetworkAvailable(this))
                            recentSearchApi()
                        else
                            noNetworkToast(this)

                        // Every value comes from the first element of result. If a required field
                        // is null, !! throws and the catch shows a server error; values assigned
                        // before that point stay in AppData.
                        AppData.operatorName = angularMetaResponse.result!![0].travelsName!!
                        AppData.headOfficeNumber = angularMetaResponse.result!![0].headOfficeNumber!!
                        AppData.smallLogo = angularMetaResponse.result!![0].favicon!!
                        AppData.maxSeats = angularMetaResponse.result!![0].maxseatsPerEticket!!
                        AppData.phoneNumCount = angularMetaResponse.result!![0].phoneNumberCount!!
                        AppData.androidUrl = angularMetaResponse.result!![0].androidUrl!!
                        AppData.iosUrl = angularMetaResponse.result!![0].iosUrl!!
                        AppData.operatorEmail = angularMetaResponse.result!![0].operatorEmail!!
                        AppData.currencyType = angularMetaResponse.result!![0].currencyType!!
                        AppData.offerMessage = angularMetaResponse.result!![0].offerMessage.toString()
                        AppData.bimaEnabled = angularMetaResponse.result!![0].isBimaEnabled!!
                        AppData.roundTrip = angularMetaResponse.result!![0].isRoundTrip!!
                        AppData.enableOtpOnSignUp = angularMetaResponse.result!![0].enableOtpOnSignup!!
                        AppData.feedbackTypes = angularMetaResponse.result!![0].feedbackType!!
                        AppData.offerDropDown = angularMetaResponse.result!![0].offersDropdown!!
                        AppData.hidePostPone = angularMetaResponse.result!![0].hidePrepostPone!!
                        AppData.offerPages = angularMetaResponse.result!![0].offerPages!!
                        AppData.sendBookingViaWhatsapp = angularMetaResponse.result!![0].sendBookingViaWhatsapp!!
                        AppData.passengerDetailsConfig = angularMetaResponse.result!![0].passengerDetailsConfig!!
                        AppData.allowedCountryCodes = angularMetaResponse.result!![0].allowedCountryCodes!!
                        AppData.passportDetailEnabled = angularMetaResponse.result!![0].isPassportDetailEnabled!!
                        AppData.chargesInclusive = angularMetaResponse.result!![0].chargesInclusive!!
                        AppData.phoneBookingAllowed = angularMetaResponse.result!![0].isPhoneBookingAllowed!!
                        AppData.walletBooking = angularMetaResponse.result!![0].walletBooking!!
                        AppData.couponAllowed = angularMetaResponse.result!![0].isCouponAllowed!!
                        AppData.allowBpDpFare = angularMetaResponse.result!![0].allowBpDpFare!!
                        AppData.removeCancelOptionFromPublicSide =
                                angularMetaResponse.result!![0].isRemoveCancelOptionFromPublicSide!!
                        AppData.promotionalWallet = angularMetaResponse.result!![0].isPromotionalWallet!!
                        AppData.couponValidateWithOtp = angularMetaResponse.result!![0].isCouponValidateWithOtp!!
                        AppData.customerHelplineNumber = angularMetaResponse.result!![0].customerHelplineNumber!!
                        AppData.loginType = angularMetaResponse.result!![0].loginType!!
                        // These two flags fall back to false when the server omits them, unlike
                        // the fields above.
                        AppData.searchAutocomplete = angularMetaResponse.result!![0].searchAutocomplete ?: false
                        AppData.recentSearches = angularMetaResponse.result!![0].isRecentSearches ?: false

                        // Tracking settings are replaced only when both url and key are non-empty;
                        // otherwise the earlier AppData values stay.
                        if (!angularMetaResponse.result!![0].trackingoUrl.isNullOrEmpty()
                            && !angularMetaResponse.result!![0].trackingoApiKey.isNullOrEmpty()
                        ) {
                            AppData.trackingo_url = angularMetaResponse.result!![0].trackingoUrl!!
                            AppData.trackingo_api_key = angularMetaResponse.result!![0].trackingoApiKey!!
                        }

                        // Parses a list of id:name pairs separated by commas. For example
                        // "a:X,b:Y" gives two PayGayType objects, (a, X) and (b, Y). An entry
                        // without a colon makes index 1 throw, which is caught below.
                        if (angularMetaResponse.result!![0].paymentTypes != null && angularMetaResponse.result!![0].paymentTypes?.isNotEmpty() == true) {
                            val paymentTypeEntries = angularMetaResponse.result!![0].paymentTypes!!.split(",")
                            val paymentTypes = arrayListOf<PayGayType>()
                            for (i in paymentTypeEntries) {
                                val payGayType = i.split(":")
                                val payGayTypeObj = PayGayType()
                                payGayTypeObj.payGayTypeId = payGayType[0]
                                payGayTypeObj.payGayTypeName = payGayType[1]
                                paymentTypes.add(payGayTypeObj)
                            }
                            setPayGateWay(paymentTypes)
                        }

                        // The ID card types are replaced only when the server sends a non-empty
                        // list.
                        if (angularMetaResponse.result!![0].idCardTypes != null && angularMetaResponse.result!![0].idCardTypes!!.isNotEmpty()) {
                            if (angularMetaResponse.result!![0].idCardTypes!!.size > 0)
                                AppData.idCardTypes = angularMetaResponse.result!![0].idCardTypes!!
                        }

                        // The saved color codes are what setColorTheme reads on screens opened
                        // later.
                        if (angularMetaResponse.result!![0].appColorCodes != null)
                            ModelPreferencesManager.putAppColorCodes(angularMetaResponse.result!![0].appColorCodes!!)
                        // The raw format is converted with getServerDateFormat before it is saved.
                        if (angularMetaResponse.result!![0].serverDateFormat != null)
                            ModelPreferencesManager.putServerDateFormat(
                                    getServerDateFormat(angularMetaResponse.result!![0].serverDateFormat!!)
                            )


                        /* promotional booking */
                        when {
                            // Stores couponIdDetails under the "promotion coupon" key, or false
                            // when the server sends none.
                            angularMetaResponse.result!![0].couponIdDetails != null -> ModelPreferencesManager.putPromotionBoolean(
                                    "promotion coupon",
                                    angularMetaResponse.result!![0].couponIdDetails!!
                            )
                            else -> ModelPreferencesManager.putPromotionBoolean("promotion coupon", false)
                        }

                        // Both terms texts are saved as received, including when they are null.
                        ModelPreferencesManager.putString(
                                "pref open_tic_tnc",
                                angularMetaResponse.result!![0].openTicTnc
                        )
                        ModelPreferencesManager.putString(
                                "pref pre_post_tnc",
                                angularMetaResponse.result!![0].prePostTnc
                        )
                    }

                    else -> {
                        // On a non-200 settings reply only the message is shown; recent searches
                        // are not fetched, so the home screen does not open.
                        val message = angularMetaResponse.message
                        if (message != null) {
                            toast(this, message)
                        }
                    }
                }
            } else if (url == recentSearchApiUrl) {
                // AppData.recentSearch is replaced only when the list is present; the home screen
                // opens either way and this activity finishes.
                val recentSearchApiResponse = response as RecentSearchModel
                if (recentSearchApiResponse.recentSearch != null) {
                    AppData.recentSearch = recentSearchApiResponse.recentSearch as MutableList<RecentSearch>
                }
                intent = Intent(this, HomeActivity::class.java)
                startActivity(intent)
                finish()
            }
        } catch (exception: Exception) {
            Log.d(TAG, "exceptionMsg " + exception.message)
            toast(this, getString(R.string.server_error))
        }
    }

    // Sends the push token with authToken. A cached token is sent at once. Otherwise auto-init is
    // turned on and the token is fetched asynchronously, cached and then sent. This request's
    // string is not kept in a field, so success does not match it against a branch of its own.
    private fun sendFCMTokenApi() {
        val pref_FCMToken: String? = ModelPreferencesManager.getString("pref fcm token")
        if (!pref_FCMToken.isNullOrEmpty()) {
            val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
            val fcmCall = apiService.sendFCMToken(pref_FCMToken, authToken)
            val fcmApiUrl = fcmCall.request().toString()
            Log.d(TAG, "fcmApiCall: fcmApiUrl " + fcmApiUrl)
            ApiRepo.callRetrofit(
                    fcmCall, this@LoginWithOtpActivity,
                    fcmApiUrl, this@LoginWithOtpActivity, this@LoginWithOtpActivity.progress_bar,
                    this@LoginWithOtpActivity
            )
        } else {
            FirebaseMessaging.getInstance().isAutoInitEnabled = true
            FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Log.w("TAG", "getInstanceId failed", task.exception)
                        return@addOnCompleteListener
                    }
                    val fcmToken = task.result?.token.toString()
                    // Only a non-empty token is cached, so a later login can send it without
                    // fetching again.
                    if (fcmToken.length > 0)
                        ModelPreferencesManager.putString(
                                "pref fcm token", fcmToken
                        )
                    Log.d("TAG", fcmToken)


                    val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
                    val fcmCall = apiService.sendFCMToken(fcmToken, authToken)
                    val fcmApiUrl = fcmCall.request().toString()
                    Log.d(TAG, "fcmApiCall: fcmApiUrl " + fcmApiUrl)
                    ApiRepo.callRetrofit(
                            fcmCall, this@LoginWithOtpActivity,
                            fcmApiUrl, this@LoginWithOtpActivity, this@LoginWithOtpActivity.progress_bar,
                            this@LoginWithOtpActivity
                    )
                }
        }
    }

    // Network errors reported by ApiRepo are only logged and shown; the screen stays as it is, so
    // the user can try again.
    override fun error(error: String) {
        Log.d(TAG, "error " + error)
        toast(this, error)
    }

    // Failures are handled the same way as errors: logged, shown as a toast, with no change to
    // what is visible.
    override fun failure(message: String) {
        Log.d(TAG, "message " + message)
        toast(this, message)
    }
}
