/*
 * Shows a payment page in a WebView and turns the page's navigation into results in the app.
 * onCreate reads the HTML body and an optional PNR from the launching intent. It records in the
 * shared AppData.addMoney flag whether this is a wallet top-up or a ticket booking, then loads the
 * HTML into a WebView whose client is PaymentGatewayClient. The client checks each URL added to
 * history for marker substrings and, guided by that same flag, opens the wallet or add-money
 * screen or shows a booking success or failure dialog. The flag must be set before any page loads,
 * because the client reads it on every history update.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pojo.payment_html_response.HtmlResponse
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.toast
import kotlinx.android.synthetic.main.activity_payment_gateway.*

class PaymentGatewayActivity : AppCompatActivity() {

    private val TAG = PaymentGatewayActivity::class.java.simpleName
    // Filled by init from the serialized HtmlResponse; it keeps its initial value when the intent
    // has no HTML_BODY extra.
    private var htmlBody = ""
    // Set only in the booking branch, and copied into the client when it is built, so later
    // changes would not reach it.
    private var pnrNumber = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_gateway)
        // init runs first so htmlBody is ready before the WebView loads it below.
        init()
        // A top-up is signalled by an ADDMONEY extra whose value is that same word; any other
        // value goes to the booking branch.
        if (intent.hasExtra("ADDMONEY") && intent.getStringExtra("ADDMONEY")!! == "ADDMONEY") {
            AppData.addMoney = true
        } else {
            if (intent.hasExtra(getString(R.string.PNR_NUMBER))) {
                pnrNumber = intent.getStringExtra(getString(R.string.PNR_NUMBER))!!
            }
            // The flag is shared state, so it is reset here to stop an earlier top-up from leaving
            // the client in wallet mode.
            AppData.addMoney = false
        }
        webView.settings.javaScriptEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        // Stops the WebView from loading insecure http resources into a secure page.
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        webView.settings.domStorageEnabled = true
        webView.settings.loadsImagesAutomatically = true
        webView.isScrollbarFadingEnabled = true
        webView.isVerticalScrollBarEnabled = true
        webView.addJavascriptInterface("test", "android")
        // pnrNumber is already final here, since the client keeps its own copy.
        webView.webViewClient = PaymentGatewayClient(this, pnrNumber)
        // Third-party cookie acceptance is set only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        }
        // The page is loaded from a string rather than a URL; every later navigation from it goes
        // through the client.
        webView.loadDataWithBaseURL("", htmlBody, "text/html", "UTF-8", null)
        setColorTheme()
    }

    // Applies the saved colours to the toolbar and the back label; when no colour response is
    // stored, nothing changes.
    fun setColorTheme() {
        val appColorResponse = ModelPreferencesManager.getAppColorResponse()

        if (appColorResponse != null) {
            var toolbar = findViewById<Toolbar>(R.id.toolbar)!!
            var color = appColorResponse.navBgColor
            var textColor = appColorResponse.textTitleColor

            //toolbar
            changeColorCode(color, toolbar, 3, textColor)
            color = appColorResponse.textFieldPlaceholderColor

            var btnTitle = tv_back
            changeColorCode(color, btnTitle, 0, appColorResponse.textFieldPlaceholderColor)
        }

    }

    private fun init() {
        // init also wires the back button, so it has to run after setContentView.
        tv_back.text = "Payment Gateway"
        if (intent.hasExtra(getString(R.string.HTML_BODY))) {
            val response = intent.getSerializableExtra(getString(R.string.HTML_BODY)) as HtmlResponse
            htmlBody = response.htmlBody!!
        }
        Log.d(TAG, "htmlBody=> " + htmlBody)
        clickListener()
    }

    private fun clickListener() {
        btn_back.setOnClickListener {
            onBackPressed()
        }
    }

    // Hardware back steps through the WebView's own history first, and only when none is left does
    // it fall to the default handling.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    class PaymentGatewayClient(private val context: Context, private val pnr: String) :
        WebViewClient() {
        /**
         * Every link loads in this same WebView; returning true keeps the system from handing it
         * to another app.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Load the URL
            view.loadUrl(url)
            return true
        }

        /**
         * Reads each committed URL without regard to case, so in top-up mode a URL holding
         * "Status=0" counts as success.
         */
        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            try {
                if (AppData.addMoney) {
                    Log.d("PaymentGatewayClient ", "paymentUrl $url")
                    // Success is tested before failure, so a URL holding both "pnr_number" and
                    // "status=1" is treated as success.
                    if (url != null && url.isNotEmpty() && (url.contains(
                            "status=0",
                            true
                        ) || url.contains("pnr_number", true))
                    ) {
                        context.toast("Money added to wallet successfully")
                        val intent = Intent(context, WalletInfoActivity::class.java)
                        // The context is cast to Activity so this screen closes after the wallet
                        // screen opens; a failed cast is caught by the handler below.
                        context.startActivity(intent)
                        (context as Activity).finish()
                    } else if (url != null && url.isNotEmpty() && (url.contains(
                            "ticket_failure",
                            true
                        ) || url.contains("status=1", true))
                    ) {
                        context.toast("Failed to add money")
                        val intent = Intent(context, AddMoneyActivity::class.java)
                        context.startActivity(intent)
                        (context as Activity).finish()
                    } else if (url != null && url.isNotEmpty()) {
                        if (url.contains("local-cancel", true)) {
                            context.toast("Timeout")
                        }
                    }
                } else {
                    // Booking mode uses the same markers but skips any URL containing
                    // payment_gateway_redirect_page, so the redirect page never triggers a result.
                    if (url != null && url.isNotEmpty() && (url.contains(
                            "status=0",
                            true
                        ) || url.contains("pnr_number", true))
                        && !url.contains("payment_gateway_redirect_page", true)
                    ) {
                        updateFirebase("paymentpage", "payment_success", context)
                        val dialog = AlertDialog.Builder(context).create()
                        val dialogLayout =
                            LayoutInflater.from(context).inflate(R.layout.dialog_feedback, null)
                        // The dialog cannot be dismissed by back or outside taps, leaving its
                        // button as the only way out.
                        dialog.setCancelable(false)
                        dialogLayout.findViewById<ImageView>(R.id.img_icon)
                            .setImageResource(R.drawable.ic_right)

                        dialogLayout.findViewById<TextView>(R.id.tvContent).text =
                            context.getString(R.string.viewTicketMessage)

                        dialogLayout.findViewById<Button>(R.id.btn_okay).text = "VIEW TICKET"

                        // Opens booking details for the PNR fixed when the client was built; this
                        // activity is not finished here.
                        dialogLayout.findViewById<Button>(R.id.btn_okay).setOnClickListener {
                            dialog.cancel()
                            val intent = Intent(context, BookingDetailsActivity::class.java)
                            intent.putExtra(context.getString(R.string.PNR_NUMBER), pnr)
                            context.startActivity(intent)
                        }
                        dialog.setView(dialogLayout)
                        dialog.show()
                    } else if (url != null && url.isNotEmpty() && (url.contains(
                            "ticket_failure",
                            true
                        ) || url.contains("status=1", true))
                        && !url.contains("payment_gateway_redirect_page", true)
                    ) {
                        // The failure dialog keeps the layout's default icon instead of setting
                        // one.
                        updateFirebase("paymentpage", "payment_failure", context)
                        val dialog = AlertDialog.Builder(context).create()
                        val dialogLayout =
                            LayoutInflater.from(context).inflate(R.layout.dialog_feedback, null)
                        dialog.setCancelable(false)

                        dialogLayout.findViewById<TextView>(R.id.tvContent).text =
                            "Booking Failed"

                        dialogLayout.findViewById<Button>(R.id.btn_okay).text = "OK"

                        dialogLayout.findViewById<Button>(R.id.btn_okay).setOnClickListener {
                            dialog.cancel()
                            // Goes home without finishing this activity.
                            val intent = Intent(context, HomeActivity::class.java)
                            context.startActivity(intent)
                        }
                        dialog.setView(dialogLayout)
                        dialog.show()
                    } else if (url != null && url.isNotEmpty()) {
                        if (url.contains("local-cancel", true)) {
                            context.toast("Timeout")
                        }
                    }
                }
                // Reached only when nothing above threw.
                super.doUpdateVisitedHistory(view, url, isReload)
            } catch (e: Exception) {
                // Any exception from the checks, casts or navigation is logged and dropped, so it
                // never leaves this WebView callback.
                Log.d("exceptionMsg", e.message.toString())
            }
        }
    }

    override fun onBackPressed() {
        // Leaving by back is always reported as payment_failure, whichever mode is active.
        updateFirebase("paymentpage", "payment_failure", this)
        if (AppData.addMoney) {
            // setIntent replaces the activity's intent, so the startActivity(intent) that follows
            // launches this new target.
            setIntent(Intent(this, AddMoneyActivity::class.java))
            startActivity(intent)
            finish()
        } else {
            setIntent(Intent(this, HomeActivity::class.java))
            startActivity(intent)
            finish()
        }
    }

}
