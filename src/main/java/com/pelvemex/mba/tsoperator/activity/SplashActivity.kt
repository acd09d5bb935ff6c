/*
 * Runs the launch screen: it reads the saved login token, then fires two network requests at once,
 * one for operator settings and one for recent searches. Both replies come back through success,
 * which tells them apart by comparing the reply's URL with the request strings saved when each
 * call was built. The settings reply fills the shared AppData object and several saved
 * preferences, then either shows an update prompt or opens HomeActivity after SPLASH_DELAY. Any
 * error, any failure, any non-200 settings reply or a missing network shows an OK dialog that
 * closes the activity.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.BuildConfig
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AngularMetaModel
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AngularMetaResult
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearchModel
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.common.payGateWay
import com.pelvemex.mba.tsoperator.util.common.setDealsDialogVisibility
import com.pelvemex.mba.tsoperator.util.constants.SPLASH_DELAY
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.android.synthetic.main.activity_splash.*

class SplashActivity : AppCompatActivity(), ApiListener, DialogInterface.OnClickListener {

    // Log tag used for the request URLs, the version comparison and error messages.
    private val TAG = SplashActivity::class.java.simpleName

    // Stays empty when no login response is saved, so both requests are then sent with an empty
    // token.
    private var authToken = ""

    // Holds the settings request string for matching in success; it is assigned only when the
    // network check passes, and success is only reached after that.
    private lateinit var angularMetaUrl : String
    private lateinit var recentSearchApiUrl : String
    // Holds the last error dialog shown; a second failure replaces the reference.
    private var dialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Turns on the deals dialog flag before anything else runs.
        setDealsDialogVisibility(true)

        // The token is only fetched when none is stored yet, so later launches skip Firebase
        // entirely.
        var fcm_token = ModelPreferencesManager.getString("pref fcm token")
        if (fcm_token.isNullOrEmpty()) {
            val firebaseMessaging: FirebaseMessaging = FirebaseMessaging.getInstance()
            firebaseMessaging.setAutoInitEnabled(true)
            val firebaseInstanceId = FirebaseInstanceId.getInstance()
            // The fetch is asynchronous and does not delay the splash; an unsuccessful task stores
            // nothing, so the next launch tries again.
            firebaseInstanceId.instanceId.addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    return@OnCompleteListener
                }
                ModelPreferencesManager.putString("pref fcm token", task.result?.token)
            })
        }

        // Must run before the API calls below, since both send authToken in their requests.
        getPrefData()

        if (isNetworkAvailable(this)) {

            // Both requests start together and their replies may arrive in either order; only the
            // settings reply decides navigation.
            angularMetaApi()
            recentSearchApi()

        } else {

            noNetworkToast(this)
            // Without a network the splash never moves on; the dialog's OK button closes the app
            // screen.
            showFailureDialog()

        }
    }

    private fun getPrefData() {

        // Reads the nested token through safe calls, so a missing body or customer leaves
        // authToken unchanged.
        ModelPreferencesManager.getLoginResponse()?.also {
            it.body?.customer?.authenticationToken?.let {
                authToken = it
            }
        }

    }

    private fun angularMetaApi() {
        val apiService: ApiInterface = APIClient.client!!.create(ApiInterface::class.java)

        val call = apiService.getAngularMeta("Android",
            authToken)

        // The request's string form is the key that success uses to route this reply, so it must
        // be stored before the call is queued.
        angularMetaUrl = call.request().toString()
        Log.d(TAG, "angularMetaCall: angularMetaUrl $angularMetaUrl")

        ApiRepo.callRetrofit<AngularMetaModel?>(call, this, angularMetaUrl, this,
            progress_bar, this)
    }

    private fun recentSearchApi() {
        val apiService: ApiInterface = APIClient.client!!.create(ApiInterface::class.java)

        val call = apiService.getRecentSearch(authToken)

        // Stored for the same routing in success; it must differ from angularMetaUrl for the two
        // branches to be told apart.
        recentSearchApiUrl = call.request().toString()
        Log.d(TAG, "recentSearchApiCall: recentSearchApiUrl $recentSearchApiUrl")

        ApiRepo.callRetrofit<RecentSearchModel?>(call, this, recentSearchApiUrl, this,
            progress_bar, this)
    }

    override fun success(url: String, response: Any) {
        // A URL matching neither saved request is ignored.
        when (url) {
            angularMetaUrl -> {

                val angularMetaModel = response as AngularMetaModel
                // A non-200 code is treated like a failure even though the call itself succeeded.
                if (angularMetaModel.code != 200) {
                    showFailureDialog()
                } else {
                    // Only the first entry of the result list is used for every setting below.
                    val result = angularMetaModel.result as List<AngularMetaResult>
                    AppData.apply {
                        generalLogin = result[0].isGeneralLogin!!
                        operatorName = result[0].travelsName!!
                        headOfficeNumber = result[0].headOfficeNumber!!
                        smallLogo = result[0].favicon!!
                        bigLogo = result[0].bigLogo!!
                        maxSeats = result[0].maxseatsPerEticket!!
                        phoneNumCount = result[0].phoneNumberCount!!
                        androidUrl = result[0].androidUrl!!
                        iosUrl = result[0].iosUrl!!
                        currencyType = result[0].currencyType!!
                        offerMessage = result[0].offerMessage.toString()
                        bimaEnabled = result[0].isBimaEnabled!!
                        roundTrip = result[0].isRoundTrip!!
                        enableOtpOnSignUp = result[0].enableOtpOnSignup!!
                        feedbackTypes = result[0].feedbackType!!
                        offerDropDown = result[0].offersDropdown!!
                        hidePostPone = result[0].hidePrepostPone!!
                        offerPages = result[0].offerPages!!
                        sendBookingViaWhatsapp = result[0].sendBookingViaWhatsapp!!
                        passengerDetailsConfig = result[0].passengerDetailsConfig!!
                        allowedCountryCodes = result[0].allowedCountryCodes!!
                        passportDetailEnabled = result[0].isPassportDetailEnabled!!
                        allowCashCredit = result[0].isAllowCashCreditInPublicSide!!
                        chargesInclusive = result[0].chargesInclusive!!
                        phoneBookingAllowed = result[0].isPhoneBookingAllowed!!
                        walletBooking = result[0].walletBooking!!
                        couponAllowed = result[0].isCouponAllowed!!
                        allowBpDpFare = result[0].allowBpDpFare!!
                        removeCancelOptionFromPublicSide =
                            result[0].isRemoveCancelOptionFromPublicSide!!
                        promotionalWallet = result[0].isPromotionalWallet!!
                        couponValidateWithOtp = result[0].isCouponValidateWithOtp!!
                        customerHelplineNumber = result[0].customerHelplineNumber!!
                        operatorEmail = result[0].operatorEmail!!
                        loginType = result[0].loginType!!
                        // These two settings fall back to false when the server omits them,
                        // instead of being unwrapped with !!.
                        searchAutocomplete = result[0].searchAutocomplete ?: false
                        recentSearches = result[0].isRecentSearches ?: false
                    }

                    // The tracking pair is set only when both values are present; otherwise
                    // AppData keeps what it already held.
                    if (!result[0].trackingoUrl.isNullOrEmpty() && !result[
                            0].trackingoApiKey
                            .isNullOrEmpty()
                    ) {
                        AppData.apply {
                            trackingo_url = result[0].trackingoUrl!!
                            trackingo_api_key = result[0].trackingoApiKey!!
                        }
                    }

                    if (!result[0].idCardTypes.isNullOrEmpty()) {
                        if (result[0].idCardTypes!!.size > 0)
                            AppData.idCardTypes = result[0].idCardTypes!!
                    }

                    // Colour codes and the date format are written to preferences only when sent,
                    // so earlier saved values survive a reply without them.
                    if (result[0].appColorCodes != null) {
                        ModelPreferencesManager.putAppColorCodes(result[0].appColorCodes)

                    }

                    if (result[0].serverDateFormat != null) {
                        ModelPreferencesManager.putServerDateFormat(
                            serverDateFormat =
                            getServerDateFormat(result[0].serverDateFormat!!)
                        )
                    }

                    // The promotion flag is written on every reply, false when absent, so a true
                    // value from an earlier launch is cleared.
                    if (result[0].couponIdDetails != null) {
                        ModelPreferencesManager.putPromotionBoolean(
                            anyKey = "promotion coupon",
                            anyValue = result[0].couponIdDetails!!
                        )
                    } else {
                        ModelPreferencesManager.putPromotionBoolean(
                            anyKey = "promotion coupon",
                            anyValue = false
                        )
                    }

                    // For example "1:Cash,2:Card" splits into two PayGayType entries with ids "1"
                    // and "2" and names "Cash" and "Card".
                    if (!result[0].paymentTypes.isNullOrEmpty()) {
                        // Entries are "id:name" pairs separated by commas
                        val paymentType = result[0].paymentTypes?.split(",")
                        val payGayTypeList: ArrayList<PayGayType> = ArrayList()
                        if (paymentType != null) {
                            for (str in paymentType) {
                                val split = str.split(":")
                                val payGayType = PayGayType()
                                payGayType.payGayTypeId = split[0]
                                payGayType.payGayTypeName = split[1]
                                payGayTypeList.add(payGayType)
                            }
                        }
                        // The parsed list replaces the shared payGateWay list only when the server
                        // sends payment types.
                        payGateWay = payGayTypeList
                    }
                    // Both terms texts are written on every reply, including when the server sends
                    // none.
                    ModelPreferencesManager.putString(
                        "pref open_tic_tnc",
                        result[0].openTicTnc
                    )
                    ModelPreferencesManager.putString(
                        "pref pre_post_tnc",
                        result[0].prePostTnc
                    )
                    // isUpdate becomes true only when both versions parse as numbers and the
                    // installed one is lower, e.g. 1.4 against 1.5.
                    var isUpdate = false
                    var versionName = 0.1
                    try {
                        versionName = BuildConfig.VERSION_NAME.toDouble()
                        val latestVersion =
                            result[0].isCheckForUpdate!!.version!!.toDouble()
                        Log.d(
                            TAG,
                            "versionName ${versionName} latestVersion ${latestVersion}"
                        )
                        if (versionName < latestVersion) {
                            isUpdate = true
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // isUpdate already implies the update block exists; the prompt also needs
                    // isCritical to be set, otherwise the normal delayed launch runs.
                    if (result[0].isCheckForUpdate != null && result[0].isCheckForUpdate!!.isCritical != null && isUpdate) {


                        showUpdateDialog(
                            result[0].isCheckForUpdate!!.isCritical!!,
                            result[0].isCheckForUpdate!!.appStoreUrl!!
                        )
                    } else {


                        // Assigns the activity's intent property and finishes the splash, so Back
                        // from HomeActivity does not return here.
                        Handler().postDelayed({
                            intent = Intent(this, HomeActivity::class.java)
                            startActivity(intent)
                            finish()
                        }, SPLASH_DELAY)
                    }
                }
            }

            recentSearchApiUrl -> {
                val recentSearchModel = response as RecentSearchModel
                // Recent searches are only stored in AppData; this reply never navigates or shows
                // a dialog.
                if (recentSearchModel.recentSearch != null){
                    AppData.recentSearch = recentSearchModel.recentSearch as MutableList<RecentSearch>

                }
            }
        }
    }

    // Errors and failures are handled alike: log, then the closing dialog.
    override fun error(error: String) {
        Log.d(TAG, "error ${error}")

        showFailureDialog()
    }

    override fun failure(message: String) {
        Log.d(TAG, "message ${message}")

        showFailureDialog()
    }

    private fun showUpdateDialog(isCritical: Boolean, url: String) {
        // Not cancelable, so the user must pick a button.
        val dialog: AlertDialog.Builder = AlertDialog.Builder(this)
        dialog.setCancelable(false)
        // Uses the activity's own title.
        dialog.setTitle(title)
        // A critical update gets no Cancel button, so Update is the only way out of the dialog.
        if (isCritical) {
            dialog.setMessage("This app will not work. App needs to update it to improve its compatibility.")
            dialog.setCancelable(false)
        } else {
            dialog.setMessage("A new version is available for your Device. Would you like to update?")
            // Cancel skips the splash delay and opens HomeActivity at once.
            dialog.setNegativeButton("Cancel",
                DialogInterface.OnClickListener { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    startActivity(Intent(this, HomeActivity::class.java))
                    finish()
                })
        }
        // Opens the store URL in whatever app handles it; this activity is not finished here.
        dialog.setPositiveButton("Update",
            object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    val uri = Uri.parse(url)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    try {
                        startActivity(intent)
                    } catch (e: Exception) {
                        // Shown when no installed app can open the URL.
                        toast(this@SplashActivity, "Unable to find the application")
                    }
                }
            })
        dialog.show()
    }

    private fun showFailureDialog(){
        // Skips the dialog once the activity is finishing, since a dialog cannot be attached to a
        // window that is closing.
        if(!isFinishing) {
            // Passes this activity as the button listener, so OK reaches onClick below.
            dialog = DialogUtils.showOkDialog(
                this, "Error",
                "Something went wrong", false, "OK", this
            )
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Re-applied on every focus gain, because dialogs and system gestures can bring the bars
        // back.
        if (hasFocus) {
            hideSystemUI()
        }
    }

    private fun hideSystemUI() {
        // Sticky immersive mode hides the status and navigation bars, and the layout flags keep
        // content from resizing when they show or hide.
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_IMMERSIVE   or  View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or  View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    // Only the error dialog uses this listener; any click closes it and ends the activity without
    // going on to HomeActivity.
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.cancel()
        finish()
    }

}
