package com.pelvemex.mba.tsoperator.listener

/**
 * Callbacks for a dialog with sign-up, cancel and okay buttons, one method per button.
 */
interface DialogListListener {
    fun onSignupButtonClick()
    fun onCancelButtonClick()
    fun onOkayButtonClick()
}
