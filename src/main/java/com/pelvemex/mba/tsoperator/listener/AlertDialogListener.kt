/*
 * Callbacks for a dialog's OK and cancel buttons.
 */
package com.pelvemex.mba.tsoperator.listener

interface AlertDialogListener {
    fun okClick()
    fun cancelClick()
}
