/*
 * Bridges a Retrofit call to an ApiListener and tags each success with the url string given at
 * construction, so a listener shared by several requests learns which one answered. When the call
 * comes from APIClient's Retrofit, the callbacks run on the main looper, where the progress bar
 * and input calls must run.
 */
package com.pelvemex.mba.tsoperator.api

import android.content.Context
import android.util.Log
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.unBlockInput
import kotlin.io.readText
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A generic implementation of [Callback] that hides the progress bar, unblocks input and forwards
 * success, server errors and failures to the [ApiListener].
 */
class RetrofitCallback(
    private val progressBar: ProgressBar,
    private val appCompatActivity: AppCompatActivity,
    private val apiListener: ApiListener,
    private val url: String,
    private val context: Context
) : Callback<Any> {

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        progressBar.gone()
        appCompatActivity.unBlockInput()
        if (response.isSuccessful) {
            // A successful response with no body reaches no listener method, even though the
            // progress bar is already hidden.
            response.body()?.let { apiListener.success(url, it) }
        } else {
            // Only the log sees the server's error text; the listener always gets the generic
            // server_error string.
            Log.d("ApiRepo", response.errorBody()!!.charStream().readText())
            apiListener.error(context.getString(R.string.server_error))
        }
    }

    override fun onFailure(call: Call<Any>, t: Throwable) {
        // A failure with no message falls back to the server_error string.
        apiListener.failure(t.message ?: context.getString(R.string.server_error))
        progressBar.gone()
        appCompatActivity.unBlockInput()
        Log.d("Failure", t.message.toString())
    }
}
