package com.pelvemex.mba.tsoperator.api

import android.content.Context
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.util.extentions.blockInput
import com.pelvemex.mba.tsoperator.util.extentions.visible
import retrofit2.Call

/**
 * Runs every API call of the app: shows the progress bar, blocks input and enqueues the call with a
 * [RetrofitCallback] that hands the answer to [apiCallListener] under [url].
 */
object ApiRepo {

    fun <T> callRetrofit(
        call: Call<out T>?,
        apiCallListener: ApiListener,
        url: String,
        context: Context,
        progressBar: ProgressBar,
        activity: AppCompatActivity
    ) {
        // The progress bar and input block go on before the call is enqueued. RetrofitCallback is
        // handed both.
        progressBar.visible()
        activity.blockInput()
        // The cast drops T. Listeners receive Any and cast it back according to url.
        @Suppress("UNCHECKED_CAST")
        (call as Call<Any>?)?.enqueue(RetrofitCallback(progressBar, activity, apiCallListener, url, context))
    }
}
