/*
 * Shows the signed-in customer's wallet balance and transaction history, and filters the
 * transactions by transaction number as the user types. onCreate lays out the screen, then init
 * reads the auth token, builds four tabs that stay in sync with a ViewPager, wires the buttons and
 * starts the balance request. ApiRepo reports each result to success with the request URL: a
 * balance result fills the balance text and then requests all transactions, and a transactions
 * result becomes a WalletAdapter on the pager. search reads the stored transactionList and pushes
 * matches into that adapter.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.WalletAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.payment.TransactionData
import com.pelvemex.mba.tsoperator.pojo.payment.Wallet
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.layout_wallet_activity.*
import java.util.Locale

class WalletInfoActivity: AppCompatActivity(),View.OnClickListener, ApiListener {
    private val TAG: String = WalletInfoActivity::class.java.simpleName
    /**
     * Holds the text of the most recent request; each API call overwrites it before handing it to
     * ApiRepo.
     */
    private lateinit var walletUrl: String
    /**
     * Stays empty unless the saved login response carries a token, in which case both API calls
     * send an empty string.
     */
    private var authToken: String = ""
    /**
     * Replaced as a whole when a non-empty transactions response arrives; search always filters
     * this full list, never the previous result.
     */
    private var transactionList: ArrayList<TransactionData> = ArrayList()
    private var filteredTransactionList: ArrayList<TransactionData> = ArrayList()

    /**
     * Assigned only in success for a non-empty transaction list, so before that any access throws,
     * which search catches in its try block.
     */
    private lateinit var walletAdapter: WalletAdapter
    lateinit var tabLayout : TabLayout
    lateinit var viewPager: ViewPager

    /**
     * Does nothing when no colour response has been saved. Color.parseColor throws on a colour
     * string it cannot parse.
     */
    fun setColorTheme() {
        val colorResponse = ModelPreferencesManager.getAppColorResponse()
        if (colorResponse != null) {
            val navigationBarColor = colorResponse.navBgColor
            val togglerColor = colorResponse.textTitleColor
            val roundedIconBgColor = colorResponse.iconsAndButtonsColor
            val textColor = colorResponse.textTitleColor
            val tabUnselectedColor = colorResponse.iconsAndButtonsColor
            val placeholderColor = colorResponse.textFieldPlaceholderColor
            changeColorCode(navigationBarColor,findViewById(R.id.toolbar),3,togglerColor)
            changeColorCode(roundedIconBgColor,findViewById(R.id.button_add_money),11,textColor)
            changeColorCode(roundedIconBgColor,findViewById(R.id.text_wallet_balance),0,textColor)
            changeColorCode(tabUnselectedColor,findViewById(R.id.tabs_transaction_type),5,textColor)
            changeColorCode(placeholderColor,findViewById(R.id.tv_back),0,placeholderColor)
            // SRC_IN keeps the back icon's shape and alpha but replaces its colour with the
            // placeholder colour.
            findViewById<ImageView>(R.id.toolbar_image_back).setColorFilter(Color.parseColor(placeholderColor), PorterDuff.Mode.SRC_IN)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before init, because init reaches views through synthetic properties and
        // findViewById, which need this layout.
        setContentView(R.layout.layout_wallet_activity)
        init()
        setColorTheme()
        // Runs search after every edit, so the full list is filtered again on each keystroke.
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                search(s.toString())
            }

            override fun beforeTextChanged(
                s: CharSequence, start: Int,
                count: Int, after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence, start: Int,
                before: Int, count: Int
            ) {
            }
        })


    }

    /**
     * Matching is a case-insensitive substring test in the default locale: typing "ab" keeps
     * "TXAB12" and drops "TX9912". Items with a null transactionNumber never match, and empty text
     * keeps every item that has a number.
     */
    private fun search(text: String) {

        // A new list each time, so the adapter receives a fresh instance rather than a mutated
        // earlier one.
        filteredTransactionList = ArrayList()
        for (item in transactionList) {
            Log.d(TAG+" text ",item.transactionNumber+"   "+text)
            if (item.transactionNumber != null && item.transactionNumber!!.lowercase(Locale.getDefault()).contains(text.lowercase(Locale.getDefault()))) {
                filteredTransactionList.add(item)
            }
        }
        try {
            walletAdapter.filterList(filteredTransactionList)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun init() {
        //set toolbar text
        tv_back.text = getString(R.string.wallet)

        // The token is copied only when every link of body, customer and token is non-null.
        if(ModelPreferencesManager.getLoginResponse() != null){
            val loginResponse = ModelPreferencesManager.getLoginResponse()
            if (loginResponse?.body?.customer?.authenticationToken != null) {
                authToken= loginResponse?.body?.customer?.authenticationToken!!
            }
        }

        tabLayout = findViewById(R.id.tabs_transaction_type)
        viewPager = findViewById(R.id.viewpager_transactions)

        // The tab count set here is later passed to WalletAdapter as its page count.
        tabLayout.addTab(tabLayout.newTab().setText("ALL"));
        tabLayout.addTab(tabLayout.newTab().setText("BOOKINGS"))
        tabLayout.addTab(tabLayout.newTab().setText("CANCELLATION"))
        tabLayout.addTab(tabLayout.newTab().setText("CASHBACK"))
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL

        button_add_money.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Replaces this activity's own intent with the one for AddMoneyActivity, so
                // getIntent returns it afterwards.
                this@WalletInfoActivity.intent = Intent(this@WalletInfoActivity,AddMoneyActivity::class.java)
                startActivity(this@WalletInfoActivity.intent)
            }
        })

        // Swiping pages moves the selected tab, and the listener below moves the page when a tab
        // is tapped, keeping the two in step.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
            }

        })



        clickListener()
        // Starts the request chain: transactions are fetched only after the balance response
        // succeeds.
        getCustomerBalance()

    }

    private fun clickListener() {
        btn_back.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
        }
    }


    //api call
    private fun getCustomerBalance(){
        // The !! throws if APIClient returns no client.
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        val balanceCall = apiService.getCustomerBalance(authToken)
        walletUrl = balanceCall.request().toString()
        Log.d(TAG,"balanceCall: walletUrl ${walletUrl}")
        // The result returns through success, error or failure on this activity, with progress_bar
        // handed over for the call.
        ApiRepo.callRetrofit(
            balanceCall, this@WalletInfoActivity,
            walletUrl, this@WalletInfoActivity,
            progress_bar, this@WalletInfoActivity
        )
    }

    private fun getAllTransactions(){
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        val transactionsCall = apiService.getAllTransactions(authToken)
        walletUrl = transactionsCall.request().toString()
        Log.d(TAG,"transactionsCall: walletUrl ${walletUrl}")
        ApiRepo.callRetrofit(
            transactionsCall, this@WalletInfoActivity,
            walletUrl, this@WalletInfoActivity,
            progress_bar, this@WalletInfoActivity
        )
    }
    /**
     * Both responses are cast to Wallet, so any other response type throws ClassCastException. The
     * URL substring decides which response this is.
     */
    override fun success(url: String, response: Any) {
        val walletData = response as Wallet

        if(url.contains("get_customer_balance")){
            if(walletData.body?.balance != null){
                findViewById<TextView>(R.id.text_wallet_balance).text = AppData.currencyType+" "+walletData.body?.balance.toString()
            }

            if(AppData.isPromotionalWallet){
                findViewById<TextView>(R.id.text_promotion_balance).visible()
                // When promotonalBalance is null the let yields null, so the text view is cleared.
                findViewById<TextView>(R.id.text_promotion_balance).text = walletData.body?.promotonalBalance?.let { "Promotional : "+AppData.currencyType+" "+it.toString() }
            }else{
                findViewById<TextView>(R.id.text_promotion_balance).gone()
            }
            // Chaining the call here keeps the two requests strictly in order.
            getAllTransactions()
        }else{
            // A non-empty list builds a new adapter each time. Otherwise the server message, if
            // any, is toasted and walletAdapter stays unset.
            if(walletData.body?.transactionList != null && !walletData.body?.transactionList.isNullOrEmpty()){
                transactionList = walletData.body?.transactionList!!
                walletAdapter = WalletAdapter(this@WalletInfoActivity,
                    supportFragmentManager,
                    tabLayout.tabCount,transactionList);

                viewPager.adapter = walletAdapter
            }else{
                walletData.message?.let { this@WalletInfoActivity.toast(it) }
            }
        }
    }

    /**
     * Both error and failure only toast the text and leave the screen as it was.
     */
    override fun error(error: String) {
        this@WalletInfoActivity.toast(error)
    }

    override fun failure(message: String) {
        this@WalletInfoActivity.toast(message)
    }


}
