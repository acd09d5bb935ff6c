/*
 * Hosts the bottom-navigation home screen. On creation it links the nav view to the nav
 * controller, tints the items from stored color codes, hides the booking item for non-general
 * logins, fetches a push token if none is stored, and clears the journey and arrival dates. Picker
 * screens return through onActivityResult: a calendar date, or a city choice saved to preferences,
 * is passed on to the HomeFragment. Back on the home tab opens an exit dialog whose buttons call
 * back into okClick and cancelClick. The nav view is kept in the companion so removeTextLabel can
 * run without an instance.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.MenuView
import androidx.core.content.ContextCompat
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.ui.home.HomeFragment
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import java.lang.ref.WeakReference

class HomeActivity : AppCompatActivity(), ApiListener, AlertDialogListener {

    private val TAG: String = HomeActivity::class.java.simpleName
    /**
     * Exit confirmation created in onBackPressed and kept here so okClick and cancelClick can
     * dismiss it; null until back is first pressed on the home tab.
     */
    private var dialog: AlertDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        // Stores the view in the companion's weak reference; this must happen before
        // removeTextLabel below, because the getter throws while the reference is empty.
        navView = findViewById(R.id.nav_view)
        val navController = findNavController(R.id.nav_host_fragment)

        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        val appBarConfiguration = AppBarConfiguration(setOf(
                R.id.navigation_home, R.id.navigation_my_booking, R.id.navigation_more))
        // Selecting a bottom item navigates the controller to the destination with the same id.
        navView.setupWithNavController(navController)

        // do for color code of app in navigation view
        val appColorCodes: AppColorCodes? = ModelPreferencesManager.getAppColorResponse()
        if (appColorCodes != null) {
            // A negative attribute matches when the state is absent, and ColorStateList uses the
            // first row that matches. An unchecked item matches row 0 and gets the shadow color; a
            // checked item fails row 0, matches row 1 and gets iconsAndButtonsColor.
            var states = arrayOf(intArrayOf(-android.R.attr.state_checked), // unchecked
                    intArrayOf(android.R.attr.state_checked)  // checked
            )

            // Colors are index-aligned with the rows of states.
            var colors = intArrayOf(
                    ContextCompat.getColor(this, R.color.colorBlackShadow), Color.parseColor(appColorCodes.iconsAndButtonsColor)
            )

            var myList = ColorStateList(states, colors)
            navView.itemIconTintList = myList
            navView.setItemTextColor(myList)
        }
        // this hides the my booking item
        if (!AppData.isGeneralLogin())
            removeTextLabel()
        AppData.setAddMoney(false)
        // do for fcm token
        val token = ModelPreferencesManager.getString("pref fcm token")
        // The token is requested only when none is stored; the listener runs asynchronously, after
        // onCreate has returned.
        if (token == null || token.isEmpty()) {
            FirebaseMessaging.getInstance().isAutoInitEnabled = true
            FirebaseInstanceId.getInstance().instanceId
                    .addOnCompleteListener { task ->

                        if (!task.isSuccessful) {
                            Log.w("TAG", "getInstanceId failed", task.exception)
                            // On failure nothing is stored, so the next onCreate requests the
                            // token again.
                            return@addOnCompleteListener
                        }

                        val token1 = task.result?.token

                        if (token1 != null && token1.isNotEmpty())
                            ModelPreferencesManager.putString("pref fcm token", token1)

                        // Log
                        Log.d("TAG", token1.toString())
                    }
        }

        // do for journey  and arrival date
        AppData.setNextDate("")
        AppData.setArrivalDate("")
    }

    /**
     * error and failure both log the text and show it as a toast; success does nothing.
     */
    override fun error(error: String) {
        Log.d(TAG, "error $error")
        toast(this, error)
    }

    override fun failure(message: String) {
        Log.d(TAG, "message $message")
        toast(this, message)
    }


    override fun success(url: String, response: Any) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled; any other result code is ignored.
        if (resultCode == AppCompatActivity.RESULT_OK) {
            var selectedCityType: String
            var selectedCityName: String
            var selectedCityId: String
            // A SCREEN_TAG extra marks a calendar result; an intent without it is treated as a
            // city selection.
            if (data?.getStringExtra(getString(R.string.SCREEN_TAG)) != null) {
                if (CalendarActivity.TAG == data?.getStringExtra(getString(R.string.SCREEN_TAG))) {
                    // do here for calendar
                    selectedCityType = "${data?.getStringExtra(getString(R.string.CALENDER_DATE))}"
                    // The first child of the nav host must be a HomeFragment, or the cast throws.
                    val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
                    val fragment = navHostFragment.childFragmentManager
                    (fragment.fragments[0] as HomeFragment).getCalenderDate(selectedCityType)
                }
            } else {
                // The string template turns a missing extra into the text "null", so the later
                // comparisons fail, yet the values are still forwarded.
                selectedCityType = "${data?.getStringExtra(getString(R.string.SELECTED_CITY_TYPE))}"
                selectedCityName = "${data?.getStringExtra(getString(R.string.SELECTED_CITY_NAME))}"
                selectedCityId = "${data?.getStringExtra(getString(R.string.SELECTED_CITY_ID))}"
                // A type equal to selectSource writes the source preferences and selectDestination
                // writes the destination ones; any other type writes none.
                if (selectedCityType == getString(R.string.selectSource)) {
                    ModelPreferencesManager.putString("pref source", selectedCityName)
                    ModelPreferencesManager.putString("pref source id", selectedCityId)

                } else if (selectedCityType == getString(R.string.selectDestination)) {
                    ModelPreferencesManager.putString("pref dest", selectedCityName)
                    ModelPreferencesManager.putString("pref dest id", selectedCityId)

                }

                Log.d(TAG, "selectedCityName=> $selectedCityName selectedCityId $selectedCityId selectedCityType $selectedCityType")
                val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
                val fragment = navHostFragment.childFragmentManager
                (fragment.fragments[0] as HomeFragment).getDataFromActivity(selectedCityId, selectedCityName, selectedCityType)
            }

        }
    }

    companion object {
        // held weakly, so a destroyed HomeActivity's view doesn't keep that activity alive
        private var navViewReference = WeakReference<BottomNavigationView>(null)
        /**
         * The getter uses !!, so it throws if read before onCreate sets it or after the view has
         * been collected.
         */
        var navView: BottomNavigationView
            get() = navViewReference.get()!!
            set(value) { navViewReference = WeakReference(value) }

        fun removeTextLabel() {
            val view: View? = navView.findViewById(R.id.navigation_my_booking)
            // The item is hidden only when it is found as a menu item view; otherwise nothing
            // changes.
            if (view != null && view is MenuView.ItemView) {
                val v = view as ViewGroup
                v.gone()
            }
        }
    }

    override fun onBackPressed() {
        val item = findViewById<BottomNavigationView>(R.id.nav_view)
        val selectedId = item.selectedItemId

        // Only the home tab asks for confirmation; the booking tab and every other tab use the
        // default back behavior.
        when (selectedId) {
            R.id.navigation_home -> {
                // Passing this activity as the listener routes the dialog's buttons to okClick and
                // cancelClick.
                dialog = DialogUtils.alertFunction(this@HomeActivity, "Exit", "Do you want to exit?", "Yes", "No", this)
            }
            R.id.navigation_my_booking -> {
                super.onBackPressed()
            }
            else -> {
                super.onBackPressed()
            }
        }
    }

    /**
     * Dismisses the dialog before finishing; finishAffinity also finishes the activities below
     * this one in the task that share its affinity.
     */
    override fun okClick() {
        dialog?.let {
            if (it.isShowing) {
                dialog?.cancel()
            }
        }
        finish()
        finishAffinity()
    }

    /**
     * Only closes the dialog; the activity stays open.
     */
    override fun cancelClick() {
        dialog?.let {
            if (it.isShowing) {
                dialog?.cancel()
            }
        }
    }

}
