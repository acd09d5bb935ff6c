/*
 * Single callback for a dialog's OK button.
 */
package com.pelvemex.mba.tsoperator.listener

interface DialogButtonListener {
    fun onOkButtonClick()
}
