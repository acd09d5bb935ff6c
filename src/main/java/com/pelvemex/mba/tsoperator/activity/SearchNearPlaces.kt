/*
 * Lets the user pick one of the bus's stages by typing part of its name or landmark, and returns
 * the stage's coordinates. Every text change, and the first call with an empty query, rebuilds
 * matches and sets a fresh adapter from it. A tap reads matches at the same position, so the list
 * and matches must always be built together.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pojo.service_details.StageDetail
import com.pelvemex.mba.tsoperator.util.common.getStageDetails

import kotlinx.android.synthetic.main.activity_search_near_places.*

/**
 * Finds a place to sort the dropping points by distance from it: a name box matched against the bus's stages
 * (no map service here). Answers with result code 1 and DATA = "lat#lng".
 */
class SearchNearPlaces : AppCompatActivity() {

    private var matches: List<StageDetail> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_near_places)
        etSearchPlace.doAfterTextChanged { showMatches(it.toString()) }
        lvPlaces.setOnItemClickListener { _, _, position, _ ->
            val place = matches[position]
            // The result code is 1, not RESULT_OK, so the caller must check for 1. The coordinates
            // are joined with #: latitude 12.97 and longitude 77.59 give "12.97#77.59".
            setResult(1, Intent().putExtra("DATA", "${place.latitude}#${place.longitude}"))
            finish()
        }
        showMatches("")
    }

    private fun showMatches(text: String) {
        // Stages that lack either coordinate are dropped, since there would be nothing to return.
        // The trimmed text is matched against name or landmark, ignoring case, and an empty query
        // matches every remaining stage.
        matches = getStageDetails().filter {
            !it.latitude.isNullOrEmpty() && !it.longitude.isNullOrEmpty() &&
                    ((it.name ?: "").contains(text.trim(), true) || (it.landmark ?: "").contains(text.trim(), true))
        }
        lvPlaces.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
            matches.map { if (it.landmark.isNullOrEmpty()) it.name else "${it.name} (${it.landmark})" })
    }
}
