/*
 * Shows dropping stages in the same rows as the boarding list and keeps at most one row checked.
 * The choice is held in lastSelectedPosition, starting from lastPosition. A tap on the radio or
 * the row stores that position, rebinds every row and then reports the view and the index to the
 * OnItemClickListener. In addition, a stage whose travelDate differs from AppData.departureDate
 * gets AppData.nextDate added to its time. Colours come from the stored AppColorCodes, read once
 * at construction.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode

class DroppingPointsAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener, private var droppingPointsList: List<Stage>,
    tagType: String, lastPosition: Int
) : RecyclerView.Adapter<DroppingPointsAdapter.ViewHolder>() {
    private var TAG = DroppingPointsAdapter::class.java.simpleName
    /**
     * The value -1 matches no row; init replaces it with lastPosition.
     */
    var lastSelectedPosition = -1
    private var colorCodes = AppColorCodes()

    init {
        lastSelectedPosition = lastPosition
        // get color codes from preference manager
        if (ModelPreferencesManager.getAppColorResponse() != null) {
            // If nothing is stored, the default AppColorCodes stays in use.
            colorCodes = ModelPreferencesManager.getAppColorResponse()!!
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // This uses the boarding-point row layout, so the ViewHolder looks up the same view ids as
        // BoardingPointsAdapter does.
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.child_boarding_points,
                parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return droppingPointsList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val droppingPoint: Stage = droppingPointsList[position]


        // The checked state is recomputed on each bind, which keeps recycled rows correct after
        // notifyDataSetChanged.
        holder.radioBoarding.isChecked = lastSelectedPosition == position
        changeColorCode(
            colorCodes.iconsAndButtonsColor, holder.radioBoarding,
            14, colorCodes.textTitleColor
        )
        //Set values

        holder.tvBoardingPointName.text = droppingPoint.name.toString()
        var time :String
        // When isNextDay equals "YES_LABEL" (any case), nextDate is added in brackets. Otherwise
        // the raw time is used, and a null time shows as "null".
        if (droppingPoint.isNextDay != null) {
            if (droppingPoint.isNextDay!!.isNotEmpty() && droppingPoint.isNextDay.equals("YES_LABEL", ignoreCase = true)) {
                time = droppingPoint.time + " (" + AppData.nextDate + ")"
            } else {
                time = droppingPoint.time.toString()
            }
        } else {
            time = droppingPoint.time.toString()
        }
        holder.tvBoardingPointTime.text = time
        // a drop on another day than the departure shows the next date
        if(AppData.departureDate != null && AppData.departureDate != droppingPoint.travelDate)
        {
            // This replaces the text set just above and builds it again from the raw time, so only
            // one bracketed date appears even when isNextDay also matched. For example, departure
            // D1, travelDate D2 and time "22:10" give "22:10 (nextDate)". A null travelDate also
            // counts as different once departureDate is set.
            holder.tvBoardingPointTime.text = droppingPoint.time + " (" + AppData.nextDate + ")"
        }
        // A null landmark falls back to the R.string.empty resource.
        holder.tvLandmark.text = (if (droppingPoint.landMark != null) droppingPoint.landMark else context.resources.getString(R.string.empty)).toString()

    }

    /**
     * This is an inner class so its listeners can update the adapter's selection. The listeners
     * are attached once per inflated view and read the position only when a click happens.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var radioBoarding: RadioButton = itemView.findViewById(R.id.radioBoarding)
        var tvBoardingPointName: TextView = itemView.findViewById(R.id.tvBoardingPointName)
        var tvBoardingPointTime: TextView = itemView.findViewById(R.id.tvBoardingPointTime)
        var tvLandmark: TextView = itemView.findViewById(R.id.tvLandmark)
        var layoutChild: LinearLayout = itemView.findViewById(R.id.layoutChild)

        init {
            radioBoarding.setOnClickListener(DroppingPointsRadioClick(this))
            layoutChild.setOnClickListener(DroppingPointsLayoutClick(this))

        }
    }

    inner class DroppingPointsRadioClick(private val holder: ViewHolder) : View.OnClickListener {
        override fun onClick(v: View) {
            // This is the current adapter position at click time. It can be
            // RecyclerView.NO_POSITION (-1) if the holder is unbound, which then unchecks every
            // row and passes -1 on.
            lastSelectedPosition = holder.adapterPosition
            notifyDataSetChanged()
            onItemClickListener.onClick(v, lastSelectedPosition)
        }
    }

    /**
     * This is the same as the radio click, so a tap anywhere on the row selects the stage.
     */
    inner class DroppingPointsLayoutClick(private val holder: ViewHolder) : View.OnClickListener {
        override fun onClick(v: View) {
            lastSelectedPosition = holder.adapterPosition
            notifyDataSetChanged()
            onItemClickListener.onClick(v, lastSelectedPosition)
        }
    }
}
