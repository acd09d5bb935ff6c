/*
 * Checks the three password fields, sends them in a ChangePasswordRequest with the saved login
 * token, and reads the answer as a LoginModel. updateFirebase records the screen opening and then
 * the success or failure of the change. On code 200 the screen closes; otherwise it stays open and
 * shows the server message.
 */
package com.pelvemex.mba.tsoperator.activity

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
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.change_password.ChangePasswordRequest
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast

import kotlinx.android.synthetic.main.activity_change_password.*

/* Change the password of the logged-in customer (opened from the More tab) */
class ChangePasswordActivity : AppCompatActivity(), View.OnClickListener, ApiListener {

    private val TAG = ChangePasswordActivity::class.java.simpleName
    private lateinit var changePasswordUrl: String
    // Never reassigned, so every request sends the same value.
    private val deviceId: String = ""

    // Colours the toolbar, back arrow, title and button from the saved app colour response;
    // without one, the layout's own colours stay.
    fun setColorTheme() {
        ModelPreferencesManager.getAppColorResponse()?.let {
            changeColorCode(it.navBgColor, toolbar, 3, it.textTitleColor)
            toolbar_image_back.setColorFilter(Color.parseColor(it.textFieldPlaceholderColor), PorterDuff.Mode.SRC_IN)
            changeColorCode(it.textFieldPlaceholderColor, tv_back, 0, it.textFieldPlaceholderColor)
            changeColorCode(it.iconsAndButtonsColor, btnChangePassword, 11, it.textTitleColor)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        tv_back.text = getString(R.string.change_password)
        btn_back.setOnClickListener(this)
        btnChangePassword.setOnClickListener(this)
        setColorTheme()
        // Records that the screen was opened.
        updateFirebase("changePassword", "changePassword", this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }

            R.id.btnChangePassword -> {
                // Checks run in order and stop at the first failure: empty current, empty new, new
                // shorter than 8 characters, empty confirm, then mismatch. For example, a new
                // password of 7 characters is refused even when the confirm field matches it.
                if (etOldPassword.text!!.isEmpty()) {
                    toast(this, "Please enter current password")
                } else if (etNewPassword.text!!.isEmpty()) {
                    toast(this, "Please enter new password")
                } else if (etNewPassword.text.toString().length < 8) {
                    toast(this, "Password should be min 8 characters")
                } else if (etConfirmPassword.text!!.isEmpty()) {
                    toast(this, "Please enter confirm password")
                } else if (etNewPassword.text.toString() != etConfirmPassword.text.toString()) {
                    toast(this, "Password and Confirm password mismatch")
                } else if (isNetworkAvailable(this)) {
                    changePasswordApi()
                } else {
                    noNetworkToast(this)
                }
            }
        }
    }

    private fun changePasswordApi() {
        // The token comes from the saved login response.
        val authToken = ModelPreferencesManager.getLoginResponse()?.body?.customer?.authenticationToken ?: ""
        val changePasswordRequest = ChangePasswordRequest()
        changePasswordRequest.currentPassword = etOldPassword.text.toString()
        changePasswordRequest.newPassword = etNewPassword.text.toString()
        // Passwords are sent untrimmed, exactly as typed.
        changePasswordRequest.confirmPassword = etConfirmPassword.text.toString()

        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        val changePasswordCall = apiService.changePassword(deviceId, authToken, changePasswordRequest)
        // The request string is the key that success() matches the answer against.
        changePasswordUrl = changePasswordCall.request().toString()
        Log.d(TAG, "changePasswordCall: changePasswordUrl $changePasswordUrl")
        ApiRepo.callRetrofit(changePasswordCall, this, changePasswordUrl, this, progress_bar, this)
    }

    override fun success(url: String, response: Any) {
        if (url == changePasswordUrl) {
            val changePasswordModel = response as LoginModel
            // A message inside body takes precedence over the top-level one.
            val message = changePasswordModel.body?.message ?: changePasswordModel.message
            if (changePasswordModel.code == 200) {
                // When no message came back, the fallback text is shown, and the screen then
                // closes.
                toast(this, message ?: "Password changed successfully")
                updateFirebase("changePassword", "changePasswordSuccess", this)
                finish()
            } else {
                // Without a message nothing is shown, but the failure event is still recorded.
                message?.let { toast(this, it) }
                updateFirebase("changePassword", "changePasswordFailure", this)
            }
        }
    }

    override fun error(error: String) {
        toast(this, error)
    }

    override fun failure(message: String) {
        toast(this, message)
    }
}
