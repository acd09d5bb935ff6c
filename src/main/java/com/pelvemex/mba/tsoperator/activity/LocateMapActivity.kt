/*
 * Shows a boarding or dropping point passed in the intent and opens it in a map app. onCreate
 * copies the name and coordinates from the extras into fields and picks the title. openMap later
 * builds a geo URI from those fields.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.util.extentions.toast
import kotlinx.android.synthetic.main.activity_locate_map.*

/**
 * Shows a boarding or dropping point of a booked ticket and hands its coordinates to the phone's map app.
 */
class LocateMapActivity : AppCompatActivity() {
    private var pointName = ""
    private var latitude = ""
    private var longitude = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_locate_map)
        pointName = intent.getStringExtra(getString(R.string.BoardingPoint)) ?: ""
        latitude = intent.getStringExtra(getString(R.string.LATITUDE)) ?: ""
        longitude = intent.getStringExtra(getString(R.string.LONGITUDE)) ?: ""

        // Any value other than the DroppingPoint string, including a missing extra, gives the
        // boarding title.
        tvLocateTitle.text = if (intent.getStringExtra(getString(R.string.BOARDING_OR_DROPPING)) == getString(R.string.DroppingPoint))
            "Dropping Point" else "Boarding Point"
        tvPointName.text = pointName
        tvLandmark.text = intent.getStringExtra(getString(R.string.LANDMARK))

        img_back.setOnClickListener { finish() }
        btnOpenMap.setOnClickListener { openMap() }
    }

    private fun openMap() {
        // The URI centres the map on the point and sets a labelled pin there. The name is encoded
        // so that spaces and reserved characters stay inside the label. For example, latitude
        // 12.9, longitude 77.6 and name "Bus Stand" give geo:12.9,77.6?q=12.9,77.6(Bus%20Stand).
        val uri = Uri.parse("geo:$latitude,$longitude?q=$latitude,$longitude(${Uri.encode(pointName)})")
        try {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            toast("No map app found")
        }
    }
}
