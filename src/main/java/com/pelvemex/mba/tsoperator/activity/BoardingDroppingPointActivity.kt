/*
 * Builds its list from getBoarding() or getDropping(), depending on the CITY_SELECTION_TYPE extra,
 * and copies each stage into a Stage with its id turned into a string. A row click writes the
 * point's id and name under the boarding or dropping preference keys, returns them in a RESULT_OK
 * intent, and finishes.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.BoardingPointsAdapter
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getBoarding
import com.pelvemex.mba.tsoperator.util.common.getDropping

import kotlinx.android.synthetic.main.activity_boarding_dropping_point.*

/**
 * BPDP mode (fares by boarding and dropping point): picks the boarding (SOURCE_SELECTION) or dropping
 * (DESTINATION_SELECTION) point of the bus CoachActivity shows, stores its id and name and hands them back.
 */
class BoardingDroppingPointActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener {

    private val TAG = BoardingDroppingPointActivity::class.java.simpleName
    // True unless the extra is exactly DESTINATION_SELECTION, so a missing or unknown extra means
    // the boarding list.
    private var isBoarding = true
    // Filled once in onCreate; click positions index into it.
    private val pointsList: ArrayList<Stage> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_boarding_dropping_point)
        isBoarding = intent.getStringExtra(getString(R.string.CITY_SELECTION_TYPE)) != getString(R.string.DESTINATION_SELECTION)
        tvPointTitle.text = getString(if (isBoarding) R.string.selectBoarding else R.string.selectDropping)
        for (stage in if (isBoarding) getBoarding() else getDropping()) {
            pointsList.add(Stage().apply {
                // The id is stored as text, so the value saved in preferences and returned to the
                // caller is a string.
                id = stage.id.toString()
                name = stage.name
                landMark = stage.landmark
                time = stage.time
            })
        }
        rvPoints.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvPoints.adapter = BoardingPointsAdapter(this, this, pointsList, TAG, -1)
        img_back.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.img_back) onBackPressed()
    }

    override fun onClick(view: View, position: Int) {
        val point = pointsList[position]
        // CoachActivity re-reads these when it resumes
        ModelPreferencesManager.putString(if (isBoarding) "pref boarding id" else "pref dropping id", point.id)
        ModelPreferencesManager.putString(if (isBoarding) "pref boarding" else "pref dropping", point.name)
        val data = Intent()
        // The selectBoarding or selectDropping text tells the caller which kind of point was
        // picked.
        data.putExtra(getString(R.string.SELECTED_CITY_TYPE), getString(if (isBoarding) R.string.selectBoarding else R.string.selectDropping))
        data.putExtra(getString(R.string.SELECTED_CITY_DETAILS), point.name)
        data.putExtra(getString(R.string.SELECTED_CITY_ID), point.id)
        setResult(RESULT_OK, data)
        finish()
    }
}
