/*
 * Runs ApiRepo.callRetrofit on real Retrofit calls and checks which ApiListener callback each
 * outcome reaches. send hands a call to callRetrofit with an Answer recorder and waits with
 * idleUntil until any of the three callbacks fires. It then checks the progress bar ended hidden.
 * The tests cover a computed routes answer, a request turned down for a bad token, and a port with
 * nothing listening.
 */
package com.pelvemex.mba.tsoperator.api

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.idleUntil
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.available_routes.AvailableRoutesModel
import com.pelvemex.mba.tsoperator.server
import com.pelvemex.mba.tsoperator.startServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.net.ServerSocket
import java.time.LocalDate

/** The app's own ApiRepo.callRetrofit against the stand-in server: success, a refused request, an unreachable server. */
@RunWith(RobolectricTestRunner::class)
class ApiRepoTest {

    /**
     * Records what each callback received. send polls these fields to know when the call has
     * finished.
     */
    private class Answer : ApiListener {
        var url: String? = null
        var response: Any? = null
        var error: String? = null
        var failure: String? = null
        override fun success(url: String, response: Any) { this.url = url; this.response = response }
        override fun error(error: String) { this.error = error }
        override fun failure(message: String) { failure = message }
    }

    private lateinit var activity: AppCompatActivity
    private lateinit var progressBar: ProgressBar

    @Before
    fun setUp() {
        startServer()
        // A bare AppCompatActivity is enough to serve as callRetrofit's context.
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The bar is never attached to a layout; only its visibility is checked.
        progressBar = ProgressBar(activity)
    }

    private fun send(call: Call<*>): Answer {
        val answer = Answer()
        // The request's string form is passed as the url argument, and success is expected to hand
        // it back unchanged.
        ApiRepo.callRetrofit(call, answer, call.request().toString(), activity, progressBar, activity)
        assertTrue(idleUntil { answer.url != null || answer.error != null || answer.failure != null })
        assertEquals(View.GONE, progressBar.visibility)
        return answer
    }

    @Test
    fun computedAnswerReachesSuccess() {
        val tomorrow = LocalDate.now().plusDays(1)
        val call = APIClient.client!!.create(ApiInterface::class.java).availableRoutes("1", "3", tomorrow.toString())
        val answer = send(call)
        assertEquals(call.request().toString(), answer.url)
        val routes = (answer.response as AvailableRoutesModel).result!!
        // the data file's one Hyderabad -> Vijayawada service, on the date asked for
        assertEquals(listOf("Hyderabad" to "Vijayawada"), routes.map { it.origin to it.destination })
        // reservationId may print with a decimal part, e.g. 42.0, so only the text before the dot
        // is parsed. The pair's second value is the reservation's date.
        val reservation = server.reservation(routes[0].reservationId.toString().substringBefore(".").toLong())
        assertEquals(tomorrow, reservation!!.second)
    }

    @Test
    fun refusedRequestReachesError() {
        val answer = send(APIClient.client!!.create(ApiInterface::class.java).getCustomerBalance("no-such-token"))
        assertEquals(activity.getString(R.string.server_error), answer.error)
    }

    @Test
    fun unreachableServerReachesFailure() {
        // Binding port 0 picks a free port, and closing the socket at once leaves nothing
        // listening there, so the connection is refused.
        val port = ServerSocket(0).use { it.localPort }
        // Built by hand so only the base URL differs from the app's client. Callbacks are posted
        // to the main looper, the thread the test waits on.
        val api = Retrofit.Builder().baseUrl("http://127.0.0.1:$port/")
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .addConverterFactory(GsonConverterFactory.create()).build().create(ApiInterface::class.java)
        assertNotNull(send(api.aboutUs()).failure)
    }
}
