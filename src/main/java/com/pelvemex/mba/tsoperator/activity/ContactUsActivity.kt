/*
 * Fetches the operator's branches from the contactUs endpoint and lists them by city in a vertical
 * RecyclerView. onCreate sets up the toolbar and the list, and it starts the request only when a
 * network is available. contactUsApi keeps the request's string form in contactUsUrl. success
 * checks the returned url against it before it reads the response, then groups the branches into
 * ContactUsCity items for ContactUsCityAdapter. Errors and failures only show a toast.
 */
package com.pelvemex.mba.tsoperator.activity

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.ContactUsCityAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.contact_us.ContactUs
import com.pelvemex.mba.tsoperator.pojo.contact_us.ContactUsCity
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import kotlinx.android.synthetic.main.activity_contact_us.*

/** The operator's branches (contactUs), grouped by city. */
class ContactUsActivity : AppCompatActivity(), View.OnClickListener, ApiListener {

    private val TAG = ContactUsActivity::class.java.simpleName
    // Holds the request's string form, which success compares with the url it is given to know
    // that this call answered.
    private lateinit var contactUsUrl: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)
        tv_back.text = getString(R.string.contactUs)
        btn_back.setOnClickListener(this)
        recycler_contact_us.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        if (isNetworkAvailable(this))
            contactUsApi()
        else
            noNetworkToast(this)
    }

    private fun contactUsApi() {
        val call = APIClient.client!!.create(ApiInterface::class.java).contactUs()
        contactUsUrl = call.request().toString()
        Log.d(TAG, "contactUsCall: contactUsUrl $contactUsUrl")
        ApiRepo.callRetrofit(call, this, contactUsUrl, this, progress_bar, this)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.btn_back) onBackPressed()
    }

    // The cast only checks that the response is a List, because generic types are erased at
    // runtime; an element of another type fails only when groupBy reads its cityName.
    @Suppress("UNCHECKED_CAST")
    override fun success(url: String, response: Any) {
        if (url == contactUsUrl) {
            // groupBy keeps the order in which cities first appear, and the order of branches
            // within each city. A branch with a null cityName goes under the empty name. For
            // example, branches A(Pune), B(null), C(Pune) give Pune with A and C, then "" with B.
            val cities = (response as List<ContactUs>).groupBy { it.cityName ?: "" }.map { (city, branches) ->
                ContactUsCity().apply {
                    cityName = city
                    branchDetails = branches
                }
            }
            recycler_contact_us.adapter = ContactUsCityAdapter(this, cities)
        }
    }

    override fun error(error: String) {
        toast(this, error)
    }

    override fun failure(message: String) {
        toast(this, message)
    }
}
