package com.pelvemex.mba.tsoperator.listener

import android.app.AlertDialog

/**
 * Callbacks for a three-button dialog. The center button passes the entered name, email and phone.
 * The right button also passes an OTP and the dialog itself.
 */
interface DialogMultiButtonListener {
    fun onLeftButtonClick()
    fun onCenterButtonClick(name: String, email: String, phone: String)
    fun onRightButtonClick(otp: String, builder: AlertDialog, name: String, email: String, phone: String)
}
