/*
 * An adapter that lists payment options as radio buttons with a single selection tracked in
 * lastSelectedPosition. The starting selection comes from the constructor argument. Each row is
 * coloured from the app colour response saved in ModelPreferencesManager, and a row named "Pay
 * From Wallet" also shows an info icon. Three tap targets per row (the radio button, the row
 * layout and the info icon) each set the selection, rebind all rows, tag the tapped view and call
 * onItemClickListener. The tag tells the listener which target was tapped: TAG for a selection,
 * the PROMOTIONAL_INFO string for the info icon.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible

class PaymentMethodAdapter(
    val context: Context, val onItemClickListener: OnItemClickListener,
    private var paymentOptionList: List<PayGayType>,
    private var lastSelectedPositionPayment: Int
) : RecyclerView.Adapter<PaymentMethodAdapter.ViewHolder>() {

    var lastSelectedPosition = 0
    /**
     * Starts as a default AppColorCodes, which stays in use when no colour response has been
     * saved.
     */
    private var colorCodes = AppColorCodes()

    init {
        // Copies the caller's starting selection so that the first bind already checks that row.
        lastSelectedPosition = lastSelectedPositionPayment
        if (ModelPreferencesManager.getAppColorResponse() != null)
            colorCodes = ModelPreferencesManager.getAppColorResponse()!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.child_payment_options, parent, false))
    }

    override fun getItemCount(): Int {
        return paymentOptionList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val paymentOption = paymentOptionList[position]
        Log.d(TAG, "lastSelectedPosition $lastSelectedPosition")
        holder.radioPayOptions.text = paymentOption.payGayTypeName.toString()
        // Set on every bind so that a recycled radio button does not keep the checked state of its
        // previous row.
        holder.radioPayOptions.isChecked = lastSelectedPosition == position
        // While AppData.selectFirstOption is true, row 0 is checked whatever lastSelectedPosition
        // holds; for example, with lastSelectedPosition 2, rows 0 and 2 both bind as checked.
        if (AppData.selectFirstOption && position == 0) {
            holder.radioPayOptions.isChecked = AppData.selectFirstOption
        }

        colorCodes?.let {
            // Every bind passes the radio button to changeColorCode with iconsAndButtonsColor and
            // textTitleColor.
            changeColorCode(colorCodes.iconsAndButtonsColor, holder.radioPayOptions, 14, colorCodes.textTitleColor)
        }

        // The name check ignores case, so "pay from wallet" also shows the icon.
        if (paymentOption.payGayTypeName.equals("Pay From Wallet", true)) {
            holder.imgInfo.visible()
        } else {
            holder.imgInfo.gone()
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val radioPayOptions: RadioButton = view.findViewById(R.id.radioPayOptions)
        val layoutPayment: RelativeLayout = view.findViewById(R.id.layout_payment)
        val imgInfo: ImageView = view.findViewById(R.id.img_info)

        init {
            // Tapping the radio button and tapping the row layout run the same steps, so either
            // one selects the row.
            radioPayOptions.setOnClickListener {
                lastSelectedPosition = adapterPosition
                notifyDataSetChanged()
                it.tag = TAG
                onItemClickListener.onClick(it, lastSelectedPosition)
            }
            layoutPayment.setOnClickListener {
                lastSelectedPosition = adapterPosition
                notifyDataSetChanged()
                it.tag = TAG
                onItemClickListener.onClick(it, lastSelectedPosition)
            }
            // Tapping the info icon also moves the selection to this row before the listener runs.
            imgInfo.setOnClickListener {
                lastSelectedPosition = adapterPosition
                notifyDataSetChanged()
                it.tag = context.getString(R.string.PROMOTIONAL_INFO)
                onItemClickListener.onClick(it, lastSelectedPosition)
            }
        }
    }

    companion object {
        /**
         * Lives in the companion object so that all instances share it, both for log messages and
         * for tagging selection taps.
         */
        var TAG = PaymentMethodAdapter::class.java.simpleName
    }
}
