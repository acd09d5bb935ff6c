/*
 * Sends cancellationPolicy once from onCreate when the network is available. When success()
 * receives the answer matching the stored request string, it sets a CancellationPolicyAdapter over
 * the returned list. Errors and failures are only shown as toasts, and the list then stays empty.
 */
package com.pelvemex.mba.tsoperator.activity

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.CancellationPolicyAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.cancellation_policies.CancellationPolicyModel
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import kotlinx.android.synthetic.main.activity_cancellation_policies.*

/** The operator's cancellation policies (cancellationPolicy). */
class CancellationPoliciesActivity : AppCompatActivity(), View.OnClickListener, ApiListener {

    private val TAG = CancellationPoliciesActivity::class.java.simpleName
    // Assigned in cancellationPolicyApi before the call starts; without a network it is never set,
    // and no callback arrives to read it.
    private lateinit var cancellationPolicyUrl: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cancellation_policies)
        tv_back.text = getString(R.string.cancellationPolicies)
        btn_back.setOnClickListener(this)
        // No adapter is attached until the answer arrives.
        recycler_cancellation_policies.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        if (isNetworkAvailable(this))
            cancellationPolicyApi()
        else
            noNetworkToast(this)
    }

    private fun cancellationPolicyApi() {
        val call = APIClient.client!!.create(ApiInterface::class.java).cancellationPolicy()
        // The request string is kept so success() can recognise this answer.
        cancellationPolicyUrl = call.request().toString()
        Log.d(TAG, "cancellationPolicyCall: cancellationPolicyUrl $cancellationPolicyUrl")
        ApiRepo.callRetrofit(call, this, cancellationPolicyUrl, this, progress_bar, this)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.btn_back) onBackPressed()
    }

    // The cast checks only that the response is a List; the element type is assumed.
    @Suppress("UNCHECKED_CAST")
    override fun success(url: String, response: Any) {
        if (url == cancellationPolicyUrl) {
            recycler_cancellation_policies.adapter =
                CancellationPolicyAdapter(this, response as List<CancellationPolicyModel>)
        }
    }

    override fun error(error: String) {
        toast(this, error)
    }

    override fun failure(message: String) {
        toast(this, message)
    }
}
