/*
 * Collects a feedback message with sender details and a feedback type, posts it through
 * writeFeedback, and closes when the server answers code 200. onCreate fills the type spinner from
 * AppData.feedbackTypes and pre-fills name, email and mobile from the stored login response. The
 * submit button checks for a message and a network connection before writeFeedbackApi builds and
 * sends the request.
 */
package com.pelvemex.mba.tsoperator.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.feedback.FeedbackModel
import com.pelvemex.mba.tsoperator.pojo.feedback.feedback_request.FeedbackRequest
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import kotlinx.android.synthetic.main.activity_write_feedback.*

/** Write a feedback of one of the operator's feedback types and send it (writeFeedback). */
class WriteFeedbackActivity : AppCompatActivity(), View.OnClickListener, ApiListener {

    private val TAG = WriteFeedbackActivity::class.java.simpleName
    // Set in writeFeedbackApi before the call is enqueued, and success is only reached through
    // that call, so it is assigned before success reads it.
    private lateinit var feedbackUrl: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_write_feedback)
        tv_back.text = getString(R.string.writeFeedback)
        btn_back.setOnClickListener(this)
        btnSubmitFeedback.setOnClickListener(this)

        // Entries are the type names in AppData order, with a null name shown as empty; with no
        // types the spinner stays empty.
        spinner_feedback_type.adapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_dropdown_item,
            AppData.feedbackTypes.map { it.name ?: "" }
        )
        ModelPreferencesManager.getLoginResponse()?.body?.customer?.let {
            // Null name parts are dropped before joining, so firstName "A" with no lastName gives
            // "A", and both give "A B"; with no stored customer the fields stay blank.
            etName.setText(listOfNotNull(it.firstName, it.lastName).joinToString(" "))
            etEmail.setText(it.email)
            etMobile.setText(it.mobileNumber)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> onBackPressed()
            R.id.btnSubmitFeedback -> {
                if (etFeedback.text.toString().trim().isEmpty())
                    toast(this, "Please write your feedback")
                else if (isNetworkAvailable(this))
                    writeFeedbackApi()
                else
                    noNetworkToast(this)
            }
        }
    }

    private fun writeFeedbackApi() {
        val feedbackRequest = FeedbackRequest().apply {
            name = etName.text.toString().trim()
            email = etEmail.text.toString().trim()
            mobileNumber = etMobile.text.toString().trim()
            // The type is sent as its display name, not its id; an empty spinner has no selected
            // item and sends an empty string.
            feedbackType = spinner_feedback_type.selectedItem?.toString() ?: ""
            message = etFeedback.text.toString().trim()
        }
        val call = APIClient.client!!.create(ApiInterface::class.java).writeFeedback(feedbackRequest)
        feedbackUrl = call.request().toString()
        Log.d(TAG, "writeFeedbackCall: feedbackUrl $feedbackUrl")
        ApiRepo.callRetrofit(call, this, feedbackUrl, this, progress_bar, this)
    }

    override fun success(url: String, response: Any) {
        if (url == feedbackUrl) {
            val feedbackModel = response as FeedbackModel
            // The server message is shown whatever the outcome; only code 200 closes the screen,
            // so any other code leaves the form filled for another try.
            feedbackModel.message?.let { toast(this, it) }
            if (feedbackModel.code == 200) finish()
        }
    }

    override fun error(error: String) {
        toast(this, error)
    }

    override fun failure(message: String) {
        toast(this, message)
    }
}
