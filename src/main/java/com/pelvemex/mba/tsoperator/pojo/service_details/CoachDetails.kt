/*
 * Coach layout: the grid size in columns and rows, a driver position string, and the SeatDetail
 * cells placed on that grid by their row and column ids.
 */
package com.pelvemex.mba.tsoperator.pojo.service_details

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CoachDetails {
    @SerializedName("no_of_cols")
    @Expose
    var noOfCols: Int? = null

    @SerializedName("no_of_rows")
    @Expose
    var noOfRows: Int? = null

    @SerializedName("driver_position")
    @Expose
    var driverPosition: String? = null

    @SerializedName("seat_details")
    @Expose
    var seatDetails: List<SeatDetail>? = null
}
