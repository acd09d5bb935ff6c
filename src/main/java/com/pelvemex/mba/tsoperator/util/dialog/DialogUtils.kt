/*
 * Builds platform AlertDialogs with Builder chains and wires their buttons to the listener
 * interfaces. Every function calls show() itself, so the caller receives a dialog already on
 * screen and can keep it to dismiss it later. customListDialog also clears the shared
 * dealsDialogVisibility flag. customMultipleButtonDialog adds handlers to two buttons after
 * show(), so that those buttons stay open until the listener decides to close the dialog.
 */
package com.pelvemex.mba.tsoperator.util.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.InputType
import android.widget.EditText
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogListListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.util.common.dealsDialogVisibility

/** The app's dialogs; each method shows its dialog and returns it. */
object DialogUtils {

    /** One button, handled by [listener]. */
    fun showOkDialog(
        context: Context, title: String, message: String, cancelable: Boolean, buttonText: String,
        listener: DialogInterface.OnClickListener
    ): AlertDialog = AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setCancelable(cancelable)
        .setPositiveButton(buttonText, listener)
        .show()

    /** Positive → [AlertDialogListener.okClick], negative → [AlertDialogListener.cancelClick]. */
    fun alertFunction(
        context: Context, title: String, message: String, positiveText: String, negativeText: String,
        listener: AlertDialogListener
    ): AlertDialog = AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positiveText) { _, _ -> listener.okClick() }
        .setNegativeButton(negativeText) { _, _ -> listener.cancelClick() }
        .show()

    /**
     * The first-booking offers ([items]); a guest (empty [authToken]) is offered to sign up. Shown once a session.
     */
    fun customListDialog(authToken: String, activity: Activity, items: MutableList<String>, listener: DialogListListener): AlertDialog {
        // The flag is cleared as soon as the dialog is built, before any button is pressed, so it
        // stays false even if the user closes the dialog without choosing anything.
        dealsDialogVisibility = false
        // setItems with a null listener shows the offers as plain rows; only the buttons reach the
        // listener.
        val builder = AlertDialog.Builder(activity)
            .setTitle("Offers on your first booking")
            .setItems(items.toTypedArray(), null)
        // An empty token means a guest. A guest gets Sign Up and Cancel; a signed-in user gets
        // only Okay, because there is nothing to sign up for.
        if (authToken.isEmpty()) {
            builder.setPositiveButton("Sign Up") { _, _ -> listener.onSignupButtonClick() }
            builder.setNegativeButton("Cancel") { _, _ -> listener.onCancelButtonClick() }
        } else {
            builder.setPositiveButton("Okay") { _, _ -> listener.onOkayButtonClick() }
        }
        return builder.show()
    }

    /** The offer image at [url]. */
    fun imageDialog(activity: Activity, url: String): AlertDialog {
        val imageView = ImageView(activity)
        // Lets the ImageView follow the image's aspect ratio instead of stretching it to the
        // dialog's width.
        imageView.adjustViewBounds = true
        // The view has no size yet when the request is made, so Target.SIZE_ORIGINAL makes Glide
        // load the image at its own pixel size rather than wait for a measured target.
        Glide.with(activity).load(url).override(Target.SIZE_ORIGINAL).into(imageView)
        // The dialog has no buttons, so it closes only by the platform's cancel gestures, such as
        // back or a tap outside.
        return AlertDialog.Builder(activity).setView(imageView).show()
    }

    /** An icon, a message and one button → [DialogButtonListener.onOkButtonClick]. */
    fun customSingleButtonDialog(
        context: Context, message: String, buttonText: String, @DrawableRes icon: Int, listener: DialogButtonListener
    ): AlertDialog = AlertDialog.Builder(context)
        .setView(ImageView(context).apply { setImageResource(icon) })
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(buttonText) { _, _ -> listener.onOkButtonClick() }
        .show()

    /**
     * OTP entry: left → [DialogMultiButtonListener.onLeftButtonClick] and closes; centre (resend) and right (submit)
     * keep the dialog open, the listener closes it through the dialog it gets.
     */
    fun customMultipleButtonDialog(
        context: Context, title: String, message: String, hint: String, leftText: String, centerText: String,
        rightText: String, listener: DialogMultiButtonListener
    ): AlertDialog {
        val otpField = EditText(context)
        otpField.hint = hint
        // Limits the keyboard to digits for the OTP.
        otpField.inputType = InputType.TYPE_CLASS_NUMBER
        // The neutral and positive buttons get null listeners here so that the builder still
        // creates them; their real handlers are set below.
        val dialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setView(otpField)
            .setCancelable(false)
            .setNegativeButton(leftText) { _, _ -> listener.onLeftButtonClick() }
            .setNeutralButton(centerText, null)
            .setPositiveButton(rightText, null)
            .show()
        // getButton works only after show(). A listener set directly on the Button replaces the
        // dialog's own handler, which would dismiss the dialog, so resend leaves it open. The
        // three empty strings are passed as they stand.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener {
            listener.onCenterButtonClick("", "", "")
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            // Passes the trimmed OTP together with the dialog, so the listener can check the code
            // and dismiss only when it accepts it.
            listener.onRightButtonClick(otpField.text.toString().trim(), dialog, "", "", "")
        }
        return dialog
    }
}
