/*
 * Builds a rating form from the server's feedback questions and posts the answers for one PNR.
 * onCreate reads the PNR from the intent and loads the questions. success adds one inflated row
 * per question and keeps its RatingBar under the question id in ratingBars. submitRating refuses
 * to send until every bar has at least one star, then puts the bars, the PNR and the free-text
 * feedback into one JSON body. The reply to that post shows a message and closes the screen.
 */
package com.pelvemex.mba.tsoperator.activity

import android.os.Bundle
import android.util.Log
import android.widget.RatingBar
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.update_rating.UpdateFeedbackRating
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import kotlinx.android.synthetic.main.activity_rate_service.*
import kotlinx.android.synthetic.main.item_rate_query.view.*
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Rates a past trip: each journey feedback question (feedbackQueries, `[{"<id>": "<question>"}, ...]`) gets
 * 1 to 5 stars; the ratings go to updateFeedbackRating as `{"<id>": stars, ..., "pnr_number", "feedback"}`.
 */
class RateServiceActivity : AppCompatActivity(), ApiListener {
    private val TAG = RateServiceActivity::class.java.simpleName
    private var pnrNumber = ""
    private var queriesUrl = ""
    private var ratingUrl = ""
    /**
     * LinkedHashMap keeps the questions in display order in the JSON body. A repeated id replaces
     * the earlier bar, so only the last row with that id is sent.
     */
    private val ratingBars = LinkedHashMap<String, RatingBar>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rate_service)
        pnrNumber = intent.getStringExtra(getString(R.string.PNR_NUMBER)) ?: ""
        img_back.setOnClickListener { finish() }
        btnSubmitRating.setOnClickListener { submitRating() }
        if (isNetworkAvailable()) feedbackQueriesApi() else noNetworkToast()
    }

    private fun feedbackQueriesApi() {
        val call = APIClient.client!!.create(ApiInterface::class.java).feedbackQueries()
        queriesUrl = call.request().toString()
        ApiRepo.callRetrofit(call, this, queriesUrl, this, progress_bar, this)
    }

    private fun submitRating() {
        // An empty map means no questions have arrived or there were none, so nothing is sent. For
        // example, three bars rated 4, 0 and 5 stop here because of the 0.
        if (ratingBars.isEmpty() || ratingBars.values.any { it.rating < 1 }) {
            toast("Please rate every question")
            return
        }
        if (!isNetworkAvailable()) {
            noNetworkToast()
            return
        }
        val ratings = JsonObject()
        // Stars are sent as whole numbers, and toInt drops any fraction: 3.5 becomes 3.
        ratingBars.forEach { (id, ratingBar) -> ratings.addProperty(id, ratingBar.rating.toInt()) }
        ratings.addProperty("pnr_number", pnrNumber)
        ratings.addProperty("feedback", etFeedback.text.toString())
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), ratings.toString())
        // The PNR is passed as its own argument and also sits inside the JSON body.
        val call = APIClient.client!!.create(ApiInterface::class.java).updateFeedbackRating(pnrNumber, "", body)
        ratingUrl = call.request().toString()
        ApiRepo.callRetrofit(call, this, ratingUrl, this, progress_bar, this)
    }

    override fun success(url: String, response: Any) {
        if (url == queriesUrl) {
            // Each array element is an object, and every entry in it becomes one row, so an
            // element with two entries gives two questions.
            for (query in response as JsonArray) {
                for ((id, text) in query.asJsonObject.entrySet()) {
                    val row = layoutInflater.inflate(R.layout.item_rate_query, layoutQueries, false)
                    row.tvQuery.text = text.asString
                    layoutQueries.addView(row)
                    ratingBars[id] = row.ratingQuery
                }
            }
        } else if (url == ratingUrl) {
            // When the server sends no message, a fixed thank-you is shown instead; the screen
            // closes either way.
            toast((response as UpdateFeedbackRating).message ?: "Thank you for your feedback")
            finish()
        }
    }

    override fun error(error: String) {
        toast(error)
    }

    override fun failure(message: String) {
        Log.d(TAG, "failure $message")
        toast(message)
    }
}
