/*
 * Runs the email-and-password login screen and, after a successful login, a chain of requests that
 * ends on the home screen. A valid login clears preferences, stores the response and token, sends
 * the push-messaging token and asks for operator settings. Those settings are copied into AppData
 * and preferences, then recent searches are fetched, and only that last response starts
 * HomeActivity and closes this screen. Every request goes through ApiRepo.callRetrofit with this
 * activity as listener, so success() tells responses apart by comparing the url it receives with
 * the request strings saved in the url fields. Any exception while handling a response shows an
 * error dialog whose button closes the activity.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AngularMetaModel
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.login.login_request.LoginRequest
import com.pelvemex.mba.tsoperator.pojo.login.login_request.User
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearchModel
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.common.isEmailValid
import com.pelvemex.mba.tsoperator.util.common.setPayGateWay
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.bumptech.glide.Glide
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.FirebaseMessaging

/**
 * Acts as its own listener in three roles: view clicks, ApiRepo results (success, failure, error),
 * and the button of the failure dialog. All five clickable views, every request and that dialog
 * report back to the overrides below.
 */
class MainActivity : AppCompatActivity(), View.OnClickListener, ApiListener,
        DialogInterface.OnClickListener {

    private val TAG = MainActivity::class.java.simpleName
    /**
     * Sent with the login and settings requests.
     */
    private val platform: String = "Android"
    /**
     * Set from the request string just before the login call is made; success() uses it to
     * recognise the login response. The settings and recent-search url fields below play the same
     * role for their own calls.
     */
    private lateinit var loginUrl: String
    /**
     * Empty until a login answered with code 200 fills it; the push-token, settings and
     * recent-search requests all send this value.
     */
    private var authToken: String = ""
    /**
     * Empty unless the starting intent carried the SCREEN_TAG extra. A non-empty value changes
     * back handling from a plain back press to restarting HomeActivity in a fresh task.
     */
    private var isBackPress: String = ""
    private var dialog: AlertDialog? = null
    private lateinit var angularMetaUrl: String
    private lateinit var recentSearchApiUrl: String

    /**
     * Recolours the toolbar, back arrow, back label, links and both login buttons from the colour
     * set kept in preferences. When nothing is stored, the layout keeps its own colours.
     * Color.parseColor throws on a string it cannot read, and nothing here catches that.
     */
    fun setColorTheme(){
        ModelPreferencesManager.getAppColorResponse()?.let {
            changeColorCode(it.navBgColor,findViewById(R.id.toolbar),3,it.textTitleColor)
            val placeholderColor = Color.parseColor(it.textFieldPlaceholderColor)
            val imageViewBack = findViewById<ImageView>(R.id.toolbar_image_back)
            imageViewBack.setColorFilter(placeholderColor, PorterDuff.Mode.SRC_IN)
            changeColorCode(it.textFieldPlaceholderColor,findViewById(R.id.tv_back),0,it.textFieldPlaceholderColor)
            changeColorCode(it.iconsAndButtonsColor,findViewById(R.id.tvForgotPassword),0,it.textTitleColor)
            changeColorCode(it.iconsAndButtonsColor,findViewById(R.id.tvSignUp),0,it.textTitleColor)
            changeColorCode(it.iconsAndButtonsColor,findViewById(R.id.btnLogin),11,it.textTitleColor)
            changeColorCode(it.textTitleColor,findViewById(R.id.btnOtpLogin),11,it.iconsAndButtonsColor)
        }
    }
    /**
     * Order matters here: views must exist before the logo, listeners and colours are applied, so
     * setContentView comes first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)


        val tvBack = findViewById<TextView>(R.id.tv_back)
        tvBack.text = "Login"

        val callingIntent = intent
        // The extra is read once here. Later setIntent calls in onClick do not change isBackPress.
        if (callingIntent.hasExtra(getString(R.string.SCREEN_TAG))) {
            isBackPress = callingIntent.getStringExtra(getString(R.string.SCREEN_TAG)) ?: ""
        }

        // AppData.bigLogo is filled by a settings response (see success()), so the large logo only
        // appears once such a response has been kept in AppData.
        if (AppData.bigLogo != null) {
            Glide.with(this).load(AppData.bigLogo).into(findViewById<ImageView>(R.id.img_logo))
        }
        clickListener()
        setColorTheme()
        // The same helper is called again with loginSuccess or loginFailure once the login result
        // arrives.
        updateFirebase("login", "login", this)
    }

    private fun clickListener() {
        findViewById<Button>(R.id.btnLogin).setOnClickListener(this)
        findViewById<Button>(R.id.btnOtpLogin).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSignUp).setOnClickListener(this)
        findViewById<TextView>(R.id.tvForgotPassword).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener(this)
    }

    /**
     * Validation runs in a fixed order and stops at the first failing check: empty username,
     * username not passing isEmailValid, empty password, then no network. For example, an empty
     * username with an empty password only shows the username message. The request is sent only
     * when all four checks pass.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnLogin -> {
                if (findViewById<TextInputEditText>(R.id.etUsername).text!!.isEmpty())
                    toast(this, "Please enter a username")
                else if (!isEmailValid(findViewById<TextInputEditText>(R.id.etUsername).text.toString()))
                    toast(this, "Please enter valid username")
                else if (findViewById<TextInputEditText>(R.id.etPassword).text!!.isEmpty())
                    toast(this, "Please enter a password")
                else if (isNetworkAvailable(this)) {
                    loginApi()
                } else {
                    noNetworkToast(this)
                }
            }
            R.id.btnOtpLogin -> {

                // Inside with(intent), intent still resolves to the activity's property. setIntent
                // replaces the activity's own intent with the new target, and startActivity then
                // launches that same object. The other two navigation branches below work the same
                // way, and none of the three finishes this screen, so back returns here.
                with(intent)
                {
                    setIntent(Intent(this@MainActivity, LoginWithOtpActivity::class.java))
                    startActivity(intent)
                }
            }
            R.id.tvSignUp -> {

                with(intent)
                {
                    setIntent(Intent(this@MainActivity, SignupActivity::class.java))
                    startActivity(intent)
                }
            }

            R.id.tvForgotPassword -> {

                with(intent)
                {
                    setIntent(Intent(this@MainActivity, ForgotPasswordActivity::class.java))
                    startActivity(intent)
                }
            }

            R.id.btn_back -> {
                handleBackPress()
            }
        }
    }

    /**
     * With no SCREEN_TAG extra, back behaves normally. Otherwise HomeActivity starts with NEW_TASK
     * and CLEAR_TASK, which removes every activity in the current task, and this screen finishes.
     */
    private fun handleBackPress() {
        if (isBackPress.isEmpty()) {
            onBackPressed()
        } else {
            val intent = Intent(this, HomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        }
    }

    /**
     * Builds a LoginRequest whose User holds the raw field texts, so validation must already have
     * passed in onClick. The request string is saved in loginUrl before the call is handed to
     * ApiRepo, so success() can match the reply.
     */
    private fun loginApi() {
        val apiService = APIClient.client!!.create(ApiInterface::class.java)
        val login = LoginRequest()
        val user = User()
        user.email = findViewById<TextInputEditText>(R.id.etUsername).text.toString()
        user.password = findViewById<TextInputEditText>(R.id.etPassword).text.toString()
        login.user = user

        val loginCall = apiService.login(platform, login)
        loginUrl = loginCall.request().toString()
        Log.d(TAG, "loginCall: loginUrl $loginUrl")
        ApiRepo.callRetrofit(
                loginCall,
                this,
                loginUrl,
                this,
                findViewById(R.id.progress_bar),
                this
        )
    }

    /**
     * Only reached from a login answered with 200, because it needs authToken. Its reply is
     * handled in the angularMetaUrl branch of success().
     */
    private fun angularMetaApi() {
        val apiService = APIClient.client!!.create(ApiInterface::class.java)
        val angularMetaCall = apiService.getAngularMeta(platform, authToken)
        angularMetaUrl = angularMetaCall.request().toString()
        Log.d(TAG, "angularMetaCall: angularMetaUrl $angularMetaUrl")
        ApiRepo.callRetrofit(
                angularMetaCall,
                this,
                angularMetaUrl,
                this,
                findViewById(R.id.progress_bar),
                this
        )
    }

    /**
     * Last request in the chain; its reply is what opens HomeActivity.
     */
    private fun recentSearchApi() {
        val apiService = APIClient.client!!.create(ApiInterface::class.java)
        val recentSearchCall = apiService.getRecentSearch(authToken)
        recentSearchApiUrl = recentSearchCall.request().toString()
        Log.d(TAG, "recentSearchApiCall: recentSearchApiUrl $recentSearchApiUrl")
        ApiRepo.callRetrofit(
                recentSearchCall,
                this,
                recentSearchApiUrl,
                this,
                findViewById(R.id.progress_bar),
                this
        )
    }

    /**
     * Holds the three steps of the chain. The login branch is a separate if, while the settings
     * and recent-search checks form one if/else-if pair. A failed cast, a null reached through !!,
     * or an empty result list throws into the catch at the end, which logs the exception and shows
     * the failure dialog.
     */
    override fun success(url: String, response: Any) {
        try {
            if (url == loginUrl) {
                var loginModel: LoginModel = response as LoginModel
                Log.d(TAG, "loginCall code " + loginModel.code)
                Log.d(TAG, "loginCall success " + loginModel.success)
                Log.d(TAG, "loginCall body " + loginModel.body)

                val body = loginModel.body
                val code = loginModel.code
                val message = body?.message

                // Only 200 moves the chain on. A 401 toasts the message on the model itself, while
                // 422 and every other code toast the message inside the body; each failure path
                // then reports loginFailure.
                when (code) {
                    200 -> {
                        // Preferences are cleared before the new login is saved, so stored data
                        // from an earlier session does not remain.
                        ModelPreferencesManager.clearAll()
                        // Throws when the body, customer or token is missing, which lands in the
                        // catch and shows the failure dialog instead of continuing.
                        authToken = loginModel.body?.customer?.authenticationToken!!
                        ModelPreferencesManager.putLoginResponse(loginModel)
                        // The push-token request and the settings request are both started here.
                        // Neither waits for the other, and without a network only a toast is shown
                        // and the chain stops.
                        if (isNetworkAvailable(this)) {
                            sendFCMTokenApi()
                            angularMetaApi()
                        } else {
                            noNetworkToast(this)
                        }

                        updateFirebase("login", "loginSuccess", this)
                    }
                    401 -> {
                        loginModel.message?.let { toast(this, it) }
                        updateFirebase("login", "loginFailure", this)
                    }
                    422 -> {
                        message?.let { toast(this, it) }
                        updateFirebase("login", "loginFailure", this)
                    }
                    else -> {
                        message?.let { toast(this, it) }
                        updateFirebase("login", "loginFailure", this)
                    }
                }
            }
            if (url == angularMetaUrl) {
                var angularResponse: AngularMetaModel = response as AngularMetaModel

                when (angularResponse.code) {
                    // Only the first element of result is read. Each !! below makes a missing
                    // value throw into the catch, so one absent setting shows the failure dialog
                    // and stops the rest of the copy. Fields assigned before the missing one keep
                    // their new values.
                    200 -> {

                        AppData.operatorName =
                                angularResponse.result?.get(0)?.travelsName!!
                        AppData.headOfficeNumber =
                                angularResponse.result!![0].headOfficeNumber!!
                        AppData.smallLogo =
                                angularResponse.result!![0].favicon!!
                        AppData.bigLogo =
                                angularResponse.result!![0].bigLogo!!
                        AppData.maxSeats =
                                angularResponse.result!![0].maxseatsPerEticket!!
                        AppData.phoneNumCount =
                                angularResponse.result!![0].phoneNumberCount!!
                        AppData.androidUrl =
                                angularResponse.result!![0].androidUrl!!
                        AppData.iosUrl =
                                angularResponse.result!![0].iosUrl!!
                        AppData.operatorEmail =
                                angularResponse.result!![0].operatorEmail!!
                        AppData.currencyType =
                                angularResponse.result!![0].currencyType!!
                        AppData.offerMessage =
                                angularResponse.result!![0].offerMessage.toString()
                        AppData.bimaEnabled =
                                angularResponse.result!![0].isBimaEnabled!!
                        AppData.roundTrip =
                                angularResponse.result!![0].isRoundTrip!!
                        AppData.enableOtpOnSignUp =
                                angularResponse.result!![0].enableOtpOnSignup!!
                        AppData.feedbackTypes =
                                angularResponse.result!![0].feedbackType!!
                        AppData.offerDropDown =
                                angularResponse.result!![0].offersDropdown!!
                        AppData.hidePostPone =
                                angularResponse.result!![0].hidePrepostPone!!
                        AppData.offerPages =
                                angularResponse.result!![0].offerPages!!
                        AppData.sendBookingViaWhatsapp =
                                angularResponse.result!![0].sendBookingViaWhatsapp!!
                        AppData.passengerDetailsConfig =
                                angularResponse.result!![0].passengerDetailsConfig!!
                        AppData.allowedCountryCodes =
                                angularResponse.result!![0].allowedCountryCodes!!
                        AppData.passportDetailEnabled =
                                angularResponse.result!![0].isPassportDetailEnabled!!
                        AppData.chargesInclusive =
                                angularResponse.result!![0].chargesInclusive!!
                        AppData.phoneBookingAllowed =
                                angularResponse.result!![0].isPhoneBookingAllowed!!
                        AppData.walletBooking =
                                angularResponse.result!![0].walletBooking!!
                        AppData.couponAllowed =
                                angularResponse.result!![0].isCouponAllowed!!
                        AppData.allowBpDpFare =
                                angularResponse.result!![0].allowBpDpFare!!
                        AppData.removeCancelOptionFromPublicSide =
                                angularResponse.result!![0].isRemoveCancelOptionFromPublicSide!!
                        AppData.promotionalWallet =
                                angularResponse.result!![0].isPromotionalWallet!!
                        AppData.couponValidateWithOtp =
                                angularResponse.result!![0].isCouponValidateWithOtp!!
                        AppData.customerHelplineNumber =
                                angularResponse.result!![0].customerHelplineNumber!!
                        AppData.loginType =
                                angularResponse.result!![0].loginType!!
                        // Unlike the fields above, these two fall back to false when the value is
                        // absent, so they never stop the chain.
                        AppData.searchAutocomplete =
                                angularResponse.result!![0].searchAutocomplete ?: false
                        AppData.recentSearches =
                                angularResponse.result!![0].isRecentSearches ?: false

                        // Both tracking values must be non-empty; if either is missing, AppData
                        // keeps whatever it held before.
                        if (!angularResponse.result!![0].trackingoUrl.isNullOrEmpty() && !angularResponse.result!![0].trackingoApiKey.isNullOrEmpty()) {
                            AppData.trackingo_url =
                                    angularResponse.result!![0].trackingoUrl!!
                            AppData.trackingo_api_key =
                                    angularResponse.result!![0].trackingoApiKey!!
                        }

                        // The string is a comma-separated list of id:name pairs. For example,
                        // "7:Alpha,9:Beta" gives two PayGayType entries with ids 7 and 9 and names
                        // Alpha and Beta. An entry without a colon makes item[1] throw into the
                        // catch. A null or empty string skips this block entirely, so
                        // setPayGateWay is not called.
                        if (angularResponse.result!![0].paymentTypes.isNullOrEmpty().not()) {
                            val mPaymentType =
                                    angularResponse.result!![0].paymentTypes?.split(",")
                            val arrayPayGayType: ArrayList<PayGayType> = ArrayList()
                            mPaymentType?.let { arrayItem ->
                                arrayItem.forEach {
                                    val item = it.split(":")
                                    val payGayType = PayGayType()
                                    payGayType.payGayTypeId = item[0];
                                    payGayType.payGayTypeName = item[1];
                                    arrayPayGayType.add(payGayType)
                                }
                            }

                            setPayGateWay(arrayPayGayType)
                        }

                        if (angularResponse.result!![0].idCardTypes.isNullOrEmpty().not()) {
                            if (angularResponse.result!![0].idCardTypes!!.size > 0) {
                                AppData.idCardTypes =
                                        angularResponse.result!![0].idCardTypes!!
                            }
                        }
                        // Stored colours are read later by setColorTheme on this and other
                        // screens.
                        if (angularResponse.result!![0].appColorCodes != null) {
                            ModelPreferencesManager.putAppColorCodes(angularResponse.result!![0].appColorCodes!!)
                        }
                        if (angularResponse.result!![0].serverDateFormat != null) {
                            ModelPreferencesManager.putServerDateFormat(
                                getServerDateFormat(
                                    angularResponse.result!![0].serverDateFormat!!
                                )
                            )
                        }

                        // promotional coupon
                        if (angularResponse.result!![0].couponIdDetails != null) {
                            // The key holds the couponIdDetails value when present, and false
                            // otherwise.
                            ModelPreferencesManager.putPromotionBoolean(
                                "promotion coupon",
                                angularResponse.result!![0].couponIdDetails!!
                            )
                        } else {
                            ModelPreferencesManager.putPromotionBoolean("promotion coupon", false)
                        }

                        // Both terms texts are stored even when null; what putString does with
                        // null depends on ModelPreferencesManager.
                        ModelPreferencesManager.putString(
                            "pref open_tic_tnc",
                            angularResponse.result!![0].openTicTnc
                        )
                        ModelPreferencesManager.putString(
                            "pref pre_post_tnc",
                            angularResponse.result!![0].prePostTnc
                        )

                        // the home screen opens once the recent searches come, so only after every setting is kept
                        if (isNetworkAvailable(this)) {
                            recentSearchApi()
                        } else {
                            noNetworkToast(this)
                        }
                    }
                    else -> {
                        // Any settings code other than 200 shows the failure dialog, and its OK
                        // button closes this screen.
                        showFailureDialog()
                    }
                }
            } else if (url == recentSearchApiUrl) {
                // A null list leaves AppData.recentSearch unchanged. The cast to MutableList
                // throws into the catch if the list is of another kind.
                var recentSearchResponse: RecentSearchModel = response as RecentSearchModel

                if (recentSearchResponse.recentSearch != null) {
                    AppData.recentSearch = recentSearchResponse.recentSearch as MutableList<RecentSearch>
                }

                // Starts the home screen and finishes this one, so back from home does not return
                // to login.
                with(intent) {
                    setIntent(Intent(this@MainActivity, HomeActivity::class.java))
                    startActivity(intent)
                }
                finish()
            }
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg " + e.message)
            showFailureDialog()
        }
    }

    /**
     * API failures and errors only toast and log. The activity stays open and the user can try
     * again.
     */
    override fun failure(message: String) {
        toast(this, message)
        Log.d(TAG, "loginCall message $message")
    }

    override fun error(error: String) {
        toast(this, error)
        Log.d(TAG, "loginCall error $error")
    }

    /**
     * The dialog is non-cancellable with a single OK button wired to the DialogInterface onClick
     * below. It is skipped once the activity is finishing, so no dialog is attached to a closing
     * window.
     */
    private fun showFailureDialog() {
        if (!this.isFinishing) {
            dialog = DialogUtils.showOkDialog(
                    this,
                    "Error",
                    "Something went wrong",
                    false,
                    "OK",
                    this
            )
        }
    }

    /**
     * The only dialog this activity wires to itself is the failure dialog, so any button closes it
     * and ends this screen.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.cancel()
        finish()
    }

    /**
     * The back key is routed to handleBackPress, and every key returns false. Other keys pass
     * through with no handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                handleBackPress()
            }
        }
        return false
    }

    /**
     * When a token is stored under "pref fcm token", it is sent at once with authToken. Otherwise
     * auto-init is switched on and the instance ID is fetched asynchronously; a failed fetch logs
     * a warning and sends nothing. A successful fetch stores the token when non-empty and then
     * sends it. The reply reaches success() with a url that none of its branches match.
     */
    private fun sendFCMTokenApi() {
        var sendToken = ModelPreferencesManager.getString("pref fcm token")
        if (!sendToken.isNullOrEmpty()) {
            val apiService = APIClient.client!!.create(ApiInterface::class.java)

            val fcmApiCall = apiService.sendFCMToken(sendToken!!, authToken)
            var fcmApiUrl = fcmApiCall.request().toString()
            Log.d(TAG, "fcmApiCall: fcmApiUrl $fcmApiUrl")

            ApiRepo.callRetrofit(
                fcmApiCall,
                this,
                fcmApiUrl,
                this,
                findViewById(R.id.progress_bar),
                this
            )
        } else {

            FirebaseMessaging.getInstance().isAutoInitEnabled = true

            FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(object :
                OnCompleteListener<InstanceIdResult> {
                override fun onComplete(task: Task<InstanceIdResult>) {
                    if (!task.isSuccessful) {
                        Log.w("TAG", "getInstanceId failed", task.getException());
                        return;
                    }
                    sendToken = task.result?.token.toString()
                    if (sendToken != null && sendToken!!.length > 0) {
                        ModelPreferencesManager.putString("pref fcm token", sendToken)
                    }
                    Log.d("TAG", sendToken!!)

                    val apiService = APIClient.client!!.create(ApiInterface::class.java)
                    val fcmApiCall = apiService.sendFCMToken(sendToken!!, authToken)
                    var fcmApiUrl = fcmApiCall.request().toString()
                    Log.d(TAG, "fcmApiCall: fcmApiUrl $fcmApiUrl")

                    ApiRepo.callRetrofit(
                        fcmApiCall,
                        this@MainActivity,
                        fcmApiUrl,
                        this@MainActivity,
                        findViewById(R.id.progress_bar),
                        this@MainActivity
                    )
                }

            });

        }
    }


}
