/*
 * Finds a booked ticket from a PNR and an e-mail or phone number, with an optional journey date,
 * and opens it in BookingDetailsActivity. The date is picked in CalendarActivity, comes back
 * through onActivityResult under RESULT_CODE_VIEW_TICKET_DATE and is kept in journeyDate. The
 * button checks both fields and the network before ticketDetailsApi sends the request. That
 * request's string form is kept in ticketDetailsUrl so that success can recognise the reply. A
 * reply with a ticket number opens the details screen; any other reply only shows a toast.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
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
import com.pelvemex.mba.tsoperator.util.common.getDateYMD
import com.pelvemex.mba.tsoperator.util.constants.RESULT_CODE_VIEW_TICKET_DATE
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast

import kotlinx.android.synthetic.main.activity_view_ticket.*

/* View a ticket (More tab): find it by PNR and e-mail or phone (and the journey date, if given), open it in BookingDetailsActivity */
class ViewTicketActivity : AppCompatActivity(), View.OnClickListener, ApiListener {

    private val TAG = ViewTicketActivity::class.java.simpleName
    // Holds the request's string form, which success compares with the url it is given before it
    // reads the response as a ticket.
    private lateinit var ticketDetailsUrl: String
    // Stays empty until a date is picked; while empty, nothing is converted and an empty string is
    // sent.
    private var journeyDate = ""

    // Applies the stored app colours to the toolbar, the title and the button. When no colour
    // response is stored, the layout's own colours stay.
    fun setColorTheme() {
        ModelPreferencesManager.getAppColorResponse()?.let {
            changeColorCode(it.navBgColor, toolbar, 3, it.textTitleColor)
            changeColorCode(it.textFieldPlaceholderColor, tv_back, 0, it.textFieldPlaceholderColor)
            changeColorCode(it.iconsAndButtonsColor, btnViewTicket, 11, it.textTitleColor)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_ticket)
        tv_back.text = getString(R.string.view_ticket_title)
        btn_back.setOnClickListener(this)
        tvJourneyDate.setOnClickListener(this)
        btnViewTicket.setOnClickListener(this)
        setColorTheme()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> onBackPressed()

            R.id.tvJourneyDate -> {
                val intent = Intent(this, CalendarActivity::class.java)
                intent.putExtra(getString(R.string.TRIP_TYPE), "Single")
                // The request code lets onActivityResult tell this date result apart from any
                // other result.
                startActivityForResult(intent, RESULT_CODE_VIEW_TICKET_DATE)
            }

            R.id.btnViewTicket -> {
                if (etPnrNumber.text.toString().trim().isEmpty()) {
                    toast(this, "Please enter PNR number")
                } else if (etEmailMobile.text.toString().trim().isEmpty()) {
                    toast(this, "Please enter email or mobile number")
                } else if (isNetworkAvailable(this)) {
                    ticketDetailsApi()
                } else {
                    noNetworkToast(this)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or a null intent keeps the previous date, but a result without a date
        // extra clears it to empty.
        if (requestCode == RESULT_CODE_VIEW_TICKET_DATE && resultCode == RESULT_OK && data != null) {
            journeyDate = data.getStringExtra(getString(R.string.CALENDER_DATE)) ?: ""
            tvJourneyDate.text = journeyDate
        }
    }

    private fun ticketDetailsApi() {
        val call = APIClient.getClient()!!.create(ApiInterface::class.java).ticketDetails(
            etPnrNumber.text.toString().trim(),
            etEmailMobile.text.toString().trim(),
            if (journeyDate.isEmpty()) "" else getDateYMD(journeyDate)
        )
        ticketDetailsUrl = call.request().toString()
        Log.d(TAG, "ticketDetailsCall: ticketDetailsUrl $ticketDetailsUrl")
        ApiRepo.callRetrofit(call, this, ticketDetailsUrl, this, progress_bar, this)
    }

    override fun success(url: String, response: Any) {
        if (url == ticketDetailsUrl) {
            val ticket = response as TicketDetailsModel
            // A reply without a ticket number means no match, and its message, or "Ticket not
            // found", is shown instead.
            if (!ticket.ticketNumber.isNullOrEmpty()) {
                val intent = Intent(this, BookingDetailsActivity::class.java)
                intent.putExtra(getString(R.string.PNR_NUMBER), ticket.ticketNumber)
                // The details screen receives the route as one "origin - destination" string,
                // built from the reply rather than from the typed input.
                intent.putExtra(getString(R.string.BOARDING_DESTINATION), "${ticket.origin} - ${ticket.destination}")
                intent.putExtra(getString(R.string.JOURNEY_DATE), ticket.travelDate)
                startActivity(intent)
            } else {
                toast(this, ticket.message ?: "Ticket not found")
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
