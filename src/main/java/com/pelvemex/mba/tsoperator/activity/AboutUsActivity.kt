/*
 * Shows an about screen whose HTML body is fetched from the API and rendered in a WebView.
 * onCreate runs init, which sets the header and version labels, wires the back button and starts
 * the request only when a network is available; setColorTheme then tints the toolbar and back
 * controls from stored colors. The request is handed to ApiRepo with this activity as listener, so
 * the outcome arrives in success, error or failure. The back key steps through WebView history
 * before leaving.
 */
package com.pelvemex.mba.tsoperator.activity

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.about_us.AboutUsModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast

import retrofit2.Call

class AboutUsActivity : AppCompatActivity(), View.OnClickListener, ApiListener {

    private val TAG = AboutUsActivity::class.java.simpleName
    /**
     * Set in aboutUsApi before the call is handed off; being lateinit, reading it before
     * aboutUsApi runs would throw.
     */
    private lateinit var aboutUsUrl: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        init()
        setColorTheme()
    }


    fun setColorTheme() {
        val pojoColor = ModelPreferencesManager.getAppColorResponse()
        // With no stored color response the whole theming step is skipped and the layout's own
        // colors stay.
        if (pojoColor != null) {

            changeColorCode(
                pojoColor.navBgColor,
                findViewById<Toolbar>(R.id.toolbar)!!, 3, pojoColor.textTitleColor
            )
            changeColorCode(
                pojoColor.textFieldPlaceholderColor,
                findViewById<TextView>(R.id.tv_back), 0, pojoColor.textFieldPlaceholderColor
            )
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such
            // as one missing the leading '#'.
            val parsedColor = Color.parseColor(pojoColor.textFieldPlaceholderColor)
            findViewById<ImageView>(R.id.toolbar_image_back).setColorFilter(
                parsedColor,
                PorterDuff.Mode.SRC_IN
            )
        }
    }

    private fun init() {
        findViewById<TextView>(R.id.tv_back).text = getString(R.string.aboutUs)
        findViewById<TextView>(R.id.tvBuildVersion).text = "App Version : 1.2"
        clickListener()

        // Offline, no request is made at all, so the WebView stays blank and only a toast appears.
        if (isNetworkAvailable(this))
            aboutUsApi()
        else
            noNetworkToast(this)


    }

    private fun aboutUsApi() {

        val call: Call<AboutUsModel> =
            APIClient.getClient()!!.create(ApiInterface::class.java).aboutUs()
        // The request's string form is both logged and passed to ApiRepo as the url argument.
        aboutUsUrl = call.request().toString()
        Log.d(TAG, "aboutUsCall: aboutUsUrl $aboutUsUrl")
        // The activity implements ApiListener, so its success, error and failure methods receive
        // the result; the progress bar view is handed over with the call.
        ApiRepo.callRetrofit(
            call, this, aboutUsUrl, this, findViewById(R.id.progress_bar), this
        )
    }

    private fun clickListener() {
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener(this)
    }

    override fun onClick(v: View?) {

        // A null view or id falls through with no action.
        val id = v?.id
        if (id != null) {
            when (id) {

                R.id.btn_back -> {
                    onBackPressed()
                }

            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        // Back first walks WebView history, one page per press; the system handling below runs
        // only once there is nothing left to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.findViewById<WebView>(R.id.webView).canGoBack()
        ) {

            this.findViewById<WebView>(R.id.webView).goBack()
            return true
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event)
    }


    override fun success(url: String, response: Any) {
        // The cast assumes this call always yields an AboutUsModel; any other type throws
        // ClassCastException.
        var pojoAboutUs = response as AboutUsModel
        var settings: WebSettings = findViewById<WebView>(R.id.webView).settings
        // Enabled before loading so scripts in the returned HTML can run.
        settings.javaScriptEnabled = true
        // The HTML string is loaded as UTF-8 data with empty base and history URLs.
        findViewById<WebView>(R.id.webView).loadDataWithBaseURL(
            "",
            pojoAboutUs.aboutUs,
            "text/html",
            "UTF-8",
            ""
        )
    }

    /**
     * Error text is only toasted, and the page stays blank.
     */
    override fun error(error: String) {
        toast(this, error)
    }

    override fun failure(message: String) {
        toast(this, message)
    }
}
