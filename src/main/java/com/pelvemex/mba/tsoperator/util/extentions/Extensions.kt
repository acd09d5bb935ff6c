/*
 * Small Android helpers: a short toast, a no-network toast built on it, a connectivity check,
 * visibility setters, and a pair that blocks and restores touch input on an activity window.
 */
package com.pelvemex.mba.tsoperator.util.extentions

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

/** Extension forms; the plain-parameter forms are in ExtensionFunctions.kt (same JVM signatures). */

fun Context.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun Context.noNetworkToast() {
    toast("No internet connection")
}

@Suppress("DEPRECATION")
fun Context.isNetworkAvailable(): Boolean {
    // Reads the deprecated activeNetworkInfo; a missing manager or no active network gives false.
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    return connectivityManager?.activeNetworkInfo?.isConnected == true
}

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

/**
 * FLAG_NOT_TOUCHABLE makes the window ignore every touch until unBlockInput clears it, so each
 * blockInput call needs a matching unBlockInput on every path, error paths included.
 */
fun AppCompatActivity.blockInput() {
    window.setFlags(
        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
    )
}

fun AppCompatActivity.unBlockInput() {
    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
}
