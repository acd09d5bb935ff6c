/*
 * Shows a date picker whose earliest date is today, or the onward date for a round-trip return. It
 * returns the picked date as text in DATE_FORMAT_D_M_Y, together with this screen's tag.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.util.constants.DATE_FORMAT_D_M_Y
import kotlinx.android.synthetic.main.activity_calendar.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CalendarActivity : AppCompatActivity() {

    companion object {
        const val TAG = "CalendarActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar)

        val sdf = SimpleDateFormat(DATE_FORMAT_D_M_Y, Locale.getDefault())
        // a return date starts at (and may not come before) the onward date; any other date at today
        val start = Calendar.getInstance()
        if (intent.getStringExtra(getString(R.string.TRIP_TYPE)) == "Round") {
            intent.getStringExtra(getString(R.string.ONWARDS_DATE))?.let {
                try {
                    // If the onward date cannot be parsed, start keeps today and the failure is
                    // only logged.
                    start.time = sdf.parse(it)!!
                } catch (e: Exception) {
                    Log.d(TAG, "onward date $it: ${e.message}")
                }
            }
        }
        calendarDatePicker.minDate = start.timeInMillis
        calendarDatePicker.updateDate(
            start.get(Calendar.YEAR),
            start.get(Calendar.MONTH),
            start.get(Calendar.DAY_OF_MONTH)
        )

        btnCalendarDone.setOnClickListener {
            val picked = Calendar.getInstance()
            // Calendar.getInstance() keeps the current time of day, but only the day, month and
            // year reach the formatted result.
            picked.set(calendarDatePicker.year, calendarDatePicker.month, calendarDatePicker.dayOfMonth)
            val data = Intent()
            // The tag lets the caller tell this result apart from other screens' results.
            data.putExtra(getString(R.string.SCREEN_TAG), TAG)
            data.putExtra(getString(R.string.CALENDER_DATE), sdf.format(picked.time))
            setResult(RESULT_OK, data)
            finish()
        }
    }
}
