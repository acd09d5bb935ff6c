package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.DealForReservation
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,
        ApiListener, AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener,
        DialogMultiButtonListener {

    private lateinit var TAG: String
    private var resId: String? = null
    private var deviceId: String? = null
    private var authToken: String? = null
    private var phoneNumber: String? = null
    private var previousPnrNumber: String? = null
    private var seatsWithComma: String? = null
    private lateinit var couponType: String
    private lateinit var isAndroid: String
    private var useEDiscount: String? = null
    private lateinit var schedules: Result
    private var dealsUrl: String? = null
    private var previousPnrUrl: String? = null
    private var dealForReservation: DealForReservation? = null
    private var payGayUrl: String? = null

    private fun getUseETicket(): String? {
        val eTicketDiscount = dealForReservation?.eTicketDiscount
        val dealType = eTicketDiscount?.dealType
        useEDiscount = if (dealType != null) "true" else "false"
        return useEDiscount
    }

    private fun previousPnrApi() {
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val previousPnrCall: Call<JsonObject> =
            apiInterface.getPreviousPnr(authToken!!, previousPnrNumber, resId, seatsWithComma, phoneNumber)
        previousPnrUrl = previousPnrCall.request().toString()
        Log.d(TAG, "previousPnrCall: previousPnrUrl $previousPnrUrl")
        ApiRepo.callRetrofit(previousPnrCall,
                this, previousPnrUrl!!, this,
                findViewById(R.id.progress_bar), this)

    }

    private fun dealsForReservationApi() {
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val dealsCall: Call<DealForReservation> =
            apiInterface.dealForReservation(schedules.reservationId.toString(),
                    couponType, deviceId, authToken!!, isAndroid)
        dealsUrl = dealsCall.request().toString()
        Log.d(TAG, "dealsCall: dealsUrl $dealsUrl")
        ApiRepo.callRetrofit(dealsCall,
                this, dealsUrl!!, this,
                findViewById(R.id.progress_bar), this)

    }

    @Throws(UnsupportedEncodingException::class)
    private fun paymentApi(jsonObject: JsonObject) {
        val gson = GsonBuilder()
                .setLenient()
                .create()

        val retrofit: Retrofit = Retrofit.Builder()
                .baseUrl("http://203.0.113.2:3000/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson)).build()

        val bodyMap = HashMap<String, String>()
        val apiInterface: ApiInterface = retrofit.create(ApiInterface::class.java)
        for (keys in jsonObject.keySet()) {
            Log.d(TAG, "keys====> $keys  values===> ${jsonObject.get(keys).toString().replace("\"", "")}")
            if (jsonObject.get(keys).toString().contains("{")) {
                // Values holding JSON text are sent URL-encoded
                Log.d(TAG, "keys====> requestBody ${jsonObject.get(keys).asString.trim()}")
                val requestBody: String = URLEncoder.encode(jsonObject.get(keys).asString.trim(), "utf-8")
                bodyMap[keys] = requestBody
            } else if (jsonObject.get(keys).toString() == "null") {
                bodyMap[keys] = getString(R.string.empty).replace("\"", "")
            } else {
                bodyMap[keys] = jsonObject.get(keys).toString().trim().replace("\"", "")
            }
        }

        val paymentCall: Call<String> =
            apiInterface.payment(payGayUrl!!, bodyMap)
        payGayUrl = paymentCall.request().toString()
        Log.d(TAG, "paymentCall: payGayUrl $payGayUrl  ${bodyMap.size}")
        ApiRepo.callRetrofit(paymentCall,
                this, payGayUrl!!, this,
                findViewById(R.id.progress_bar), this)

    }

}
