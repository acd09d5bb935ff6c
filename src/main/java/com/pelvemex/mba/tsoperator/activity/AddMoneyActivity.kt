/*
 * Runs a two-step payment: onClick checks the amount and the chosen gateway, addMoneyApi asks the
 * server to set up the top-up, and success() passes the returned gateway address and form fields
 * to paymentApi, which posts them through a separate Retrofit instance that returns raw text. Each
 * request's string form is kept in addMoneyUrl or payGayUrl, and success() uses those fields to
 * tell the two answers apart. payGayType must be set by a gateway pick before the first call.
 * payGayUrl holds the gateway address only until paymentApi replaces it with the request string.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.PaymentOptionsAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.payment_html_response.HtmlResponse
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getPayGateWay
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import kotlinx.android.synthetic.main.activity_add_money.*
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Adds money to the wallet: an amount and a payment gateway (getPayGateWay) go to addMoney, whose
 * answer (pay_gay_url plus form fields) is posted to the gateway through `payment`; the gateway's page
 * opens in PaymentGatewayActivity in add-money mode.
 */
class AddMoneyActivity : AppCompatActivity(), View.OnClickListener, OnItemClickListener, ApiListener {

    private val TAG = AddMoneyActivity::class.java.simpleName
    /**
     * Request string of the addMoney call; success() compares its url argument with this to
     * recognise that answer.
     */
    private var addMoneyUrl = ""
    /**
     * First holds the gateway address from the addMoney answer, then the request string of the
     * payment call sent to that address.
     */
    private var payGayUrl = ""
    /**
     * Gateway type id from getPayGateWay() for the picked row; it stays null until a row is
     * picked, and while it is null the Add button only shows a prompt.
     */
    private var payGayType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_money)
        tv_back.text = getString(R.string.addMoney)
        btn_back.setOnClickListener(this)
        btnAddMoney.setOnClickListener(this)
        recycler_payment_options.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recycler_payment_options.adapter = PaymentOptionsAdapter(this, this, getPayGateWay())
    }

    override fun onClick(view: View, position: Int) {
        // the adapter's own selection: its click handler reports the position after notifyDataSetChanged (-1)
        if (view.tag == PaymentOptionsAdapter.TAG)
            // Reads the adapter's lastSelectedPosition rather than the position argument, and
            // looks the id up in a fresh getPayGateWay() list, so both lists must keep the same
            // order.
            payGayType = getPayGateWay()[(recycler_payment_options.adapter as PaymentOptionsAdapter).lastSelectedPosition].payGayTypeId
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> onBackPressed()
            R.id.btnAddMoney -> {
                val amount = etAmount.text.toString().trim()
                // Text that does not parse as a number counts as 0.0, so "abc" and "0" both get
                // the prompt and "25" goes on.
                if ((amount.toDoubleOrNull() ?: 0.0) <= 0.0)
                    toast(this, "Please enter an amount")
                else if (payGayType == null)
                    toast(this, "Please select a payment gateway")
                else if (isNetworkAvailable(this))
                    addMoneyApi(amount)
                else
                    noNetworkToast(this)
            }
        }
    }

    private fun addMoneyApi(amount: String) {
        val authToken = ModelPreferencesManager.getLoginResponse()?.body?.customer?.authenticationToken ?: ""
        val call = APIClient.client!!.create(ApiInterface::class.java).addMoney(authToken, amount, payGayType!!)
        addMoneyUrl = call.request().toString()
        Log.d(TAG, "addMoneyCall: addMoneyUrl $addMoneyUrl")
        ApiRepo.callRetrofit(call, this, addMoneyUrl, this, progress_bar, this)
    }

    private fun paymentApi(jsonObject: JsonObject) {
        // A separate client with the scalars converter, so the gateway's reply comes back as plain
        // text rather than parsed JSON; its callbacks are posted to the main thread.
        val retrofit = Retrofit.Builder().baseUrl(APIClient.BASE_URL)
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .addConverterFactory(ScalarsConverterFactory.create()).build()
        val fields = HashMap<String, String>()
        for (key in jsonObject.keySet()) {
            // toString() gives the JSON text of the value, so every double quote is stripped: a
            // string "abc" becomes abc, and a number 100 stays 100.
            fields[key] = jsonObject.get(key).toString().replace("\"", "")
        }
        val call = retrofit.create(ApiInterface::class.java).payment(payGayUrl, fields)
        payGayUrl = call.request().toString()
        Log.d(TAG, "paymentCall: payGayUrl $payGayUrl")
        ApiRepo.callRetrofit(call, this, payGayUrl, this, progress_bar, this)
    }

    override fun success(url: String, response: Any) {
        if (url == addMoneyUrl) {
            val jsonResponse = response as JsonObject
            if (jsonResponse.has("pay_gay_url")) {
                payGayUrl = jsonResponse.get("pay_gay_url").toString().replace("\"", "")
                // The fields left after removing the address are the form fields posted to the
                // gateway.
                jsonResponse.remove("pay_gay_url")
                paymentApi(jsonResponse)
            } else if (jsonResponse.has("message")) {
                toast(this, jsonResponse.get("message").toString().replace("\"", ""))
            }
        } else if (url == payGayUrl) {
            val intent = Intent(this, PaymentGatewayActivity::class.java)
            intent.putExtra("ADDMONEY", "ADDMONEY")
            // The gateway's raw reply text is handed over as the page body.
            intent.putExtra(getString(R.string.HTML_BODY), HtmlResponse().apply { htmlBody = response.toString() })
            startActivity(intent)
            // Finished, so going back from the gateway page does not return to this form.
            finish()
        }
    }

    override fun error(error: String) {
        toast(this, error)
    }

    override fun failure(message: String) {
        toast(this, message)
    }
}
