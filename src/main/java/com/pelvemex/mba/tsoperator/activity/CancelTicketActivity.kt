/*
 * Works through three requests in order. The PNR lookup stores the ticket and builds one check box
 * per passenger seat, the charges and cancel buttons read the ticked boxes, and success() sorts
 * the answers by comparing its url with the three stored request strings. The ticket field is
 * replaced only by a lookup that returned a non-empty ticket number. cancelTicketApi chooses
 * between cancelling the whole ticket or some seats, and between the wallet and plain variants,
 * from the ticked count and the ticket's walletBooking flag.
 */
package com.pelvemex.mba.tsoperator.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CheckBox

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.cancellation_policies.CancelDataPojo
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible

import kotlinx.android.synthetic.main.activity_cancel_ticket.*

/*
 * Cancel a ticket (More tab): find it by PNR, choose its seats, see the cancellation charges, cancel all of them or some,
 * and see the refund. A ticket paid from the wallet is refunded to the wallet (the *Wallet / *ForWallet calls).
 */
class CancelTicketActivity : AppCompatActivity(), View.OnClickListener, ApiListener {

    private val TAG = CancelTicketActivity::class.java.simpleName
    private var ticketDetailsUrl = ""
    private var cancellationChargesUrl = ""
    private var cancelTicketUrl = ""
    // Starts empty; it is overwritten only by a lookup whose ticket number is non-empty, and the
    // charges and cancel requests read it.
    private var ticket = TicketDetailsModel()

    // Applies colours from the saved app colour response to the toolbar, title and three buttons;
    // nothing changes when no colour response is saved.
    fun setColorTheme() {
        ModelPreferencesManager.getAppColorResponse()?.let {
            changeColorCode(it.navBgColor, toolbar, 3, it.textTitleColor)
            changeColorCode(it.textFieldPlaceholderColor, tv_back, 0, it.textFieldPlaceholderColor)
            changeColorCode(it.iconsAndButtonsColor, btnGetDetails, 11, it.textTitleColor)
            changeColorCode(it.iconsAndButtonsColor, btnCancellationCharges, 11, it.textTitleColor)
            changeColorCode(it.iconsAndButtonsColor, btnCancelTicket, 11, it.textTitleColor)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cancel_ticket)
        tv_back.text = getString(R.string.cancel_ticket_title)
        btn_back.setOnClickListener(this)
        btnGetDetails.setOnClickListener(this)
        btnCancellationCharges.setOnClickListener(this)
        btnCancelTicket.setOnClickListener(this)
        setColorTheme()
    }

    /** The seat numbers whose boxes are ticked. */
    private fun selectedSeats(): List<String> = (0 until layoutSeats.childCount)
        .map { layoutSeats.getChildAt(it) as CheckBox }.filter { it.isChecked }.map { it.tag.toString() }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> onBackPressed()

            R.id.btnGetDetails -> {
                if (etPnrNumber.text.toString().trim().isEmpty()) {
                    toast(this, "Please enter PNR number")
                } else if (etEmailMobile.text.toString().trim().isEmpty()) {
                    toast(this, "Please enter email or mobile number")
                } else if (isNetworkAvailable(this)) {
                    // The PNR and the email or mobile text are trimmed before sending.
                    val call = APIClient.getClient()!!.create(ApiInterface::class.java)
                        .ticketDetails(etPnrNumber.text.toString().trim(), etEmailMobile.text.toString().trim(), "")
                    ticketDetailsUrl = call.request().toString()
                    Log.d(TAG, "ticketDetailsCall: ticketDetailsUrl $ticketDetailsUrl")
                    ApiRepo.callRetrofit(call, this, ticketDetailsUrl, this, progress_bar, this)
                } else {
                    noNetworkToast(this)
                }
            }

            R.id.btnCancellationCharges -> {
                // Boxes come only from showTicket, which runs only after ticket has a non-empty
                // number, so ticket.ticketNumber is set once any seat can be ticked.
                if (selectedSeats().isEmpty()) {
                    toast(this, "Please select seats to cancel")
                } else if (isNetworkAvailable(this)) {
                    // Seat numbers go as one comma-joined string; for example, seats 4 and 5 are
                    // sent as "4,5".
                    val call = APIClient.getClient()!!.create(ApiInterface::class.java)
                        .getCancellationChargesDetails(ticket.ticketNumber!!, selectedSeats().joinToString(","))
                    cancellationChargesUrl = call.request().toString()
                    ApiRepo.callRetrofit(call, this, cancellationChargesUrl, this, progress_bar, this)
                } else {
                    noNetworkToast(this)
                }
            }

            R.id.btnCancelTicket -> {
                if (selectedSeats().isEmpty()) {
                    toast(this, "Please select seats to cancel")
                } else if (isNetworkAvailable(this)) {
                    cancelTicketApi(selectedSeats())
                } else {
                    noNetworkToast(this)
                }
            }
        }
    }

    private fun cancelTicketApi(seats: List<String>) {
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val pnr = ticket.ticketNumber!!
        val contact = etEmailMobile.text.toString().trim()
        val travelDate = ticket.travelDate ?: ""
        // A null walletBooking counts as false, so only an explicit true refunds to the wallet.
        val toWallet = ticket.walletBooking == true
        val refundType = if (toWallet) "wallet" else "original_payment_mode"
        // Only the two wallet variants below send the token.
        val authToken = ModelPreferencesManager.getLoginResponse()?.body?.customer?.authenticationToken ?: ""
        // Full cancellation means every box is ticked: with 3 seats shown, 3 ticked picks a
        // confirm call, and 2 ticked picks a partial call carrying those 2 seats.
        val all = seats.size == layoutSeats.childCount
        val call = when {
            all && toWallet -> apiInterface.confirmCancellationTicketForWallet(pnr, contact, travelDate, refundType, authToken)
            all -> apiInterface.confirmCancellationTicket(pnr, contact, travelDate, refundType)
            toWallet -> apiInterface.cancelTicketPartiallyWallet(pnr, contact, travelDate, refundType, authToken, seats.joinToString(","))
            else -> apiInterface.cancelTicketPartially(pnr, contact, travelDate, refundType, seats.joinToString(","))
        }
        cancelTicketUrl = call.request().toString()
        Log.d(TAG, "cancelTicketCall: cancelTicketUrl $cancelTicketUrl")
        ApiRepo.callRetrofit(call, this, cancelTicketUrl, this, progress_bar, this)
    }

    private fun showTicket() {
        tvTicketInfo.text = "${ticket.origin} - ${ticket.destination}\n${ticket.travelDate}\nStatus: ${ticket.ticketStatus}"
        // Old boxes are removed first, so a second lookup does not add seats twice; a null
        // passenger list leaves no boxes.
        layoutSeats.removeAllViews()
        ticket.passengerDetails?.forEach {
            val checkBox = CheckBox(this)
            checkBox.text = "Seat ${it.seatNumber}  ${it.name ?: ""}"
            // The tag holds the seat number that selectedSeats sends.
            checkBox.tag = it.seatNumber
            layoutSeats.addView(checkBox)
        }
        // Charges and refund text from a previous ticket are cleared.
        tvCancellationCharges.text = getString(R.string.empty)
        gone(tvRefund)
        visible(layoutTicketDetails)
    }

    override fun success(url: String, response: Any) {
        when (url) {
            ticketDetailsUrl -> {
                val ticketDetails = response as TicketDetailsModel
                // An empty or missing ticket number marks a failed lookup, and the earlier ticket
                // stays in place.
                if (!ticketDetails.ticketNumber.isNullOrEmpty()) {
                    ticket = ticketDetails
                    showTicket()
                } else {
                    gone(layoutTicketDetails)
                    toast(this, ticketDetails.message ?: "Ticket not found")
                }
            }

            cancellationChargesUrl -> {
                val cancelData = response as CancelDataPojo
                // Only code 200 counts as success; otherwise the server message, or a generic
                // error, is shown.
                if (cancelData.code == 200) {
                    tvCancellationCharges.text =
                        "Cancellation charges: ${cancelData.cancellationCharges}\nRefund amount: ${cancelData.refundAmount}"
                } else {
                    toast(this, cancelData.message ?: getString(R.string.server_error))
                }
            }

            cancelTicketUrl -> {
                val cancelData = response as CancelDataPojo
                if (cancelData.code == 200) {
                    // The details panel is hidden after a cancellation, while ticket and its boxes
                    // are kept.
                    gone(layoutTicketDetails)
                    tvRefund.text = "Refund amount: ${cancelData.refundAmount}\n${cancelData.message ?: ""}"
                    visible(tvRefund)
                } else {
                    toast(this, cancelData.message ?: getString(R.string.server_error))
                }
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
