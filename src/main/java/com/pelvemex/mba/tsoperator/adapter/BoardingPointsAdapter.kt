/*
 * Shows boarding stages as rows, each with a radio button, a name, a time and a landmark, and
 * keeps at most one row checked. The chosen index is held in lastSelectedPosition and starts from
 * the constructor's lastPosition. Tapping the radio or the row stores that holder's current
 * adapter position, rebinds every row so only that row stays checked, and then passes the view and
 * the index to the OnItemClickListener. Colours come from the stored AppColorCodes, which are read
 * once at construction.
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

class BoardingPointsAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener, private var boardingPointsList: List<Stage>,
    tagType: String, lastPosition: Int
) : RecyclerView.Adapter<BoardingPointsAdapter.ViewHolder>() {
    private var TAG = BoardingPointsAdapter::class.java.simpleName
    /**
     * The value -1 matches no row, so nothing is checked until init replaces it with lastPosition
     * or a click sets it.
     */
    var lastSelectedPosition = -1
    private var colorCodes = AppColorCodes()

    init {
        lastSelectedPosition = lastPosition
        // get color codes from preference manager
        if (ModelPreferencesManager.getAppColorResponse() != null) {
            // If nothing is stored, the default AppColorCodes created above stays in use.
            colorCodes = ModelPreferencesManager.getAppColorResponse()!!
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.child_boarding_points,
                parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return boardingPointsList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val boardingPoint: Stage = boardingPointsList[position]


        // The checked state is worked out again on every bind, so a recycled view cannot keep an
        // old check. This works only because each click calls notifyDataSetChanged.
        holder.radioBoarding.isChecked = lastSelectedPosition == position
        changeColorCode(
            colorCodes.iconsAndButtonsColor, holder.radioBoarding,
            14, colorCodes.textTitleColor
        )
        //Set values

        holder.tvBoardingPointName.text = boardingPoint.name.toString()
        var time :String
        // A stage whose isNextDay equals "YES_LABEL" (any case) gets AppData.nextDate added in
        // brackets, so "06:30" becomes "06:30 (X)" when nextDate is X. Otherwise the raw time is
        // shown, and a null time shows as "null".
        if (boardingPoint.isNextDay != null) {
            if (boardingPoint.isNextDay!!.isNotEmpty() && boardingPoint.isNextDay.equals("YES_LABEL", ignoreCase = true)) {
                 time = boardingPoint.time + " (" + AppData.nextDate + ")"
            } else {
                time = boardingPoint.time.toString()
            }
        } else {
            time = boardingPoint.time.toString()
        }
            holder.tvBoardingPointTime.text = time
        // A null landmark falls back to the R.string.empty resource.
        holder.tvLandmark.text = (if (boardingPoint.landMark != null) boardingPoint.landMark else context.resources.getString(R.string.empty)).toString()

    }

    /**
     * This is an inner class so its listeners can change the adapter's selection. The listeners
     * are attached once per inflated view, not on each bind, and they read the position from the
     * holder when the click happens.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var radioBoarding: RadioButton = itemView.findViewById(R.id.radioBoarding)
        var tvBoardingPointName: TextView = itemView.findViewById(R.id.tvBoardingPointName)
        var tvBoardingPointTime: TextView = itemView.findViewById(R.id.tvBoardingPointTime)
        var tvLandmark: TextView = itemView.findViewById(R.id.tvLandmark)
        var layoutChild: LinearLayout = itemView.findViewById(R.id.layoutChild)

        init {
            radioBoarding.setOnClickListener(BoardingPointsRadioClick(this))
            layoutChild.setOnClickListener(BoardingPointsLayoutClick(this))

        }
    }

    inner class BoardingPointsRadioClick(private val holder: ViewHolder) : View.OnClickListener {
        override fun onClick(v: View) {
            // adapterPosition is read at click time, so it follows any later change to the row's
            // place. If the holder is no longer bound it is RecyclerView.NO_POSITION (-1); no row
            // is then checked and -1 goes to the listener.
            lastSelectedPosition = holder.adapterPosition
            notifyDataSetChanged()
            onItemClickListener.onClick(v, lastSelectedPosition)
        }
    }

    /**
     * This does the same steps as the radio click, so a tap anywhere on the row selects it.
     */
    inner class BoardingPointsLayoutClick(private val holder: ViewHolder) : View.OnClickListener {
        override fun onClick(v: View) {
            lastSelectedPosition = holder.adapterPosition
            notifyDataSetChanged()
            onItemClickListener.onClick(v, lastSelectedPosition)
        }
    }
}
