/*
 * Finds a ticket by PNR and mobile number, loads the boarding points of its reservation and sends
 * the chosen point as the ticket's new boarding point. The three requests run in a fixed order.
 * btnGetDetails fetches the ticket, a found ticket starts the boarding-points request, and
 * btnUpdateTicket only sends once boardingPoints is filled. Each request's string is stored in a
 * field before ApiRepo.callRetrofit enqueues it, and success picks its branch by matching the url
 * against those fields. A code 200 answer to the update opens BookingDetailsActivity and closes
 * this screen.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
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
import com.pelvemex.mba.tsoperator.pojo.boarding.BoardingStageDetail
import com.pelvemex.mba.tsoperator.pojo.service_details.StageDetail
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible

import kotlinx.android.synthetic.main.activity_update_ticket.*

/* Update a ticket (More tab): find it by PNR and phone number, choose another boarding point, then show the ticket */
class UpdateTicketActivity : AppCompatActivity(), View.OnClickListener, ApiListener {

    private val TAG = UpdateTicketActivity::class.java.simpleName
    // Request strings of the three calls; success compares its url against these, so each is set
    // from call.request() before its call is enqueued.
    private var ticketDetailsUrl = ""
    private var boardingPointsUrl = ""
    private var updateTicketUrl = ""
    // Last ticket returned with a ticket number; the update call sends its ticketNumber, and the
    // next screen receives its origin, destination and travel date.
    private var ticket = TicketDetailsModel()
    // Boarding points in spinner order, so a spinner position indexes this list directly; empty
    // until a boarding-points answer has stages.
    private var boardingPoints: List<StageDetail> = listOf()

    // Colours the toolbar (type 3, title in textTitleColor), the back label (type 0) and both
    // buttons (type 11, text in textTitleColor); with no stored colour response nothing changes,
    // and changeColorCode skips blank or malformed colours.
    fun setColorTheme() {
        ModelPreferencesManager.getAppColorResponse()?.let {
            changeColorCode(it.navBgColor, toolbar, 3, it.textTitleColor)
            changeColorCode(it.textFieldPlaceholderColor, tv_back, 0, it.textFieldPlaceholderColor)
            changeColorCode(it.iconsAndButtonsColor, btnGetDetails, 11, it.textTitleColor)
            changeColorCode(it.iconsAndButtonsColor, btnUpdateTicket, 11, it.textTitleColor)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_ticket)
        tv_back.text = getString(R.string.update_ticket_title)
        btn_back.setOnClickListener(this)
        btnGetDetails.setOnClickListener(this)
        btnUpdateTicket.setOnClickListener(this)
        setColorTheme()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> onBackPressed()

            R.id.btnGetDetails -> {
                // Both inputs are trimmed before the check, so input of only spaces counts as
                // empty.
                if (etPnrNumber.text.toString().trim().isEmpty()) {
                    toast(this, "Please enter PNR number")
                } else if (etMobileNumber.text.toString().trim().isEmpty()) {
                    toast(this, "Please enter mobile number")
                } else if (isNetworkAvailable(this)) {
                    val call = APIClient.getClient()!!.create(ApiInterface::class.java)
                        .ticketDetails(etPnrNumber.text.toString().trim(), etMobileNumber.text.toString().trim(), "")
                    ticketDetailsUrl = call.request().toString()
                    Log.d(TAG, "ticketDetailsCall: ticketDetailsUrl $ticketDetailsUrl")
                    // callRetrofit shows progress_bar and blocks input before enqueuing; the
                    // answer comes back to this activity through success, error or failure.
                    ApiRepo.callRetrofit(call, this, ticketDetailsUrl, this, progress_bar, this)
                } else {
                    noNetworkToast(this)
                }
            }

            R.id.btnUpdateTicket -> {
                // Nothing is sent until a boarding-points answer has filled the list, which also
                // means the spinner has items to pick from.
                if (boardingPoints.isEmpty()) {
                    toast(this, "Please select boarding point")
                } else if (isNetworkAvailable(this)) {
                    // The point id is looked up by the spinner position in boardingPoints, and a
                    // null id is sent as an empty string. The country code is the first entry of
                    // allowedCountryCodes: "91, 44" gives "91" after trimming, and an empty
                    // setting gives an empty string.
                    val call = APIClient.getClient()!!.create(ApiInterface::class.java).updateTicketDetails(
                        ticket.ticketNumber!!,
                        etMobileNumber.text.toString().trim(),
                        boardingPoints[spinnerBoardingPoint.selectedItemPosition].id?.toString() ?: "",
                        AppData.allowedCountryCodes.split(",")[0].trim()
                    )
                    updateTicketUrl = call.request().toString()
                    Log.d(TAG, "updateTicketCall: updateTicketUrl $updateTicketUrl")
                    ApiRepo.callRetrofit(call, this, updateTicketUrl, this, progress_bar, this)
                } else {
                    noNetworkToast(this)
                }
            }
        }
    }

    override fun success(url: String, response: Any) {
        when (url) {
            ticketDetailsUrl -> {
                val ticketDetails = response as TicketDetailsModel
                // A ticket counts as found only when ticketNumber is non-empty; otherwise the
                // stored ticket is kept and the server's message or a default is shown.
                if (!ticketDetails.ticketNumber.isNullOrEmpty()) {
                    ticket = ticketDetails
                    tvTicketInfo.text = "${ticket.origin} - ${ticket.destination}\n${ticket.travelDate}\n" +
                            "Boarding: ${ticket.boardingDetails?.address ?: "-"}"
                    // boarding points of the ticket's service; its boarding points are all in the origin city
                    val call = APIClient.getClient()!!.create(ApiInterface::class.java)
                        .getBoardingPoints(ticket.reservationId ?: "", "")
                    // Key for the chained boarding-points request, built just above from the
                    // ticket's reservationId, or from an empty string when that is null.
                    boardingPointsUrl = call.request().toString()
                    ApiRepo.callRetrofit(call, this, boardingPointsUrl, this, progress_bar, this)
                } else {
                    gone(layoutBoarding)
                    toast(this, ticketDetails.message ?: "Ticket not found")
                }
            }

            boardingPointsUrl -> {
                val boardingStageDetail = response as BoardingStageDetail
                if (!boardingStageDetail.stageDetails.isNullOrEmpty()) {
                    boardingPoints = boardingStageDetail.stageDetails!!
                    // Each label is the time, two spaces, then the name, with a missing part left
                    // blank: "06:30" and "Bus Stand" give "06:30  Bus Stand".
                    spinnerBoardingPoint.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item,
                        boardingPoints.map { "${it.time ?: ""}  ${it.name ?: ""}" })
                    visible(layoutBoarding)
                } else {
                    // Clearing the list keeps btnUpdateTicket from sending a point left over from
                    // an earlier answer.
                    boardingPoints = emptyList()
                    gone(layoutBoarding)
                    toast(this, boardingStageDetail.message ?: "No boarding points found")
                }
            }

            updateTicketUrl -> {
                val boardingStageDetail = response as BoardingStageDetail
                // Only code 200 counts as done; any other code shows its message or the generic
                // server error and leaves the form open.
                if (boardingStageDetail.code == 200) {
                    val intent = Intent(this, BookingDetailsActivity::class.java)
                    // BookingDetailsActivity gets the PNR, an "origin - destination" label, the
                    // travel date and an UPDATE extra with value "update".
                    intent.putExtra(getString(R.string.PNR_NUMBER), ticket.ticketNumber)
                    intent.putExtra(getString(R.string.BOARDING_DESTINATION), "${ticket.origin} - ${ticket.destination}")
                    intent.putExtra(getString(R.string.JOURNEY_DATE), ticket.travelDate)
                    intent.putExtra("UPDATE", "update")
                    startActivity(intent)
                    finish()
                } else {
                    toast(this, boardingStageDetail.message ?: getString(R.string.server_error))
                }
            }
        }
    }

    // Errors and failures only show their text, and the form keeps its input for another try.
    override fun error(error: String) {
        toast(this, error)
    }

    override fun failure(message: String) {
        toast(this, message)
    }
}
