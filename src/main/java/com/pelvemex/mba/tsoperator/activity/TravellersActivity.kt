/*
 * Collects passenger and contact details for the selected seats and passes them to
 * PaymentDetailsActivity. onCreate builds one form row for each onward seat and, on a round trip,
 * for each return seat, tagging each row with its SeatDetail. For a logged-in customer it prefills
 * phone and e-mail and, when the customer has a token, fetches the saved travellers as chips that
 * fill the first unnamed row. proceed checks every row and then the contact fields. It then builds
 * a SeatDetails with the seats, the optional return seats and the contacts, and starts payment
 * with it and the option flags.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.existing_travellers.GetTravellers
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.service_details.SeatDetail
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getSelectedSeats
import com.pelvemex.mba.tsoperator.util.common.getSelectedSeatsReturn
import com.pelvemex.mba.tsoperator.util.common.isEmailValid
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible

import kotlinx.android.synthetic.main.activity_travellers.*
import kotlinx.android.synthetic.main.child_traveller_form.view.*

/**
 * Passenger details: one form row per selected seat (onward, then return on a round trip), the contact details,
 * the traveller's saved travellers to fill a row, then PaymentDetailsActivity.
 */
class TravellersActivity : AppCompatActivity(), ApiListener, View.OnClickListener {

    private val TAG = TravellersActivity::class.java.simpleName
    private var source = ""
    private var destination = ""
    private var authToken = ""
    // Set to true only when AppData reports a round trip and a return date is stored. Otherwise no
    // return rows are built and no seatsReturn is sent.
    private var isRoundTrip = false
    private var travellersUrl = ""
    // Rows are kept in seat order, and readRows turns them into passengers in that same order.
    private val onwardRows = ArrayList<View>()
    private val returnRows = ArrayList<View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_travellers)
        source = intent.getStringExtra(getString(R.string.SOURCE)) ?: ""
        destination = intent.getStringExtra(getString(R.string.DESTINATION)) ?: ""
        isRoundTrip = AppData.isRoundTrip() && !ModelPreferencesManager.getString("pref return date").isNullOrEmpty()
        ModelPreferencesManager.getLoginResponse()?.body?.customer?.let {
            authToken = it.authenticationToken ?: ""
            etMobileNumber.setText(it.mobileNumber)
            etEmail.setText(it.email)
        }

        for (seat in getSelectedSeats()) onwardRows.add(addRow(seat, "Seat"))
        if (isRoundTrip) {
            for (seat in getSelectedSeatsReturn()) returnRows.add(addRow(seat, "Return seat"))
        }
        if (AppData.sendBookingViaWhatsapp) chkWhatsapp.visible() else chkWhatsapp.gone()
        img_back.setOnClickListener(this)
        btnProceed.setOnClickListener(this)

        // Saved travellers are fetched only when the stored customer has a token; without one, no
        // chips appear.
        if (authToken.isNotEmpty()) travellersApi()
    }

    private fun addRow(seat: SeatDetail, label: String): View {
        val row = layoutInflater.inflate(R.layout.child_traveller_form, layoutPassengers, false)
        row.tvSeatLabel.text = "$label ${seat.number}"
        // The tag ties the seat to its row, so readRows gets the number and fare without a
        // separate index.
        row.tag = seat
        layoutPassengers.addView(row)
        return row
    }

    private fun travellersApi() {
        val travellersCall = APIClient.getClient()!!.create(ApiInterface::class.java).getTravellers("", "", authToken)
        travellersUrl = travellersCall.request().toString()
        ApiRepo.callRetrofit(travellersCall, this, travellersUrl, this, progress_bar, this)
    }

    override fun success(url: String, response: Any) {
        if (url == travellersUrl) {
            // A null traveller list stops here. An empty one adds no chips and leaves the title as
            // the layout set it.
            val travellers = (response as GetTravellers).travellers ?: return
            if (travellers.isNotEmpty()) tvExistingTitle.visible()
            for (traveller in travellers) {
                val chip = layoutInflater.inflate(R.layout.child_existing_traveller, layoutExistingTravellers, false) as TextView
                chip.text = traveller.name
                chip.setOnClickListener { fillRow(traveller) }
                layoutExistingTravellers.addView(chip)
            }
        }
    }

    // a saved traveller fills the first row without a name
    private fun fillRow(traveller: Seats) {
        // Onward rows are searched before return rows. When every row already has a name, the tap
        // does nothing.
        val row = (onwardRows + returnRows).firstOrNull { it.etPassengerName.text.isEmpty() } ?: return
        row.etPassengerName.setText(traveller.name)
        row.etPassengerAge.setText(traveller.age)
        // Any sex other than "F", including null, checks the male button.
        row.rgGender.check(if (traveller.sex == "F") R.id.rbFemale else R.id.rbMale)
    }

    override fun error(error: String) {
        toast(error)
    }

    override fun failure(message: String) {
        toast(message)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back -> onBackPressed()
            R.id.btnProceed -> proceed()
        }
    }

    private fun proceed() {
        // If either list fails, the method stops after that list's toast. Without a round trip,
        // returnRows is empty and gives an empty list, which is never attached.
        val seats = readRows(onwardRows) ?: return
        val seatsReturn = readRows(returnRows) ?: return
        val mobileNumber = etMobileNumber.text.toString().trim()
        val email = etEmail.text.toString().trim()
        if (mobileNumber.isEmpty()) {
            toast("Please enter the mobile number")
            return
        }
        if (!isEmailValid(email)) {
            toast("Please enter a valid email")
            return
        }
        val seatDetails = SeatDetails()
        seatDetails.seats = seats
        // Return seats are attached only on a round trip, and they hold the return rows already
        // checked above.
        if (isRoundTrip) seatDetails.seatsReturn = seatsReturn
        seatDetails.contacts = Contacts().apply {
            this.mobileNumber = mobileNumber
            this.email = email
            emergencyName = etEmergencyName.text.toString().trim()
        }

        val intent = Intent(this, PaymentDetailsActivity::class.java)
        intent.putExtra(getString(R.string.SOURCE), source)
        intent.putExtra(getString(R.string.DESTINATION), destination)
        // SeatDetails travels as a single extra, so the payment screen gets the seats, return
        // seats and contacts together under SEAT_DETAILS.
        intent.putExtra(getString(R.string.SEAT_DETAILS), seatDetails)
        intent.putExtra(getString(R.string.IS_WAKEUP_ON), chkWakeup.isChecked)
        intent.putExtra(getString(R.string.IS_WHATSAPP_ENABLED), chkWhatsapp.isChecked)
        // The GST fields use literal keys instead of string resources, so the payment screen must
        // read these exact names.
        intent.putExtra("gst_id", etGstId.text.toString().trim())
        intent.putExtra("gst_name", etGstName.text.toString().trim())
        startActivity(intent)
    }

    // the passengers of these rows, or null (with a toast) when a field is missing
    private fun readRows(rows: List<View>): ArrayList<Seats>? {
        val seats = ArrayList<Seats>()
        for (row in rows) {
            val seat = row.tag as SeatDetail
            val name = row.etPassengerName.text.toString().trim()
            val age = row.etPassengerAge.text.toString().trim()
            val gender = row.rgGender.checkedRadioButtonId
            // The first missing field of the first incomplete row decides the message. For
            // example, seat 4 with a name but no age gives the age message for seat 4, and no
            // later row is checked.
            val message = when {
                name.isEmpty() -> "Please enter the name of the passenger on seat ${seat.number}"
                age.isEmpty() -> "Please enter the age of the passenger on seat ${seat.number}"
                // checkedRadioButtonId returns -1 when no gender button is checked.
                gender == -1 -> "Please select the gender of the passenger on seat ${seat.number}"
                else -> null
            }
            if (message != null) {
                toast(message)
                return null
            }
            seats.add(Seats().apply {
                seatNumber = seat.number
                this.name = name
                this.age = age
                // Any checked button other than rbFemale is sent as "M".
                sex = if (gender == R.id.rbFemale) "F" else "M"
                fare = seat.fare
            })
        }
        return seats
    }
}
