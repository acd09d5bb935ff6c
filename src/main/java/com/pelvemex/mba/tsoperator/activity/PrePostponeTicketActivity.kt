/*
 * Changes a booked ticket to prepone, postpone or open in two server calls. The PNR first goes to
 * checkPrePostPoneTicket, and a reply that carries a ticket number is kept in ticket and reveals
 * the change form. The radio group picks the change type and loads the matching terms text from
 * the preferences. Submit sends updatePrePostType for the kept ticket number only when a type is
 * chosen and the terms box is ticked. Both replies arrive in success, which tells them apart by
 * the request strings saved in checkTicketUrl and prePostponeUrl.
 */
package com.pelvemex.mba.tsoperator.activity

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.constants.PREF_OPEN_TNC
import com.pelvemex.mba.tsoperator.util.constants.PREF_PRE_POST_TNC
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible

import kotlinx.android.synthetic.main.activity_pre_postpone_ticket.*

/*
 * Prepone, postpone or open a ticket (More tab): check the ticket (checkPrePostPoneTicket), accept the operator's terms
 * stored at start ("pref pre_post_tnc", or "pref open_tic_tnc" for an open ticket), then change it (updatePrePostType).
 */
class PrePostponeTicketActivity : AppCompatActivity(), View.OnClickListener, ApiListener {

    private val TAG = PrePostponeTicketActivity::class.java.simpleName
    // These hold each request's string form. success compares its url with them to decide whether
    // the reply ends the check or the update.
    private var checkTicketUrl = ""
    private var prePostponeUrl = ""
    // Starts as an empty model and is replaced only by a reply whose ticketNumber is present;
    // submit sends that ticketNumber.
    private var ticket = TicketDetailsModel()
    private val deviceId = ""

    // Applies the stored app colours to the toolbar, the title and both buttons. When no colour
    // response is stored, nothing changes and the layout's own colours stay.
    fun setColorTheme() {
        ModelPreferencesManager.getAppColorResponse()?.let {
            changeColorCode(it.navBgColor, toolbar, 3, it.textTitleColor)
            changeColorCode(it.textFieldPlaceholderColor, tv_back, 0, it.textFieldPlaceholderColor)
            changeColorCode(it.iconsAndButtonsColor, btnGetDetails, 11, it.textTitleColor)
            changeColorCode(it.iconsAndButtonsColor, btnSubmit, 11, it.textTitleColor)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pre_postpone_ticket)
        tv_back.text = getString(R.string.pre_postpone_title)
        btn_back.setOnClickListener(this)
        btnGetDetails.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
        // Changing the type swaps in that type's terms and clears the checkbox, so acceptance of
        // one text never carries over to another. Prepone and postpone share one text.
        radioGroupType.setOnCheckedChangeListener { _, checkedId ->
            val terms = ModelPreferencesManager.getString(if (checkedId == R.id.radioOpen) PREF_OPEN_TNC else PREF_PRE_POST_TNC)
            tvTerms.text = terms ?: getString(R.string.empty)
            checkboxTerms.isChecked = false
        }
        setColorTheme()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> onBackPressed()

            R.id.btnGetDetails -> {
                // A blank or spaces-only PNR is refused before the network is checked.
                if (etPnrNumber.text.toString().trim().isEmpty()) {
                    toast(this, "Please enter PNR number")
                } else if (isNetworkAvailable(this)) {
                    val call = APIClient.getClient()!!.create(ApiInterface::class.java)
                        .checkPrePostPoneTicket(etPnrNumber.text.toString().trim(), deviceId)
                    checkTicketUrl = call.request().toString()
                    Log.d(TAG, "checkTicketCall: checkTicketUrl $checkTicketUrl")
                    ApiRepo.callRetrofit(call, this, checkTicketUrl, this, progress_bar, this)
                } else {
                    noNetworkToast(this)
                }
            }

            R.id.btnSubmit -> {
                // With no button checked, checkedRadioButtonId is -1, the when falls to else, and
                // type is null.
                val type = when (radioGroupType.checkedRadioButtonId) {
                    R.id.radioPrepone -> "prepone"
                    R.id.radioPostpone -> "postpone"
                    R.id.radioOpen -> "open"
                    else -> null
                }
                if (type == null) {
                    toast(this, "Please select prepone, postpone or open ticket")
                } else if (!checkboxTerms.isChecked) {
                    toast(this, "Please accept the terms and conditions")
                } else if (isNetworkAvailable(this)) {
                    val call = APIClient.getClient()!!.create(ApiInterface::class.java)
                        .updatePrePostType(ticket.ticketNumber!!, type, deviceId)
                    prePostponeUrl = call.request().toString()
                    Log.d(TAG, "prePostponeCall: prePostponeUrl $prePostponeUrl")
                    ApiRepo.callRetrofit(call, this, prePostponeUrl, this, progress_bar, this)
                } else {
                    noNetworkToast(this)
                }
            }
        }
    }

    override fun success(url: String, response: Any) {
        // Both calls are read as TicketDetailsModel. A reply without a ticket number counts as
        // refused: its message, or the server error text, is toasted and the screen stays as it
        // was.
        val ticketDetails = response as TicketDetailsModel
        if (ticketDetails.ticketNumber.isNullOrEmpty()) {
            toast(this, ticketDetails.message ?: getString(R.string.server_error))
            return
        }
        ticket = ticketDetails
        // Every accepted reply rewrites this line, so it always shows the latest reply's route,
        // date and status.
        tvTicketInfo.text = "${ticket.origin} - ${ticket.destination}\n${ticket.travelDate}\nStatus: ${ticket.ticketStatus}"
        when (url) {
            // After the check, the form is shown and any earlier result is hidden. After the
            // update, the form is hidden and the server's message is shown in its place.
            checkTicketUrl -> {
                gone(tvResult)
                visible(layoutPrePostpone)
            }

            prePostponeUrl -> {
                gone(layoutPrePostpone)
                tvResult.text = ticketDetails.message ?: getString(R.string.empty)
                visible(tvResult)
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
