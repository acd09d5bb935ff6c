/*
 * Shows the account and options screen inside the home activity. It switches rows on or off from
 * AppData flags and the stored login response, and sends each row tap to another screen, an
 * external link, a share sheet or a logout prompt. onCreateView inflates the layout and applies
 * stored colours once, and onResume calls init on every return, so visibility and user details
 * follow login changes made on other screens. All taps go through one onClick dispatcher keyed on
 * view id. Logout runs through the AlertDialogListener callbacks: okClick wipes preferences except
 * colours, date format and the promotion coupon flag, then restarts HomeActivity in a fresh task.
 */
package com.pelvemex.mba.tsoperator.activity.ui.more_option

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.AboutUsActivity
import com.pelvemex.mba.tsoperator.activity.CancelTicketActivity
import com.pelvemex.mba.tsoperator.activity.CancellationPoliciesActivity
import com.pelvemex.mba.tsoperator.activity.ChangePasswordActivity
import com.pelvemex.mba.tsoperator.activity.ContactUsActivity
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.activity.MainActivity
import com.pelvemex.mba.tsoperator.activity.PrePostponeTicketActivity
import com.pelvemex.mba.tsoperator.activity.SignupActivity
import com.pelvemex.mba.tsoperator.activity.TermsAndConditionActivity
import com.pelvemex.mba.tsoperator.activity.UpdateTicketActivity
import com.pelvemex.mba.tsoperator.activity.ViewTicketActivity
import com.pelvemex.mba.tsoperator.activity.WalletInfoActivity
import com.pelvemex.mba.tsoperator.activity.WriteFeedbackActivity
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.fragment_more_option.view.*

class MoreFragment : Fragment(), View.OnClickListener, AlertDialogListener {
    private val TAG = MoreFragment::class.java.simpleName
    private lateinit var root: View
    // Set only from the stored login response; a non-null value is what init treats as logged in
    // when choosing between the member and guest layouts.
    private var authToken: String? = null
    // Display fields filled from the login response in init and copied into the header text views
    // only in the logged-in branch.
    private var name: String = ""
    private var email: String = ""
    private var mobile: String = ""
    // Holds the logout confirmation so that okClick and cancelClick can dismiss the same dialog
    // instance.
    private var dialog: AlertDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Kept in a field because init, setColorTheme and clickListener all look views up from it;
        // attachToRoot is false because the fragment manager attaches the view itself.
        root = inflater.inflate(R.layout.fragment_more_option, container, false)
        // Colours are applied once per view creation, before onResume runs init for the first
        // time.
        setColorTheme()
        return root
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from login, signup or change password refreshes
        // visibility and user details without recreating the view.
        init()
    }

    private fun init() {
        // Listeners are set again on each resume; setting the same listener replaces the previous
        // one, so taps are not doubled.
        clickListener(root)

        Log.d(TAG, "bigLogo ${AppData.bigLogo}")
        if (AppData.bigLogo != null) {
            // Skipped when the fragment is not attached, because Glide is bound to the activity's
            // lifecycle here.
            activity?.let { Glide.with(it).load(AppData.bigLogo).into(root.imgLogo) }
        }
        if (AppData.isRemoveCancelOptionFromPublicSide) {
            root.tvCancelTicket.gone()
        } else {
            root.tvCancelTicket.visible()
        }
        // Each missing customer field falls back to the R.string.empty resource, so name is always
        // the first and last parts joined by one space, even when both are absent.
        if (ModelPreferencesManager.getLoginResponse() != null) {
            val loginResponse = ModelPreferencesManager.getLoginResponse()
            authToken = loginResponse?.body?.customer?.authenticationToken
            val fName =
                loginResponse?.body?.customer?.firstName ?: getString(R.string.empty)
            val lName =
                loginResponse?.body?.customer?.lastName ?: getString(R.string.empty)
            name = "$fName $lName"
            email = loginResponse?.body?.customer?.email ?: getString(R.string.empty)
            mobile =
                loginResponse?.body?.customer?.mobileNumber ?: getString(R.string.empty)
        }
        if (AppData.hidePostPone) {
            root.tvPostPreponeTicket.gone()
        } else {
            root.tvPostPreponeTicket.visible()
        }
        // The tracking row and its divider appear only with a non-empty trackingo_url, the same
        // base that the tvTrackMyBus click appends "/live_track" to.
        if (!AppData.trackingo_url.isNullOrEmpty()) {
            root.tvTrackMyBus.visible()
            root.viewTrackBus.visible()
        } else {
            root.tvTrackMyBus.gone()
            root.viewTrackBus.gone()
        }

        // Logged-in branch: shows logout, change password and the user's details, and hides the
        // guest title, login button and sign-up link.
        if (authToken != null) {
            root.layout_more_options.visible()
            root.tvLogout.visible()
            root.layoutChangePassword.visible()
            root.tvName.text = name
            root.tvEmail.text = email
            root.tvMobile.text = mobile
            root.tvTitleMoreOption.gone()
            root.btnLogin.gone()
            root.tvSignUp.gone()
            // The wallet row is offered only to logged-in users, and only when wallet booking is
            // enabled; the guest branch always hides it.
            if (AppData.isWalletBooking) {
                root.tvWalletPayment.visible()
                root.viewWalletPayment.visible()
            } else {
                root.tvWalletPayment.gone()
                root.viewWalletPayment.gone()
            }
        } else {
            root.layout_more_options.visible()
            root.tvLogout.gone()
            // For guests, the login row appears only when general login is enabled; otherwise both
            // the row and the viewLogout divider are hidden.
            if (AppData.isGeneralLogin) {
                root.tvLogin.visible()
            } else {
                root.tvLogin.gone()
                root.viewLogout.gone()
            }
            root.layoutChangePassword.gone()
            root.tvTitleMoreOption.visible()
            root.tvTitle.text = getString(R.string.moreOptionTitle)
            root.tvSubtitle.text = getString(R.string.moreOptionSubTitle)
            root.tvBody.text = getString(R.string.moreOptionBody)
            root.tvWalletPayment.gone()
            root.viewWalletPayment.gone()
        }
        // Called whenever general login is off, whatever the login state, through a static call on
        // HomeActivity.
        if(!AppData.isGeneralLogin){
            HomeActivity.removeTextLabel()
        }
    }

    fun setColorTheme() {
        // With no stored colour response, every view keeps its XML colours; the header card gets 6
        // as the third argument and the text views get 0.
        val colorResponse = ModelPreferencesManager.getAppColorResponse()
        if (colorResponse != null) {
            changeColorCode(
                colorResponse.navBgColor,
                root.card_view_header, 6, colorResponse.textTitleColor
            )
            changeColorCode(
                colorResponse.textFieldPlaceholderColor, root.tvTitle,
                0, colorResponse.textFieldPlaceholderColor
            )
            changeColorCode(
                colorResponse.textFieldPlaceholderColor, root.tvTitleMoreOption,
                0, colorResponse.textFieldPlaceholderColor
            )
            changeColorCode(
                colorResponse.textFieldPlaceholderColor,
                root.tvName, 0, colorResponse.textFieldPlaceholderColor
            )
            changeColorCode(
                colorResponse.textFieldPlaceholderColor,
                root.tvEmail, 0, colorResponse.textFieldPlaceholderColor
            )
            changeColorCode(
                colorResponse.textFieldPlaceholderColor,
                root.tvMobile, 0, colorResponse.textFieldPlaceholderColor
            )
        }
    }

    // A row that is not registered here never reaches onClick, even if it has a branch there.
    private fun clickListener(root: View) {
        root.btnLogin.setOnClickListener(this)
        root.tvSignUp.setOnClickListener(this)
        root.tvModifyTicket.setOnClickListener(this)
        root.tvUpdateTicket.setOnClickListener(this)
        root.tvCancelTicket.setOnClickListener(this)
        root.tvPostPreponeTicket.setOnClickListener(this)
        root.tvViewTicket.setOnClickListener(this)
        root.tvWriteFeedback.setOnClickListener(this)
        root.tvRating.setOnClickListener(this)
        root.tvShare.setOnClickListener(this)
        root.tvWalletPayment.setOnClickListener(this)
        root.tvTermsAndCondition.setOnClickListener(this)
        root.tvAboutUs.setOnClickListener(this)
        root.tvCancellationPolicies.setOnClickListener(this)
        root.tvLogin.setOnClickListener(this)
        root.tvLogout.setOnClickListener(this)
        root.tvChangePassword.setOnClickListener(this)
        root.tvContactUs.setOnClickListener(this)
        root.tvTrackMyBus.setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so the tap is ignored.
        when (v?.id) {
            R.id.tvTrackMyBus -> {
                // The event is recorded before the browser intent starts; the link is built by
                // adding "/live_track" to the stored base URL.
                updateFirebase("trackmybus", "trackMyBus", requireContext().applicationContext)
                val url = "${AppData.trackingo_url}/live_track"
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setData(Uri.parse(url))
                startActivity(intent)
            }
            R.id.btnLogin -> {
                // activity!! throws if the fragment has been detached; clicks are only delivered
                // while the view is attached.
                val intent = Intent(activity!!, MainActivity::class.java)
                startActivity(intent)
            }
            R.id.tvSignUp -> {
                val intent = Intent(activity!!, SignupActivity::class.java)
                startActivity(intent)
            }
            R.id.tvModifyTicket -> {
                // Expands or collapses the ticket sub-rows in place instead of opening a screen.
                if (requireView().layoutModifyTicketChild.visibility == View.VISIBLE) {
                    requireView().layoutModifyTicketChild.visibility = View.GONE
                } else {
                    requireView().layoutModifyTicketChild.visibility = View.VISIBLE
                }
            }
            R.id.tvUpdateTicket -> {
                val intent = Intent(activity!!, UpdateTicketActivity::class.java)
                startActivity(intent)
            }
            R.id.tvCancelTicket -> {
                val intent = Intent(activity!!, CancelTicketActivity::class.java)
                startActivity(intent)
            }
            R.id.tvPostPreponeTicket -> {
                val intent = Intent(activity!!, PrePostponeTicketActivity::class.java)
                startActivity(intent)
            }
            R.id.tvViewTicket -> {
                val intent = Intent(activity!!, ViewTicketActivity::class.java)
                startActivity(intent)
            }
            R.id.tvWriteFeedback -> {
                val intent = Intent(activity!!, WriteFeedbackActivity::class.java)
                startActivity(intent)
            }
            R.id.tvModifyTicket -> {
                if (requireView().layoutModifyTicketChild.visibility == View.VISIBLE) {
                    requireView().layoutModifyTicketChild.gone()
                } else {
                    requireView().layoutModifyTicketChild.visible()
                }
            }
            R.id.tvRating -> {
                // Rating and sharing do nothing when no Android store URL is configured, because
                // both depend on it.
                if (!AppData.androidUrl.isNullOrEmpty())
                    rateApp()
            }
            R.id.tvShare -> {
                if (!AppData.androidUrl.isNullOrEmpty())
                    shareApp()
            }
            R.id.tvTermsAndCondition -> {
                /**
                 * navigate to TermsAndConditionActivity
                 */
                val intent = Intent(activity!!, TermsAndConditionActivity::class.java)
                startActivity(intent)
            }
            R.id.tvCancellationPolicies -> {
                /**
                 * navigate to CancellationPoliciesActivity
                 */
                val intent = Intent(activity!!, CancellationPoliciesActivity::class.java)
                startActivity(intent)
            }
            R.id.tvAboutUs -> {
                /**
                 * navigate to AboutUsActivity
                 */
                val intent = Intent(activity!!, AboutUsActivity::class.java)
                startActivity(intent)
            }
            R.id.tvContactUs -> {
                /**
                 * navigate to ContactUsActivity
                 */
                val intent = Intent(activity!!, ContactUsActivity::class.java)
                startActivity(intent)
            }
            R.id.tvChangePassword -> {
                /**
                 * navigate to ChangePasswordActivity
                 */
                val intent = Intent(activity!!, ChangePasswordActivity::class.java)
                startActivity(intent)
            }
            // The fragment passes itself as the listener, so the dialog's buttons call back into
            // okClick or cancelClick below.
            R.id.tvLogout -> {
                /**
                 * perform logout
                 */
                dialog = DialogUtils.alertFunction(
                    activity!!,
                    "Logout?",
                    "Are you sure you want to logout?",
                    "Yes",
                    "No",
                    this
                )
            }
            R.id.tvLogin -> {
                /**
                 * navigate to MainActivity to login
                 */
                val intent = Intent(activity!!, MainActivity::class.java)
                startActivity(intent)
            }
            R.id.tvWalletPayment -> {
                /**
                 * navigate to WalletInfoActivity
                 */
                val intent = Intent(activity!!, WalletInfoActivity::class.java)
                startActivity(intent)
            }
        }
    }

    /**
     * rating the app
     */
    private fun rateApp() {
        // Opens the stored store URL with ACTION_VIEW; if no installed app can handle it,
        // startActivity throws and the user gets a toast instead of a crash.
        val uri = Uri.parse(AppData.androidUrl)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(goToMarket)
        } catch (e: Exception) {
            activity?.toast("Impossible to find an application for the market");
        }
    }

    /**
     * sharing the app
     */
    private fun shareApp() {
        // Sends a plain-text message built from the operator name and store URL through the system
        // chooser, whose title comes from the R.string.empty resource.
        updateFirebase("shareapp", "shareApp", requireContext().applicationContext)
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(
            Intent.EXTRA_TEXT,
            "Hey,have you tried ${AppData.operatorName} app yet? I think you'd love it for booking tickets. ${AppData.androidUrl}"
        )
        startActivity(Intent.createChooser(sendIntent, getString(R.string.empty)))
    }

    override fun okClick() {
        updateFirebase("logout", "logOut", requireContext().applicationContext)
        // These three values are read before clearAll because clearAll removes them; they are
        // written back afterwards, so theme colours, date format and the coupon prompt state
        // survive logout.
        val appColorResponse = ModelPreferencesManager.getAppColorResponse()
        val dateFormat = ModelPreferencesManager.getServerDateFormat()
        val promotionCouponFlag =
            ModelPreferencesManager.getPromotionBoolean("promotion coupon")

        ModelPreferencesManager.clearAll()
        ModelPreferencesManager.putAppColorCodes(appColorResponse)
        ModelPreferencesManager.putServerDateFormat(dateFormat)
        // The coupon flag is written back only if one was stored, so a user who never had it set
        // does not get a new entry.
        if (promotionCouponFlag != null) {
            ModelPreferencesManager.putPromotionBoolean(
                "promotion coupon",
                promotionCouponFlag
            )
        }
        // In-memory recent searches are cleared as well, since clearing preferences does not reach
        // AppData.
        AppData.recentSearch = ArrayList()
        // The dialog is closed before navigation, so it does not stay attached to an activity that
        // is about to finish.
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.cancel()
        }
        val intent =
            Intent(requireActivity(), HomeActivity::class.java)
        // NEW_TASK with CLEAR_TASK drops the whole back stack, so Back cannot return to a screen
        // that still shows the logged-out user's data.
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        activity?.finish()
    }

    // Declining only closes the dialog; login state and preferences are left unchanged.
    override fun cancelClick() {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.cancel()
        }
    }
}
