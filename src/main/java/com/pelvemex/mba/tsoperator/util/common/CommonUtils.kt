package com.pelvemex.mba.tsoperator.util.common

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import com.google.android.material.tabs.TabLayout
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType

/** Payment gateways of the operator ("id:name" pairs of angular meta). */
var payGateWay: ArrayList<PayGayType> = ArrayList()

@JvmName("setPayGateWayFn")
fun setPayGateWay(list: ArrayList<PayGayType>) {
    payGateWay = list
}

@JvmName("getPayGateWayFn")
fun getPayGateWay(): List<PayGayType> = payGateWay

/** Whether HomeFragment may still show the first-booking deals dialog in this session. */
var dealsDialogVisibility: Boolean = false

@JvmName("setDealsDialogVisibilityFn")
fun setDealsDialogVisibility(visible: Boolean) {
    dealsDialogVisibility = visible
}

fun isEmailValid(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

/** Firebase Analytics is not available in this build: the event is logged. */
fun updateFirebase(category: String, event: String, context: Context) {
    Log.d("updateFirebase", "${context.packageName} $category: $event")
}

private fun parseColorOrNull(color: String?): Int? = try {
    if (color.isNullOrBlank()) null else Color.parseColor(color.trim())
} catch (e: IllegalArgumentException) {
    null
}

/**
 * Applies an operator colour to [view]. [type]: 0 text colour; 1 background; 3 toolbar (title in [secondColor]);
 * 4 background; 5/51 tab layout (indicator and selected text); 6 card background; 7 image tint; 10 text and icon
 * colour; 11 button (background, text in [secondColor]); 13 radio button background (text in [secondColor]);
 * 14 radio button tint. Missing or malformed colours are ignored.
 */
fun changeColorCode(color: String?, view: View, type: Int, secondColor: String?) {
    val mainColor = parseColorOrNull(color) ?: return
    val textColor = parseColorOrNull(secondColor)
    when (type) {
        0 -> (view as? TextView)?.setTextColor(mainColor)
        3 -> {
            view.setBackgroundColor(mainColor)
            textColor?.let { (view as? Toolbar)?.setTitleTextColor(it) }
        }
        5, 51 -> (view as? TabLayout)?.let {
            it.setSelectedTabIndicatorColor(mainColor)
            it.setTabTextColors(Color.GRAY, mainColor)
        }
        6 -> (view as? CardView)?.setCardBackgroundColor(mainColor) ?: view.setBackgroundColor(mainColor)
        7 -> (view as? ImageView)?.setColorFilter(mainColor)
        10 -> (view as? TextView)?.let {
            it.setTextColor(mainColor)
            it.compoundDrawableTintList = ColorStateList.valueOf(mainColor)
        }
        11, 13 -> {
            view.setBackgroundColor(mainColor)
            if (type == 11) view.backgroundTintList = ColorStateList.valueOf(mainColor)
            textColor?.let { (view as? TextView)?.setTextColor(it) }
        }
        14 -> (view as? CompoundButton)?.buttonTintList = ColorStateList.valueOf(mainColor)
        else -> {
            view.setBackgroundColor(mainColor)
            view.backgroundTintList = ColorStateList.valueOf(mainColor)
        }
    }
}

fun View.changeColorCode(color: String?, type: Int, secondColor: String?) =
    changeColorCode(color, this, type, secondColor)
